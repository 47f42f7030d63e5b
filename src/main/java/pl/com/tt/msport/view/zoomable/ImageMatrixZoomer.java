/*
 * Drives an ImageView through its image matrix. It switches the view to matrix scale type and fits
 * the drawable into the measured view. It then applies zoom levels and pans, keeping the image
 * covering the view or centred in it. setValue rebuilds the matrix from a ZoomInfo, and getValue
 * reads one back, with translation divided by the fit scale so that offsets are relative to the
 * fitted image. Zoom levels are relative to that fit, so level 1 means fitted; zoom, translate and
 * setValue do nothing while the view has no drawable.
 */
package pl.com.tt.msport.view.zoomable;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class ImageMatrixZoomer implements ZoomableComponent {

    public static final float MIN_ZOOM = 1f;
    public static final int NO_OFFSET = 0;

    /**
     * Focus used by setZoomLevel, so a level set that way scales about the top-left corner.
     */
    private static final PointF ZERO_POINT = new PointF(0f, 0f);
    private ImageView imageView;
    /**
     * Level relative to fitScale; scaleMatrix divides by it, so it must match the scale already in
     * the matrix.
     */
    private float currentZoom = MIN_ZOOM;
    private final Matrix imageMatrix = new Matrix();
    /**
     * Scale that fits the drawable into the view; 0 until setValue has run once.
     */
    private float fitScale;
    private int viewHeight;
    private int viewWidth;
    private int drawableWidth;
    private int drawableHeight;

    @Override
    public ZoomInfo getValue() {
        return getZoomInfo();
    }

    public static final int MAX_MATRIX_VALUES = 9;

    public ImageMatrixZoomer(ImageView imageView) {
        setImageView(imageView);
        configureScaleType();
    }

    private void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    private void configureScaleType() {
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    public float getZoomLevel() {
        return currentZoom;
    }

    @Override
    public void setValue(final ZoomInfo value) {
        if (!hasNoDrawable()) {
            ZoomInfo zoomInfo = orDefault(value);
            // Order matters: level 1 and an identity matrix make fitToView's relative scale
            // exactly fitScale, and sizes must be read before the fit is computed. fitToView only
            // changes the matrix, and the view receives it when applyZoomInfo's zoom applies it.
            resetScale();
            resetMatrix();
            updateDrawableSize();
            fitToView();
            applyZoomInfo(zoomInfo);
        }
    }

    private static ZoomInfo orDefault(ZoomInfo value) {
        return value == null ? new ZoomInfo() : value;
    }

    private void resetScale() {
        storeZoomLevel(MIN_ZOOM);
    }

    private void resetMatrix() {
        imageMatrix.reset();
        imageView.setImageMatrix(imageMatrix);
    }

    private void updateDrawableSize() {
        if (!hasNoDrawable()) {
            Drawable drawable = imageView.getDrawable();
            // Measured sizes are 0 until the view has been measured.
            viewWidth = imageView.getMeasuredWidth();
            viewHeight = imageView.getMeasuredHeight();
            drawableWidth = drawable.getIntrinsicWidth();
            drawableHeight = drawable.getIntrinsicHeight();
        }
    }

    private void fitToView() {
        // A drawable wider or taller than the view is shrunk to fit; a smaller one stays at scale
        // 1. E.g. view 1000x500, drawable 2000x2000: scaleX 0.5, scaleY 0.25, so fitScale 0.25.
        if (isSmallerThanView()) {
            fitScale = calcFitScale();
        } else {
            fitScale = MIN_ZOOM;
        }
        // currentZoom is 1 here, so the ratio in scaleMatrix equals fitScale.
        scaleMatrix(imageMatrix, fitScale, NO_OFFSET, NO_OFFSET);
    }

    private boolean isSmallerThanView() {
        return viewWidth < drawableWidth || viewHeight < drawableHeight;
    }

    private float calcFitScale() {
        final float scaleX = (viewWidth / (float) drawableWidth);
        final float scaleY = (viewHeight / (float) drawableHeight);
        return Math.min(scaleX, scaleY);
    }

    private void applyZoomInfo(final ZoomInfo zoomInfo) {
        float zoomLevel = zoomInfo.getZoomLevel();
        float translateX = zoomInfo.getTranslateX();
        float translateY = zoomInfo.getTranslateY();
        // Saved offsets are in fitted-image units, and multiplying by fitScale turns them back
        // into view pixels, e.g. -800 at fitScale 0.25 gives -200.
        translateX = translateX * fitScale;
        translateY = translateY * fitScale;
        // Zooms about the top-left corner first; the saved offset is then added, and translate
        // clamps and centres the result again.
        setZoomLevel(zoomLevel);
        translate(translateX, translateY);
    }

    public ZoomInfo getZoomInfo() {
        return buildZoomInfo();
    }

    private ZoomInfo buildZoomInfo() {
        float[] matrixValues = getMatrixValues(imageMatrix);
        // Inverse of applyZoomInfo, dividing pixels by fitScale. Before setValue has run, the
        // offset and fitScale are both 0, and 0/0 gives NaN, which ZoomInfo stores as a zero
        // offset.
        return new ZoomInfo(currentZoom, new PointF(matrixValues[Matrix.MTRANS_X] /
                fitScale, matrixValues[Matrix.MTRANS_Y] / fitScale));
    }

    public void setZoomLevel(final float newZoomLevel) {
        zoomAt(newZoomLevel, ZERO_POINT);
    }

    public void zoomAt(final float zoomLevel, final PointF focusPoint) {
        zoom(zoomLevel, focusPoint.x, focusPoint.y);
    }

    @Override
    public void zoom(final float targetZoom, final float focusX, final float focusY) {
        if (!hasNoDrawable()) {
            // Clamping comes before centring, so centring overrides the clamped offset on any axis
            // where the scaled image is smaller than the view. The level is stored last because
            // scaleMatrix needs the old one.
            scaleMatrix(imageMatrix, targetZoom, focusX, focusY);
            clampTranslation(imageMatrix);
            centerMatrix(imageMatrix);
            applyMatrix(imageMatrix);
            storeZoomLevel(targetZoom);
        }
    }

    private void storeZoomLevel(float zoomLevel) {
        this.currentZoom = zoomLevel;
    }

    private void scaleMatrix(final Matrix matrix, final float targetZoom, final float focusX,
                             final float focusY) {
        // Matrix scales compound, so only the ratio to the current level is applied: from 2 to 3,
        // the matrix is post-scaled by 1.5 around the focus.
        float scale = targetZoom / currentZoom;
        matrix.postScale(scale, scale, focusX, focusY);
    }

    private void centerMatrix(final Matrix matrix) {

        float[] values = getMatrixValues(matrix);
        float width = drawableWidth * values[Matrix.MSCALE_X];
        float height = drawableHeight * values[Matrix.MSCALE_Y];
        float newTransX = values[Matrix.MTRANS_X];
        float newTransY = values[Matrix.MTRANS_Y];
        // An axis smaller than the view is centred: view width 1000 and scaled width 600 give a
        // translation of 200.
        if (width < viewWidth) {
            newTransX = viewWidth / 2f - (width / 2f);
        }
        if (height < viewHeight) {
            newTransY = viewHeight / 2f - (height / 2f);
        }
        values[Matrix.MTRANS_X] = newTransX;
        values[Matrix.MTRANS_Y] = newTransY;
        matrix.setValues(values);
    }


    private boolean hasNoDrawable() {
        return imageView.getDrawable() == null;
    }

    public void translateBy(final PointF difference) {
        translate(difference.x, difference.y);
    }

    @Override
    public void translate(final float dx, final float dy) {
        if (!hasNoDrawable()) {
            translateMatrix(imageMatrix, dx, dy);
            clampTranslation(imageMatrix);
            centerMatrix(imageMatrix);
            applyMatrix(imageMatrix);
        }
    }

    private void applyMatrix(final Matrix matrix) {
        imageView.setImageMatrix(matrix);
    }

    private void translateMatrix(final Matrix matrix, final float dx, final float dy) {
        float[] matrixValues = getMatrixValues(matrix);
        matrixValues[Matrix.MTRANS_X] += dx;
        matrixValues[Matrix.MTRANS_Y] += dy;
        matrix.setValues(matrixValues);
    }

    /**
     * Keeps the translation between view size minus scaled size and 0. For example, view 1000 and
     * scaled width 1500 give a range of -500 to 0. When the image is smaller than the view, the
     * lower bound is positive and the offset ends at 0, which centerMatrix then replaces.
     */
    protected void clampTranslation(final Matrix matrix) {
        float[] matrixValues = getMatrixValues(matrix);
        float currentWidth = drawableWidth * matrixValues[Matrix.MSCALE_X];
        float currentHeight = drawableHeight * matrixValues[Matrix.MSCALE_Y];
        float newTranslateX = matrixValues[Matrix.MTRANS_X];
        float newTranslateY = matrixValues[Matrix.MTRANS_Y];
        if (newTranslateX < viewWidth - currentWidth) {
            newTranslateX = viewWidth - currentWidth;
        }
        if (newTranslateY < viewHeight - currentHeight) {
            newTranslateY = viewHeight - currentHeight;
        }
        if (newTranslateX > NO_OFFSET) {
            newTranslateX = NO_OFFSET;
        }
        if (newTranslateY > NO_OFFSET) {
            newTranslateY = NO_OFFSET;
        }
        matrixValues[Matrix.MTRANS_X] = newTranslateX;
        matrixValues[Matrix.MTRANS_Y] = newTranslateY;
        matrix.setValues(matrixValues);
    }

    private static float[] getMatrixValues(final Matrix matrix) {
        // Holds the nine values of the 3x3 matrix, indexed by the Matrix.MSCALE_* and MTRANS_*
        // constants.
        float[] matrixValues = new float[MAX_MATRIX_VALUES];
        matrix.getValues(matrixValues);
        return matrixValues;
    }

}
