/*
 * Declares zooming to an absolute level around a focus point, and panning by a pixel offset.
 */
package pl.com.tt.msport.view.zoomable;

public interface ZoomTransform {

    void zoom(float zoomLevel, float focusX, float focusY);

    void translate(float dx, float dy);
}
