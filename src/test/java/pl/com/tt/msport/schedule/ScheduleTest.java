/*
 * Tests the schedule screen and the game details activity against the test server's data. After
 * the screen is opened from the drawer, each ViewPager tab fragment is found by the tag
 * FragmentPagerAdapter gives it, and its ListView is read. assertMatches checks each visible row
 * against the script's JSON: date prefix, teams, scores, winner marks and the highlight of the
 * first coming match. The second test taps the last played match and compares its header, quarter
 * scores and statistic rows with LiveScoreDetails. It also checks that refresh requests one
 * GAME_STATS sync, then taps the first match, which has no statistics.
 */
package pl.com.tt.msport.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import pl.com.tt.msport.AppHost;
import pl.com.tt.msport.NavDrawerItem;
import pl.com.tt.msport.RecordingContentResolver;
import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.khsanok.R;

/** The schedule tabs and the game details a played match opens, on the replacement server's data. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @BeforeClass
    public static void startServer() {
        // The expected data comes from the server through TestServer.json, so the server must be
        // running before any test.
        TestServer.ensureStarted();
    }

    @Test
    public void eachTabListsItsMatchesAndHighlightsTheFirstComingOne() throws Exception {
        AppCompatActivity main = openSchedule();
        AppHost.idle(500); // the list scrolls smoothly to the coming match
        ListView season = list(main, 0);
        assertMatches(season, "CurrentSeasonSchedule.php");
        // A first visible position above 0 is only possible if the list scrolled away from the
        // top.
        assertTrue("scrolled to the coming match", season.getFirstVisiblePosition() > 0);
        // The season tab shows no_data when empty, while the play-off tab uses its own
        // playoff_empty text.
        assertEquals(main.getString(R.string.no_data), emptyText(main, 0));

        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        AppHost.idle(500);
        // The play-off list fills asynchronously after the tab switch, so the test waits until it
        // has rows.
        AppHost.waitFor(() -> list(main, 1).getCount() > 0);
        assertMatches(list(main, 1), "CurrentPlayOffSchedule.php");
        assertEquals(main.getString(R.string.playoff_empty), emptyText(main, 1));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void aPlayedMatchOpensItsStatisticsAndAMatchWithoutThemTheEmptyState() throws Exception {
        AppCompatActivity main = openSchedule();
        ListView season = list(main, 0);
        JsonArray matches = TestServer.json("CurrentSeasonSchedule.php").getAsJsonArray();
        int played = 0;
        // Finds the last played match before the first one without a score. For example, scores at
        // 0 to 2 and "-" at 3 give played = 2. The server's list must start with a played match
        // and contain an unplayed one.
        while (!score(matches.get(played + 1), "team0Score").equals("-")) {
            played++;
        }
        String gameId = matches.get(played).getAsJsonObject().get("serverId").getAsString();
        JsonObject stats = TestServer.json("v2/LiveScoreDetails.php?gameId=" + gameId).getAsJsonObject();
        JsonObject team0 = stats.getAsJsonObject("team0");
        JsonObject team1 = stats.getAsJsonObject("team1");

        Activity details = tap(main, season, played);
        // The header's texts read in this order: home name, home score, away score, away name.
        assertEquals(Arrays.asList(team0.get("name").getAsString(), team0.get("finalScore").getAsString(),
                team1.get("finalScore").getAsString(), team1.get("name").getAsString()),
                AppHost.texts(details.findViewById(R.id.rlGameStatsContainer)));
        assertEquals(team0.get("logoUrl").getAsString(), AppHost.imageUrl(details.findViewById(R.id.nivTeam0Image)));
        assertEquals(team1.get("logoUrl").getAsString(), AppHost.imageUrl(details.findViewById(R.id.nivTeam1Image)));
        ListView rows = (ListView) details.findViewById(R.id.lvGameDetails);
        // Rows 2 and 3 hold the quarter scores, and rows 5 to 19 hold one statistic each; the
        // assertion on position after the loop pins that count at 15.
        assertEquals(20, rows.getChildCount());
        // The row's texts, serialized by Gson, must equal the server's quarter list as JSON, so
        // each quarter shows as the same string, in the same order.
        assertEquals(team0.get("quartScoreList").toString(), new Gson().toJson(AppHost.texts(rows.getChildAt(2))));
        assertEquals(team1.get("quartScoreList").toString(), new Gson().toJson(AppHost.texts(rows.getChildAt(3))));
        int position = 5;
        // Gson keeps a JsonObject's keys in their parsed order, so the rows must follow the order
        // of the server's statistics.
        for (Map.Entry<String, JsonElement> stat : team0.getAsJsonObject("gameStatistic").entrySet()) {
            String left = stat.getValue().getAsString();
            String right = team1.getAsJsonObject("gameStatistic").get(stat.getKey()).getAsString();
            View row = rows.getChildAt(position++);
            assertEquals(Arrays.asList(left, stat.getKey(), right), AppHost.texts(row));
            // A side is marked only when it is strictly better; ties mark neither. With ratios,
            // "7/10" (0.7) against "3/4" (0.75) marks only the right side.
            assertEquals(stat.getKey(), value(left) > value(right), marked(row, R.id.tvLeftTeamStats));
            assertEquals(stat.getKey(), value(left) < value(right), marked(row, R.id.tvRighTeamStats));
        }
        assertEquals(20, position);

        // Clears the sync requests recorded so far, so only the refresh's requests are counted.
        RecordingContentResolver.take();
        ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_refresh, 0);
        List<RecordingContentResolver.Request> again = RecordingContentResolver.take();
        assertEquals(1, again.size());
        assertEquals("GAME_STATS", again.get(0).extras.getString("service_type_key"));
        // The game number extra must carry the same id that the statistics were fetched with.
        assertEquals(Long.parseLong(gameId), again.get(0).extras.getLong("game_number"));

        Activity noStats = tap(main, season, 0); // the server has no statistics of the first match
        assertEquals(View.VISIBLE, noStats.findViewById(R.id.levEmpty).getVisibility());
        assertEquals(Arrays.asList(main.getString(R.string.no_data)), AppHost.texts(noStats.findViewById(R.id.levEmpty)));
        assertEquals(View.GONE, noStats.findViewById(R.id.rlGameStatsContainer).getVisibility());
    }

    /** Each row: weekday and date, teams, scores or "-", the winner's mark; the first coming match highlighted. */
    private static void assertMatches(ListView list, String script) throws Exception {
        JsonArray matches = TestServer.json(script).getAsJsonArray();
        // The count covers all matches, but only the visible rows are checked, since a ListView
        // only has child views for those.
        assertEquals(matches.size(), list.getCount());
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        boolean comingSeen = false;
        // Child indexes are offsets from the first visible position, which is why the row index
        // subtracts it.
        for (int i = list.getFirstVisiblePosition(); i <= list.getLastVisiblePosition(); i++) {
            JsonObject match = matches.get(i).getAsJsonObject();
            Date date = iso.parse(match.get("matchDate").getAsString());
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            List<String> texts = AppHost.texts(row);
            // The date text must start with the upper-cased weekday in the default locale followed
            // by ", ".
            assertTrue(texts.get(0), texts.get(0).startsWith(
                    new SimpleDateFormat("EEEE, ", Locale.getDefault()).format(date).toUpperCase(Locale.getDefault())));
            String score0 = score(match, "team0Score");
            String score1 = score(match, "team1Score");
            assertEquals(Arrays.asList(match.get("team0Name").getAsString(), score0, score1,
                    match.get("team1Name").getAsString()), texts.subList(1, 5));
            // The winner is 0 for an unplayed match and otherwise the sign of the score
            // comparison: 3:1 gives 1 and shows the home mark, and 2:2 shows neither mark.
            int winner = score0.equals("-") ? 0 : Integer.compare(Integer.parseInt(score0), Integer.parseInt(score1));
            assertEquals(winner > 0, row.findViewById(R.id.ivScheduleWinner0).getVisibility() == View.VISIBLE);
            assertEquals(winner < 0, row.findViewById(R.id.ivScheduleWinner1).getVisibility() == View.VISIBLE);
            // Only the first future match may have the main_light background; comingSeen makes
            // every later future row expect none.
            boolean firstComing = !comingSeen && date.after(new Date());
            comingSeen |= firstComing;
            assertEquals(match.toString(), firstComing, row.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) row.getBackground()).getColor() == row.getContext().getColor(R.color.main_light));
        }
        // Requires the first coming match to be among the visible rows, which the automatic scroll
        // provides.
        assertTrue("the first coming match is on screen", comingSeen);
    }

    private static String score(JsonElement match, String team) {
        JsonElement score = match.getAsJsonObject().get(team);
        // A missing or JSON-null score shows as "-", the same text the list uses for unplayed
        // matches.
        return score == null || score.isJsonNull() ? "-" : score.getAsString();
    }

    private static AppCompatActivity openSchedule() throws Exception {
        AppCompatActivity main = AppHost.openFromDrawer(NavDrawerItem.SCHEDULE);
        // The season tab loads asynchronously, so callers get the activity only once its list has
        // rows.
        AppHost.waitFor(() -> list(main, 0).getCount() > 0);
        return main;
    }

    private static Fragment tab(AppCompatActivity main, int position) {
        // The pager's tab fragments live in the child fragment manager of the fragment shown in
        // flNavContent.
        return main.getSupportFragmentManager().findFragmentById(R.id.flNavContent).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    private static ListView list(AppCompatActivity main, int tab) {
        return (ListView) tab(main, tab).getView().findViewById(R.id.lvSchedule);
    }

    private static String emptyText(AppCompatActivity main, int tab) {
        return ((TextView) tab(main, tab).getView().findViewById(R.id.schedule_empty_field)).getText().toString();
    }

    private static Activity tap(AppCompatActivity main, ListView list, int position) throws Exception {
        // The clicked position must be on screen, because its view is looked up by its offset from
        // the first visible row.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getAdapter().getItemId(position));
        Activity details = AppHost.startNext(main);
        AppHost.idle(1000);
        // Waits until the details show either the statistics or the empty message, whichever the
        // synced data produces.
        AppHost.waitFor(() -> details.findViewById(R.id.rlGameStatsContainer).getVisibility() == View.VISIBLE
                || !AppHost.texts(details.findViewById(R.id.levEmpty)).isEmpty()); // its message, 250 ms after the sync
        return details;
    }

    private static double value(String stat) {
        String[] parts = stat.split("/");
        // "a/b" values compare as a ratio, for example "7/10" gives 0.7, and any other value is
        // parsed as a plain number.
        return parts.length == 2 ? Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]) : Double.parseDouble(stat);
    }

    private static boolean marked(View row, int id) {
        // A marked value is drawn in the main_2 colour.
        return ((TextView) row.findViewById(id)).getCurrentTextColor() == row.getContext().getColor(R.color.main_2);
    }

}
