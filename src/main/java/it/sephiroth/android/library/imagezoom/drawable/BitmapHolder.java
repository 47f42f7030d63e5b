package it.sephiroth.android.library.imagezoom.drawable;

import android.graphics.Bitmap;

/**
 * A drawable that holds a bitmap, so the bitmap can be read back (and recycled) from the view.
 */
public interface BitmapHolder {

	Bitmap getBitmap();
}
