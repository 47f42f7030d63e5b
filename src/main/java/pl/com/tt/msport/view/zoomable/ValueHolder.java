/*
 * Generic get/set contract; in this package the value is a ZoomInfo of zoom and pan.
 */
package pl.com.tt.msport.view.zoomable;

interface ValueHolder<T> {

    void setValue(T value);

    T getValue();
}
