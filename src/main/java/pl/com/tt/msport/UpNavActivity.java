/*
 * Activity base whose action bar home button navigates up to the declared parent activity through
 * NavUtils. Other menu items are left to the superclass, and visibility tracking is inherited.
 */
package pl.com.tt.msport;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

public abstract class UpNavActivity extends ResumeAwareActivity {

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
