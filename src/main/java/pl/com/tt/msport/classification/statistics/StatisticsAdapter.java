/*
 * Binds rows of a season statistics cursor to list rows. newView inflates a row, caches its child
 * views in a StatisticsViewHolder and stores the holder as the view's tag. bindView runs for each
 * row as the cursor moves, takes that holder back and fills it from named columns at the current
 * cursor position. The cursor itself is supplied and replaced from outside through CursorAdapter's
 * swapCursor.
 */
package pl.com.tt.msport.classification.statistics;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.AppUtils;

public class StatisticsAdapter extends CursorAdapter {

	public StatisticsAdapter(Context context, Cursor cursor) {
		// Flags of 0 turn off CursorAdapter's auto-requery and content observer registration, so
		// new data appears only when another cursor is swapped in.
		super(context, cursor, 0);
	}

	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

		final View view = View.inflate(context, R.layout.season_statistic_row, null);
		StatisticsViewHolder holder = createHolder(view);

		view.setTag(holder);
		return view;
	}

	private StatisticsViewHolder createHolder(final View view) {

		StatisticsViewHolder holder = new StatisticsViewHolder();
		holder.teamLogo = (NetworkImageView) view.findViewById(R.id.nivStatTeam);
		// FIT_XY stretches the logo to fill the view without keeping its aspect ratio.
		holder.teamLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.loseCount = (TextView) view.findViewById(R.id.tvStatLoseCount);
		holder.matchCount = (TextView) view.findViewById(R.id.tvStatMatchCount);
		holder.points = (TextView) view.findViewById(R.id.tvStatPoints);
		holder.ranking = (TextView) view.findViewById(R.id.tvStatRanking);
		holder.rating = (TextView) view.findViewById(R.id.tvStatRating);
		holder.teamName = (TextView) view.findViewById(R.id.tvStatTeamName);
		holder.winCount = (TextView) view.findViewById(R.id.tvStatWinCount);

		return holder;
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {

		final StatisticsViewHolder vh = (StatisticsViewHolder) view.getTag();
		bindHolder(vh, cursor);
	}

	private void bindHolder(final StatisticsViewHolder vh, final Cursor cursor) {

		// The default image is set before the URL so that a recycled row shows the placeholder
		// while the new logo loads, not the previous team's logo.
		vh.teamLogo.setDefaultImageResId(R.drawable.ic_default);
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor's projection lacks
		// the named column.
		vh.teamLogo.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("team_logo_url")),
				MSportsApplication.getImageLoader());
		vh.loseCount.setText(cursor.getString(cursor.getColumnIndexOrThrow("lose_count")));
		vh.matchCount.setText(cursor.getString(cursor.getColumnIndexOrThrow("match_count")));
		vh.points.setText(cursor.getString(cursor.getColumnIndexOrThrow("points")));
		vh.ranking.setText(cursor.getString(cursor.getColumnIndexOrThrow("ranking_position")));
		vh.rating
				.setText(AppUtils.formatDecimal(cursor.getDouble(cursor.getColumnIndexOrThrow("rating")), 2));
		vh.teamName.setText(cursor.getString(cursor.getColumnIndexOrThrow("team_name")));
		vh.winCount.setText(cursor.getString(cursor.getColumnIndexOrThrow("win_count")));
	}

	private static class StatisticsViewHolder {

		public NetworkImageView teamLogo;
		public TextView teamName;
		public TextView loseCount;
		public TextView matchCount;
		public TextView points;
		public TextView winCount;
		public TextView ranking;
		public TextView rating;

	}
}
