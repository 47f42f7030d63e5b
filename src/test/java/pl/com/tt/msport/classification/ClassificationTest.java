package pl.com.tt.msport.classification;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.com.tt.msport.AppHost;
import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.khsanok.R;

@RunWith(RobolectricTestRunner.class)
public class ClassificationTest {

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppHost.install();
        Activity splash = AppHost.launch();
        AppHost.idle(1500);
        AppCompatActivity main = AppHost.startNext(splash);
        ListView drawer = (ListView) main.findViewById(R.id.lvNavDrawer);
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        for (int i = 0; i < 20; i++) AppHost.idle(100);
        View root = main.findViewById(R.id.flNavContent);
        System.out.println("CTEXTS " + AppHost.texts(root));
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        for (int i = 0; i < 30; i++) AppHost.idle(100);
        AbsListView grid = (AbsListView) root.findViewById(R.id.lvTopPlayers);
        System.out.println("GRID " + grid.getCount() + " " + grid.getChildCount());
        for (int c = 0; c < grid.getChildCount(); c++) {
            View cell = grid.getChildAt(c);
            System.out.println("  CELL " + AppHost.texts(cell) + " photo " + url(((pl.com.tt.msport.view.ImageNumberLayout) cell.findViewById(R.id.nivTopPlayerPhoto)).getImageView()));
        }
    }

    static Object url(Object v) throws Exception { java.lang.reflect.Field f = com.android.volley.toolbox.NetworkImageView.class.getDeclaredField("mUrl"); f.setAccessible(true); return f.get(v) + " d=" + ((android.widget.ImageView) v).getDrawable(); }
}
