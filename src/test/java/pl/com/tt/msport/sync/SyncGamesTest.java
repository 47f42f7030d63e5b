/*
 * Syncs season, schedule, top-player, MVP, live-game and game-statistics data from the local test
 * server and checks the provider rows. Each test names a service type and reads rows back as
 * strings, with the listed columns joined by spaces. The MVP test builds its expected rows from
 * the server's JSON, so it holds whatever vote counts other requests have left. The statistics
 * test syncs two games one after the other and checks that each game's rows stay apart.
 */
package pl.com.tt.msport.sync;

import static org.junit.Assert.assertEquals;
import static pl.com.tt.msport.SyncHost.rows;
import static pl.com.tt.msport.SyncHost.sync;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.schedule.gamedetails.GameDetailsFragment;
import pl.com.tt.msport.sync.SyncHelper.ServiceType;

/** Season table, schedules, top players, MVP vote, live game and game statistics, each synced as requested. */
@RunWith(RobolectricTestRunner.class)
public class SyncGamesTest {

    /**
     * Runs before the tests, so the server answers every sync in this class.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @Test
    public void seasonStatisticsOfTheCurrentSeasonOnly() throws Exception {
        // Null extras: the whole table is fetched. The test name says only the current season's
        // five teams are kept.
        sync(ServiceType.SEASON_STATISTICS, null);
        // Each entry is position, team name, points, wins and losses, in ranking order.
        assertEquals(Arrays.asList("1 Rysie Górki 15 5 1", "2 Orły Dolina 12 4 2", "3 Wilki Brzeg 9 3 3",
                        "4 Sokoły Jarek 6 2 4", "5 Żubry Las 3 1 5"),
                rows(ProviderContract.SEASON_STATISTIC_URI, "ranking_position", null,
                        "ranking_position", "team_name", "points", "win_count", "lose_count"));
    }

    @Test
    public void seasonScheduleWithScoresOfPlayedMatches() throws Exception {
        sync(ServiceType.SEASON_SCHEDULE, null);
        // Ordered by match date; the columns give number, home team, both scores and away team.
        List<String> matches = rows(ProviderContract.SEASON_SCHEDULE_URI, "match_date", null,
                "match_number", "team_0_name", "team_0_score", "team_1_score", "team_1_name");
        // Eight matches in all. The first has a result, while the sixth (index 5) has null scores,
        // so a match with no result yet is stored with empty scores.
        assertEquals(8, matches.size());
        assertEquals("1 Rysie Górki 5 1 Żubry Las", matches.get(0));
        assertEquals("6 Sokoły Jarek null null Rysie Górki", matches.get(5));
    }

    @Test
    public void playOffSchedule() throws Exception {
        sync(ServiceType.PLAY_OFF_SCHEDULE, null);
        // Two play-off matches in date order, each with both team names and the location.
        assertEquals(Arrays.asList("101 Rysie Górki Sokoły Jarek Hala Górki", "102 Sokoły Jarek Rysie Górki Hala Jarek"),
                rows(ProviderContract.PLAY_OFF_SCHEDULE_URI, "match_date", null,
                        "match_number", "team_0_name", "team_1_name", "location"));
    }

    @Test
    public void topThreePlayersPerCategory() throws Exception {
        sync(ServiceType.TOP_PLAYERS, null);
        // Sorting by "category, score DESC, server_id" groups A, B and POINTS in alphabetical
        // order. It puts the highest score first, and server_id fixes the order of equal scores.
        // Three players per category are expected.
        assertEquals(Arrays.asList("A Asysty Nowak", "A Asysty Lewandowski", "A Asysty Novák",
                        "B Bramki Nowak", "B Bramki Novák", "B Bramki Lewandowski",
                        "POINTS Punkty Nowak", "POINTS Punkty Lewandowski", "POINTS Punkty Novák"),
                rows(ProviderContract.TOP_PLAYERS_AND_SCORES_URI, "category, score DESC, server_id", null,
                        "category", "category_label", "last_name"));
    }

    @Test
    public void mvpVoteHoldsTheNewestVoteWithTheServersCounts() throws Exception {
        sync(ServiceType.MVP_VOTES, null);
        // Collects "lastName voteCount, " for each item of the newest vote the server returns
        // (MaxCount=1).
        StringBuilder served = new StringBuilder();
        for (JsonElement item : TestServer.json("MvpVotes.php?MaxCount=1").getAsJsonArray()
                .get(0).getAsJsonObject().getAsJsonArray("items")) {
            served.append(item.getAsJsonObject().get("lastName").getAsString()).append(' ')
                    .append(item.getAsJsonObject().get("voteCount").getAsInt()).append(", ");
        }
        // The trailing ", " is cut and the result wrapped in brackets, to match List.toString. For
        // example, items A 3 and B 5 give "A 3, B 5, ", then "[A 3, B 5]". With no items,
        // substring would get a negative end and throw. Only rows of vote 7 that are active are
        // compared.
        assertEquals("[" + served.substring(0, served.length() - 2) + "]",
                rows(ProviderContract.MVP_VOTE_URI, "_id", "vote_id=7 AND active=1", "last_name", "vote_count").toString());
    }

    @Test
    public void liveGameWithItsEvents() throws Exception {
        sync(ServiceType.LIVE_SCORE, null);
        // A single live game is expected in the table.
        List<String> game = rows(ProviderContract.GAME_URI, null, null, "_id", "server_id", "team_0_score", "team_1_score", "time");
        assertEquals(1, game.size());
        // The local _id is the first field of the row. It is needed to build the URI of the game's
        // events.
        String localId = game.get(0).split(" ")[0];
        // Server game 306, scores 1 and 2, clock at 31:40, under whatever local _id the row got.
        assertEquals(localId + " 306 1 2 31:40", game.get(0));
        // Events are read through the nested URI GAME_URI/<localId>/game_event, newest event_id
        // first.
        assertEquals(Arrays.asList("3 28:55", "2 15:03", "1 07:12"),
                rows(Uri.withAppendedPath(ProviderContract.GAME_URI, localId + "/game_event"), "event_id DESC", null,
                        "event_id", "time"));
    }

    @Test
    public void gameStatisticsOfEachRequestedGameOnly() throws Exception {
        // The arguments GameDetailsFragment builds for a game serve as the sync extras, so the
        // sync gets the game id the way the details screen passes it.
        sync(ServiceType.GAME_STATS, GameDetailsFragment.newInstance(304).getArguments());
        sync(ServiceType.GAME_STATS, GameDetailsFragment.newInstance(305).getArguments());
        // The team name, score, first two quarter scores, two-point shots and the eval column.
        String[] columns = {"name", "score", "firstQuart", "secondQuart", "rzut_2", "eval"};
        // Game 305's rows are selected by server_id, so they do not mix with game 304's, synced
        // just before.
        assertEquals(Arrays.asList("Rysie Górki 4 1 2 10/20 48", "Orły Dolina 2 0 1 8/20 31"),
                rows(ProviderContract.GAME_STATS_URI, "_id", "server_id = '305'", columns));
        assertEquals(Arrays.asList("Lisy Polana 1 0 1 6/16 24", "Rysie Górki 3 1 1 11/21 55"),
                rows(ProviderContract.GAME_STATS_URI, "_id", "server_id = '304'", columns));
    }
}
