/*
 * Downloads the banner list in the background. A GET to AdvertisingBanner.php under the API base
 * URL returns JSON, which is parsed into Banner objects; after the image cache is cleared, these
 * replace all stored banners. The image of the banner at the saved index is then checked with a
 * HEAD request, and a non-200 answer makes the task return null, although the stored list has
 * already been replaced by then. On completion the download time is recorded and message 2 goes to
 * the handler whatever the result, so BannerActivity reschedules rotation and waits four hours
 * before the next fetch.
 */
package pl.com.tt.msport;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import pl.com.tt.msport.db.dao.BannerDao;
import pl.com.tt.msport.sync.commands.AbstractSyncCommand;
import pl.com.tt.msport.util.AppUtils;
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.Banner;

public class BannerFetchTask extends AsyncTask<Void, Integer, List<Banner>> {

    private static final String BANNER_SCRIPT_NAME = "AdvertisingBanner.php";
    private static URL BANNER_URL = null;

    private Context context;
    private Handler handler;

    static {
        try {
            BANNER_URL = new URL(AbstractSyncCommand.API_BASE_URL, BANNER_SCRIPT_NAME);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public BannerFetchTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<Banner> doInBackground(Void... params) {

        List<Banner> banners = null;
        // The anonymous subclass keeps the generic type List<Banner> at runtime, so the JSON
        // parser can build a list of Banner objects.
        TypeToken<List<Banner>> bannerListType =
                new TypeToken<List<Banner>>() {};

        try {
            URL url = BANNER_URL;
            HttpURLConnection urlConnection =
                    (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            InputStream is = null;
            int responseCode;

            try {
                is = urlConnection.getInputStream();
                banners = JsonParser.getInstance().parse(is, bannerListType);
                // The image cache is cleared before the new list is stored, so images are loaded
                // again rather than served from the cache.
                refreshCache();
                BannerDao.deleteAll(context);
                saveBanners(banners);

                if (banners != null && banners.size() > 0) {
                    Banner banner = selectBanner(banners);
                    if (banner != null && !TextUtils.isEmpty(banner.getImage())) {
                        // Check that the selected banner's image is reachable
                        url = new URL(AppUtils.resolveUrl(banner.getImage()));
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("HEAD");
                        urlConnection.connect();
                        responseCode = urlConnection.getResponseCode();

                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            return null;
                        }
                    } else {
                        return null;
                    }
                }
            } catch (Exception ex) {
                Log.e("GetBannerTask", "Error downloading banner", ex);
            } finally {
                if (is != null) is.close();
                if (urlConnection != null) urlConnection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return banners;
    }

    private void refreshCache() {
        MSportsApplication.getImageLoader().getCache().clear();
    }

    private void saveBanners(List<Banner> banners)  {
        for (int i = 0; i < banners.size(); i++) {
            BannerDao.insert(context, banners.get(i).toContentValues());
        }
    }

    /**
     * Wraps an out-of-range saved index to 0 and persists it; for example, index 5 with 3 banners
     * selects the first banner. Expects a non-empty list.
     */
    private Banner selectBanner(List<Banner> banners) {

        SharedPreferences preferences = MSportsApplication.getPreferences();
        int bannerNumber = preferences.getInt("bannerNumber", 0);

        if (bannerNumber >= banners.size()) {
            bannerNumber = 0;
            preferences.edit().putInt("bannerNumber", 0).commit();
        }

        return banners.get(bannerNumber);
    }

    @Override
    protected void onPostExecute(List<Banner> banners) {
        onBannersLoaded(banners);
    }

    protected void onBannersLoaded(List<Banner> banners) {
        super.onPostExecute(banners);

        SharedPreferences sp = MSportsApplication.getPreferences();
        sp.edit().putLong("last_banner_download_time", System.currentTimeMillis()).commit();

        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }
}
