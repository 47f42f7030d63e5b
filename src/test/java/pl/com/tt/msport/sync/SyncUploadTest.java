/*
 * Sends an MVP vote, a photo vote and a photo upload through requested syncs. Each test then
 * checks both the provider and what the local test server now serves. Before each test, setUp
 * installs the app host and gives the device a fixed Android id. The row helper reads numeric
 * columns of exactly one provider row. The find and userGallery helpers dig into the server's
 * JSON.
 */
package pl.com.tt.msport.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static pl.com.tt.msport.SyncHost.sync;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import pl.com.tt.msport.AppHost;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.SyncHost;
import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.sync.SyncHelper.ServiceType;
import pl.com.tt.msport.sync.commands.UploadImageCommand;
import pl.com.tt.msport.sync.commands.UploadImageVoteCommand;
import pl.com.tt.msport.sync.commands.UploadMvpVoteCommand;

/** MVP vote, photo vote and photo upload, each sent by a requested sync: what the provider and the server then hold. */
@RunWith(RobolectricTestRunner.class)
public class SyncUploadTest {

    /**
     * The application under test, set anew by setUp before each test.
     */
    private Application app;

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        // Runs before each test, before the application is fetched below.
        AppHost.install();
        app = RuntimeEnvironment.getApplication();
        // A fixed Android id, so that both votes in the MVP test come from the same device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "sync-test-device");
    }

    @Test
    public void mvpVoteCountsOncePerDevice() throws Exception {
        sync(ServiceType.MVP_VOTES, null);
        // The local _id and the current vote count of the row for team member 102.
        long[] row = row(ProviderContract.MVP_VOTE_URI, "team_member_id=102", "_id", "vote_count");
        Bundle extras = new Bundle();
        // The command gets the local row _id, not a server id.
        extras.putLong(UploadMvpVoteCommand.MVP_VOTE_ID_KEY, row[0]);
        // First pass: the vote is counted. Second pass: the same device is refused with
        // ALREADY_VOTED. In both passes the count must be the original plus one; for example, 5
        // becomes 6 and stays 6.
        for (String expected : new String[] {"SUCCESS", "ALREADY_VOTED"}) {
            // As MvpVoteFragment.onVote: the vote, then the refresh of the counts.
            SyncHelper.requestSyncWithExtras(ServiceType.UPLOAD_MVP_VOTE, extras, true);
            SyncHelper.requestSyncWithExtras(ServiceType.MVP_VOTES, null, true);
            // Runs both queued requests in order, so the counts read next come from the refresh
            // after the vote.
            SyncHost.runRequestedSyncs();
            assertEquals(expected, MSportsApplication.getPreferences().getString(UploadMvpVoteCommand.VOTE_STATUS, null));
            assertEquals(row[1] + 1, row(ProviderContract.MVP_VOTE_URI, "team_member_id=102", "vote_count")[0]);
            // The server's own count for member 102 in its newest vote must agree with the
            // provider.
            JsonObject served = find(TestServer.json("MvpVotes.php?MaxCount=1").getAsJsonArray()
                    .get(0).getAsJsonObject(), "items", "teamMemberId", 102);
            assertEquals(row[1] + 1, served.get("voteCount").getAsLong());
        }
    }

    @Test
    public void photoVoteMarksThePhotoVotedHereAndOnTheServer() throws Exception {
        String user = "sync-voter@example.com";
        Bundle gallery = new Bundle();
        gallery.putString("galleryId", "mobile_3");
        gallery.putString("username", user);
        sync(ServiceType.USER_GALLERY, gallery);
        // The vote count of photo 31 before voting, read after syncing the gallery for this user.
        long before = row(ProviderContract.GALLERY_ITEM_URI, "image_id=31", "vote_count")[0];
        Bundle extras = new Bundle();
        extras.putLong(UploadImageVoteCommand.IMAGE_ID_KEY, 31);
        extras.putString(UploadImageVoteCommand.USERNAME_KEY, user);
        sync(ServiceType.UPLOAD_IMAGE_VOTE, extras);
        // After the vote the photo is marked voted (1) and its count is one higher.
        assertArrayEquals(new long[] {1, before + 1},
                row(ProviderContract.GALLERY_ITEM_URI, "image_id=31", "voted", "vote_count"));
        // The username is added to the query so that the server reports voteStatus for this user.
        JsonObject served = find(userGallery("&username=" + user), "photos", "imageId", 31);
        assertEquals(before + 1, served.get("voteCount").getAsLong());
        assertEquals(1, served.get("voteStatus").getAsInt());
    }

    @Test
    public void uploadedPhotoIsServedInTheActiveGalleryWithItsTagAndUser() throws Exception {
        // The photo file is written to the app's files directory, and its file Uri is passed in
        // the extras.
        File photo = new File(app.getFilesDir(), "sync-test.jpg");
        byte[] bytes = "JPEG bytes of sync-test".getBytes(StandardCharsets.US_ASCII);
        Files.write(photo.toPath(), bytes);
        Bundle extras = new Bundle(); // as ImagePreviewFragment sends them
        extras.putString(UploadImageCommand.IMAGE_FILE_URI_KEY, Uri.fromFile(photo).toString());
        extras.putString(UploadImageCommand.IMAGE_TAG_KEY, "#inne");
        extras.putString(UploadImageCommand.USERNAME_KEY, "sync-uploader@example.com");
        sync(ServiceType.UPLOAD_IMAGE, extras);
        JsonObject served = null;
        // Looks for a photo uploaded by this user. There is no break, so the last match wins.
        for (JsonElement p : userGallery("").getAsJsonArray("photos")) {
            if ("sync-uploader@example.com".equals(p.getAsJsonObject().get("username").getAsString())) {
                served = p.getAsJsonObject();
            }
        }
        assertNotNull(served);
        assertEquals("#inne", served.get("tag").getAsString());
        String url = served.get("fullUrl").getAsString();
        // The part of the URL after "/ws/" is fetched again. For example
        // ".../ws/Image.php?src=upload/7.jpg" gives "Image.php?src=upload/7.jpg". The server must
        // return exactly the bytes uploaded.
        assertEquals(new String(bytes, StandardCharsets.US_ASCII), TestServer.get(url.substring(url.indexOf("/ws/") + 4)));
    }

    /**
     * Exactly one row must match, or the assertion fails. The values come back as longs, in the
     * order the columns are given.
     */
    private long[] row(Uri uri, String selection, String... columns) {
        try (Cursor c = app.getContentResolver().query(uri, columns, selection, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            long[] values = new long[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = c.getLong(i);
            }
            return values;
        }
    }

    /**
     * query is appended to the mobile_3 request, so it must start with '&' or be empty. The first
     * gallery of the array is returned.
     */
    private static JsonObject userGallery(String query) throws Exception {
        return TestServer.json("UsersGallery.php?galleryId=mobile_3" + query)
                .getAsJsonArray().get(0).getAsJsonObject();
    }

    /**
     * Returns the first element of the named list whose key equals id. If none matches, it throws
     * an AssertionError naming the key and id.
     */
    private static JsonObject find(JsonObject parent, String list, String key, long id) {
        for (JsonElement e : parent.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(key + " " + id + " not served");
    }
}
