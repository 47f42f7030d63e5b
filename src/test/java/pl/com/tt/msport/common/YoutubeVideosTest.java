/*
 * Checks the YouTube video list against the local web service's data. It covers the list's rows
 * and thumbnails and what a click does with and without an app that handles vnd.youtube links. It
 * also covers a thumbnail that is removed from the provider afterwards.
 */
package pl.com.tt.msport.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import pl.com.tt.msport.AppHost;
import pl.com.tt.msport.MainActivity;
import pl.com.tt.msport.NavDrawerItem;
import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;

@RunWith(RobolectricTestRunner.class)
public class YoutubeVideosTest {

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @Test
    public void videoPlaysInYoutubeAppOrSaysThereIsNone() throws Exception {
        MainActivity main = AppHost.openFromDrawer(NavDrawerItem.YOUTUBE);
        ListView list = (ListView) main.findViewById(R.id.lvNews);
        AppHost.waitFor(() -> list.getChildCount() > 0);
        assertEquals(3, list.getCount());
        View row = list.getChildAt(0);
        // The row's first text is skipped; the next two are the title and description of the first
        // video.
        assertEquals(Arrays.asList("Skrót meczu z Orłami", "Bramki i najciekawsze akcje."), AppHost.texts(row).subList(1, 3));
        ImageView thumbnail = (ImageView) row.findViewById(R.id.ivHeaderIcon);
        // A width of 120 means the downloaded thumbnail has replaced whatever the row showed
        // before.
        AppHost.waitFor(() -> thumbnail.getDrawable().getIntrinsicWidth() == 120);

        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        // No installed activity handles vnd.youtube yet, so the click shows a toast instead of
        // starting an activity.
        assertEquals(main.getString(R.string.no_youtube_app), ShadowToast.getTextOfLatestToast());

        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        ComponentName player = new ComponentName("com.google.android.youtube", "com.google.android.youtube.WatchActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("vnd.youtube");
        // Registers an activity in the YouTube package whose VIEW/DEFAULT filter on the
        // vnd.youtube scheme now matches the click's intent.
        packages.addActivityIfNotPresent(player);
        packages.addIntentFilterForActivity(player, filter);
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        // getNextStartedActivity removes the intent it returns, so it must be the one from the
        // second click.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("vnd.youtube:vid00000001", play.getDataString());
        assertEquals("com.google.android.youtube", play.getPackage());

        // A later sync stores the video without a thumbnail: its row shows the placeholder again.
        ContentValues noThumbnail = new ContentValues();
        noThumbnail.putNull("thumbnailUrl");
        // The row is addressed by the list's item id, which is the provider row id.
        main.getContentResolver().update(ContentUris.withAppendedId(ProviderContract.YOUTUBE_VIDEO_URI,
                list.getItemIdAtPosition(0)), noThumbnail, null, null);
        // The explicit notification on the table uri lets the list's observers reload the changed
        // row.
        main.getContentResolver().notifyChange(ProviderContract.YOUTUBE_VIDEO_URI, null);
        // Drawables are told apart by intrinsic width, so the placeholder's width is the value to
        // wait for.
        int placeholder = main.getResources().getDrawable(R.drawable.ic_default).getIntrinsicWidth();
        AppHost.waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.ivHeaderIcon))
                .getDrawable().getIntrinsicWidth() == placeholder);
    }
}
