/*
 * Activity base that marks the app visible in MSportsApplication on every resume, and not visible
 * on every pause.
 */
package pl.com.tt.msport;

import android.support.v7.app.ActionBarActivity;

public class ResumeAwareActivity extends ActionBarActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MSportsApplication.setVisible(true);
    }

    @Override
    protected void onPause() {
        MSportsApplication.setVisible(false);
        super.onPause();
    }
}
