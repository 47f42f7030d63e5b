/*
 * A Robolectric test of the live score page opened from the drawer, run in native graphics mode so
 * that logo bitmaps hold real pixels. The expected texts are built from the server's LiveScore.php
 * JSON: the header fields in page order, then each event's time and description with the highest
 * eventId first. The stored game and its events are then deleted through the content provider to
 * reach the no-game text, and onRefresh is called to bring the full page back. waitForTexts and
 * centrePixel wait on the page's background loading before reading anything.
 */
package pl.com.tt.msport.live;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import pl.com.tt.msport.AppHost;
import pl.com.tt.msport.NavDrawerItem;
import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;

/** The drawer's live score page: the server's current game with its events; no game; pull to refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveScoreTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class; the game and the team logos are served from it.
        TestServer.ensureStarted();
    }

    @Test
    public void livePageShowsTheServersGameWithEventsNewestFirstAndRefreshes() throws Exception {
        AppCompatActivity main = AppHost.openFromDrawer(NavDrawerItem.LIVE_SCORE);
        // The score page is pager position 0. It is found by the tag FragmentPagerAdapter gives
        // its pages, android:switcher:<pager id>:<position>.
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.flNavContent)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");

        JsonObject game = TestServer.json("LiveScore.php").getAsJsonObject();
        // Header texts in page order: team 0 name, both scores, team 1 name, the formatted
        // quarter, time and status.
        List<String> expected = new ArrayList<>(Arrays.asList(text(game, "team0Name"), text(game, "team0Score"),
                text(game, "team1Score"), text(game, "team1Name"),
                main.getString(R.string.live_quarter, text(game, "quarter")), text(game, "time"),
                text(game, "statusDescription")));
        // The comparator reverses Long order, so higher eventIds come first: ids 3, 7, 5 give 7,
        // 5, 3. A repeated id keeps only the last event put.
        TreeMap<Long, JsonObject> newestFirst = new TreeMap<>((a, b) -> Long.compare(b, a));
        for (JsonElement event : game.getAsJsonArray("events")) {
            newestFirst.put(event.getAsJsonObject().get("eventId").getAsLong(), event.getAsJsonObject());
        }
        for (JsonObject event : newestFirst.values()) {
            expected.addAll(Arrays.asList(text(event, "time"), text(event, "description")));
        }
        assertEquals(expected, waitForTexts(page.getView(), expected.size()));
        // Each logo is checked by the ARGB colour of its centre pixel.
        assertEquals(0xFFFFB300, centrePixel(page.getView(), R.id.nivLiveTeam0Logo));
        assertEquals(0xFFC62828, centrePixel(page.getView(), R.id.nivLiveTeam1Logo));

        // With no game stored (as after the server's "no game") the page says so; pulling to
        // refresh syncs the game again.
        Cursor stored = main.getContentResolver().query(ProviderContract.GAME_URI, null, null, null, null);
        // The stored game's _id is read first, because its events are deleted through the
        // game_event path under that id before the game rows go.
        stored.moveToFirst();
        main.getContentResolver().delete(Uri.withAppendedPath(ProviderContract.GAME_URI,
                stored.getLong(stored.getColumnIndexOrThrow("_id")) + "/game_event"), null, null);
        main.getContentResolver().delete(ProviderContract.GAME_URI, null, null);
        stored.close();
        // Notifying GAME_URI makes the page reload, and it must then show only the live_no_game
        // text.
        main.getContentResolver().notifyChange(ProviderContract.GAME_URI, null);
        assertEquals(Arrays.asList(main.getString(R.string.live_no_game)), waitForTexts(page.getView(), 1));
        ((LiveFragment.LiveScoreFragment) page).onRefresh();
        AppHost.idle(0);
        // After the refresh, the page must show the same full list of texts as before.
        assertEquals(expected, waitForTexts(page.getView(), expected.size()));
    }

    private static String text(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

    /** The page's texts once there are that many (loaders and images run on background threads). */
    private static List<String> waitForTexts(View view, int count) throws Exception {
        // Only the number of texts ends the wait. The texts are then read once more for the caller
        // to compare.
        AppHost.waitFor(() -> AppHost.texts(view).size() == count);
        return AppHost.texts(view);
    }

    private static int centrePixel(View page, int imageId) throws Exception {
        ImageView image = (ImageView) page.findViewById(imageId);
        AppHost.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Reads the middle pixel of the logo's bitmap as an ARGB int; a 64x64 bitmap is read at
        // (32, 32).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
