package com.raldetor.mycalender;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.raldetor.mycalender.Model.LoginModelRes;
import com.raldetor.mycalender.Retrofit.ApiHelperClass;
import com.raldetor.mycalender.Retrofit.ApiWebservices;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.io.IOException;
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

    /** Runs the main looper until the condition holds, as the answers come in from the backend. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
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

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
