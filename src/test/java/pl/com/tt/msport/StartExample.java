/*
 * Starts the app once, end to end, under Robolectric with native graphics, while the local web
 * service answers on server_url's port. The splash activity is launched, given time, and then the
 * activity it asked for is started. The visible texts of each screen are printed, and the main
 * screen is saved as a PNG, with the dialog on top if one is showing.
 */
package pl.com.tt.msport;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as a user does (README: "Start the app"): the replacement web service runs,
 * Android's part is played by AppHost; prints the texts on screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @BeforeClass
    public static void startServer() {
        // Runs before the app is installed, so the app's first requests to server_url already find
        // the service listening.
        TestServer.ensureStarted();
    }

    @Test
    public void start() throws Exception {
        AppHost.install();
        Activity splash = AppHost.launch();
        System.out.println("Splash: " + AppHost.texts(splash.getWindow().getDecorView()));
        // The splash must get as far as asking for its next activity before startNext can take
        // that request and launch it.
        AppHost.idle(1500);
        Activity main = AppHost.startNext(splash);
        AppHost.idle(3000);
        View screen = main.getWindow().getDecorView();
        System.out.println("Main screen: " + AppHost.texts(screen));
        // The fragment tagged "tag" is not always there; when it is missing, or its dialog has not
        // been created, only the main screen is saved.
        DialogFragment terms = (DialogFragment) ((AppCompatActivity) main).getSupportFragmentManager()
                .findFragmentByTag("tag");
        if (terms != null && terms.getDialog() != null) {
            View dialog = terms.getDialog().getWindow().getDecorView();
            System.out.println("Dialog: " + AppHost.texts(dialog));
            // The dialog's window is passed as well as the screen so that both end up in the one
            // image.
            AppHost.savePng(new File("target/start.png"), screen, dialog);
        } else {
            AppHost.savePng(new File("target/start.png"), screen);
        }
        System.out.println("Saved target/start.png");
    }
}
