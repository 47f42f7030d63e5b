/*
 * Binds MVP vote rows from a cursor into list rows with photo, name, number, role, vote count and
 * a cup image. Each time a cursor is attached, through the constructor or changeCursor,
 * computeVoteLevels records up to three distinct vote counts in cursor order, and bindHolder gives
 * each row the cup level of its matching count, or level 3 if none matches.
 */
package pl.com.tt.msport.mvp;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;

/**
 * Adapter used to show MVP vote list.
 *
 */
public class MvpCursorAdapter extends CursorAdapter implements ListAdapter {

	/**
	 * Distinct vote counts in cursor order, slot 0 first; -1 marks an unused slot. With counts 10,
	 * 10, 7, 5, 3 it becomes {10, 7, 5}.
	 */
	private int[] voteLevels = new int[] { -1, -1, -1 };

	public MvpCursorAdapter(Context context, Cursor c) {
		// Flag 0 registers no automatic requery and no content observer, so new data arrives only
		// through changeCursor.
		super(context, c, 0);
		// CursorAdapter takes the first cursor without changeCursor, so its levels are computed here.
		computeVoteLevels(c);
	}

	@Override
	public void changeCursor(android.database.Cursor cursor) {
		super.changeCursor(cursor);
		// Recomputed after the swap so cup levels follow the new rows; a null cursor leaves the
		// previous levels in place.
		computeVoteLevels(cursor);
	};

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = View.inflate(context, R.layout.mvp_row, null);
		holder.photoImage = (NetworkImageView) view.findViewById(R.id.nivMvpImage);
		holder.cupImage = (ImageView) view.findViewById(R.id.ivMvpCup);
		holder.nameText = (TextView) view.findViewById(R.id.tvMvpPlayerName);
		holder.numberText = (TextView) view.findViewById(R.id.tvMvpPlayerNumber);
		holder.roleText = (TextView) view.findViewById(R.id.tvMvpPlayerRole);
		holder.votesText = (TextView) view.findViewById(R.id.tvMvpVotes);
		view.setTag(holder);
		return view;
	}

	private void bindHolder(ViewHolder holder, Context context, Cursor cursor) {

		final String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
		final String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
		final String fullName = firstName + " " + lastName;
		holder.nameText.setText(fullName);
		holder.numberText.setText(cursor.getString(cursor
				.getColumnIndexOrThrow("player_number")));
		holder.roleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("role")));
		final String votesCount = cursor.getString(cursor
				.getColumnIndexOrThrow("vote_count"));
		holder.votesText.setText(String.format(context.getString(R.string.mvp_votes_count), votesCount));
		holder.photoImage.setDefaultImageResId(R.drawable.ic_default);
		final String imageUrl = cursor.getString(cursor
				.getColumnIndexOrThrow("illustration_image_url"));
		holder.photoImage.setImageUrl(imageUrl, MSportsApplication.getImageLoader());
		// set cup image according to the player's vote level
		for (int i = 0; i < voteLevels.length; i++) {
			// A non-numeric vote_count throws NumberFormatException here. With levels {10, 7, 5},
			// a count of 5 matches slot 2 and gets level 2, while a count of 3 matches nothing and
			// gets level 3 on the last pass.
			if (Integer.valueOf(votesCount).intValue() == voteLevels[i]) {
				holder.cupImage.setImageLevel(i);
				break;
			}
			if (i == voteLevels.length - 1) {
				holder.cupImage.setImageLevel(voteLevels.length);
			}
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		bindHolder(holder, context, cursor);
	}

	private void computeVoteLevels(Cursor cursor) {
		if (null != cursor) {
			voteLevels = new int[] { -1, -1, -1 };
			int vote = -1;
			int row = 0;
			if (cursor.moveToFirst()) {
				do {
					final int voteCount = Integer.parseInt(cursor.getString(cursor
							.getColumnIndexOrThrow("vote_count")));
					if (voteCount == vote) {
						continue;
					} else {
						vote = voteCount;
					}
					voteLevels[row++] = vote;
					if (row == voteLevels.length) {
						break;
					}
				} while (cursor.moveToNext());
			}
			// Rewinds the cursor that the scan moved, which the break at three levels can leave
			// part-way through.
			cursor.moveToFirst();
		}
	}

	/**
	 * Holds a row's child views, stored as the row's tag, so bindView skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		public NetworkImageView photoImage;
		public ImageView cupImage;
		public TextView nameText;
		public TextView numberText;
		public TextView roleText;
		public TextView votesText;
	}

}
