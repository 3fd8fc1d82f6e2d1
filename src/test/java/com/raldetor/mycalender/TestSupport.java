package com.raldetor.mycalender;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import com.raldetor.mycalender.Model.LoginModelRes;
import com.raldetor.mycalender.Retrofit.ApiHelperClass;
import com.raldetor.mycalender.Retrofit.ApiWebservices;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

/** Shared steps of the tests: the backend, waiting for its answers, and a logged-in user. */
final class TestSupport {

    private static final AtomicLong MOBILES = new AtomicLong(System.currentTimeMillis() % 1_000_000_000L);

    private TestSupport() {
    }

    static ApiWebservices api() {
        Backend.start();
        return ApiHelperClass.getClient().create(ApiWebservices.class);
    }

    /** A mobile number no other test uses. */
    static String newMobile() {
        return "9" + String.format("%09d", MOBILES.incrementAndGet() % 1_000_000_000L);
    }

    /**
     * Runs the main looper until the condition holds, as the answers come in from the backend. The
     * looper's clock moves on too, so animations and delayed messages run.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for the app");
    }

    /** Waits until no call to the backend is running and the main looper has run all answers. */
    static void settle() {
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ApiHelperClass.getClient().callFactory()).dispatcher();
        await(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The scheduled alarm that broadcasts to the receiver class. */
    static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmsFor(receiver);
        if (alarms.isEmpty()) {
            throw new AssertionError("no alarm for " + receiver.getSimpleName());
        }
        return alarms.get(0);
    }

    /** Every scheduled alarm that broadcasts to the receiver class. */
    static List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** Registers a user through the backend and stores its session as LoginActivity does. */
    static LoginModelRes loggedInUser(String name) throws IOException {
        String mobile = newMobile();
        api().getRegisterRes(name, name.toLowerCase() + "@example.com", mobile, "secret1").execute();
        return logIn(mobile, "secret1");
    }

    static LoginModelRes logIn(String mobile, String password) throws IOException {
        LoginModelRes login = api().getLoginRes(mobile, password).execute().body();
        MySharedPreference preference = new MySharedPreference(RuntimeEnvironment.getApplication());
        preference.insertString("UserId", login.getXUid());
        preference.insertString("user_name", login.getXUfname());
        preference.insertString("user_token", login.getXToken());
        preference.insertString("user_email", login.getXUeml());
        preference.insertString("user_mobile", login.getXUmob());
        preference.insertString("user_role", login.getXUrole());
        return login;
    }

    /** The text of the snackbar showing in the window, or null. */
    static String snackbar(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** Waits for a snackbar and returns its text. */
    static String awaitSnackbar(Activity activity) {
        await(() -> snackbar(activity) != null);
        return snackbar(activity);
    }

    /** Takes a plan for the logged-in user through the backend, as SubscriptionFragment does. */
    static void takePlan(LoginModelRes user, String planId) throws IOException {
        Map<String, String> payment = new HashMap<>();
        payment.put("P_UID", user.getXUid());
        payment.put("P_TOKEN", user.getXToken());
        payment.put("P_USERID", user.getXUid());
        payment.put("P_PLANID", planId);
        payment.put("PAYSTATUS", "y");
        payment.put("PAYTRN", "");
        api().getPlanPaymentTestModelRes(payment).execute();
    }

    /** Presses a button of the showing alert dialog; its listener runs on the main looper. */
    static void press(int button) {
        Dialog dialog = showingDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button) : ((android.app.AlertDialog) dialog).getButton(button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest dialog still showing, or null. */
    static Dialog showingDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    static View field(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) field(fragment, id)).getText().toString();
    }

    static void type(Fragment fragment, int id, String text) {
        ((TextView) field(fragment, id)).setText(text);
    }

    /** The error a field shows, or null. */
    static String error(Fragment fragment, int id) {
        CharSequence error = ((TextView) field(fragment, id)).getError();
        return error == null ? null : error.toString();
    }

    static void click(Fragment fragment, int id) {
        field(fragment, id).performClick();
        settle();
    }

    /** A device content provider of which the app only queries. */
    abstract static class QueryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
