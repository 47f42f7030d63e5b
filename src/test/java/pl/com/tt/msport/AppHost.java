package pl.com.tt.msport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import pl.com.tt.msport.khsanok.R;

/**
 * Plays Android's part for the tests and the start example: installs the app as its manifest
 * declares it, launches its launcher activity, lets time pass and runs the requested syncs.
 */
public final class AppHost {

    /** The activities started here; install() closes those an earlier test left resumed. */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    private AppHost() {
    }

    /** Grants the manifest's permissions, as Android does at install for targetSdkVersion 22. */
    public static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Those of an earlier test: on Android their process is gone, here their banner Timers and
        // the statics they set (BannerRenderer) would live on into this test.
        for (ActivityController<?> controller : STARTED) {
            if (controller.get().getApplication() != app) {
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // already closed
                }
            }
        }
        STARTED.removeIf(controller -> controller.get().getApplication() != app);
        PackageInfo info = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // Android preloads the framework's drawables in the zygote. Here the first load must go
        // through the app's own Resources: appcompat's TintResources resolve framework drawable
        // classes (the ProgressBar spinner) with the JVM's class loader, outside the sandbox.
        new android.widget.ProgressBar(app);
    }

    /** Starts the launcher activity and returns it, resumed. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launcher);
    }

    /** Starts the activity the intent names, as Android would, and returns it, resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(controller);
        idle(0);
        return controller.get();
    }

    /** Starts the next activity the given one asked for. */
    public static <T extends Activity> T startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity was started from " + from);
        }
        return start(next);
    }

    /** Starts the app with its terms accepted, on to the main screen, and chooses the item in the drawer. */
    public static MainActivity openFromDrawer(NavDrawerItem item) throws Exception {
        MSportsApplication.getPreferences().edit().putBoolean("accepted", true).commit();
        install();
        Activity splash = launch();
        idle(1500);
        MainActivity main = startNext(splash);
        select(main, item);
        return main;
    }

    /** Chooses the item in the main screen's drawer and lets its page come up (500 ms). */
    public static void select(MainActivity main, NavDrawerItem item) throws Exception {
        click((ListView) main.findViewById(R.id.lvNavDrawer), Arrays.asList(AppConfig.NAV_ITEMS).indexOf(item));
        idle(250);
    }

    /** Taps the row at that position of the list or grid and lets 250 ms pass. */
    public static void click(AdapterView<?> view, int position) throws Exception {
        view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position,
                view.getItemIdAtPosition(position));
        idle(250);
    }

    /**
     * Lets time pass until the condition holds (loaders, images and AsyncTasks run on real
     * background threads); fails after about 5 s of real and looper time.
     */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(25);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("waited in vain");
        }
    }

    /** Lets time pass on the main looper, running what it posted and the syncs requested. */
    public static void idle(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        SyncHost.runRequestedSyncs();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The URL a NetworkImageView was given. */
    public static String imageUrl(View view) throws Exception {
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        return (String) url.get(view);
    }

    /** Draws the views, each over the one before, centred, into a PNG file. */
    public static void savePng(File file, View... views) throws Exception {
        View base = views[0];
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View view : views) {
            canvas.save();
            canvas.translate((base.getWidth() - view.getWidth()) / 2f, (base.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
