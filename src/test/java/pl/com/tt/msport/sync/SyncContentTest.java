/*
 * Runs one sync per content type against the local test server and checks what lands in the
 * content provider. The server is started once per class. Each content test calls sync with a
 * service type and reads the provider back through rows, which gives one string per row: the
 * listed columns joined by single spaces. The banner test runs no sync of its own; it waits for
 * the download the application starts by itself, then reads the banners through BannerDao.
 */
package pl.com.tt.msport.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.com.tt.msport.SyncHost.rows;
import static pl.com.tt.msport.SyncHost.sync;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.tt.msport.AppHost;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.db.dao.BannerDao;
import pl.com.tt.msport.sync.SyncHelper.ServiceType;
import pl.com.tt.msport.ws.model.Banner;

/** News, Facebook news, team and videos, each synced as requested, and the banner download. */
@RunWith(RobolectricTestRunner.class)
public class SyncContentTest {

    /**
     * Runs once before any test in the class, so every sync below has a server to call.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @Test
    public void newsOfTheLastThreeMonthsNewestFirst() throws Exception {
        // Null extras: a plain news sync with no extra parameters.
        sync(ServiceType.NEWS, null);
        // Each entry is server_id, a space, then the header text. The order comes from the
        // "modification_date DESC" sort, so newest first. The test name says only news of the last
        // three months is kept; four such items are expected.
        assertEquals(Arrays.asList("1 Wygrana z Orłami Dolina", "2 Bilety na mecz z Wilkami",
                        "3 Nowy obrońca w drużynie", "4 Trening otwarty dla kibiców"),
                rows(ProviderContract.NEWS_URI, "modification_date DESC", null,
                        "server_id", DatabaseContract.NewsTable.HEADER_TEXT));
    }

    @Test
    public void facebookNewsKeepTheirAttachment() throws Exception {
        sync(ServiceType.FACEBOOKNEWS, null);
        // Sorting by server_id makes rows 0 and 1 the posts with ids 11 and 12.
        List<String> rows = rows(ProviderContract.FACEBOOKNEWS_URI, "server_id", null,
                "server_id", DatabaseContract.FacebookNews.FACEBOOK_ATTACHMENT);
        assertEquals(3, rows.size());
        // The attachment column holds JSON text. The row itself is the failure message, so a
        // mismatch shows what was stored.
        assertTrue(rows.get(0), rows.get(0).startsWith("11 {") && rows.get(0).contains("\"fb_object_id\":\"1001\""));
        // A post without an attachment stores null, which shows as the word "null" after the id.
        assertEquals("12 null", rows.get(1));
    }

    @Test
    public void teamMembersWithTranslatedRolesAndClubs() throws Exception {
        sync(ServiceType.TEAM_MEMBERS, null);
        // Roles are expected as words such as goalie or defenseman, and several previous clubs are
        // joined with '|'. A member with no previous clubs leaves a trailing space after the role,
        // as in "7 Zieliński defenseman ".
        assertEquals(Arrays.asList("1 Kowalski goalie Orły Dolina", "4 Wiśniewski defenseman Wilki Brzeg|Żubry Las",
                        "7 Zieliński defenseman ", "10 Nowak forward Sokoły Jarek", "17 Lewandowski forward ",
                        "21 Novák forward HC Example", "30 Wójcik goalie Lisy Polana"),
                rows(ProviderContract.TEAM_MEMBERS_URI, "player_number", null,
                        "player_number", "last_name", "role", "previous_clubs"));
    }

    @Test
    public void videosOfTheLastSixMonths() throws Exception {
        sync(ServiceType.YOUTUBE, null);
        // Ordered newest first by modificationDate; only the videoId and title columns are
        // compared.
        assertEquals(Arrays.asList("vid00000001 Skrót meczu z Orłami", "vid00000002 Wywiad z kapitanem",
                        "vid00000003 Skrót meczu z Sokołami"),
                rows(ProviderContract.YOUTUBE_VIDEO_URI, "modificationDate DESC", null,
                        "videoId", "title"));
    }

    @Test
    public void startDownloadsTheActiveBanners() throws Exception {
        // The Application's own BannerFetchTask: done when it records its download time.
        AppHost.waitFor(() -> MSportsApplication.getPreferences().contains("last_banner_download_time"));
        // Builds one line per stored banner, in the order BannerDao returns them. The comparison
        // below depends on that order.
        List<String> banners = new ArrayList<>();
        for (Banner banner : BannerDao.getBanners(RuntimeEnvironment.getApplication())) {
            banners.add(banner.getImage() + " " + banner.getUrl() + " " + banner.getBackgroundColor() + " " + banner.getDuration());
        }
        assertEquals(Arrays.asList("ws/images/banner_wide.png http://sponsor.example/ #37474F 15",
                "ws/images/banner_gold.png http://sponsor2.example/ #F9A825 15"), banners);
    }
}
