/*
 * A frame holding one Volley NetworkImageView, built in the constructor; loadImage passes a URL
 * and loader to that view, and getImageView returns the same view.
 */
package pl.com.tt.msport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Frame around one network image, e.g. the leader's photo in a top players cell.
 */
public class ImageNumberLayout extends FrameLayout {

	private final NetworkImageView imageView;

	public ImageNumberLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new NetworkImageView(context);
		// MATCH_PARENT in both directions makes the image take whatever size the layout gives the
		// frame.
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void loadImage(String url, ImageLoader imageLoader) {
		imageView.setImageUrl(url, imageLoader);
	}
}
