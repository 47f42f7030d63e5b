/*
 * Lists top-player categories, one cell per Category, each with a localized category name and up
 * to three players with their scores. setCategories only replaces the list reference and does not
 * notify observers, so callers must call notifyDataSetChanged afterwards. getView reuses a
 * recycled view and its TopPlayersViewHolder when it gets one. bindCategory then clears and
 * refills the holder for the category at that position.
 */
package pl.com.tt.msport.classification.topplayers;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.commands.GetTopPlayersCommand.Category;
import pl.com.tt.msport.sync.commands.GetTopPlayersCommand.TopPlayersCategory;
import pl.com.tt.msport.util.AppUtils;
import pl.com.tt.msport.view.ImageNumberLayout;
import pl.com.tt.msport.ws.model.TopPlayersAndScores;

public class TopPlayersAdapter extends BaseAdapter {

	private static final String TAG = TopPlayersAdapter.class.getName();

	/**
	 * The list starts empty so that getCount returns 0 before any categories are set. A list
	 * passed in later is kept by reference.
	 */
	private List<Category> categories = Collections.emptyList();
	/**
	 * The inflater is held weakly, and getView uses it without a null check, so the context behind
	 * it has to stay alive while views are created.
	 */
	private final WeakReference<LayoutInflater> inflaterRef;

	@Override
	public Object getItem(final int position)
	{
		return getCategory(position);
	}

	public TopPlayersAdapter(final Context context) {
		inflaterRef = new WeakReference<LayoutInflater>(LayoutInflater.from(context));
	}

	public TopPlayersAdapter(final List<Category> categories, final Context context) {
		this.categories = categories;
		this.inflaterRef = new WeakReference<LayoutInflater>(LayoutInflater.from(context));
	}

	public void setCategories(final List<Category> categories) {
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	public Category getCategory(final int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Positions serve as ids, so an id does not follow its category when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		final TopPlayersViewHolder vh;
		if (view == null) {
			view = inflaterRef.get().inflate(R.layout.top_players_row, parent, false);

			vh = createHolder(view);
			view.setTag(vh);
		} else {
			vh = (TopPlayersViewHolder) view.getTag();
		}

		bindCategory(vh, getCategory(position));

		return view;
	}

	private void bindCategory(final TopPlayersViewHolder vh, final Category item) {

		try {
			// valueOf throws for a name with no matching TopPlayersCategory constant, and for
			// null. The catch then shows the raw category string instead of a localized label.
			TopPlayersCategory category = TopPlayersCategory.valueOf(item.category);
			String categoryLabel = MSportsApplication.getAppContext().getString(category.getNameResId());
			vh.categoryName.setText(categoryLabel);
		} catch (Exception e) {
			Log.w(TAG, "Nieobsłużona kategoria " + item.category);
			vh.categoryName.setText(item.category);
		}

		// Only the first three players have fields in the row. Any further ones are only logged.
		// The fields are cleared first, so a recycled cell keeps no names of a longer category.
		for (TextView tv : new TextView[] { vh.player0Name, vh.player0Score, vh.player1Name, vh.player1Score, vh.player2Name, vh.player2Score }) {
			tv.setText(null);
		}
		int position = 0;
		for (final TopPlayersAndScores player : item.playersAndScores)
		{
			switch (position++) {
			case 0:
				bindPlayer(vh.player0Name, vh.player0Score, player);
				// Only the first player's photo is shown. A URL starting with http is used as it
				// is; any other value goes through AppUtils.resolveUrl first.
				vh.photo.loadImage(
						player.smallPlayerPhotoUrl.startsWith("http") ? player.smallPlayerPhotoUrl : AppUtils.resolveUrl(player.smallPlayerPhotoUrl),
						MSportsApplication.getImageLoader());
				break;
			case 1:
				bindPlayer(vh.player1Name, vh.player1Score, player);
				break;
			case 2:
				bindPlayer(vh.player2Name, vh.player2Score, player);
				break;
			default:
				// The switch has already incremented position, so position-1 is the index of the
				// skipped player; a fourth player logs 3.
				Log.w(TAG, "Nieobsłużona pozycja w klasyfikacji: " + (position-1));
				break;
			}
		}
	}

	private void bindPlayer(final TextView tvPlayerName, final TextView tvPlayerScore, final TopPlayersAndScores player) {
		// The name is the first and last names joined by one space, and the score is converted
		// with String.valueOf.
		tvPlayerName.setText(player.firstName + " " + player.lastName);
		tvPlayerScore.setText(String.valueOf(player.score));
	}

	private TopPlayersViewHolder createHolder(final View view) {
		final TopPlayersViewHolder vh = new TopPlayersViewHolder();

		vh.player0Name = (TextView) view.findViewById(R.id.tvTopPlayer0Name);
		vh.player0Score = (TextView) view.findViewById(R.id.tvTopPlayer0Score);
		vh.player1Name = (TextView) view.findViewById(R.id.tvTopPlayer1Name);
		vh.player1Score = (TextView) view.findViewById(R.id.tvTopPlayer1Score);
		vh.player2Name = (TextView) view.findViewById(R.id.tvTopPlayer2Name);
		vh.player2Score = (TextView) view.findViewById(R.id.tvTopPlayer2Score);
		vh.photo = (ImageNumberLayout) view.findViewById(R.id.nivTopPlayerPhoto);
		vh.categoryName = (TextView) view.findViewById(R.id.tvTopPlayersCategory);

		// FIT_XY stretches the photo to the image view's bounds.
		vh.photo.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
		return vh;
	}

	private static class TopPlayersViewHolder {

		public TextView player0Name;
		public TextView player0Score;
		public TextView player1Name;
		public TextView player1Score;
		public TextView player2Name;
		public TextView player2Score;
		public ImageNumberLayout photo;
		public TextView categoryName;
	}
}
