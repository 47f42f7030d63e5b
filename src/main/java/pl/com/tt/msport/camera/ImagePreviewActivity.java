/*
 * Hosts ImagePreviewFragment for the picture whose URI string arrives in the IMAGE_URI_KEY extra,
 * under a toolbar with up navigation.
 */
package pl.com.tt.msport.camera;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.UpNavActivity;
import pl.com.tt.msport.util.AppUtils;
import pl.com.tt.msport.khsanok.R;

/**
 * Activity wyświetlające zdjęcie przed wysyłką.
 *
 */
public class ImagePreviewActivity extends UpNavActivity {
    
    /**
     * Callers put the image URI as a string under this key.
     */
    public final static String IMAGE_URI_KEY = "image_uri";

    protected String trackingName = MSportsApplication.getAppContext().getString(R.string.phototaken_tracking_name);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_image_preview);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        String uriToDisplay = getIntent().getStringExtra(IMAGE_URI_KEY);
        // The fragment is added and the screen tracked only on first creation. After recreation
        // the fragment manager restores the existing fragment, so it is not added twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, ImagePreviewFragment.newInstance(uriToDisplay)).commit();
            AppUtils.trackScreen(trackingName);
        }
    }

}
