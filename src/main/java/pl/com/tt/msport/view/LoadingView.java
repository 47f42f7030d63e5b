package pl.com.tt.msport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinner over a photo page while its bitmap loads. Once the photo has arrived it is shown and the
 * spinner stops and goes away: stopAnimation() and show() both do that.
 */
public class LoadingView extends ProgressBar {

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}

	public void stopAnimation() {
		// A gone ProgressBar stops its indeterminate animation.
		setVisibility(GONE);
	}

	public void show() {
		stopAnimation();
	}
}
