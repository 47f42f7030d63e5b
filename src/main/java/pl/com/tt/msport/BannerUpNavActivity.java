/*
 * Banner-rotating activity whose action bar home button navigates up to its parent activity with
 * NavUtils.navigateUpFromSameTask, which needs a parent declared for the activity in the manifest.
 * Other menu items go to the superclass.
 */
package pl.com.tt.msport;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

/**
 * Klasa bazowa, dla activity posiadających banner, jednocześnie będąca podrzędnymi
 * dla innych activity
 */
public abstract class BannerUpNavActivity extends BannerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
