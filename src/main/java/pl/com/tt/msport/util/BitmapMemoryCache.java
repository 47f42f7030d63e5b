package pl.com.tt.msport.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for the image loader. Its size is counted in bytes, so the limit given to
 * the constructor is a byte count.
 */
public class BitmapMemoryCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapMemoryCache(int maxSizeBytes) {
		super(maxSizeBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}

	public void clear() {
		evictAll();
	}
}
