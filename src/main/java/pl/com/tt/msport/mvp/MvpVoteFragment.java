/*
 * Shows the active MVP vote rows, loaded by a CursorLoader with the highest vote counts first, and
 * uses the first row's voting window and the last upload result kept in SharedPreferences to
 * choose the message and the list's click listener. A click during an open vote opens VoteDialog,
 * and onVote asks SyncHelper to upload the vote and reload the list. The upload outcome comes back
 * as a broadcast, registered in onResume and unregistered in onPause, whose receiver stores the
 * status and vote id for the next bindVotes pass. Before voting opens, a Handler reposts
 * countdownTask every half second to show the time left.
 */
package pl.com.tt.msport.mvp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import pl.com.tt.msport.BaseSyncFragment;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.dialog.VoteDialog;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.sync.SyncHelper.ServiceType;
import pl.com.tt.msport.util.AppUtils;
import pl.com.tt.msport.view.swiperefreshlayout.SwipeRefreshLayout;
import pl.com.tt.msport.ws.model.VotingResponse;

/**
 * Main fragment for MVP vote feature.
 *
 * Presents information of MVP voting to user, and allows to vote for MVP extra player.
 *
 */
public class MvpVoteFragment extends BaseSyncFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, VoteDialog.VoteListener {

    private static final String DIALOG_TAG = "MVP_VOTE_DIALOG_TAG";
    /**
     * Identifies this fragment's loader; initLoader reuses an existing loader with this id instead
     * of creating a new one.
     */
    private static final int LOADER_ID = 111122;
    private ListView listView;
    private TextView emptyView;
    private TextView messageText;
    private MvpCursorAdapter adapter;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Created in onViewCreated and null before it, which scheduleStart and cancelCountdown check
     * for.
     */
    Handler handler;
    /**
     * Epoch milliseconds at which voting opens, set by scheduleStart and read by countdownTask.
     */
    long startTime = 0;
    private final long hourInMillis = DateUtils.HOUR_IN_MILLIS;

    public static final String VOTED_FOR_KEY = "voted_for";

    /**
     * Full name of the last clicked player, saved under voted_for only when the upload reports
     * SUCCESS.
     */
    private String votedFor;
    /**
     * vote_id of the first loaded row, saved with each upload status so bindVotes can tell whether
     * a stored status belongs to the current vote.
     */
    private long voteId;
    private VotingResponse.VotingResult voteResult;

    public MvpVoteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logTag = "LiveScore-MVP";
        return inflater.inflate(R.layout.fragment_mvp_vote, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler();
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlContainer);
        // set swipe label refresh on no data
        emptyView = (TextView) view.findViewById(R.id.mvp_empty_field);
        // Starts with no cursor; rows arrive when the loader finishes and bindVotes calls
        // changeCursor.
        adapter = new MvpCursorAdapter(getActivity().getApplicationContext(), null);
        listView = (ListView) view.findViewById(R.id.lvMvp);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh is enabled only when the first row's top edge is visible or the
                // list is empty, so pulling down inside a scrolled list scrolls it instead of
                // refreshing. getChildAt(0) is not null here because visibleItemCount is above
                // zero.
                if ((firstVisibleItem == 0 && visibleItemCount > 0 && listView.getChildAt(0).getTop() >= 0) || totalItemCount == 0) {
                    swipeLayout.setEnabled(true);
                } else {
                    swipeLayout.setEnabled(false);
                }

            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        messageText = (TextView) view.findViewById(R.id.tvMvpVoteMsg);
    }

    @Override
    protected void showEmptyState(boolean active) {
        super.showEmptyState(active);
        super.updateEmptyLabel(active, listView, emptyView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here, after the activity exists, so the loader callbacks can use getActivity();
        // an existing loader with LOADER_ID is reused.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // register vote upload result receiver
        getActivity().registerReceiver(resultReceiver, new IntentFilter(
                "pl.com.tt.msport.mvp.upload.complete"));
        // refresh data or show offline state
        SyncHelper.refreshOrShowOffline(getActivity(), emptyView, ServiceType.MVP_VOTES, swipeLayout,
                listView.getCount(), getString(R.string.no_data));
    }

    public static MvpVoteFragment newInstance() {
        return new MvpVoteFragment();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String[] projection = DatabaseContract.MvpVoteTable.PROJECTION;
        // Only rows with active=1 are listed. The descending vote_count order is what lets
        // MvpCursorAdapter treat the first three distinct counts as the three highest; ties are
        // ordered by player number.
        String selection = "active=1";
        String[] selectionArgs = null;
        String sortOrder = "vote_count DESC ,player_number ASC";
        return new CursorLoader(getActivity(), ProviderContract.MVP_VOTE_URI, projection, selection, selectionArgs, sortOrder);
    }

    // loader callback impl
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        bindVotes(loader, (Cursor) data);
    }

    /**
     * Calls getCount on the cursor first, so it must not be null. Only the first row is read for
     * vote_id and the voting window.
     */
    public void bindVotes(Loader<Cursor> loader, Cursor data) {
        // if there are no votes, hide main fields and show empty text
        if (data.getCount() == 0) {
            messageText.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Stops any running countdown so it cannot overwrite the message chosen below; the
            // not-started branch starts a new one.
            cancelCountdown();
            emptyView.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);

            // check if last upload was successful - if so, disable listView item click listener, or set stored text
            data.moveToPosition(0); // get first vote_id, active_from_date and active_to_date
            long voteId = data.getLong(data.getColumnIndexOrThrow("vote_id"));
            this.voteId = voteId;

            String activeFromString = data.getString(data.getColumnIndexOrThrow("active_from_date"));
            String activeToString = data.getString(data.getColumnIndexOrThrow("active_to_date"));


            Date activeFrom = AppUtils.parseDate(activeFromString);
            Date activeTo = AppUtils.parseDate(activeToString);
            Date now = new Date();

            // Both tests use a strict after, so at exactly activeFrom the vote counts as not
            // started, and at exactly activeTo it is still open.
            boolean hasEnded = now.after(activeTo);
            boolean hasStarted = now.after(activeFrom);

            // Puts the cursor back before the first row after the window was read.
            data.moveToPosition(-1);

            SharedPreferences sp = MSportsApplication.getPreferences();
            // Written by resultReceiver; these are null and -1 when no upload result has been
            // stored yet.
            String lastUploadStatus = sp.getString("VOTE_STATUS", null);
            long lastUploadVoteId = sp.getLong("VOTE_ID_KEY", -1);


            if (hasStarted && !hasEnded) {

                // voting active
                // check if guy already voted (after an unknown error he may vote again)
                if (voteId == lastUploadVoteId && !VotingResponse.VotingResult.UNKNOWN_ERROR.name().equals(lastUploadStatus)) {

                    // lastUploadStatus must be a VotingResult name here. SUCCESS shows the stored
                    // player name, while the other two statuses show fixed messages.
                    voteResult = VotingResponse.VotingResult.valueOf(lastUploadStatus);
                    String votedPlayerName = sp.getString("voted_for", "");

                    Log.v(MvpVoteFragment.class.getSimpleName(), "Result: " + voteResult);

                    Spanned voteMsg = null;
                    switch (voteResult) {
                        case SUCCESS:
                            voteMsg = AppUtils.toHtmlLines(MSportsApplication.getAppContext().getString(voteResult.getMsgResId()),
                                    true,
                                    votedPlayerName,
                                    false);
                            break;
                        case VOTE_EXPIRED:
                            voteMsg = new SpannableString(MSportsApplication.getAppContext().getResources().getString(R.string.mvp_voting_expired));
                            break;
                        case ALREADY_VOTED:
                            voteMsg = new SpannableString(MSportsApplication.getAppContext().getResources().getString(R.string.mvp_already_voted));
                            break;
                    }

                    messageText.setText(voteMsg);
                    // From now on, clicks only show the already-voted toast until a later pass
                    // changes the listener.
                    listView.setOnItemClickListener(alreadyVotedClickListener);

                } else {

                    messageText.setText(AppUtils.toHtmlLines(MSportsApplication.getAppContext().getString(R.string.mvp_vote),
                            true,
                            MSportsApplication.getAppContext().getString(R.string.mvp_for_best_player),
                            false));
                    // Restores this fragment as the listener, replacing any listener set by an
                    // earlier pass.
                    listView.setOnItemClickListener(this);
                }

            } else if (!hasStarted) {


                // voting not yet started
                // disable clicking
                listView.setOnItemClickListener(notStartedClickListener);
                // Starts countdownTask, which shows the time left and enables voting once
                // startTime passes.
                scheduleStart(activeFrom.getTime());

            } else if (hasEnded) {

                // voting expired
                // set OnItemClickListener to special listener which inform user about expired vote
                listView.setOnItemClickListener(expiredClickListener);
                Spanned text = AppUtils.toHtmlLines(getString(R.string.vote_ended), true, getString(R.string.mvp_voting_winner), false);
                SpannableString spannable = new SpannableString(text);
                // The color span starts at the length of the vote_ended string and runs to the
                // end, so only text past that offset takes the main color.
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main)), getString(R.string.vote_ended).length(), spannable.length(), 0);
                messageText.setText(spannable);
            }
        }
        // Runs in every branch, including the empty one, so the adapter's cup levels are
        // recomputed for the new rows.
        adapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference to the loader's cursor, which the loader is about to
        // release.
        adapter.changeCursor(null);
    }

    @Override
    protected void refresh() {
        // Hides the empty label, then runs the same refresh call that onResume makes.
        emptyView.setVisibility(View.GONE);
        SyncHelper.refreshOrShowOffline(getActivity(), emptyView, ServiceType.MVP_VOTES, swipeLayout,
                listView.getCount(), getString(R.string.no_data));
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // CursorAdapter.getItem returns the adapter's shared cursor, so it is positioned on the
        // clicked row before its columns are read.
        Cursor cur = (Cursor) adapter.getItem(position);
        cur.moveToPosition(position);
        // find guy name
        String firstName = cur.getString(cur.getColumnIndexOrThrow("first_name"));
        String lastName = cur.getString(cur.getColumnIndexOrThrow("last_name"));
        String fullName = firstName + " " + lastName;
        // Kept so resultReceiver can save it as the voted_for name when the upload succeeds.
        votedFor = fullName;
        // id of mvp_vote entry, not player id !!!
        showVoteDialog(id, fullName);
    }

    private void showVoteDialog(long mvpVoteID, String playerName) {
        VoteDialog dialog = VoteDialog.newInstance(mvpVoteID, playerName, getTag(), null);
        dialog.show(getFragmentManager(), DIALOG_TAG);
    }

    @Override
    public void onVote(long mvpVoteID) {
        Bundle extras = new Bundle();
        extras.putLong("MVP_VOTE_ID_KEY", mvpVoteID);
        // The upload runs as a sync carrying the clicked row id in its extras; its outcome arrives
        // later through resultReceiver's broadcast.
        SyncHelper.requestSyncWithExtras(ServiceType.UPLOAD_MVP_VOTE, extras, true);
        /* Request sync of all MVP votes - when changes to vote_count for player are available,
         * cursor is refreshed and new data are shown to user
         */
        SyncHelper.requestSync(ServiceType.MVP_VOTES, true);
    }

    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Milliseconds until voting opens; this goes negative once startTime has passed.
            long diff = startTime - System.currentTimeMillis();

            // Used only in the under-an-hour branch. For a diff of 125400 ms, secondsLeft is 125,
            // minutesLeft 2 and the remainder 5, so the label reads 2:05.
            int secondsLeft = ((int) (diff / 1000));
            long hoursLeft = diff / (hourInMillis);

            long minutesLeft = secondsLeft / 60;

            secondsLeft = secondsLeft % 60;

            if (diff > hourInMillis) {

                // Minutes past the whole hours are rounded up, so the label never understates the
                // wait. For 2 h 30 min 15 s (9015000 ms), hoursLeft is 2, this gives 30, and the
                // increment makes it 31.
                long minutesPastHours = (diff - (hoursLeft * hourInMillis)) / 1000 / 60;
                minutesPastHours++;
                String startsIn = formatStartTime(hoursLeft, minutesPastHours);
                messageText.setText(Html.fromHtml("<b>" + MSportsApplication.getAppContext().getString(R.string.voting_starting_in) + startsIn + "</b>"));
                // Reposts itself every 500 ms, so the label stays current until diff drops below
                // zero.
                handler.postDelayed(this, 500);
            } else if (diff >= 0) {
                messageText.setText(Html.fromHtml("<b>" + MSportsApplication.getAppContext().getString(R.string.voting_starting_in) +
                        String.format("%d:%02d", minutesLeft, secondsLeft) + "</b>"));
                handler.postDelayed(this, 500);
            } else {
                // When the countdown is over, the votes are reloaded and the click listener and
                // message switch to the open-vote state; nothing is reposted, so the task stops.
                SyncHelper.refreshOrShowOffline(getActivity(), emptyView, ServiceType.MVP_VOTES, swipeLayout,
                        listView.getCount(), getString(R.string.no_data));
                listView.setOnItemClickListener(MvpVoteFragment.this);
                messageText.setText(AppUtils.toHtmlLines(MSportsApplication.getAppContext().getString(R.string.mvp_vote),
                        true,
                        MSportsApplication.getAppContext().getString(R.string.mvp_for_best_player),
                        false));

            }
        }

        // Picks one of three plural forms by the count's last digit. A count of 1 takes the
        // singular. Counts of 12 to 14 or ending in 0 take the general form. A last digit of 2, 3
        // or 4 takes the 2-4 form, and any other count takes the general form. From 24 hours on,
        // only whole days are shown: 50 hours gives 2 with the days string, and the minutes are
        // dropped.
        private String formatStartTime(long remainHours, long remainMinutes) {
            String res = "";

            if (remainHours >= 24) {
                if (remainHours < 48) {
                    res += remainHours / 24 + MSportsApplication.getAppContext().getResources().getString(R.string.day);
                } else {
                    res += remainHours / 24 + MSportsApplication.getAppContext().getResources().getString(R.string.days);
                }
            } else {
                // remainHours is at least 1 here, since run calls this only when diff exceeds an
                // hour. For 23, the last digit 3 picks hour_234; 13 takes hour by the teen rule;
                // 21 falls to the default hour.
                if (remainHours == 1) {
                    res += remainHours + MSportsApplication.getAppContext().getResources().getString(R.string.hour_1); // start with number imidiatly
                } else if ((remainHours == 12 || remainHours == 13 || remainHours == 14) || remainHours % 10 == 0) {
                    res += remainHours + MSportsApplication.getAppContext().getResources().getString(R.string.hour);
                } else {
                    long lastDigit = remainHours % 10;

                    switch ((int) lastDigit) {
                        case 2:
                        case 3:
                        case 4:
                            res += remainHours + MSportsApplication.getAppContext().getResources().getString(R.string.hour_234); // start with number imidiatly
                            break;
                        default:
                            res += remainHours + MSportsApplication.getAppContext().getResources().getString(R.string.hour); // start with number imidiatly
                            break;
                    }
                }

                // After the round-up in run, remainMinutes is between 1 and 60, so the separator
                // is always added on that path.
                if (remainMinutes != 0) {
                    res += MSportsApplication.getAppContext().getResources().getString(R.string.and);
                }

                // For example, 22 minutes picks minutes_234, 11 and 21 take minutes, and 60, from
                // a remainder just under a whole hour, takes minutes by the last-digit-0 rule.
                if (remainMinutes == 1) {
                    res += remainMinutes + MSportsApplication.getAppContext().getResources().getString(R.string.minutes_1);
                } else if ((remainMinutes == 12 || remainMinutes == 13 || remainMinutes == 14) || remainMinutes % 10 == 0) {
                    res += remainMinutes + MSportsApplication.getAppContext().getResources().getString(R.string.minutes);
                } else {
                    long lastDigit = remainMinutes % 10;
                    switch ((int) lastDigit) {
                        case 2:
                        case 3:
                        case 4:
                            res += remainMinutes + MSportsApplication.getAppContext().getResources().getString(R.string.minutes_234);
                            break;
                        default:
                            res += remainMinutes + MSportsApplication.getAppContext().getResources().getString(R.string.minutes);
                            break;
                    }
                }
            }
            return res;
        }
    };

    private void scheduleStart(long millis) {
        startTime = millis;
        // With zero delay the first tick runs on the next pass of the main message loop; before
        // onViewCreated the handler is null and nothing is scheduled.
        if (handler != null)
            handler.postDelayed(countdownTask, 0);
    }

	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("mvp_upload_status");
			// A null or unrecognized status name is ignored and leaves the stored state untouched.
			if (result == null) {
				return;
			}
			VotingResponse.VotingResult status;
			try {
				status = VotingResponse.VotingResult.valueOf(result);
			} catch (IllegalArgumentException e) {
				Log.w(MvpVoteFragment.class.getSimpleName(), "Unknown upload status: " + result);
				return;
			}
			Spanned voteMsg = null;
			SharedPreferences sp = MSportsApplication.getPreferences();
			// Status and vote id are saved for every recognized result, so the next bindVotes
			// treats the current vote as decided unless the status is UNKNOWN_ERROR.
			sp.edit().putString("VOTE_STATUS", status.toString()).commit();
			sp.edit().putLong("VOTE_ID_KEY", voteId).commit();
			switch (status) {
				case SUCCESS:
					Toast.makeText(MSportsApplication.getAppContext(), R.string.mvp_voting_in_progress, Toast.LENGTH_SHORT).show();
					// votedFor is the name from the last onItemClick; bindVotes later shows it in
					// the SUCCESS message.
					sp.edit().putString(MvpVoteFragment.VOTED_FOR_KEY, votedFor).commit();
					break;
				case ALREADY_VOTED:
					Toast.makeText(MSportsApplication.getAppContext(), R.string.mvp_already_voted, Toast.LENGTH_SHORT).show();
					break;
				case VOTE_EXPIRED:
					 /* If there is not any "voted_for" key in SharedPreferences, it means, that
                     * user has not vote yet and voting is expired.
                     */
					Toast.makeText(MSportsApplication.getAppContext(), R.string.mvp_voting_expired, Toast.LENGTH_SHORT).show();
					if (sp.getString(VOTED_FOR_KEY, "").equals("")) {
						voteMsg = new SpannableString(MSportsApplication.getAppContext().getResources().getString(R.string.mvp_voting_expired));
					}
					break;
				case UNKNOWN_ERROR:

					Toast.makeText(MSportsApplication.getAppContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
					break;
			}
			if (voteMsg != null) {
				messageText.setText(voteMsg);
				// With the expired message shown, list clicks are turned off entirely rather than
				// routed to a toast listener.
				listView.setOnItemClickListener(null);
			}
		}
	};

    @Override
    public void onPause() {
        // Stops the countdown so it does not update views while paused, and unregisters the
        // receiver from onResume, keeping the two calls paired.
        handler.removeCallbacks(countdownTask);
        getActivity().unregisterReceiver(resultReceiver);
        super.onPause();
    }

    private void cancelCountdown() {
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
    }

    /**
     * Special item click listener used when vote is expired.
     */
    AdapterView.OnItemClickListener expiredClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Toast.makeText(MSportsApplication.getAppContext(), R.string.mvp_voting_expired, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Special item click listener used when user has already voted for MVP player.
     */
    AdapterView.OnItemClickListener alreadyVotedClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Toast.makeText(MSportsApplication.getAppContext(), R.string.mvp_already_voted, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Special item click listener used when countdown on vote start is not yet finished.
     */
    AdapterView.OnItemClickListener notStartedClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Toast.makeText(MSportsApplication.getAppContext(), R.string.voting_not_yet_started, Toast.LENGTH_SHORT).show();
        }
    };
}
