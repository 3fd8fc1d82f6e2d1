/*
 * Runs the subscription screen against the backend for two freshly registered users.
 * TestSupport.loggedInUser registers each user with a new mobile number and stores the session.
 * After each click, TestSupport.settle waits until backend replies have run on the main looper.
 * Only then do the assertions run. The plan actually recorded is read back through a direct
 * dashboard call, not from the screen.
 */
package com.raldetor.mycalender;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Fragment.SubscriptionFragment;
import com.raldetor.mycalender.Model.LoginModelRes;
import com.raldetor.mycalender.Utils.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

/** Job 18: the subscription plans, the free plan and a paid plan through the payment kit. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * A synchronous call with the session token from login, so it shows the server's state at once
     * without running the looper.
     */
    private static String plan(LoginModelRes user) throws IOException {
        return TestSupport.api().getDashboardRes(user.getXUid(), user.getXToken()).execute().body().getxPlan();
    }

    /** The plan's details popup, from its row. */
    private static View details(SubscriptionFragment subscription, int row) {
        // Clicking the row's ll_main opens the details popup; settle lets it appear before the
        // showing dialog is looked up.
        AppointmentTest.row(subscription, row).findViewById(R.id.ll_main).performClick();
        TestSupport.settle();
        // The popup is the newest showing dialog, and its root is reached through button2, so
        // callers can find both its texts and that button.
        return TestSupport.showingDialog().findViewById(R.id.button2).getRootView();
    }

    @Test
    public void freePlanIsTakenAndUnblocksAppointments() throws IOException {
        LoginModelRes user = TestSupport.loggedInUser("Gopal");
        DashboardActivity dashboard = AppointmentTest.dashboard();
        // For this user, who has no plan yet, a dialog is showing as soon as the dashboard opens;
        // its button1 is pressed before the subscription fragment is looked up.
        TestSupport.showingDialog().findViewById(R.id.button1).performClick();
        TestSupport.settle();
        SubscriptionFragment subscription = AppointmentTest.fragment(dashboard, SubscriptionFragment.class);
        // ll_user_plan stays hidden while there is no plan; the end of the test checks it becomes
        // visible.
        assertEquals(View.GONE, TestSupport.field(subscription, R.id.ll_user_plan).getVisibility());
        assertEquals("Free", ((TextView) AppointmentTest.row(subscription, 0).findViewById(R.id.tv_plan)).getText().toString());
        assertEquals("Premium", ((TextView) AppointmentTest.row(subscription, 1).findViewById(R.id.tv_plan)).getText().toString());

        View popup = details(subscription, 0);
        assertEquals("Free", ((TextView) popup.findViewById(R.id.tv_plan)).getText().toString());
        popup.findViewById(R.id.button2).performClick();
        TestSupport.settle();
        // The backend now reports plan "1", the same id as the Free row.
        assertEquals("1", plan(user));
        assertEquals("n", new MySharedPreference(dashboard).getMyString("user_plan_action"));
        TextView upgraded = TestSupport.showingDialog().findViewById(R.id.text1);
        assertEquals("Your are subscribed with Free plan This plan is valid for 1 Month", upgraded.getText().toString());

        // The title coming back first in the server's list shows that creating an appointment now
        // succeeds with the plan in place.
        AppointmentTest.create(user, "After plan", "n");
        assertEquals("After plan", AppointmentTest.serverList(user).get(0).getXTitle());
        // Reopened through the mn_subsciption menu item, so its views are built again after the
        // plan was taken.
        subscription = AccountTest.open(dashboard, R.id.mn_subsciption, SubscriptionFragment.class);
        assertEquals(View.VISIBLE, TestSupport.field(subscription, R.id.ll_user_plan).getVisibility());
        assertEquals("Free", TestSupport.text(subscription, R.id.tv_plan));
    }

    @Test
    public void paidPlanGoesToThePaymentKitWhichLeavesItUnpaid() throws IOException {
        LoginModelRes user = TestSupport.loggedInUser("Hema");
        // Plan 1 is taken before the dashboard opens, so the final check can show that the failed
        // payment leaves "1" unchanged.
        TestSupport.takePlan(user, "1");
        DashboardActivity dashboard = AppointmentTest.dashboard();
        SubscriptionFragment subscription = AccountTest.open(dashboard, R.id.mn_subsciption, SubscriptionFragment.class);
        details(subscription, 2).findViewById(R.id.button2).performClick();
        TestSupport.settle();

        // The checkout must have been started for a result; its intent is used below to build the
        // checkout activity itself.
        Intent checkout = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(PWECouponsActivity.class.getName(), checkout.getComponent().getClassName());
        ActivityController<PWECouponsActivity> kit = Robolectric.buildActivity(PWECouponsActivity.class, checkout).setup();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(kit.get()).getResultCode());
        // Robolectric does not route results between activities on its own, so the checkout's
        // result code and intent are handed to the dashboard directly.
        shadowOf(dashboard).receiveResult(checkout, shadowOf(kit.get()).getResultCode(), shadowOf(kit.get()).getResultIntent());
        assertEquals("Payment failed", TestSupport.awaitSnackbar(dashboard));
        assertEquals("1", plan(user));
    }
}
