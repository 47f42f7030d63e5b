/*
 * Syncs the gallery list, one portal gallery's photos, user galleries and the active gallery
 * against the local test server, then reads the provider back. Requests that need a gallery pass
 * it in a Bundle of extras, as the screens do. The user-gallery test syncs two galleries in a row,
 * then checks that only the second one is left. Its photo rows are compared with the server's live
 * JSON rather than fixed values.
 */
package pl.com.tt.msport.sync;

import static org.junit.Assert.assertEquals;
import static pl.com.tt.msport.SyncHost.rows;
import static pl.com.tt.msport.SyncHost.sync;

import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.gallery.GalleryActivity;
import pl.com.tt.msport.sync.SyncHelper.ServiceType;

/** Gallery list, a portal gallery's photos, a user gallery and the active gallery, each synced as requested. */
@RunWith(RobolectricTestRunner.class)
public class SyncGalleryTest {

    /**
     * Started before any test in the class, so each sync has a server to talk to.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @Test
    public void galleryListWithCoverAndCount() throws Exception {
        sync(ServiceType.GALLERIES_LIST, null);
        // "type ASC" puts the "mobile" galleries before the "photo" ones, since m sorts before p.
        // "date DESC" then orders each group newest first.
        List<String> galleries = rows(ProviderContract.GALLERY_DESCRIPTION_URI, "type ASC , date DESC ", null,
                "gallery_id", "type", "title");
        assertEquals(Arrays.asList("mobile_3 mobile Zdjęcia kibiców", "mobile_2 mobile Kibice — poprzedni mecz",
                "1001 photo Mecz z Orłami Dolina", "1000 photo Trening przed sezonem"), galleries);
        // The count and the cover URL of gallery 1001. The URL is absolute and carries
        // TestServer.PORT, so the expected text follows whatever port the server uses.
        assertEquals(Arrays.asList("3 http://localhost:" + TestServer.PORT + "/ws/images/photo_grass.png"),
                rows(ProviderContract.GALLERY_DESCRIPTION_URI, null, "gallery_id='1001'", "count", "big_thumbnail_url"));
    }

    @Test
    public void portalGalleryPhotos() throws Exception {
        // The gallery to fetch travels in the extras under GalleryActivity.EXTRA_GALLERY_ID;
        // without it the sync has no gallery to fetch.
        Bundle extras = new Bundle();
        extras.putString(GalleryActivity.EXTRA_GALLERY_ID, "1001");
        sync(ServiceType.GALLERY_PHOTOS, extras);
        // Photos are read from the gallery's own URI (GALLERY_PHOTO_URI plus "/1001"). They are
        // sorted by _id, so insertion order must match the order listed here.
        assertEquals(Arrays.asList("http://localhost:" + TestServer.PORT + "/ws/images/photo_grass.png",
                        "http://localhost:" + TestServer.PORT + "/ws/images/photo_sky.png", "http://localhost:" + TestServer.PORT + "/ws/images/photo_sunset.png"),
                rows(Uri.withAppendedPath(ProviderContract.GALLERY_PHOTO_URI, "1001"), "_id", null, "full_url"));
    }

    @Test
    public void userGalleryReplacesTheOneOpenedBefore() throws Exception {
        // Opening mobile_2 and then mobile_3 must leave one gallery row: mobile_3, marked active
        // (is_active 1).
        syncUserGallery("mobile_2");
        syncUserGallery("mobile_3");
        assertEquals(Arrays.asList("mobile_3 1"), rows(ProviderContract.GALLERY_URI, null, null, "gallery_id", "is_active"));
        List<String> served = new ArrayList<>();
        // Builds the expected rows from the server's current answer for mobile_3. Each entry is
        // imageId, tag, username and voteCount, so the check holds for whatever vote counts the
        // server holds at that moment.
        for (JsonElement photo : TestServer.json("UsersGallery.php?galleryId=mobile_3")
                .getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("photos")) {
            JsonObject p = photo.getAsJsonObject();
            served.add(p.get("imageId").getAsLong() + " " + p.get("tag").getAsString() + " "
                    + p.get("username").getAsString() + " " + p.get("voteCount").getAsInt());
        }
        // The provider's rows, sorted by image_id, must match the server's photos in the order the
        // server lists them.
        assertEquals(served, rows(ProviderContract.GALLERY_ITEM_URI, "image_id", null,
                "image_id", "tag", "username", "vote_count"));
    }

    @Test
    public void activeGalleryIsTheOpenUserGallery() throws Exception {
        // No extras are needed. The gallery expected as active is the one the user-gallery sync
        // opened, mobile_3.
        sync(ServiceType.ACTIVE_GALLERY, null);
        assertEquals(Arrays.asList("mobile_3 1"), rows(ProviderContract.ACTIVE_GALLERY_URI, null, null,
                "gallery_id", "is_active"));
    }

    /** With the extras UsersGalleryFragment passes: the gallery and the signed-in e-mail ("" if none). */
    private static void syncUserGallery(String galleryId) throws Exception {
        Bundle extras = new Bundle();
        extras.putString("galleryId", galleryId);
        // The empty string stands for no signed-in user, as the comment on this method says of the
        // fragment.
        extras.putString("username", "");
        sync(ServiceType.USER_GALLERY, extras);
    }
}
