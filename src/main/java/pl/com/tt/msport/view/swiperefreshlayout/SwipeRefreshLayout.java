package pl.com.tt.msport.view.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh container: the support library's SwipeRefreshLayout under the
 * project's name. Its OnRefreshListener is the support one.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

	public SwipeRefreshLayout(Context context) {
		super(context);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
