/*
 * Shows UsersGalleryFragment for a gallery id and, when that fragment reports a chosen image,
 * swaps in ImageDetailsFragment on the back stack. The home button pops that back stack to return
 * to the gallery, or finishes the activity when only the gallery is left.
 */
package pl.com.tt.msport.gallery.UsersGallery;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import pl.com.tt.msport.gallery.BaseGalleryFragment;
import pl.com.tt.msport.khsanok.R;

public class OldGalleryActivity extends ActionBarActivity implements BaseGalleryFragment.GalleryListener {
    /**
     * Comes from the saved state or the launching intent, and is written back on instance save.
     */
    String galleryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_gallery);

        //TOOLBAR
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if(savedInstanceState != null) {
            galleryId = savedInstanceState.getString("galleryId");
        }
        // Intent extras are read after the saved state, so they win when present; a missing
        // "galleryId" extra gives "".
        if(getIntent().getExtras() != null) {
            galleryId = getIntent().getExtras().getString("galleryId", "");
        }
        // The gallery fragment is created only on a first start; after recreation the fragment
        // manager restores whatever was on screen.
        if(savedInstanceState == null) {
            Fragment gallery = UsersGalleryFragment.newInstance(galleryId);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, gallery)
                    .commit();
        }

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putString("galleryId", galleryId);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the options menu, with no items added here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                // While a detail fragment is on the back stack, home returns to the gallery
                // instead of leaving the activity.
                if(getSupportFragmentManager().getBackStackEntryCount() > 0){
                    getSupportFragmentManager().popBackStack();
                }
                else
                    finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onGalleryChanged(long imageId, int position, String galleryId, String selectedTag, boolean sortByDate) {
        Fragment fragment = ImageDetailsFragment.newInstance(imageId, position, galleryId, selectedTag, sortByDate);
        // Replacing the gallery tears down its fragment view. The "GalleryFragment" back-stack
        // entry brings it back on back or home.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("GalleryFragment").commit();
    }
}
