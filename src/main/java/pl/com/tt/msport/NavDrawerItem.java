/*
 * Enum of navigation drawer entries, each pairing a title string and an icon drawable with a
 * factory for the screen it opens. createFragment delegates to each screen's static newInstance
 * factory, except for GALLERY, which goes through AppConfig. Declaration order here does not set
 * the drawer's order or contents; those come from AppConfig.NAV_ITEMS, so NavDrawerAdapter does
 * not show a constant that is absent there.
 */
package pl.com.tt.msport;

import android.support.v4.app.Fragment;

import pl.com.tt.msport.camera.CaptureFragment;
import pl.com.tt.msport.classification.ClassificationFragment;
import pl.com.tt.msport.common.YoutubeVideosFragment;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.live.LiveFragment;
import pl.com.tt.msport.news.NewsFragment;
import pl.com.tt.msport.schedule.SchedulesTabsFragment;
import pl.com.tt.msport.team.TeamMembersFragment;
import pl.com.tt.msport.terms.TermsFragment;

public enum NavDrawerItem {

    NEWS(R.string.news, R.drawable.nav_drawer_news_selector) {
        @Override
        public Fragment createFragment() {
            return NewsFragment.newInstance();
        }
    },
    YOUTUBE(R.string.news_youtube, R.drawable.nav_drawer_youtube_selector) {
        @Override
        public Fragment createFragment() {
            return YoutubeVideosFragment.newInstance();
        }
    },
    TEAM(R.string.team, R.drawable.nav_drawer_team_selector) {
        @Override
        public Fragment createFragment() {
            return TeamMembersFragment.newInstance();
        }
    },
    SCHEDULE(R.string.schedule, R.drawable.nav_drawer_schedule_selector) {
        @Override
        public Fragment createFragment() {
            return SchedulesTabsFragment.newInstance();
        }
    },
    CLASSIFICATION(R.string.classification, R.drawable.nav_drawer_classification_selector) {
        @Override
        public Fragment createFragment() {
            return ClassificationFragment.newInstance();
        }
    },
    LIVE_SCORE(R.string.live_score, R.drawable.nav_drawer_live_score_selector) {
        @Override
        public Fragment createFragment() {
            return LiveFragment.newInstance();
        }
    },
    CAMERA(R.string.camera, R.drawable.nav_drawer_camera_selector) {
        @Override
        public Fragment createFragment() {
            return CaptureFragment.newInstance();
        }
    },
    /**
     * Delegates to AppConfig.getGallery, so the build configuration picks the gallery variant;
     * here that is MultiGalleryFragment.
     */
    GALLERY(R.string.gallery, R.drawable.nav_drawer_gallery_selector) {
        @Override
        public Fragment createFragment() {
            return AppConfig.getGallery();
        }
    },
    TERMS(R.string.terms_of_usage, R.drawable.nav_drawer_terms_selector) {
        @Override
        public Fragment createFragment() {
            return TermsFragment.newInstance();
        }
    };

    /**
     * Resource ids set once by the constructor. NavDrawerAdapter uses them for the row text and
     * the row's left compound drawable.
     */
    private int titleResId;
    private int iconResId;

    NavDrawerItem(int titleResId, int iconResId) {
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }

    /**
     * Each constant overrides this with its own fragment, so adding a constant requires adding an
     * implementation.
     */
    public abstract Fragment createFragment();

    public int getTitleResId() {
        return titleResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
