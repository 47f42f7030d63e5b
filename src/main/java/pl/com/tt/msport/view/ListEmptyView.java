package pl.com.tt.msport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Placeholder for empty content: shows either a progress spinner or a message. The message is the
 * view's android:text in the layout. Its own visibility is left to the caller.
 */
public class ListEmptyView extends LinearLayout {

	private final ProgressBar progressBar;
	private final TextView messageView;

	public ListEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		CharSequence message = a.getText(0);
		a.recycle();

		progressBar = new ProgressBar(context);
		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		messageView.setText(message);
		addView(progressBar, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(messageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		showProgress();
	}

	public void showProgress() {
		progressBar.setVisibility(VISIBLE);
		messageView.setVisibility(GONE);
	}

	public void showMessage() {
		progressBar.setVisibility(GONE);
		messageView.setVisibility(VISIBLE);
	}

	public void showLoading() {
		showProgress();
	}

	public void showEmpty() {
		showMessage();
	}
}
