/*
 * Renders news and video rows from a cursor in one of three modes chosen at construction: short
 * text, HTML body, or description with plain-text columns under different names. newView inflates
 * one row layout and keeps its child views in a ViewHolder stored as the row's tag; bindView
 * records the cursor position in the holder and dispatches on the mode. Each bind sets a relative
 * date, text and header, then takes the image from the Volley ImageLoader cache or shows a
 * placeholder and requests it. The requested bitmap is applied by ThumbnailListener only if the
 * holder still holds the same position, so a recycled row never shows another row's picture.
 * Bitmaps of at most 1 by 1 pixel are replaced by the logo.
 */
package pl.com.tt.msport.news;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.AppUtils;

public class NewsAdapter extends CursorAdapter implements ListAdapter {

	public static final int MODE_SHORT_TEXT = 0;
	public static final int MODE_HTML = 1;
	public static final int MODE_DESCRIPTION = 2;
	/**
	 * Unknown mode values reach the switch's default branch and bind nothing, so a recycled row
	 * keeps its earlier content.
	 */
	private int mode = MODE_SHORT_TEXT;

	public NewsAdapter(Context context, Cursor cursor, int mode) {
		super(context, cursor);
		this.mode = mode;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View row = View.inflate(context, R.layout.news_row, null);
		holder.dateView = (TextView) row.findViewById(R.id.tvDate);
		holder.shortTextView = (TextView) row.findViewById(R.id.tvHeaderShortContent);
		holder.headerView = (TextView) row.findViewById(R.id.tvNewsHeader);
		holder.imageView = (RoundedImageView) row.findViewById(R.id.nivFbNewsImage);
		holder.imageView = (RoundedImageView) row.findViewById(R.id.ivHeaderIcon);


		// Kept so ThumbnailListener can ask the list for its visible range.
		holder.parent = parent;
		row.setTag(holder);
		return row;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// The listeners compare it with their own position, as a recycled row is bound again.
		holder.position = cursor.getPosition();
		switch (mode) {
		case MODE_SHORT_TEXT:
			bindShortText(holder, cursor);
			break;
		case MODE_HTML:
			bindHtml(holder, cursor);
			break;
		case MODE_DESCRIPTION:
			bindDescription(holder, cursor);
			break;

		default:
			break;
		}


	}

	private void bindHtml(ViewHolder holder, Cursor cursor) {
		// These columns are snake_case and looked up with getColumnIndex, unlike the camelCase
		// names used in description mode.
		holder.dateView.setText(AppUtils.toRelativeTime(cursor.getString(cursor
				.getColumnIndex("modification_date"))));
		String bodyHtml = cursor.getString(cursor.getColumnIndex("body_html"));
		holder.shortTextView.setText(Html.fromHtml(bodyHtml));
		holder.headerView.setText(cursor.getString(cursor.getColumnIndex("header_text")));
		// The cache is keyed by the image URL, the same key ThumbnailListener stores under.
		Bitmap image = MSportsApplication.getImageLoader().getCache()
				.getBitmap(cursor.getString(cursor.getColumnIndexOrThrow("header_image_url")));
		// On a miss the placeholder is shown at once and the download runs asynchronously, tagged
		// with this row's position.
		if (image == null) {
			holder.imageView.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_default));
			MSportsApplication.getImageLoader().get(
					cursor.getString(cursor.getColumnIndexOrThrow("header_image_url")),
					new ThumbnailListener(mContext, holder, cursor.getPosition()));
		} else {
			// Both sides must be at most 1: a 1x1 bitmap shows the logo, while a bitmap 1 wide and
			// 200 high is shown as is.
			if (image.getHeight() <= 1 && image.getWidth() <= 1) {
				holder.imageView
						.setImageDrawable(MSportsApplication.getAppContext().getResources()
								.getDrawable(R.drawable.logo));
			} else {
				holder.imageView.setImageBitmap(image);
			}
		}
	}
	/**
	 * Same steps as bindHtml, except that the text comes from body_short_text.
	 */
	private void bindShortText(ViewHolder holder, Cursor cursor) {
		holder.dateView.setText(AppUtils.toRelativeTime(cursor.getString(cursor
				.getColumnIndex("modification_date"))));
		String bodyShortText = cursor.getString(cursor.getColumnIndex("body_short_text"));
		Spanned spannedBodyShortText = Html.fromHtml(bodyShortText);
		holder.shortTextView.setText(spannedBodyShortText);
		holder.headerView.setText(cursor.getString(cursor.getColumnIndex("header_text")));
		Bitmap image = MSportsApplication.getImageLoader().getCache()
				.getBitmap(cursor.getString(cursor.getColumnIndexOrThrow("header_image_url")));
		if (image == null) {
			holder.imageView.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_default));
			MSportsApplication.getImageLoader().get(
					cursor.getString(cursor.getColumnIndexOrThrow("header_image_url")),
					new ThumbnailListener(mContext, holder, cursor.getPosition()));
		} else {
			if (image.getHeight() <= 1 && image.getWidth() <= 1) {
				holder.imageView
						.setImageDrawable(MSportsApplication.getAppContext().getResources()
								.getDrawable(R.drawable.logo));
			} else {
				holder.imageView.setImageBitmap(image);
			}
		}
	}

	/**
	 * Uses getColumnIndexOrThrow, so a missing column raises IllegalArgumentException; the
	 * description is set as plain text, not parsed as HTML.
	 */
	private void bindDescription(ViewHolder holder, Cursor cursor) {
		holder.dateView.setText(AppUtils.toRelativeTime(cursor.getString(cursor
				.getColumnIndexOrThrow("modificationDate"))));
		String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		holder.shortTextView.setText(description);
		holder.headerView.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		String thumbnailUrl = cursor.getString(cursor.getColumnIndexOrThrow("thumbnailUrl"));
		// With a null thumbnailUrl the placeholder is shown, not the picture a recycled row showed
		// before.
		if (thumbnailUrl != null) {
			Bitmap image = MSportsApplication.getImageLoader().getCache()
					.getBitmap(thumbnailUrl);
			if (image == null) {
				holder.imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.ic_default));
				MSportsApplication.getImageLoader().get(
						thumbnailUrl,
						new ThumbnailListener(mContext, holder, cursor.getPosition()));
			} else {
				if (image.getHeight() <= 1 && image.getWidth() <= 1) {
					holder.imageView.setImageDrawable(MSportsApplication.getAppContext()
							.getResources().getDrawable(R.drawable.logo));
				} else {
					holder.imageView.setImageBitmap(image);
				}
			}
		} else {
			holder.imageView.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_default));
		}
	}

	/**
	 * Remembers the holder and the position it was bound to when the download started.
	 */
	private class ThumbnailListener implements ImageLoader.ImageListener {
		private ViewHolder holder;
		private Context context;
		private int position;

		public ThumbnailListener(Context context, ViewHolder viewHolder, int viewPosition) {
			this.holder = viewHolder;
			this.context = context;
			this.position = viewPosition;
		}

		/**
		 * Volley's ImageLoader calls this right away with isImmediate true and a null bitmap when
		 * nothing is cached yet, which the null check below skips.
		 */
		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			// The upper bound accepts one row past the last visible one. For example, with rows 3
			// to 9 visible, positions 3 to 10 get the bitmap, if the row is still bound to it.
			try {
				// check which elements are visible
				if (this.position >= ((ListView) this.holder.parent).getFirstVisiblePosition()
						&& this.position <= ((ListView) this.holder.parent).getLastVisiblePosition() + 1
						&& this.position == this.holder.position) {
					if (response.getBitmap() != null) {
						if (response.getBitmap().getHeight() <= 1 && response.getBitmap().getWidth() <= 1) {
							this.holder.imageView
									.setImageDrawable(MSportsApplication.getAppContext().getResources()
											.getDrawable(R.drawable.logo));
						} else {
							this.holder.imageView.setImageBitmap(response.getBitmap());
						}

						// Stored under the request URL so the next bind of this row finds it in
						// the cache.
						MSportsApplication.getImageLoader().getCache()
								.putBitmap(response.getRequestUrl(), response.getBitmap());
					}
				}
			} catch (ClassCastException e) {
				Log.d("NewsAdapter", "VieGroup( parent) must be ListView");
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// A row bound to another position since keeps its own image.
			if (this.position == this.holder.position) {
				this.holder.imageView.setImageDrawable(this.context.getResources().getDrawable(
						R.drawable.ic_default));
			}

		}

	}


	/**
	 * One per inflated row; position changes on every bind of a recycled row.
	 */
	private static class ViewHolder {
		public TextView shortTextView;
		public TextView headerView;
		public TextView dateView;
		public RoundedImageView imageView;
		public ViewGroup parent;
		public int position;

	}
}
