/*
 * Robolectric tests of the dashboard after login. They cover the header and menu for owners and
 * assistants, the no-plan popup, drawer navigation and back handling, sharing and logout, and the
 * home tabs with the version popup. Each test logs a user in through TestSupport and builds the
 * activity with the dashboard helper. It then inspects views, showing dialogs and the intents the
 * activity started. The backend stub keeps the latest version as static state, which resetVersion
 * clears after every test.
 */
package com.raldetor.mycalender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Activity.LoginActivity;
import com.raldetor.mycalender.Fragment.AllAppointmentListFragment;
import com.raldetor.mycalender.Fragment.AllFavoritesFragment;
import com.raldetor.mycalender.Fragment.AssistantFragment;
import com.raldetor.mycalender.Fragment.EventFragment;
import com.raldetor.mycalender.Fragment.HomeFragment;
import com.raldetor.mycalender.Fragment.MyAppointmentFragment;
import com.raldetor.mycalender.Fragment.ProfileFragment;
import com.raldetor.mycalender.Fragment.SettingFragment;
import com.raldetor.mycalender.Fragment.SubscriptionFragment;
import com.raldetor.mycalender.Model.LoginModelRes;
import com.raldetor.mycalender.Utils.MySharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import stubs.backend.Backend;

/** Job 6: the dashboard after login, and job 7's home tabs and version check. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The latest version lives in the backend stub across tests; resetting it to null keeps a
     * version set by one test from making an update popup appear in the next.
     */
    @After
    public void resetVersion() {
        Backend.setLatestVersion(null);
    }

    /**
     * setup() takes the activity through create, start and resume. The helper then waits until the
     * drawer header's username is non-empty, the sign that the user's details have loaded, so
     * callers can inspect the screen at once.
     */
    private static DashboardActivity dashboard() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TextView name = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.textViewUsername);
        TestSupport.await(() -> name.getText().length() > 0);
        return dashboard;
    }

    /**
     * Pending work and fragment transactions are settled first, so the fragment found in the
     * container is the one the last action put there.
     */
    private static Fragment shown(DashboardActivity dashboard) {
        TestSupport.settle();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void ownerSeesHeaderAssistantMenuAndNoPlanPopup() throws IOException {
        // No plan is taken here, so the no-plan popup with its cancel text is expected.
        TestSupport.loggedInUser("Asha");
        DashboardActivity dashboard = dashboard();
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        assertEquals("Hi Asha", ((TextView) nav.getHeaderView(0).findViewById(R.id.textViewUsername)).getText().toString());
        assertEquals("asha@example.com", ((TextView) nav.getHeaderView(0).findViewById(R.id.textViewemail)).getText().toString());
        assertTrue(nav.getMenu().findItem(R.id.mn_assistant).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.mn_subsciption).isVisible());
        Dialog popup = TestSupport.showingDialog();
        assertNotNull(popup.findViewById(R.id.text_cancel));
        assertEquals(dashboard.getString(R.string.no_plan_sub_text_), ((TextView) popup.findViewById(R.id.text1)).getText().toString());
        assertTrue(shown(dashboard) instanceof HomeFragment);
    }

    @Test
    public void planHolderGetsNoPopup() throws IOException {
        TestSupport.takePlan(TestSupport.loggedInUser("Bala"), "1");
        dashboard();
        assertNull(TestSupport.showingDialog());
        // A plan holder gets no popup, and the plan action preference is stored as "n".
        assertEquals("n", new MySharedPreference(TestSupport.context()).getMyString("user_plan_action"));
    }

    @Test
    public void assistantHidesAssistantAndSubscription() throws IOException {
        // The owner's uid and token authorise creating the assistant directly through the API.
        // Birth and anniversary are sent as empty strings, then logging in as the assistant
        // replaces the owner's session.
        LoginModelRes owner = TestSupport.loggedInUser("Chitra");
        String mobile = TestSupport.newMobile();
        Map<String, String> assistant = new HashMap<>();
        assistant.put("P_UID", owner.getXUid());
        assistant.put("P_TOKEN", owner.getXToken());
        assistant.put("P_FNAME", "Deepa");
        assistant.put("P_EMAIL", "deepa@example.com");
        assistant.put("P_MOBILE", mobile);
        assistant.put("P_PASSWORD", "secret2");
        assistant.put("P_BIRTH", "");
        assistant.put("P_ANNIDATE", "");
        TestSupport.api().getCreateSecrRes(assistant).execute();
        TestSupport.logIn(mobile, "secret2");

        NavigationView nav = dashboard().findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        assertFalse(menu.findItem(R.id.mn_assistant).isVisible());
        assertFalse(menu.findItem(R.id.mn_subsciption).isVisible());
        // The assistant still sees a popup, but its button1 is hidden with GONE.
        assertEquals(android.view.View.GONE, TestSupport.showingDialog().findViewById(R.id.button1).getVisibility());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackReturnsHome() throws IOException {
        TestSupport.takePlan(TestSupport.loggedInUser("Esha"), "1");
        DashboardActivity dashboard = dashboard();
        Menu menu = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        // Each row pairs a drawer item id with the fragment class it must show; home comes last so
        // the loop ends on the home screen.
        Object[][] items = {
                {R.id.mn_profile, ProfileFragment.class}, {R.id.mn_event, EventFragment.class},
                {R.id.mn_subsciption, SubscriptionFragment.class}, {R.id.mn_apointment, AllAppointmentListFragment.class},
                {R.id.mn_favorites, AllFavoritesFragment.class}, {R.id.mn_assistant, AssistantFragment.class},
                {R.id.mn_setting, SettingFragment.class}, {R.id.mn_home, HomeFragment.class}};
        for (Object[] item : items) {
            dashboard.onNavigationItemSelected(menu.findItem((Integer) item[0]));
            assertEquals(item[1], shown(dashboard).getClass());
            // The home tabs' pages live and go with the home screen, not the activity.
            assertTrue(dashboard.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof MyAppointmentFragment));
            // Back from any other screen returns home; home is skipped because back there asks
            // whether to exit instead.
            if (item[1] != HomeFragment.class) {
                dashboard.onBackPressed();
                assertEquals(HomeFragment.class, shown(dashboard).getClass());
            }
        }
        // Back on home shows an exit confirmation, and confirming finishes the activity.
        dashboard.onBackPressed();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void shareAndLogout() throws IOException {
        TestSupport.takePlan(TestSupport.loggedInUser("Farah"), "1");
        DashboardActivity dashboard = dashboard();
        Menu menu = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        // Share starts an ACTION_SEND intent whose text is share_app_links; the shadow's
        // getNextStartedActivity returns that intent.
        dashboard.onNavigationItemSelected(menu.findItem(R.id.mn_share_apps));
        Intent share = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(dashboard.getString(R.string.share_app_links), share.getStringExtra(Intent.EXTRA_TEXT));

        // Confirming logout clears the stored UserId, starts LoginActivity and finishes the
        // dashboard.
        dashboard.onNavigationItemSelected(menu.findItem(R.id.mn_logout));
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", new MySharedPreference(dashboard).getMyString("UserId"));
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void homeShowsTabsAndUpdatePopupOnlyForAnotherVersion() throws IOException {
        TestSupport.takePlan(TestSupport.loggedInUser("Gita"), "1");
        DashboardActivity dashboard = dashboard();
        com.google.android.material.tabs.TabLayout tabs = dashboard.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(dashboard.getString(R.string.appointment), tabs.getTabAt(0).getText().toString());
        assertEquals(dashboard.getString(R.string.favorites), tabs.getTabAt(1).getText().toString());
        // With the latest version reset to null, home shows no update popup.
        assertNull(TestSupport.showingDialog());

        // A different version is set, then the user leaves home for settings before the check can
        // answer; the popup must not appear over settings.
        Backend.setLatestVersion("1.2.0");
        AccountTest.select(dashboard, R.id.mn_home);
        AccountTest.select(dashboard, R.id.mn_setting);
        assertEquals(SettingFragment.class, shown(dashboard).getClass());
        assertNull(TestSupport.showingDialog());
        DashboardActivity updated = dashboard();
        // A freshly built dashboard checks the version asynchronously, so the test polls until a
        // showing dialog contains button2 before reading its "Update" text.
        TestSupport.await(() -> TestSupport.showingDialog() != null && TestSupport.showingDialog().findViewById(R.id.button2) != null);
        assertEquals("Update " + updated.getString(R.string.app_name),
                ((TextView) TestSupport.showingDialog().findViewById(R.id.text)).getText().toString());
    }
}
