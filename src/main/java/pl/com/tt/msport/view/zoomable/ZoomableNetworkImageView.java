/*
 * Volley NetworkImageView that forwards zoom, pan and ZoomInfo calls to a ZoomableComponent, by
 * default an ImageMatrixZoomer over this view. Passing setImageBitmap a bitmap that differs from
 * the one shown marks a zoom as pending. The next layout with a bitmap present applies the held
 * ZoomInfo, which is then reset to identity. The held value is identity unless
 * onRestoreInstanceState copied one in. While a zoom is pending, image-set and measure events are
 * posted to an optional listener.
 */
package pl.com.tt.msport.view.zoomable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;
import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

public class ZoomableNetworkImageView extends NetworkImageView implements Scalable, ZoomableComponent {

    public static final int NONE = 0;
    /**
     * Receives every zoom, translate and value call; setZoomableComponent is overridable, so a
     * subclass can wrap it.
     */
    private ZoomableComponent zoomableComponent;

    @Override
    public ZoomInfo getValue() {
        return getZoomInfo();
    }

    public interface OnZoomListener {
        int EVENT_IMAGE_SET = 1;
        int EVENT_MEASURED = 2;

        void onZoomEvent(ZoomableNetworkImageView component, int event);
    }

    /**
     * Zoom applied at the next pending layout; restored state is copied into it, and setValue
     * resets it to identity.
     */
    private final ZoomInfo zoomInfo = new ZoomInfo();

    /**
     * Set by setImageBitmap and cleared by the next onLayout, whether or not the zoom is applied.
     */
    private boolean zoomPending = false;

    private OnZoomListener zoomListener = null;

    public ZoomableNetworkImageView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setZoomableComponent(new ImageMatrixZoomer(this));
        initialize();
    }

    public ZoomableNetworkImageView(final Context context) {
        this(context, null);
    }

    public ZoomableNetworkImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void setZoomableComponent(ZoomableComponent zoomableComponent) {
        this.zoomableComponent = zoomableComponent;
    }


    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after measure, so the zoomer reads real view sizes here.
        if (consumePendingZoom()) {
            setValue(zoomInfo);
        }
    }

    private boolean consumePendingZoom() {
        // A pending zoom with no bitmap present is dropped, not kept for a later layout.
        boolean zoomPending = this.zoomPending && !isImageEmpty();
        this.zoomPending = false;
        return zoomPending;
    }

    /**
     * Any drawable that is not an IBitmapDrawable holding a bitmap counts as empty.
     */
    private boolean isImageEmpty() {
        Drawable drawable = getDrawable();
        return drawable == null || !(drawable instanceof IBitmapDrawable) || ((IBitmapDrawable) drawable).getBitmap() == null;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Reads the live zoom from the component, not the held zoomInfo.
        final ZoomInfo  zoomInfo = getZoomInfo();
        final Parcelable zis     = new ZoomInfoState(super.onSaveInstanceState(), zoomInfo);

        final Bundle bundle = new Bundle();
        bundle.putParcelable(ZoomInfoState.STATE_KEY, zis);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable parcelable) {
        if (!isBundleState(parcelable)) {
            // onSaveInstanceState here always returns a Bundle, so any other state goes to the
            // parent as EMPTY_STATE instead.
            super.onRestoreInstanceState(View.BaseSavedState.EMPTY_STATE);
        } else {
            final Bundle bundle = (Bundle) parcelable;

            final View.BaseSavedState zis = (View.BaseSavedState) bundle.getParcelable(ZoomInfoState.STATE_KEY);
            // If the entry is not a ZoomInfoState, the cast fails and the held zoom stays
            // unchanged; the super state is restored either way.
            try {
                final ZoomInfo zoomInfo = ((ZoomInfoState) zis).getZoomInfo();
                restoreZoomInfo(zoomInfo);
            } catch (ClassCastException e) {
                // ignore
            }
            super.onRestoreInstanceState(zis.getSuperState());
        }
    }

    private static boolean isBundleState(final Parcelable parcelable) {
        return parcelable instanceof Bundle;
    }

    private void restoreZoomInfo(final ZoomInfo zoomInfo) {
        // Copies the values instead of keeping the restored object. The copy takes effect only
        // once a new bitmap makes a zoom pending and a layout follows.
        this.zoomInfo.copyFrom(zoomInfo);
    }

    static class ZoomInfoState extends View.BaseSavedState {

        public static final String STATE_KEY = ZoomInfoState.class.getSimpleName();

        private final ZoomInfo zoomInfo;

        public ZoomInfoState(final Parcelable superState, final ZoomInfo zoomInfo) {
            super(superState);
            this.zoomInfo = zoomInfo;
        }

        public ZoomInfo getZoomInfo() {
            return zoomInfo;
        }
    }

    /**
     * Hook run at the end of the three-argument constructor, after the zoom component is set;
     * empty here.
     */
    protected void initialize() {
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        // Must run before the drawable is replaced, because it compares against the drawable still
        // shown.
        rememberBitmap(bitmap);
        // Shown as an IBitmapDrawable, and kept as the default image too, so NetworkImageView's layout
        // pass without a URL shows the same drawable instead of clearing it.
        Drawable drawable = bitmap == null ? null : new FastBitmapDrawable(bitmap);
        setDefaultImageDrawable(drawable);
        super.setImageDrawable(drawable);
        notifyZoomListener(OnZoomListener.EVENT_IMAGE_SET);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        notifyZoomListener(OnZoomListener.EVENT_MEASURED);
    }

    /**
     * Fires only while a zoom is pending. It is posted so the listener runs after the current set
     * or measure pass, and only if the listener has not been cleared by then.
     */
    private void notifyZoomListener(final int event) {
        if (zoomPending && zoomListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (zoomListener != null) {
                        zoomListener.onZoomEvent(ZoomableNetworkImageView.this, event);
                    }
                }
            });
        }
    }

    private void rememberBitmap(final Bitmap bitmap) {
        // A null bitmap also counts as new while a bitmap is shown, but consumePendingZoom then
        // drops it because the image is empty.
        zoomPending = isNewBitmap(bitmap);
    }

    private boolean isNewBitmap(final Bitmap bitmap) {
        final Drawable drawable = getDrawable();
        // New when no bitmap drawable or bitmap is shown, or when the shown bitmap is not equal to
        // the given one.
        return !(drawable instanceof IBitmapDrawable) ||
                (((IBitmapDrawable) drawable).getBitmap() == null ||
                        !((IBitmapDrawable) drawable).getBitmap().equals(bitmap));
    }

    public void setZoomListener(final OnZoomListener onZoomListener) {
        this.zoomListener = onZoomListener;
    }

    public void clearZoomListener() {
        this.zoomListener = null;
    }

    @Override
    public void setImageResource(final int resId) {
        // Resource images bypass setImageBitmap, so they leave zoomPending as it was.
        super.setImageResource(resId);
    }

    @Override
    public void zoom(final float zoomLevel, final float focusX, final float focusY) {
        zoomableComponent.zoom(zoomLevel, focusX, focusY);
    }

    @Override
    public void scaleBy(final float scaleFactor, final float focusX, final float focusY) {
        // Turns a relative factor into an absolute level: level 2 times 1.5 gives zoom(3).
        final float scale = scaleFactor * getZoomLevel();
        zoom(scale, focusX, focusY);
    }

    @Override
    public void translate(final float dx, final float dy) {
        zoomableComponent.translate(dx, dy);
    }

    @Override
    public void setValue(final ZoomInfo zoomInfo) {
        zoomableComponent.setValue(zoomInfo);
        // After applying, the held value returns to identity, so a later pending zoom starts at
        // level 1 with no offset.
        resetZoomInfo();
    }

    private void resetZoomInfo() {
        zoomInfo.reset();
    }

    public ZoomInfo getZoomInfo() {
        return zoomableComponent.getValue();
    }

    @Override
    public float getZoomLevel() {
        return zoomableComponent.getZoomLevel();
    }


}
