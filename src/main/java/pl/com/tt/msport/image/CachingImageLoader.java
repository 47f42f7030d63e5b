package pl.com.tt.msport.image;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import pl.com.tt.msport.util.BitmapMemoryCache;

/**
 * Volley image loader that also hands out its memory cache, so callers can read, store or clear
 * bitmaps directly.
 */
public class CachingImageLoader extends ImageLoader {

	private final BitmapMemoryCache cache;

	public CachingImageLoader(RequestQueue queue, BitmapMemoryCache cache) {
		super(queue, cache);
		this.cache = cache;
	}

	public BitmapMemoryCache getCache() {
		return cache;
	}
}
