/*
 * Robolectric tests of the MVP vote tab, the second pager page of the live screen, on a screen
 * 1000 dp tall. openMvpVote must run first in each test: it sets the device id, opens the tab and
 * fills the fields pages, mvp and list that every helper reads. Rows are read through the list's
 * cursor by column and position, and taps go through tap. Server state is read from MvpVotes.php
 * by servedPlayer or changed directly with post. moveVote rewrites the stored vote period to reach
 * the not-started and ended states.
 */
package pl.com.tt.msport.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import pl.com.tt.msport.AppHost;
import pl.com.tt.msport.NavDrawerItem;
import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.AppUtils;

/**
 * The MVP vote page of the live screen, opened from the drawer: the players, a vote from tap to the
 * server, and the not-started, already-voted and ended states. Each test votes from its own device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MvpVoteTest {

    /**
     * One hour in milliseconds, used for the offsets given to moveVote.
     */
    private static final long HOUR = 3600000;
    /**
     * Tag of the confirm dialog in the live fragment's child manager. A null lookup means no
     * dialog opened.
     */
    private static final String DIALOG = "MVP_VOTE_DIALOG_TAG";

    /**
     * Set by openMvpVote for the test under way. JUnit creates a new instance for each test
     * method, so these fields never carry over between tests.
     */
    private FragmentManager pages;
    private MvpVoteFragment mvp;
    private ListView list;

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @Test
    public void voteGoesToTheServerAndTheNewCountShows() throws Exception {
        openMvpVote("mvp-test-vote");
        // Player 106's server entry supplies the count and the texts expected in that player's
        // row.
        JsonObject player = servedPlayer(106);
        int before = player.get("voteCount").getAsInt();
        String name = player.get("firstName").getAsString() + " " + player.get("lastName").getAsString();
        // Each row: name, number, role and count, with the cup of its count's rank among the top three.
        TreeSet<Integer> counts = new TreeSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            // The TreeSet keeps each distinct count once, in ascending order.
            counts.add(column(i, "vote_count"));
        }
        List<Integer> ranks = new ArrayList<>(counts.descendingSet());
        for (int i = 0; i < list.getChildCount(); i++) {
            int count = column(i, "vote_count");
            // The cup's drawable level is the count's rank among distinct counts, capped at 3. For
            // example, counts 9, 9, 7, 4, 2, 1 give levels 0, 0, 1, 2, 3, 3. The loop uses child
            // index as list position, which holds while the list is at its top.
            assertEquals(Math.min(ranks.indexOf(count), 3),
                    ((ImageView) list.getChildAt(i).findViewById(R.id.ivMvpCup)).getDrawable().getLevel());
        }
        assertEquals(Arrays.asList(name, player.get("playerNumber").getAsString(),
                        AppUtils.translatePositionName(player.get("role").getAsString()),
                        mvp.getString(R.string.mvp_votes_count, before)),
                AppHost.texts(list.getChildAt(position(106))));

        // Tapping opens the confirm dialog naming the player. The positive button sends the vote,
        // and the wait ends once the row shows before + 1.
        tap(106);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) pages.findFragmentByTag(DIALOG)).getDialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView())
                .contains(mvp.getString(R.string.mvp_vote_for) + "\n" + name));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String counted = mvp.getString(R.string.mvp_votes_count, before + 1);
        AppHost.waitFor(() -> AppHost.texts(list.getChildAt(position(106))).contains(counted));

        // The server count, the toast, the vote message and the row's fourth text (index 3) must
        // all reflect the new vote.
        assertEquals(before + 1, servedPlayer(106).get("voteCount").getAsInt());
        assertEquals(mvp.getString(R.string.mvp_voting_in_progress), ShadowToast.getTextOfLatestToast());
        assertEquals(mvp.getString(R.string.mvp_voted) + "\n" + name, message());
        assertEquals(counted, AppHost.texts(list.getChildAt(position(106))).get(3));
    }

    @Test
    public void beforeTheStartACountdownShowsAndTapsAreRefused() throws Exception {
        openMvpVote("mvp-test-not-started");
        // A period from two hours ahead to a day ahead. The message must start with the countdown
        // text, and a tap must toast voting_not_yet_started without opening a dialog.
        moveVote(2 * HOUR, 24 * HOUR);
        assertTrue(message(), message().startsWith(mvp.getString(R.string.voting_starting_in)));
        tap(104);
        assertEquals(mvp.getString(R.string.voting_not_yet_started), ShadowToast.getTextOfLatestToast());
        assertNull(pages.findFragmentByTag(DIALOG));
    }

    @Test
    public void alreadyVotedAnswerIsShownAndRemembered() throws Exception {
        openMvpVote("mvp-test-already");
        // This device voted before (an earlier install): the server answers ALREADY_VOTED.
        post("{\"voteId\":" + column(0, "vote_id") + ",\"teamMemberId\":102,\"deviceId\":\"mvp-test-already\"}");
        int before = servedPlayer(102).get("voteCount").getAsInt();

        tap(102);
        ((AlertDialog) ((DialogFragment) pages.findFragmentByTag(DIALOG)).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(500);
        assertEquals(mvp.getString(R.string.mvp_already_voted), ShadowToast.getTextOfLatestToast());
        assertEquals(mvp.getString(R.string.mvp_already_voted), message());
        assertEquals(before, servedPlayer(102).get("voteCount").getAsInt());

        // Toasts are cleared so the next assertion can only see a toast from the second tap. That
        // tap must be refused without a dialog and without the server being asked again.
        ShadowToast.reset();
        tap(102);
        assertEquals(mvp.getString(R.string.mvp_already_voted), ShadowToast.getTextOfLatestToast());
        assertNull(pages.findFragmentByTag(DIALOG));
    }

    @Test
    public void afterTheEndTheWinnerTextShowsAndTapsAreRefused() throws Exception {
        openMvpVote("mvp-test-ended");
        // A period from 48 hours ago to one hour ago, so the vote has ended.
        moveVote(-48 * HOUR, -HOUR);
        assertEquals(mvp.getString(R.string.vote_ended) + "\n" + mvp.getString(R.string.mvp_voting_winner), message());
        tap(104);
        assertEquals(mvp.getString(R.string.mvp_voting_expired), ShadowToast.getTextOfLatestToast());
        assertNull(pages.findFragmentByTag(DIALOG));
    }

    /** Starts the app on a device with that id, chooses LIVE_SCORE in the drawer and the MVP tab. */
    private void openMvpVote(String deviceId) throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
        AppCompatActivity main = AppHost.openFromDrawer(NavDrawerItem.LIVE_SCORE);
        Fragment live = main.getSupportFragmentManager().findFragmentById(R.id.flNavContent);
        ((ViewPager) live.getView().findViewById(R.id.viewPager)).setCurrentItem(1);
        pages = live.getChildFragmentManager();
        // The MVP page is pager position 1, found by FragmentPagerAdapter's android:switcher tag.
        mvp = (MvpVoteFragment) pages.findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
        list = (ListView) mvp.getView().findViewById(R.id.lvMvp);
        AppHost.waitFor(() -> list.getChildCount() > 0);
    }

    private String message() {
        // The first text under the vote message view.
        return AppHost.texts(mvp.getView().findViewById(R.id.tvMvpVoteMsg)).get(0);
    }

    private int column(int position, String name) {
        // On a cursor-backed list, getItemAtPosition gives the adapter's cursor moved to that row,
        // so the value is read from it at once.
        Cursor row = (Cursor) list.getItemAtPosition(position);
        return row.getInt(row.getColumnIndexOrThrow(name));
    }

    private int position(long teamMemberId) {
        // Scans every row, and the first row with that id wins. A missing id fails the test
        // instead of returning -1.
        for (int i = 0; i < list.getCount(); i++) {
            if (column(i, "team_member_id") == teamMemberId) {
                return i;
            }
        }
        throw new AssertionError("no row for " + teamMemberId);
    }

    private void tap(long teamMemberId) throws Exception {
        int position = position(teamMemberId);
        // Goes through the list's item-click path with the row's view, position and id. getChildAt
        // treats the position as a child index, so the row must be on screen with the list at its
        // top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        AppHost.idle(0);
    }

    /** Stores the vote's rows again with the period moved to now + the offsets, as a sync would. */
    private void moveVote(long fromOffset, long toOffset) throws Exception {
        ContentResolver resolver = mvp.getActivity().getContentResolver();
        // Dates are written with the app's own ISO format.
        DateFormat iso = AppUtils.createIsoDateFormat();
        String from = iso.format(new Date(System.currentTimeMillis() + fromOffset));
        String to = iso.format(new Date(System.currentTimeMillis() + toOffset));
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(ProviderContract.MVP_VOTE_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                // Copies every column of the row, then only the two period dates are replaced.
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                row.put("active_from_date", from);
                row.put("active_to_date", to);
                rows.add(row);
            }
        }
        // All vote rows are deleted and reinserted with the new period, then the URI is notified.
        resolver.delete(ProviderContract.MVP_VOTE_URI, null, null);
        for (ContentValues row : rows) {
            resolver.insert(ProviderContract.MVP_VOTE_URI, row);
        }
        resolver.notifyChange(ProviderContract.MVP_VOTE_URI, null);
        // The list's loader reloads on a background thread: wait until the list shows the new period.
        AppHost.waitFor(() -> {
            Cursor first = (Cursor) list.getItemAtPosition(0);
            // Done when the list has as many rows as were reinserted and row 0 carries the new end
            // date.
            return list.getCount() == rows.size() && to.equals(first.getString(first.getColumnIndexOrThrow("active_to_date")));
        });
    }

    private static JsonObject servedPlayer(long teamMemberId) throws Exception {
        // Searches the items of the first vote returned by MvpVotes.php?MaxCount=1, and fails if
        // no item has that teamMemberId.
        for (JsonElement item : TestServer.json("MvpVotes.php?MaxCount=1").getAsJsonArray()
                .get(0).getAsJsonObject().getAsJsonArray("items")) {
            if (item.getAsJsonObject().get("teamMemberId").getAsLong() == teamMemberId) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("server has no player " + teamMemberId);
    }

    /** A vote sent to the server directly, as from another install on the same device. */
    private static void post(String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://localhost:" + TestServer.PORT + "/ws/MvpVotes.php").openConnection();
        connection.setRequestMethod("POST");
        // setDoOutput is needed before getOutputStream can send the JSON body. Any response other
        // than 200 fails the test.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
