/*
 * Checks the classification page against what the local web service serves. The service's own JSON
 * is read back through TestServer and turned into the expected rows. The first page's statistics
 * table must list each team in ranking order with the same values. The second page must show the
 * top three players of each category only after the sync has stored them.
 */
package pl.com.tt.msport.classification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.com.tt.msport.AppHost;
import pl.com.tt.msport.NavDrawerItem;
import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.commands.GetTopPlayersCommand.TopPlayersCategory;
import pl.com.tt.msport.view.ImageNumberLayout;

/** CLASSIFICATION: the statistics table and the top players, on the replacement server's data. */
@RunWith(RobolectricTestRunner.class)
public class ClassificationTest {

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @Test
    public void statisticsTableByRankingAndTopThreeOfEachCategory() throws Exception {
        AppCompatActivity main = AppHost.openFromDrawer(NavDrawerItem.CLASSIFICATION);
        ListView table = (ListView) main.findViewById(R.id.lvSeasonStatistics);
        AppHost.waitFor(() -> table.getChildCount() > 0);

        List<JsonElement> teams = new ArrayList<>();
        // The expected teams are the seasonStatistics array of the first element, sorted by
        // rankingPosition ascending, so that team i matches list row i.
        TestServer.json("SeasonStatistics.php").getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonArray("seasonStatistics").forEach(teams::add);
        teams.sort((a, b) -> rank(a) - rank(b));
        assertEquals(teams.size(), table.getChildCount());
        for (int i = 0; i < teams.size(); i++) {
            JsonObject team = teams.get(i).getAsJsonObject();
            View row = table.getChildAt(i);
            // Columns in order: rank, name, matches, wins, losses, points and rating with two
            // decimals in the default locale; for example, 1.5 is shown as "1.50".
            assertEquals(Arrays.asList(String.valueOf(rank(team)), string(team, "teamName"), string(team, "matchCount"),
                    string(team, "winCount"), string(team, "loseCount"), string(team, "points"),
                    String.format(Locale.getDefault(), "%.2f", team.get("rating").getAsDouble())), AppHost.texts(row));
            assertEquals(string(team, "teamLogoUrl"), AppHost.imageUrl(row.findViewById(R.id.nivStatTeam)));
        }

        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        AbsListView grid = (AbsListView) main.findViewById(R.id.lvTopPlayers);
        // Fifty rounds of 10 ms give the loader's first load time to finish while the provider is
        // still empty.
        for (int i = 0; i < 50; i++) { // the loader's first load, before the requested sync runs
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No items yet, so the top players come only from the sync and not from the first load.
        assertEquals(0, grid.getCount());
        AppHost.idle(1000); // the sync stores the top players: the loader loads again
        AppHost.waitFor(() -> grid.getChildCount() > 0);
        // Each cell's first text (its category label) keys the rest of its texts, names and scores
        // in turn. The key with " photo" added holds the photo URL shown in that cell.
        Map<String, List<String>> cells = new HashMap<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            List<String> texts = AppHost.texts(cell);
            cells.put(texts.get(0), texts.subList(1, texts.size()));
            cells.put(texts.get(0) + " photo",
                    Arrays.asList(AppHost.imageUrl(((ImageNumberLayout) cell.findViewById(R.id.nivTopPlayerPhoto)).getImageView())));
        }
        Map<String, List<String>> expected = new HashMap<>();
        // PositionCount=3 asks the service for the same top three that the page shows.
        for (JsonElement element : TestServer.json("TopPlayers.php?PositionCount=3").getAsJsonArray()) {
            JsonObject category = element.getAsJsonObject();
            // The label is the string resource of the enum constant named by the JSON "category",
            // just as the cell shows it.
            String label = main.getString(TopPlayersCategory.valueOf(string(category, "category")).getNameResId());
            List<String> players = new ArrayList<>();
            for (JsonElement player : category.getAsJsonArray("playersAndScores")) {
                players.add(string(player.getAsJsonObject(), "firstName") + " " + string(player.getAsJsonObject(), "lastName"));
                players.add(string(player.getAsJsonObject(), "score"));
            }
            expected.put(label, players);
            expected.put(label + " photo", Arrays.asList(string(
                    category.getAsJsonArray("playersAndScores").get(0).getAsJsonObject(), "smallPlayerPhotoUrl")));
        }
        // Comparing maps makes the check independent of the order in which the grid lays out its
        // categories.
        assertEquals(expected, cells);
    }

    private static int rank(JsonElement team) {
        return team.getAsJsonObject().get("rankingPosition").getAsInt();
    }

    private static String string(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

}
