/*
 * Base activity that rotates advertising banners with a java.util.Timer and refreshes the banner
 * list from the server. onResume restarts rotation from the saved index and elapsed time, and it
 * starts BannerFetchTask when the last download is at least four hours old. When the fetch task
 * sends message 2, the handler stops rotation and reschedules it from the newly stored list;
 * message 1 shows a banner and queues the next one. Rotation state survives pauses through the
 * preference keys "bannerNumber", "banner_visible_time" and "last_banner_download_time".
 * bannerImage, bannerContainer and screenWidth are not assigned here, but showBanner hands them to
 * BannerRenderer.
 */
package pl.com.tt.msport;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateUtils;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Timer;

import pl.com.tt.msport.db.dao.BannerDao;
import pl.com.tt.msport.task.BannerTimerTask;
import pl.com.tt.msport.util.BannerRenderer;
import pl.com.tt.msport.ws.model.Banner;

public class BannerActivity extends ActionBarActivity {

    protected Timer bannerTimer;
    protected View bannerContainer;
    protected NetworkImageView bannerImage;
    protected int screenWidth;
    protected long visibleSince;
    protected ArrayList<Banner> banners;

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity; timer tasks running on the Timer thread reach the UI through it. Message 1 must
     * carry a Banner under the key "BANNER", because showBanner reads it from there.
     */
    protected class BannerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showBanner(msg);
                    break;
                case 2:
                    pauseBannerTimer();
                    scheduleBanner();
                    break;
                default:
                    break;
            }
        }


    }
    protected BannerHandler bannerHandler = new BannerHandler();

    @Override
    protected void onResume() {
        super.onResume();
        MSportsApplication.setVisible(true);

        // Rotacja banerów
        scheduleBanner();

        // Aktualizacja banerów
        long lastDownload = MSportsApplication.getPreferences().
                getLong("last_banner_download_time", 0);
        // 14400000 ms is four hours. A missing timestamp defaults to 0, so the first resume always
        // fetches.
        if (lastDownload + 14400000L <= System.currentTimeMillis()) {
            new BannerFetchTask(this, bannerHandler).execute();
        }
    }

    @Override
    protected void onPause() {
        MSportsApplication.setVisible(false);
        pauseBannerTimer();
        BannerRenderer.reset();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A download that finished while paused started a new rotation, which onPause never saw.
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        bannerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void scheduleBanner()
    {
        SharedPreferences sp = MSportsApplication.getPreferences();
        banners = BannerDao.getBanners(MSportsApplication.getAppContext());
        if (banners != null && banners.size() > 0) {
            // An index past the end of a shorter list falls back to the first banner.
            int bannerNumberToShow = sp.getInt("bannerNumber", 0);
            if (bannerNumberToShow >= banners.size()) {
                bannerNumberToShow = 0;
            }
            long duration = banners.get(bannerNumberToShow).getDuration();
            if (duration <= 0) {
                duration = 30000L;
            } else {
                duration *= DateUtils.SECOND_IN_MILLIS;
            }

            // Continue with the time the banner has already been visible
            long startTaskTime = sp.getLong("banner_visible_time", 0);
            // Remaining display time for the current banner. For example, a 10 s banner (10000 ms)
            // already shown for 4000 ms is scheduled after 6000 ms. If it overran, the task runs
            // after 1 ms instead of with a negative delay.
            long when = duration - startTaskTime;
            if (when < 0) {
                when = 1;
            }

            visibleSince = System.currentTimeMillis();
            if (bannerTimer != null) {
                bannerTimer.cancel();
                bannerTimer.purge();
            }
            bannerTimer = new Timer("bannerTimer");
            bannerTimer.schedule(new BannerTimerTask(banners, bannerHandler), when);
        }
    }

    protected void showBanner(Message msg) {

        Banner banner = (Banner) msg.getData().getSerializable("BANNER");
        long duration = banner.getDuration();
        if (duration <= 0) {
            duration = 30000L;
        } else {
            duration *= DateUtils.SECOND_IN_MILLIS;
        }

        BannerRenderer.getInstance(bannerImage, bannerContainer, screenWidth, this)
                .show(banner);
        visibleSince = System.currentTimeMillis();
        SharedPreferences sp = MSportsApplication.getPreferences();
        // A newly shown banner starts its full duration, so any elapsed time saved by a pause is
        // cleared.
        sp.edit().putLong("banner_visible_time", 0).commit();

        try {
            bannerTimer.schedule(new BannerTimerTask(banners, bannerHandler), duration);
        } catch (Exception ex) {

        }
    }

    protected void pauseBannerTimer() {
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer.purge();
            SharedPreferences sp = MSportsApplication.getPreferences();
            sp.edit().putLong("banner_visible_time",
                    System.currentTimeMillis() - visibleSince).commit();
        }
    }
}
