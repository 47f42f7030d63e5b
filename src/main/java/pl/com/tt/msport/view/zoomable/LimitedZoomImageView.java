/*
 * Image view that keeps zoom between a minimum and a maximum level by wrapping the installed
 * component in a ZoomLevelLimiter.
 */
package pl.com.tt.msport.view.zoomable;

import android.content.Context;
import android.util.AttributeSet;

public abstract class LimitedZoomImageView extends ZoomableNetworkImageView {

    public LimitedZoomImageView(Context context) {
        this(context, null);
    }

    public LimitedZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitedZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setZoomableComponent(ZoomableComponent zoomableComponent) {
        // Runs from the base constructor, before this subclass's field initializers, so both limit
        // getters are called at that point.
        ZoomableComponent limitedLevelZoomableComponent = new ZoomLevelLimiter(zoomableComponent, getMinimumZoomLevel(), getMaximumZoomLevel());
        super.setZoomableComponent(limitedLevelZoomableComponent);
    }

    protected abstract float getMaximumZoomLevel();

    /**
     * Default lower bound 1, the fitted size; ZoomLevelLimiter raises anything below 1 to 1
     * anyway.
     */
    protected float getMinimumZoomLevel() {
        return 1.0F;
    }


}
