/*
 * Wraps another ZoomableComponent and clamps the target level of zoom calls into a configured
 * range. translate, setValue and the getters go straight to the delegate unchanged.
 */
package pl.com.tt.msport.view.zoomable;

class ZoomLevelLimiter implements ZoomableComponent {

    public static final float MIN_ZOOM_LIMIT = 1.0F;
    public static final float MAX_ZOOM_LIMIT = Float.MAX_VALUE;

    private final ZoomableComponent delegate;
    private float minLevel;
    private float maxLevel;

    @Override
    public ZoomInfo getValue() {
        return getZoomInfo();
    }

    /**
     * setMinLevel runs while maxLevel is still 0, so it first raises maxLevel to the minimum.
     * setMaxLevel then sets the real maximum, and lowers the minimum if the maximum is below it.
     * For example, (3, 2) ends as min 2, max 2, and (0.5, 4) ends as min 1, max 4.
     */
    public ZoomLevelLimiter(final ZoomableComponent delegate, float minimumZoomLevel, float maximumZoomLevel) {
        setMinLevel(minimumZoomLevel);
        setMaxLevel(maximumZoomLevel);
        this.delegate = delegate;
    }

    @Override
    public void zoom(final float targetZoom, float focusX, float focusY) {
        float newZoom = clampLevel(targetZoom);
        delegate.zoom(newZoom, focusX, focusY);
    }

    @Override
    public void translate(final float dx, final float dy) {
        delegate.translate(dx, dy);
    }

    @Override
    public void setValue(final ZoomInfo value) {
        delegate.setValue(value);
    }

    public ZoomInfo getZoomInfo() {
        return delegate.getValue();
    }

    @Override
    public float getZoomLevel() {
        return delegate.getZoomLevel();
    }

    /**
     * With a range of 1 to 4, a target of 6 becomes 4 and 0.5 becomes 1.
     */
    private final float clampLevel(float zoom) {
        if (zoom < minLevel)
            zoom = minLevel;
        if (zoom > maxLevel)
            zoom = maxLevel;
        return zoom;
    }


    private void setMinLevel(float zoom) {
        if (zoom < MIN_ZOOM_LIMIT)
            zoom = MIN_ZOOM_LIMIT;
        if (zoom > maxLevel)
            maxLevel = zoom;
        minLevel = zoom;
    }

    private void setMaxLevel(float zoom) {
        if (zoom < MIN_ZOOM_LIMIT)
            zoom = MIN_ZOOM_LIMIT;
        if (minLevel > zoom)
            minLevel = zoom;
        maxLevel = zoom;
    }
}
