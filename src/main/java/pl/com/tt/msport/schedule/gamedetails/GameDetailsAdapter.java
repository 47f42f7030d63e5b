/*
 * Feeds a fixed 20-row ListView with a game's quarter scores and a team stat comparison. Rows 0
 * and 4 are section headers, rows 1 to 3 are the quarter label row and one row per team, and rows
 * 5 to 19 are stat rows. getItemViewType maps each position to one of three layouts, and getView
 * binds the lists supplied by setData. Until every list is non-empty, rows are inflated but left
 * unbound. The higher value in a pair is coloured after each score is parsed as a plain number or
 * a fraction.
 */
package pl.com.tt.msport.schedule.gamedetails;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;

public class GameDetailsAdapter extends BaseAdapter {
    private static final String TAG = "GameDetailsAdapter";

    private static final int TYPE_QUARTER = 0;
    private static final int TYPE_STATS = 1;
    private static final int TYPE_HEADER = 2;

    private static final int POS_HEADER_TOP = 0;
    private static final int POS_HEADER_BOTTOM = 4;
    private static final int POS_QUARTER_ROW = 1;
    private static final int POS_TEAM0_ROW = 2;
    private static final int POS_TEAM1_ROW = 3;

    /**
     * Fixed at 5 header and quarter rows plus 15 stat rows, which matches the 15 entries of each
     * stats list and of the label list.
     */
    private static final int ROW_COUNT = 20;

    ArrayList<String> team0Quarters = new ArrayList<String>();
    ArrayList<String> team1Quarters = new ArrayList<String>();
    ArrayList<String> team0Stats = new ArrayList<String>();
    ArrayList<String> team1Stats = new ArrayList<String>();
    ArrayList<String> statLabels = new ArrayList<String>();

    private Context context;

    public GameDetailsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the given lists themselves, not copies, so later changes by the caller show up in
     * getView; the list redraws only after notifyDataSetChanged.
     */
    public void setData(ArrayList<String> team0quart, ArrayList<String> team1quart,
                        ArrayList<String> team0stats, ArrayList<String> team1stats,
                        ArrayList<String> teamStatsDic) {
        this.team0Quarters = team0quart;
        this.team1Quarters = team1quart;
        this.team0Stats = team0stats;
        this.team1Stats = team1stats;
        this.statLabels = teamStatsDic;
    }

    @Override
    public int getCount() {
        return ROW_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 4 are headers, 1 to 3 are quarter rows, and any other position (5 to 19)
        // is a stat row.
        switch (position) {
            case POS_HEADER_TOP: return TYPE_HEADER;
            case POS_QUARTER_ROW: return TYPE_QUARTER;
            case POS_TEAM0_ROW: return TYPE_QUARTER;
            case POS_TEAM1_ROW: return TYPE_QUARTER;
            case POS_HEADER_BOTTOM: return TYPE_HEADER;
            default: return TYPE_STATS;
        }
    }

    /**
     * Inflates the layout for the row type; any type other than stats or quarter gets the header
     * layout.
     */
    private View createRowView(int itemViewType) {
        return itemViewType == TYPE_STATS ? View.inflate(context, R.layout.team_stats_compare_row, null) :
                (itemViewType == TYPE_QUARTER ? View.inflate(context, R.layout.team_quater_compare_row, null) :
                        View.inflate(context, R.layout.game_stats_header, null));
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants so that ListView recycles a row only into a row
        // of the same layout.
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are display only, so none of them is clickable.
        return false;
    }

    /**
     * Looks up every view id from all three layouts; an id absent from the inflated layout leaves
     * its field null, and getView only touches the fields of the row's own type.
     */
    private ViewHolder createViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.teamImage = (NetworkImageView) view.findViewById(R.id.nivTeamImage);
        viewHolder.leftStats = (TextView) view.findViewById(R.id.tvLeftTeamStats);
        viewHolder.compareItem = (TextView) view.findViewById(R.id.tvCopmareItem);
        viewHolder.rightStats = (TextView) view.findViewById(R.id.tvRighTeamStats);
        viewHolder.firstQuarter = (TextView) view.findViewById(R.id.tvFirstQuarter);
        viewHolder.secondQuarter = (TextView) view.findViewById(R.id.tvSecondQuarter);
        viewHolder.thirdQuarter = (TextView) view.findViewById(R.id.tvThirdQuarter);
        viewHolder.fourthQuarter = (TextView) view.findViewById(R.id.tvFourthQuarter);
        viewHolder.statsHeader = (TextView) view.findViewById(R.id.tvStatsHeader);
        return viewHolder;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int viewType = getItemViewType(position);
        // A recycled view keeps its holder in the tag; ListView only passes back a view of the
        // same type, so the cast holder matches the layout.
        if (convertView == null) {
            convertView = createRowView(viewType);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Before setData fills all the lists, rows keep their layout's default content.
        if (!hasData()) {
            return convertView;
        }
        if (viewType == TYPE_HEADER) {
            if (position == POS_HEADER_TOP) {
                holder.statsHeader.setText(context.getResources().getString(R.string.quart_score));
            } else {
                holder.statsHeader.setText(context.getResources().getString(R.string.stats_compare));
            }
        } else if (viewType == TYPE_STATS) {
            // Stats rows start after the second header
            colorScores(holder.leftStats, holder.rightStats, team0Stats.get(position - 5), team1Stats.get(position - 5));
            // For example, position 5 reads index 0 and position 19 reads index 14, the last of
            // the 15 values.
            holder.leftStats.setText(team0Stats.get(position - 5));
            holder.compareItem.setText(statLabels.get(position - 5));
            holder.rightStats.setText(team1Stats.get(position - 5));
        } else if (position == POS_QUARTER_ROW) {
            holder.firstQuarter.setText(MSportsApplication.getAppContext().getString(R.string.first_quarter));
            holder.secondQuarter.setText(MSportsApplication.getAppContext().getString(R.string.second_quarter));
            holder.thirdQuarter.setText(MSportsApplication.getAppContext().getString(R.string.third_quarter));
            holder.fourthQuarter.setText(MSportsApplication.getAppContext().getString(R.string.fourth_quarter));
        } else if (position == POS_TEAM0_ROW) {
            bindQuarters(holder, team0Quarters, team1Quarters);
        } else if (position == POS_TEAM1_ROW) {
            // The arguments are swapped so that each team's row compares its own score against the
            // opponent's.
            bindQuarters(holder, team1Quarters, team0Quarters);
        }

        return convertView;
    }

    /**
     * Expects each list as [logo URL, quarter 1, 2, 3, 4]. Colours each quarter in which the first
     * team scored more, then loads the first team's logo, falling back to the launcher icon.
     */
    private void bindQuarters(ViewHolder holder, ArrayList<String> team0, ArrayList<String> team1) {
        colorHigherScore(holder.firstQuarter, team0.get(1), team1.get(1));
        colorHigherScore(holder.secondQuarter, team0.get(2), team1.get(2));
        colorHigherScore(holder.thirdQuarter, team0.get(3), team1.get(3));
        colorHigherScore(holder.fourthQuarter, team0.get(4), team1.get(4));

        holder.teamImage.setDefaultImageResId(R.drawable.ic_launcher);
        holder.teamImage.setImageUrl(team0.get(0), MSportsApplication.getImageLoader());

        holder.firstQuarter.setText(team0.get(1));
        holder.secondQuarter.setText(team0.get(2));
        holder.thirdQuarter.setText(team0.get(3));
        holder.fourthQuarter.setText(team0.get(4));
    }

    private void colorHigherScore(TextView textView, String score1, String score2) {
        // Resets the colour first because recycled rows may still carry the highlight; a tie, a
        // lower score or an unparsable value leaves the text gray.
        textView.setTextColor(context.getResources().getColor(R.color.dark_gray));
        try {
            if (parseScore(score1) > parseScore(score2)) {
                textView.setTextColor(context.getResources().getColor(R.color.main_2));
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "Błąd podczas parsowania wyniku.");
        }
    }

    /**
     * Highlights whichever side is larger, and a tie leaves both gray. A value like "0/0" parses
     * to NaN, which makes every comparison false, so both sides stay gray.
     */
    private void colorScores(TextView textViewLeft, TextView textViewRight, String score1, String score2) {
        textViewLeft.setTextColor(context.getResources().getColor(R.color.dark_gray));
        textViewRight.setTextColor(context.getResources().getColor(R.color.dark_gray));
        try {
            double number1 = parseScore(score1);
            double number2 = parseScore(score2);
            if (number1 > number2) {
                textViewLeft.setTextColor(context.getResources().getColor(R.color.main_2));
            } else if (number1 < number2) {
                textViewRight.setTextColor(context.getResources().getColor(R.color.main_2));
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "Błąd podczas parsowania wyniku.");
        }
    }

    // Accepts either a plain number or a fraction "made/attempted"
    private double parseScore(String score) {
        // For example, "5/10" gives 0.5 and "7" gives 7.0; a non-numeric part throws
        // NumberFormatException, which both callers catch.
        final int pos = score.indexOf('/');
        if (pos < 0) {
            return Double.parseDouble(score);
        } else {
            double up = Double.parseDouble(score.substring(0, pos));
            double down = Double.parseDouble(score.substring(pos + 1));
            return up / down;
        }
    }

    private boolean hasData() {
        // All five lists must be non-empty. The quarter lists and stat lists are then indexed
        // directly, so they need 5 and 15 entries respectively.
        return !team0Quarters.isEmpty() && !team1Quarters.isEmpty()
                && !team0Stats.isEmpty() && !team1Stats.isEmpty() && !statLabels.isEmpty();
    }

    /**
     * Caches one row's child views; only the fields present in that row's layout are set.
     */
    private static class ViewHolder {
        public TextView leftStats;
        public TextView compareItem;
        public TextView rightStats;
        public TextView firstQuarter, secondQuarter, thirdQuarter, fourthQuarter;
        public TextView statsHeader;
        private NetworkImageView teamImage;

    }
}
