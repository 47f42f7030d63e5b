/*
 * Hosts ImageDetailsFragment under a toolbar with up navigation, so a single image is shown full
 * screen with its neighbours in a pager. The image id arrives through ImageDetailsIntent, and the
 * other extras are read if they are present.
 */
package pl.com.tt.msport.gallery.UsersGallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import pl.com.tt.msport.UpNavActivity;
import pl.com.tt.msport.khsanok.R;

public class ImageDetailsActivity extends UpNavActivity {

    /**
     * This key is private and package-qualified, so only ImageDetailsIntent writes it; the other
     * keys are package-visible.
     */
    private static final String IMAGE_ID_KEY = "pl.com.tt.msport.image_id";
    static final String SELECTED_TAG_KEY = "selected_tag";
    static final String GALLERY_ID_KEY = "gallery_id";
    static final String SORT_BY_DATE_KEY = "sort_by_date";

    public static class ImageDetailsIntent extends Intent {
        public ImageDetailsIntent(Context context, long imageId) {
            super(context, ImageDetailsActivity.class);
            putExtra(IMAGE_ID_KEY, imageId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            // -1 is the fallback id when the extra is absent, and no row in the fragment's cursor
            // matches it.
            long imageId = getIntent().getLongExtra(IMAGE_ID_KEY, -1);
            String galleryId=getIntent().getStringExtra(GALLERY_ID_KEY);
            String selectedTag = getIntent().getStringExtra(SELECTED_TAG_KEY);
            // Without this extra, images are sorted by date, which is the fragment's
            // newest-id-first order.
            boolean sortByDate = getIntent().getBooleanExtra(SORT_BY_DATE_KEY,true);

            // The fragment replaces the passed position with the row matching imageId once its
            // cursor loads.
            Fragment fragment = ImageDetailsFragment.newInstance(imageId,0,galleryId,selectedTag,sortByDate);
            // The fragment is added only on a first start. After recreation the fragment manager
            // restores the existing fragment, and adding it again would stack a second one.
            getSupportFragmentManager().beginTransaction().add(R.id.flImageDetailsContainer, fragment).commit();
        }
    }

}
