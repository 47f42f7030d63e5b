/*
 * Binds rows of a match cursor (date, team names, scores and winner icons) into list rows. The row
 * at the highlighted position uses a separate layout from all the others. newView inflates a row
 * by view type and caches its child views in a ViewHolder tag, and bindView reads that tag back on
 * every bind, including for recycled rows. Item ids come from the cursor's server_id column, so
 * list clicks report the match's server id.
 */
package pl.com.tt.msport.schedule;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import pl.com.tt.msport.AppConfig;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.AppUtils;

/**
 * An adapter for a list of fixtures and results
 */
public class ScheduleAdapter extends CursorAdapter {

    /**
     * This value of highlightedPosition means no row is highlighted, because no list position
     * equals -1.
     */
    private static final int NO_POSITION = -1;
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_HIGHLIGHTED = 1;

    /**
     * Caches a row's child views so that binding doesn't search the view tree each time.
     */
    private static class ViewHolder {

        public TextView dateView;
        public TextView team0NameView;
        public TextView team1NameView;
        public TextView team0ScoreView;
        public TextView team1ScoreView;
        public ImageView winner0View;
        public ImageView winner1View;

    }

    /**
     * Read by getItemViewType: the position equal to this value gets the highlighted layout.
     */
    private int highlightedPosition = NO_POSITION;

    public ScheduleAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    /**
     * Set a position to be highlighted in the list
     * @param position The list position of the view to highlight
     */
    public void setHighlightedPosition(int position) {
        highlightedPosition = position;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The view type is decided from the cursor's current position, which CursorAdapter has
        // moved to the row being created.
        View view = inflateRow(context, getItemViewType(cursor.getPosition()));
        ViewHolder vh = createViewHolder(view);
        view.setTag(vh);

        return view;
    }

    private View inflateRow(Context context, int type) {
        if (type == TYPE_HIGHLIGHTED) { // inflate the highlighted layout
            return View.inflate(context, R.layout.schedule_row_highlighted, null);
        } else { // inflate the normal layout
            return View.inflate(context, R.layout.schedule_row, null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == highlightedPosition ? TYPE_HIGHLIGHTED : TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values getItemViewType returns, so the ListView
        // keeps recycled rows of the two layouts apart.
        return 2;
    }

    private ViewHolder createViewHolder(View view) {
        ScheduleAdapter.ViewHolder vh = new ViewHolder();
        vh.dateView = (TextView) view.findViewById(R.id.tvScheduleDate);
        vh.team0NameView = (TextView) view.findViewById(R.id.tvScheduleTeam0Name);
        vh.team1NameView = (TextView) view.findViewById(R.id.tvScheduleTeam1Name);
        vh.team0ScoreView = (TextView) view.findViewById(R.id.tvScheduleTeam0Score);
        vh.team1ScoreView = (TextView) view.findViewById(R.id.tvScheduleTeam1Score);
        vh.winner0View = (ImageView) view.findViewById(R.id.ivScheduleWinner0);
        vh.winner1View = (ImageView) view.findViewById(R.id.ivScheduleWinner1);

        return vh;
    }

    @Override
    public long getItemId(int position) {
        // Moves the adapter's cursor to the position. Returns 0 when there is no cursor or the
        // position is out of range.
        if (getCursor() != null && getCursor().moveToPosition(position)) {
            return getCursor().getLong(getCursor().getColumnIndexOrThrow("server_id"));
        }
        return 0;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder vh = (ViewHolder) view.getTag();
        bindRow(vh, context, cursor);
    }

    @Override
    public boolean isEnabled(int position) {
        // All rows are enabled or disabled together by the configuration flag.
        return AppConfig.GAME_DETAILS_ENABLED;
    }

    private void bindRow(ViewHolder vh, Context context, Cursor cursor) {

        /* date */
        String dateString = cursor.getString(cursor.getColumnIndexOrThrow("match_date"));
        // match_date is stored as text, so it is parsed before being formatted as a day header.
        vh.dateView.setText(AppUtils.formatDayHeader(AppUtils.parseDate(dateString), context));

        /* teams */
        vh.team0NameView.setText(cursor.getString(cursor.getColumnIndexOrThrow("team_0_name")));
        vh.team1NameView.setText(cursor.getString(cursor.getColumnIndexOrThrow("team_1_name")));

        /* scores */
        int score0 = cursor.getInt(cursor.getColumnIndexOrThrow("team_0_score"));
        // A null score shows "-", but the value read by getInt is still used in the winner
        // comparison below.
        if (cursor.isNull(cursor.getColumnIndexOrThrow("team_0_score"))) {
            vh.team0ScoreView.setText("-");
        } else {
            vh.team0ScoreView.setText(String.valueOf(score0));
        }
        int score1 = cursor.getInt(cursor.getColumnIndexOrThrow("team_1_score"));
        if (cursor.isNull(cursor.getColumnIndexOrThrow("team_1_score"))) {
            vh.team1ScoreView.setText("-");
        } else {
            vh.team1ScoreView.setText(String.valueOf(score1));
        }

        /* winner */
        if (score0 > score1) {
            // Example: a score of 3 against 1 shows only the first winner icon, and equal values
            // show neither. INVISIBLE rather than GONE keeps the icon's space in the row.
            vh.winner0View.setVisibility(View.VISIBLE);
            vh.winner1View.setVisibility(View.INVISIBLE);
        } else if (score0 < score1) {
            vh.winner0View.setVisibility(View.INVISIBLE);
            vh.winner1View.setVisibility(View.VISIBLE);
        } else {
            vh.winner0View.setVisibility(View.INVISIBLE);
            vh.winner1View.setVisibility(View.INVISIBLE);
        }

    }

}
