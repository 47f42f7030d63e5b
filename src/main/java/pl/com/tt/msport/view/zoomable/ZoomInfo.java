/*
 * Mutable value holding a zoom level and an x/y translation. It defaults to zoom 1 with no offset,
 * and a translation with NaN in either coordinate is stored as (0, 0).
 */
package pl.com.tt.msport.view.zoomable;

import android.graphics.PointF;

class ZoomInfo {

    public static final float DEFAULT_ZOOM = 1f;
    /**
     * Source for reset; copyFrom writes only to the receiver, so resetting another instance leaves
     * IDENTITY unchanged.
     */
    public static final  ZoomInfo IDENTITY = new ZoomInfo(DEFAULT_ZOOM);

    private float zoomLevel;
    private float translateX;
    private float translateY;

    public ZoomInfo() {
        this(DEFAULT_ZOOM);
    }

    public ZoomInfo(final float zoom) {
        this(zoom, defaultTranslate());
    }

    public ZoomInfo(final float zoom, final PointF translate) {
        setValues(zoom, translate);
    }

    private void setValues(final float zoom, final PointF translate) {
        this.zoomLevel = zoom;
        setTranslate(translate);
    }

    private void setTranslate(final PointF translate) {
        PointF point = translate;
        // Both coordinates are replaced when either is NaN, so (NaN, 5) becomes (0, 0).
        if (isNaNPoint(translate)) {
            point = defaultTranslate();
        }
        this.translateX = point.x;
        this.translateY = point.y;
    }

    private boolean isNaNPoint(final PointF translate) {
        return Float.isNaN(translate.x) || Float.isNaN(translate.y);
    }

    public void copyFrom(final ZoomInfo zoomInfo) {
        setValues(zoomInfo.getZoomLevel(), new PointF(zoomInfo.getTranslateX(), zoomInfo.getTranslateY()));
    }

    public void reset() {
        copyFrom(IDENTITY);
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }


    private static PointF defaultTranslate() {
        return new PointF(0f, 0f);
    }

}
