/*
 * Shows the splash layout for a fixed delay, then opens the main screen and finishes so the splash
 * is not left on the back stack. onCreate posts the jump on a Handler and onDestroy removes it, so
 * a splash destroyed before the delay ends never starts the main screen.
 */
package pl.com.tt.msport.splash;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import pl.com.tt.msport.MainActivity;
import pl.com.tt.msport.khsanok.R;

public class SplashActivity extends Activity {

    /**
     * Delay before the jump, 1500 ms or 1.5 seconds.
     */
    private static final long SPLASH_DELAY_MS = 1500;

    private Handler handler;
    private Runnable navigateRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setTitle(R.string.app_title);

        // A recreated splash (e.g. after a rotation) posts its own jump, as onDestroy dropped the
        // old one.
        handler = new Handler();
        navigateRunnable = new Runnable() {
            @Override
            public void run() {
                startActivity(new MainActivity.MainIntent(SplashActivity.this));
                finish();
            }
        };

        handler.postDelayed(navigateRunnable, SPLASH_DELAY_MS);
    }

    @Override
    public void onBackPressed() {
        // do nothing - block back button
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(navigateRunnable);
        }
        super.onDestroy();
    }
}
