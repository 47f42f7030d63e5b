package pl.com.tt.msport.view.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page, inflated from the layout given to setTabViewIds and
 * titled with the adapter's page title. Tapping a tab shows its page; a bar in the selected
 * indicator colour follows the pager as it scrolls, and the selected tab is marked selected.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private static final int INDICATOR_HEIGHT_DP = 3;

	private final TabStrip tabStrip;
	private int tabViewLayoutId;
	private int tabViewTextViewId;
	private ViewPager viewPager;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Tabs share the whole width when they fit, and scroll when they don't.
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Each tab is inflated from layoutResId and its title goes into the TextView textViewId.
	 */
	public void setTabViewIds(int layoutResId, int textViewId) {
		tabViewLayoutId = layoutResId;
		tabViewTextViewId = textViewId;
	}

	/**
	 * The indicator under tab i takes colors[i % colors.length].
	 */
	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.colors = colors;
		tabStrip.invalidate();
	}

	/**
	 * Builds the tabs from the pager's adapter, so the adapter must be set first.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		tabStrip.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab = inflater.inflate(tabViewLayoutId, tabStrip, false);
			((TextView) tab.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SlidingTabLayout.this.viewPager.setCurrentItem(position);
				}
			});
			tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				tabStrip.moveIndicator(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(viewPager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			tabStrip.getChildAt(i).setSelected(i == position);
		}
		tabStrip.moveIndicator(position, 0f);
		View tab = tabStrip.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(tab.getLeft(), 0);
		}
	}

	/**
	 * Row of tabs that draws the indicator bar along its bottom edge.
	 */
	private static class TabStrip extends LinearLayout {

		private final Paint paint = new Paint();
		private final int indicatorHeight;
		private int[] colors = { Color.WHITE };
		private int position;
		private float positionOffset;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			indicatorHeight = (int) (INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density);
		}

		void moveIndicator(int position, float positionOffset) {
			this.position = position;
			this.positionOffset = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			View tab = getChildAt(position);
			if (tab == null) {
				return;
			}
			float left = tab.getLeft();
			float right = tab.getRight();
			View next = getChildAt(position + 1);
			// Between two pages the bar slides from one tab towards the next.
			if (positionOffset > 0f && next != null) {
				left += positionOffset * (next.getLeft() - left);
				right += positionOffset * (next.getRight() - right);
			}
			paint.setColor(colors[position % colors.length]);
			canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
		}
	}
}
