/*
 * Checks where LoginActivity sends the user, using Robolectric's record of started activities and
 * the activity's finishing flag. The first test also resolves the launcher from the merged
 * manifest. The second test stores a user id in the preferences before the activity is built.
 */
package com.raldetor.mycalender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Activity.LoginActivity;
import com.raldetor.mycalender.Utils.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher opens the login screen, or the dashboard when a user id is stored. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsLoginWithoutStoredUser() {
        // The launcher entry is resolved through the package manager, so this fails if the
        // manifest names another activity as launcher.
        Intent launch = TestSupport.context().getPackageManager().getLaunchIntentForPackage(TestSupport.context().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(!login.isFinishing());
        // getNextStartedActivity gives null when no startActivity call was recorded.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedUserGoesStraightToDashboard() {
        // Written before buildActivity, so the stored id is already present when setup runs
        // onCreate.
        new MySharedPreference(TestSupport.context()).insertString("UserId", "12");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
