package pl.com.tt.msport.team;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;

/**
 * Cursor-backed adapter for team member grid cells. Each photo comes from the image loader's cache
 * or is fetched asynchronously.
 */
public class TeamMembersAdapter extends CursorAdapter
{

	private static class ViewHolder
	{
		public RoundedImageView imageView;
		public TextView numberView;
		public TextView firstNameView;
		public TextView lastNameView;
		public TextView roleView;
		public ViewGroup parentView;
		public int position;
	}

	public TeamMembersAdapter(Context context, Cursor c)
	{
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = View.inflate(context, R.layout.team_member_row, null);
		ViewHolder vh = new ViewHolder();
		vh.imageView = (RoundedImageView) view.findViewById(R.id.ivMemberImage);
		vh.numberView = (TextView) view.findViewById(R.id.tvIMNumber);
		vh.firstNameView = (TextView) view.findViewById(R.id.tvMemberName);
		vh.lastNameView = (TextView) view.findViewById(R.id.tvMemberSurname);
		vh.roleView = (TextView) view.findViewById(R.id.tvMemberRole);
		// The grid is kept on the holder so the photo callback can check whether the row is still
		// on screen.
		vh.parentView = parent;

		view.setTag(vh);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		ViewHolder vh = (ViewHolder) view.getTag();
		// The photo callback compares it with its own position, as a recycled cell is bound again.
		vh.position = cursor.getPosition();
		populateViewHolder(vh, cursor);
	}

	private void populateViewHolder(ViewHolder vh, Cursor cursor)
	{

		Bitmap img = MSportsApplication.getImageLoader().getCache()
			.getBitmap(cursor.getString(cursor.getColumnIndexOrThrow("small_portrait_photo_url")));

		// On a cache miss the default drawable is set at once, so a recycled view never keeps the
		// previous member's photo. The download carries the row's position.
		if (img == null)
		{
			vh.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_default));
			MSportsApplication
				.getImageLoader()
				.get(cursor.getString(cursor.getColumnIndexOrThrow("small_portrait_photo_url")),
					new PhotoLoadListener(mContext, vh, cursor.getPosition()));
		}
		else
		{
			vh.imageView.setImageBitmap(img);
		}

		// Converted to a String first, because setText(int) would treat the number as a resource
		// id.
		vh.numberView.setText(cursor.getInt(cursor.getColumnIndexOrThrow("player_number")) + "");
		vh.firstNameView.setText(cursor.getString(cursor.getColumnIndexOrThrow("first_name")));
		vh.lastNameView.setText(cursor.getString(cursor.getColumnIndexOrThrow("last_name")));
		vh.roleView.setText(cursor.getString(cursor.getColumnIndexOrThrow("role")));

	}

	private class PhotoLoadListener implements ImageLoader.ImageListener
	{
		private ViewHolder holder;
		private int position;

		private Context context;

		public PhotoLoadListener(Context context, ViewHolder holder, int position)
		{
			this.holder = holder;
			this.context = context;
			this.position = position;
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
		{
			// Views are recycled, so a late response for a row scrolled away must not overwrite
			// the view now showing another member. The +1 allows one row past the last visible
			// one, if the view is still bound to it.
			try
			{
				// only set the bitmap if the row is still (nearly) visible
				if (position >= ((GridView) holder.parentView).getFirstVisiblePosition()
					&& position <= ((GridView) holder.parentView).getLastVisiblePosition() + 1
					&& position == holder.position)
				{
					if (response.getBitmap() != null)
					{
						holder.imageView.setImageBitmap(response.getBitmap());
						MSportsApplication.getImageLoader().getCache().putBitmap(response.getRequestUrl(), response.getBitmap());
					}
				}
			}
			catch (ClassCastException e)
			{
				Log.d("NewsAdapter", "VieGroup( parent) must be ListView");
			}
		}

		@Override
		public void onErrorResponse(VolleyError error)
		{
			// A failed download leaves the default drawable in the row, unless the row shows
			// another member by now.
			if (position == holder.position)
			{
				holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_default));
			}
		}

	}

}
