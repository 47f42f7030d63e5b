/*
 * Robolectric tests of the news screen from the drawer: a two-tab pager of portal news and
 * Facebook news lists, their details activities, sharing, Up navigation, and thumbnail delivery
 * when rows are scrolled away or details are left early. list switches the pager to a tab and
 * finds the list with the given id among the tab fragments. awaitBitmap takes a drawable's
 * intrinsic width as the sign that the expected image arrived. awaitDelivery waits for a URL to be
 * cached by the image loader and then idles. The details activities in the last test are built by
 * hand from the started intent so they can be destroyed at a chosen moment.
 */
package pl.com.tt.msport.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;
import java.util.Objects;

import pl.com.tt.msport.AppHost;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.MainActivity;
import pl.com.tt.msport.NavDrawerItem;
import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.news.facebook.FacebooknewsDetailsActivity;
import pl.com.tt.msport.news.news.NewsDetailsActivity;
import pl.com.tt.msport.util.BitmapMemoryCache;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class; the news, images and share links come from it.
        TestServer.ensureStarted();
    }

    @Test
    public void portalNewsOpensDetailsWithBodyShareAndUp() throws Exception {
        MainActivity main = AppHost.openFromDrawer(NavDrawerItem.NEWS);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // Two tabs with the portal news first. The portal list holds four items.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.news_news), pager.getAdapter().getPageTitle(0));
        ListView list = list(main, 0, R.id.lvNews);
        assertEquals(4, list.getCount());
        View row = list.getChildAt(0);
        List<String> texts = AppHost.texts(row);
        // Texts 1 and 2 of a row are the title and the lead.
        assertEquals("Wygrana z Orłami Dolina", texts.get(1));
        assertEquals("Rysie wygrały na własnym lodzie 4:2.", texts.get(2));
        assertEquals("Bilety na mecz z Wilkami", AppHost.texts(list.getChildAt(1)).get(1));
        // The header icon counts as loaded once its drawable is 320 px wide.
        awaitBitmap((ImageView) row.findViewById(R.id.ivHeaderIcon), 320);

        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        NewsDetailsActivity details = AppHost.startNext(main);
        AppHost.waitFor(() -> ((TextView) details.findViewById(R.id.tvNewsHeader)).getText().length() > 0);
        assertEquals("Wygrana z Orłami Dolina", ((TextView) details.findViewById(R.id.tvNewsHeader)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.tvNewsDate)).getText().length() > 0);
        awaitBitmap((ImageView) details.findViewById(R.id.nivNewsHeaderImage), 320);
        WebView web = (WebView) details.findViewById(R.id.wvNewsContent);
        // The body reaches the WebView through loadDataWithBaseURL, and its markup arrives as
        // HTML, bold score included.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<b>4:2</b>"));
        // Sharing must carry the article's own link.
        assertShares(details, "http://club.example/news/1");

        // Up goes to the manifest's parent; finishing down to it is the host's part.
        assertTrue(details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // NavUtils reads the parent from the manifest entry of the details activity.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(details).getComponent().getClassName());
    }

    @Test
    public void facebookNewsOpensDetailsWithWidestAttachmentImage() throws Exception {
        MainActivity main = AppHost.openFromDrawer(NavDrawerItem.NEWS);
        // The Facebook tab is pager position 1 and holds three items.
        ListView list = list(main, 1, R.id.lvFacebooknews);
        assertEquals(3, list.getCount());
        assertEquals("Zdjęcia z meczu", AppHost.texts(list.getChildAt(0)).get(1));

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        FacebooknewsDetailsActivity details = AppHost.startNext(main);
        AppHost.waitFor(() -> ((TextView) details.findViewById(R.id.tvFbNewsHeader)).getText().length() > 0);
        assertEquals("Zdjęcia z meczu", ((TextView) details.findViewById(R.id.tvFbNewsHeader)).getText().toString());
        WebView web = (WebView) details.findViewById(R.id.wvFbNewsContent);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Galeria z wczorajszego meczu"));
        // The widest attachment image, photo_sky.png, is 640 px wide; scaled by the density factor times 1.5.
        awaitBitmap((ImageView) details.findViewById(R.id.nivFbNewsHeaderImage), 960);
        assertShares(details, "http://club.example/fb/11");
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void rowsScrolledBackBeforeTheirThumbnailsArriveKeepTheirOwn() throws Exception {
        MainActivity main = AppHost.openFromDrawer(NavDrawerItem.NEWS);
        ListView list = list(main, 0, R.id.lvNews);
        BitmapMemoryCache cache = MSportsApplication.getImageLoader().getCache();
        // Two rows show; the third has a thumbnail of its own, not yet fetched.
        assertEquals(1, list.getLastVisiblePosition());
        // Both visible thumbnails must be in the memory cache before scrolling, so only the third
        // row's image is still to come.
        AppHost.waitFor(() -> cache.getBitmap(thumbnail(list, 0)) != null && cache.getBitmap(thumbnail(list, 1)) != null);
        // Down to the end, where the rows ask for their thumbnails, and back up before the third
        // row's arrives.
        list.scrollListBy(list.getHeight());
        list.scrollListBy(-list.getHeight());
        // Once the third thumbnail has been delivered, each visible row must show the cached
        // bitmap for its own position, compared by identity with assertSame.
        awaitDelivery(thumbnail(list, 2));
        for (int i = 0; i < list.getChildCount(); i++) {
            Drawable shown = ((ImageView) list.getChildAt(i).findViewById(R.id.ivHeaderIcon)).getDrawable();
            // Each row's drawable is a RoundedDrawable, and getSourceBitmap returns the bitmap it
            // was built from.
            assertSame(cache.getBitmap(thumbnail(list, list.getFirstVisiblePosition() + i)),
                    ((RoundedDrawable) shown).getSourceBitmap());
        }
    }

    @Test
    public void detailsLeftBeforeTheirHeaderImageArrives() throws Exception {
        MainActivity main = AppHost.openFromDrawer(NavDrawerItem.NEWS);
        ListView portal = list(main, 0, R.id.lvNews);
        awaitBitmap((ImageView) portal.getChildAt(0).findViewById(R.id.ivHeaderIcon), 320);
        // the row's thumbnail is the details' header image: out of the memory cache it is fetched again
        MSportsApplication.getImageLoader().getCache().clear();
        portal.performItemClick(portal.getChildAt(0), 0, portal.getItemIdAtPosition(0));
        // The intent started by the row tap is run through leaveBeforeHeaderImage, so the details
        // are destroyed as soon as their header text shows.
        leaveBeforeHeaderImage(NewsDetailsActivity.class, shadowOf(main).getNextStartedActivity(), R.id.tvNewsHeader);
        // Waits for the header image that the destroyed details asked for, so its late delivery
        // runs with no activity left to receive it.
        awaitDelivery(thumbnail(portal, 0));
        ListView facebook = list(main, 1, R.id.lvFacebooknews);
        facebook.performItemClick(facebook.getChildAt(0), 0, facebook.getItemIdAtPosition(0));
        leaveBeforeHeaderImage(FacebooknewsDetailsActivity.class, shadowOf(main).getNextStartedActivity(), R.id.tvFbNewsHeader);
        // photo_sky.png is the Facebook item's header image, and it is waited for in the same way.
        awaitDelivery("http://localhost:" + TestServer.PORT + "/ws/images/photo_sky.png");
    }

    /** Opens the details and leaves them as soon as their text shows. */
    private static void leaveBeforeHeaderImage(Class<? extends Activity> type, Intent intent, int header) throws Exception {
        // setup takes the activity through create to resume. pause, stop and destroy then tear it
        // down in lifecycle order.
        ActivityController<? extends Activity> details = Robolectric.buildActivity(type, intent).setup();
        AppHost.waitFor(() -> ((TextView) details.get().findViewById(header)).getText().length() > 0);
        details.pause().stop().destroy();
    }

    /** Waits for the image to be fetched and then for the image loader to hand it to its listeners. */
    private static void awaitDelivery(String url) throws Exception {
        AppHost.waitFor(() -> MSportsApplication.getImageLoader().isCached(url, 0, 0));
        AppHost.idle(200);
    }

    private static String thumbnail(ListView list, int position) {
        Cursor row = (Cursor) list.getItemAtPosition(position);
        // The row's header_image_url, which is also the key its thumbnail is looked up by in the
        // memory cache.
        return row.getString(row.getColumnIndexOrThrow("header_image_url"));
    }

    private static ListView list(MainActivity main, int page, int listId) throws Exception {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(page);
        Fragment news = main.getSupportFragmentManager().findFragmentById(R.id.flNavContent);
        // Every tab fragment's view is searched for the list id, and the first match wins. get()
        // throws if no tab has that list.
        ListView list = (ListView) news.getChildFragmentManager().getFragments().stream()
                .map(tab -> tab.getView().findViewById(listId)).filter(Objects::nonNull).findFirst().get();
        // Ready once the cursor has rows and at least one row is laid out.
        AppHost.waitFor(() -> list.getCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    private static void awaitBitmap(ImageView image, int width) throws Exception {
        // The drawable's width, not just its presence, tells the expected bitmap apart from any
        // drawable shown earlier.
        AppHost.waitFor(() -> image.getDrawable().getIntrinsicWidth() == width);
    }

    private static void assertShares(Activity details, String url) {
        // Share is the toolbar menu item with id Menu.FIRST. It must be visible, and clicking it
        // must start a chooser whose wrapped intent carries the URL as EXTRA_TEXT.
        assertTrue(((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(Menu.FIRST).isVisible());
        shadowOf(details).clickMenuItem(Menu.FIRST);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
