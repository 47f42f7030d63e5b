/*
 * Combines ZoomInfo get/set with zoom and pan operations, and exposes the current level.
 */
package pl.com.tt.msport.view.zoomable;

public interface ZoomableComponent extends ValueHolder<ZoomInfo>, ZoomTransform {

    float getZoomLevel();
}
