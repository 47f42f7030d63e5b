/*
 * Robolectric tests that drive the gallery screens opened from the drawer and check them against
 * the shared TestServer's data. Each test starts from galleryList, which opens the GALLERY drawer
 * item and waits for four rows. Row 0 leads to the users' gallery (OldGalleryActivity), and rows 2
 * and 3 lead to portal galleries (GalleryActivity). Grid contents are read straight from the
 * adapter's cursor by longs and cell, and pager pages are found by their view tag through current
 * and loaded. The Facebook email is a system property that the vote test sets, and signOut clears
 * it after every test, so that sign-in does not carry into later tests.
 */
package pl.com.tt.msport.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.Session;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pl.com.tt.msport.AppHost;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.MainActivity;
import pl.com.tt.msport.NavDrawerItem;
import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.gallery.UsersGallery.OldGalleryActivity;
import pl.com.tt.msport.gallery.photo.PhotosFragmentFactory;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.view.zoomable.ZoomableNetworkImageView;

/** The galleries from the drawer: portal gallery and its pager, the users' gallery, photo votes and reports. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The email the vote test signs in with through Session.EMAIL_PROPERTY; it is also sent as
     * username when the server's gallery JSON is read back to check the stored vote.
     */
    private static final String VOTER = "gallery.voter@example.com";

    @BeforeClass
    public static void startServer() {
        // Called once for the class before any test runs, because the gallery lists, photos and
        // vote answers come from this server.
        TestServer.ensureStarted();
    }

    @After
    public void signOut() {
        // Undoes the sign-in made in the vote test, so the next test runs with no Facebook email.
        System.clearProperty(Session.EMAIL_PROPERTY);
    }

    @Test
    public void galleryListOpensPortalGalleryAndItsPhotoPager() throws Exception {
        ListView list = galleryList();
        assertEquals(Arrays.asList("Zdjęcia kibiców", "Kibice — poprzedni mecz", "Mecz z Orłami Dolina",
                "Trening przed sezonem"), AppHost.texts(list));
        // Row 2's thumbnail must have a drawable before the row is tapped.
        AppHost.waitFor(() -> ((ImageView) list.getChildAt(2).findViewById(R.id.multiGalleryRowImage)).getDrawable() != null);

        AppHost.click(list, 2);
        // The tap starts GalleryActivity from the list's host activity, and startNext brings that
        // started activity up.
        GalleryActivity gallery = AppHost.startNext((Activity) list.getContext());
        assertTrue(AppHost.texts(gallery.getWindow().getDecorView()).contains("Mecz z Orłami Dolina"));
        GridView grid = (GridView) gallery.findViewById(R.id.galleryGridView);
        // The chosen gallery holds three photos. Tapping the second one (index 1) must open the
        // pager at that same index, as checked below.
        AppHost.waitFor(() -> grid.getChildCount() == 3);
        AppHost.click(grid, 1);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.galleryViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        AppHost.waitFor(() -> loaded(pager));
        // Portal pages are tagged true rather than by position (see loaded). The zoomable view
        // then gets a listener, a 4x4 bitmap and a cleared listener before the looper idles.
        ZoomableNetworkImageView photo = (ZoomableNetworkImageView) pager.findViewWithTag(true).findViewById(R.id.nivGalleryImage);
        photo.setZoomListener((view, event) -> { });
        photo.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        photo.clearZoomListener();
        AppHost.idle(0);
        // Paging to the last photo (index 2) must still hold after 500 ms of idling.
        pager.setCurrentItem(2);
        AppHost.idle(500);
        assertEquals(2, pager.getCurrentItem());

        // Up from the pager must put the grid fragment, a PhotosFragmentFactory, back in the
        // holder.
        shadowOf(gallery).clickMenuItem(android.R.id.home);
        AppHost.idle(500);
        assertTrue(page(gallery, R.id.galleryFragmentHolder) instanceof PhotosFragmentFactory);
    }

    @Test
    public void photoThatFailsToLoadIsDroppedWithItsMessageOrLeftAloneOnceTheUserWentBack() throws Exception {
        ListView list = galleryList();
        AppHost.click(list, 3);
        GalleryActivity gallery = AppHost.startNext((Activity) list.getContext());
        // A loopback socket on a free port (port 0) with a backlog of one. It accepts the photo
        // request but sends nothing back until told, which keeps the load pending while the test
        // goes Up. The 5 s timeout makes accept throw instead of hanging if no request comes.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            String slow = "http://localhost:" + server.getLocalPort() + "/slow.png";
            showFullPhotoFrom(gallery, slow);
            // Once accept returns, the app has asked for the slow photo. Only then does the test
            // go back, while the request is still unanswered.
            try (Socket request = server.accept()) {
                shadowOf(gallery).clickMenuItem(android.R.id.home);
                AppHost.idle(250);
                boolean[] failed = {false};
                // A second listener on the same URL. Its onErrorResponse sets the flag once the
                // 404 below has been delivered for that URL, so the wait ends only after the
                // failure has reached listeners.
                MSportsApplication.getImageLoader().get(slow, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failed[0] = true;
                    }
                });
                // A bodiless 404 answers the held request and fails the load after the user has
                // already left the pager.
                request.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
                AppHost.waitFor(() -> failed[0]);
            }
        }
        // Going back before the failure leaves the grid fragment in place.
        assertTrue(page(gallery, R.id.galleryFragmentHolder) instanceof PhotosFragmentFactory);

        // removed.png also fails to load, but here the pager is still open. The photo_removed
        // toast must show, and the holder must end on the grid fragment.
        showFullPhotoFrom(gallery, "http://localhost:" + TestServer.PORT + "/ws/images/removed.png");
        AppHost.waitFor(() -> gallery.getString(R.string.photo_removed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page(gallery, R.id.galleryFragmentHolder) instanceof PhotosFragmentFactory);
    }

    @Test
    public void userGalleryMarksOwnPhotosSortsByVotesAndFiltersByTag() throws Exception {
        MSportsApplication.getPreferences().edit().putString("email", "ala@example.com").commit();
        OldGalleryActivity gallery = userGallery();
        assertTrue(AppHost.texts(gallery.getWindow().getDecorView()).contains("Zdjęcia kibiców"));
        GridView grid = (GridView) gallery.findViewById(R.id.gridGalleryItems);
        // By default the cells come in descending image_id order.
        assertDescending(longs(grid, "image_id"));
        assertEquals(View.VISIBLE, cell(grid, 31).findViewById(R.id.ivImageUserIndicator).getVisibility());
        assertEquals(View.GONE, cell(grid, 32).findViewById(R.id.ivImageUserIndicator).getVisibility());

        // The sort item reorders by vote_count, high to low, and in this data 31 must come before
        // 32.
        shadowOf(gallery).clickMenuItem(R.id.action_old_gallery_sort);
        AppHost.waitFor(() -> ((CursorAdapter) grid.getAdapter()).getCursor() != null);
        assertDescending(longs(grid, "vote_count"));
        assertTrue(longs(grid, "image_id").indexOf(31L) < longs(grid, "image_id").indexOf(32L));

        // The filter item opens the "Tags" dialog as a child fragment of the page in
        // R.id.container. Choosing the third tag (index 2) and confirming must keep 32, drop 31
        // and leave only rows tagged #mecz.
        shadowOf(gallery).clickMenuItem(R.id.action_old_gallery_filter);
        AppHost.idle(250);
        DialogFragment tags = (DialogFragment) page(gallery, R.id.container).getChildFragmentManager()
                .findFragmentByTag("Tags");
        ListView choices = (ListView) tags.getDialog().findViewById(R.id.filter_lvTags);
        AppHost.click(choices, 2);
        tags.getDialog().findViewById(R.id.filter_btn).performClick();
        AppHost.waitFor(() -> ((CursorAdapter) grid.getAdapter()).getCursor() != null);
        assertTrue(longs(grid, "image_id").contains(32L));
        assertFalse(longs(grid, "image_id").contains(31L));
        for (Cursor c = ((CursorAdapter) grid.getAdapter()).getCursor(); c.moveToNext(); ) {
            assertEquals("#mecz", c.getString(c.getColumnIndexOrThrow("tag")));
        }
    }

    @Test
    public void voteLogsInSendsTheVoteAndShowsThePhotoVoted() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "gallery-test-device");
        OldGalleryActivity gallery = userGallery();
        // The count shown on photo 32's page is the baseline for the +1 checks that follow.
        ViewPager pager = openPhoto(gallery, 32);
        long before = Long.parseLong(((TextView) current(pager).findViewById(R.id.tvImageVoteCount)).getText().toString());

        // With no Facebook email set, the tap gives the failure_facebook_connect toast and leaves
        // the toggle unchecked.
        current(pager).findViewById(R.id.tbImageVote).performClick();
        AppHost.idle(250);
        assertEquals(gallery.getString(R.string.failure_facebook_connect), ShadowToast.getTextOfLatestToast());
        assertFalse(((ToggleButton) current(pager).findViewById(R.id.tbImageVote)).isChecked());

        // With the email set, the next tap sends the vote. The count rises by one, the in-progress
        // toast shows, and the toggle ends checked and disabled.
        System.setProperty(Session.EMAIL_PROPERTY, VOTER);
        current(pager).findViewById(R.id.tbImageVote).performClick();
        AppHost.waitFor(() -> String.valueOf(before + 1).equals(
                ((TextView) current(pager).findViewById(R.id.tvImageVoteCount)).getText().toString()));
        assertEquals(gallery.getString(R.string.mvp_voting_in_progress), ShadowToast.getTextOfLatestToast());
        ToggleButton vote = (ToggleButton) current(pager).findViewById(R.id.tbImageVote);
        assertTrue(vote.isChecked() && !vote.isEnabled());
        // Reads the users' gallery (galleryId mobile_3) back from the server as VOTER, and checks
        // that photo 32's stored count rose by one and its voteStatus is 1.
        for (JsonElement p : TestServer.json("UsersGallery.php?galleryId=mobile_3&username=" + VOTER)
                .getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("photos")) {
            if (p.getAsJsonObject().get("imageId").getAsLong() == 32) {
                assertEquals(before + 1, p.getAsJsonObject().get("voteCount").getAsLong());
                assertEquals(1, p.getAsJsonObject().get("voteStatus").getAsInt());
            }
        }

        // Back on the grid, photo 32's cell must show the like indicator.
        shadowOf(gallery).clickMenuItem(android.R.id.home);
        AppHost.idle(250);
        GridView grid = (GridView) gallery.findViewById(R.id.gridGalleryItems);
        assertEquals(View.VISIBLE, cell(grid, 32).findViewById(R.id.ivImageLikeIndicator).getVisibility());
    }

    @Test
    public void reportOpensAnEmailChooserNamingThePhoto() throws Exception {
        // Photo 31's report button must start a chooser around an ACTION_SEND mail to
        // msport_email. The subject is the app name, then report_content, then the photo's file
        // name, photo_sky.png.
        OldGalleryActivity gallery = userGallery();
        ViewPager pager = openPhoto(gallery, 31);
        current(pager).findViewById(R.id.ibReport).performClick();

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {gallery.getString(R.string.msport_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(gallery.getString(R.string.app_name) + gallery.getString(R.string.report_content)
                + "photo_sky.png", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Gives the gallery's one photo that full-size address and taps it in the grid. */
    private static void showFullPhotoFrom(GalleryActivity gallery, String url) throws Exception {
        // Row 1000 of the gallery photo table is the single photo this grid shows. Its full_url is
        // rewritten and the URI is notified, so the grid reloads before the cell is tapped and the
        // pager requests the new address.
        Uri photos = ProviderContract.GALLERY_PHOTO_URI.buildUpon().appendPath("1000").build();
        ContentValues photo = new ContentValues();
        photo.put("full_url", url);
        RuntimeEnvironment.getApplication().getContentResolver().update(photos, photo, null, null);
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(photos, null);
        AppHost.idle(250);
        GridView grid = (GridView) gallery.findViewById(R.id.galleryGridView);
        AppHost.waitFor(() -> grid.getChildCount() == 1);
        AppHost.click(grid, 0);
    }

    private static ListView galleryList() throws Exception {
        MainActivity main = AppHost.openFromDrawer(NavDrawerItem.GALLERY);
        ListView list = (ListView) main.findViewById(R.id.multiGalleryListView);
        // The list counts as ready once its four rows are laid out.
        AppHost.waitFor(() -> list.getChildCount() == 4);
        return list;
    }

    private static OldGalleryActivity userGallery() throws Exception {
        ListView list = galleryList();
        // Row 0 is the users' gallery.
        AppHost.click(list, 0);
        OldGalleryActivity gallery = AppHost.startNext((Activity) list.getContext());
        GridView grid = (GridView) gallery.findViewById(R.id.gridGalleryItems);
        // Ready once the cursor holds both photos 31 and 32, which the user-gallery tests look up
        // by id.
        AppHost.waitFor(() -> grid.getChildCount() > 0 && longs(grid, "image_id").containsAll(Arrays.asList(31L, 32L)));
        return gallery;
    }

    private static ViewPager openPhoto(OldGalleryActivity gallery, long imageId) throws Exception {
        GridView grid = (GridView) gallery.findViewById(R.id.gridGalleryItems);
        // The cursor position is used as the grid position. If the id is missing, indexOf gives
        // -1.
        AppHost.click(grid, longs(grid, "image_id").indexOf(imageId));
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.galleryViewPager);
        AppHost.waitFor(() -> loaded(pager));
        return pager;
    }

    private static View current(ViewPager pager) {
        // User gallery pages are tagged with their position, so the current page is the view
        // tagged with getCurrentItem().
        return pager.findViewWithTag(pager.getCurrentItem());
    }

    /** The current page shows its photo (portal pages are tagged true, user pages by position). */
    private static boolean loaded(ViewPager pager) {
        // Falls back to the portal tag when no page carries the position tag. Loaded means the
        // spinner is GONE and the image view has a drawable.
        View page = current(pager) != null ? current(pager) : pager.findViewWithTag(true);
        return page != null && page.findViewById(R.id.loadingImage).getVisibility() == View.GONE
                && ((ImageView) page.findViewById(R.id.nivGalleryImage)).getDrawable() != null;
    }

    private static Fragment page(Activity activity, int container) {
        // The fragment currently in the given container of the activity's support fragment
        // manager.
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(container);
    }

    private static List<Long> longs(GridView grid, String column) {
        List<Long> values = new ArrayList<>();
        Cursor c = ((CursorAdapter) grid.getAdapter()).getCursor();
        // Rewinds to before the first row, so every call reads the whole cursor whatever position
        // an earlier read left it at. The loop leaves the cursor past its last row, and values
        // come out in adapter order.
        for (c.moveToPosition(-1); c.moveToNext(); ) {
            values.add(c.getLong(c.getColumnIndexOrThrow(column)));
        }
        return values;
    }

    private static View cell(GridView grid, long imageId) {
        // getChildAt takes an index among visible children, so the cursor position is shifted by
        // the first visible position. For example, position 5 with first visible 3 is child 2.
        return grid.getChildAt(longs(grid, "image_id").indexOf(imageId) - grid.getFirstVisiblePosition());
    }

    private static void assertDescending(List<Long> values) {
        // A copy sorted high to low must equal the input. Ties pass, so [5, 5, 3] is descending
        // and [3, 5] is not.
        List<Long> sorted = new ArrayList<>(values);
        sorted.sort(Collections.reverseOrder());
        assertEquals(sorted, values);
    }
}
