/*
 * Walks the team screens against the local test server. It opens the team grid from the drawer,
 * then opens a member from it into a details pager. On the pager page it checks the texts, the
 * photo dialog, the Facebook link and the biography screen. It then moves to a member without a
 * Facebook link and finally uses the refresh menu item. Pager pages are reached through the page
 * helper, and the refresh is checked through Robolectric's record of sync requests.
 */
package pl.com.tt.msport.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;

import pl.com.tt.msport.AppHost;
import pl.com.tt.msport.MainActivity;
import pl.com.tt.msport.NavDrawerItem;
import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.accounts.GenericAccountService;
import pl.com.tt.msport.dialog.ImageDialog;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.team.teamdetails.TeamDetailsBiography;
import pl.com.tt.msport.team.teamdetails.TeamMembersDetailsActivity;

@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @Test
    public void memberPagerShowsMembersAndOpensPhotoFacebookAndBiography() throws Exception {
        // The team screen is opened the way a user would, from the drawer item.
        MainActivity main = AppHost.openFromDrawer(NavDrawerItem.TEAM);
        GridView grid = (GridView) main.findViewById(R.id.gvTeam);
        // The grid fills only once its data has arrived, so the test waits for child views before
        // counting.
        AppHost.waitFor(() -> grid.getChildCount() > 0);
        assertEquals(7, grid.getCount());
        // The first cell shows number, first name, last name and the localized role string.
        assertEquals(Arrays.asList("1", "Adam", "Kowalski", main.getString(R.string.mvp_position_goalie)), AppHost.texts(grid.getChildAt(0)));
        assertEquals("4", AppHost.texts(grid.getChildAt(1)).get(0));

        // Clicking the fourth cell (position 3) should open the details pager on that same
        // position.
        grid.performItemClick(grid.getChildAt(3), 3, grid.getItemIdAtPosition(3));
        TeamMembersDetailsActivity details = AppHost.startNext(main);
        // Lets the pager and its first page settle before they are read.
        AppHost.idle(300);
        ViewPager pager = (ViewPager) details.findViewById(R.id.vpTeamDetails);
        assertEquals(3, pager.getCurrentItem());
        View page = page(pager).getView();
        // The first nine texts of the page: number, name on two lines, role, nationality, nickname
        // and Facebook name with their labels, then three numbers.
        assertEquals(Arrays.asList("10", "Tomasz\nNowak", details.getString(R.string.mvp_position_attacker),
                details.getString(R.string.team_member_nationality) + "\nPL",
                details.getString(R.string.team_member_nick) + "\nNowy",
                details.getString(R.string.team_member_fb) + "\ntomasz.nowak.example",
                "179", "80", "29"), AppHost.texts(page).subList(0, 9));

        ImageView portrait = (ImageView) page.findViewById(R.id.nivTeamMemberImage);
        // The portrait counts as loaded once its drawable is 200 pixels wide.
        AppHost.waitFor(() -> portrait.getDrawable().getIntrinsicWidth() == 200);
        portrait.performClick();
        AppHost.idle(100);
        // The photo dialog is the first child fragment of the current page.
        ImageDialog dialog = (ImageDialog) page(pager).getChildFragmentManager().getFragments().get(0);
        assertTrue(dialog.getDialog().isShowing());
        ImageView photo = (ImageView) dialog.getView().findViewById(R.id.nivPlayerImage);
        AppHost.waitFor(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 200);
        page.findViewById(R.id.tvTeamMemberFb).performClick();
        // Tapping the Facebook name starts an activity for the member's Facebook profile URL.
        assertEquals("https://www.facebook.com/tomasz.nowak.example", shadowOf(details).getNextStartedActivity().getDataString());

        page.findViewById(R.id.flBiography).performClick();
        TeamDetailsBiography biography = AppHost.startNext(details);
        assertEquals("Tomasz Nowak", ((TextView) biography.findViewById(R.id.tvBiographyTitle)).getText().toString());
        assertEquals("Napastnik, kapitan drużyny.", ((TextView) biography.findViewById(R.id.tvBiographyContent)).getText().toString());

        // Moves to position 4 without animation, then waits for the page to be built.
        pager.setCurrentItem(4, false);
        AppHost.idle(300);
        page = page(pager).getView();
        assertEquals(Arrays.asList("17", "Jan\nLewandowski"), AppHost.texts(page).subList(0, 2));
        page.findViewById(R.id.tvTeamMemberFb).performClick();
        // For this member, tapping the Facebook field starts nothing.
        assertNull(shadowOf(details).getNextStartedActivity());

        // The Robolectric sync status for the app's account and provider authority. The request
        // count is read before the click so the increase can be measured.
        ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(GenericAccountService.getAccount(), "pl.com.tt.msport.khsanok.provider");
        int requests = sync.syncRequests;
        assertTrue(((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_refresh).isVisible());
        shadowOf(details).clickMenuItem(R.id.menu_refresh);
        // A refresh adds exactly one sync request, and its extras name the TEAM_MEMBERS service.
        assertEquals(requests + 1, sync.syncRequests);
        assertEquals("TEAM_MEMBERS", sync.syncExtras.getString("service_type_key"));
    }

    /**
     * Asks the adapter for the fragment at the pager's current position, so its view can be read.
     */
    private static Fragment page(ViewPager pager) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }
}
