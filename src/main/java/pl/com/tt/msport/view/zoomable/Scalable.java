/*
 * Declares zooming by a factor of the current level around a focus point.
 */
package pl.com.tt.msport.view.zoomable;

interface Scalable {

    void scaleBy(float scaleFactor, float focusX, float focusY);
}
