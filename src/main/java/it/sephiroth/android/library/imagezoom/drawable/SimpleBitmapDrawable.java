package it.sephiroth.android.library.imagezoom.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * A Simple Bitmap drawable
 * 
 */
public class SimpleBitmapDrawable extends Drawable implements BitmapHolder {
	protected Bitmap bitmap;
	protected Paint paint;
	protected int width, height;

	/**
	 * A null bitmap gives a 0 x 0 intrinsic and minimum size.
	 */
	public SimpleBitmapDrawable( Bitmap bitmap ) {
		this.bitmap = bitmap;
		
		if( null != this.bitmap ) {
			width = this.bitmap.getWidth();
			height = this.bitmap.getHeight();

		} else {
			width = 0;
			height = 0;
		}
		
		paint = new Paint();
		// Dither and bitmap filtering smooth the image when it is scaled into the bounds.
		paint.setDither( true );
		paint.setFilterBitmap( true );
	}
	
	/**
	 * Set a new bitmap
	 * @param bitmap
	 */
	public void setBitmap( Bitmap bitmap ) {
		this.bitmap = bitmap;
		width = null != bitmap ? bitmap.getWidth() : 0;
		height = null != bitmap ? bitmap.getHeight() : 0;
		invalidateSelf();
	}

	public SimpleBitmapDrawable( Resources resources, InputStream is ) {
		this( BitmapFactory.decodeStream( is ));
	}

	@Override
	public void draw( Canvas canvas ) {
		// Drawing a recycled bitmap throws, so a recycled or missing bitmap draws nothing.
		if (bitmap != null && !bitmap.isRecycled()) {
			Rect clipBounds = getBounds();
			// With bounds set, the whole bitmap is stretched to fill them; with empty bounds it is
			// drawn at its own size at the origin.
			if (!clipBounds.isEmpty()) {
				canvas.drawBitmap(bitmap, null, clipBounds, paint);
			} else {
				canvas.drawBitmap(bitmap, 0, 0, paint);
			}
		}
	}
	
	@Override
	public int getOpacity() {
		// Reported as translucent because the bitmap may carry alpha and setAlpha can fade it.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha( int alpha ) {
		paint.setAlpha( alpha );
	}

	@Override
	public void setColorFilter( ColorFilter cf ) {
		paint.setColorFilter( cf );
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public int getMinimumWidth() {
		return width;
	}

	@Override
	public int getMinimumHeight() {
		return height;
	}

	/**
	 * Set whether the drawable should be anti-aliased
	 */
	public void setAntiAlias( boolean value ) {
		paint.setAntiAlias( value );
		invalidateSelf();
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	public Paint getPaint() {
		return paint;
	}
}
