/*
 * Robolectric tests that drive the login, registration, forgot-password and phone-verification
 * screens through their real views while requests reach the backend through TestSupport. The
 * helpers type straight into EditTexts and click buttons. Each test then reads the outcome from
 * the snackbar TestSupport waits for, from field errors, from the next started intent, from
 * MySharedPreference or from the FirebaseAuth log. Each test takes a fresh number from
 * TestSupport.newMobile because a number that is already registered is refused. The verification
 * tests read the six-digit code from the last FirebaseAuth log line. They also reach
 * VarificationActivity's private mCallBack and verificationId fields by reflection.
 */
package com.raldetor.mycalender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthProvider;
import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Activity.ForgetPasswordActivity;
import com.raldetor.mycalender.Activity.LoginActivity;
import com.raldetor.mycalender.Activity.RegistrationActivity;
import com.raldetor.mycalender.Activity.VarificationActivity;
import com.raldetor.mycalender.Utils.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

/** Jobs 2 to 5: log in, register, forgot password and phone verification, against the backend. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    /**
     * Sets the text directly without key events; the cast means id must name an EditText in that
     * activity's layout.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Builds a fresh LoginActivity through setup, so it is created, started and resumed. It fills
     * both fields and clicks sign-in, then returns without waiting; callers then await a snackbar
     * or read field errors.
     */
    private static LoginActivity login(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_Mobile, mobile);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btnsign).performClick();
        return login;
    }

    /**
     * Types the mobile here because the sign-up path gets it pre-filled from the verification
     * intent, and that path calls the two-argument overload directly.
     */
    private static String register(String name, String email, String mobile) {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(registration, R.id.et_Mobile, mobile);
        return register(registration, name, email);
    }

    private static String register(RegistrationActivity registration, String name, String email) {
        TestSupport.api();
        type(registration, R.id.etFirstName, name);
        type(registration, R.id.et_email, email);
        // Every registration uses "secret1", the password the login test later signs in with.
        type(registration, R.id.et_password, "secret1");
        registration.findViewById(R.id.btnsign).performClick();
        // Returns whatever the snackbar shows: the regsiter_sucess string on success, or the
        // server's message such as "Mobile number already registered".
        return TestSupport.awaitSnackbar(registration);
    }

    @Test
    public void registeredUserLogsInAndOpensDashboard() {
        String mobile = TestSupport.newMobile();
        assertEquals(TestSupport.context().getString(R.string.regsiter_sucess), register("Asha", "asha@mail.example.com", mobile));

        LoginActivity login = login(mobile, "secret1");
        assertEquals(TestSupport.context().getString(R.string.login_sucess), TestSupport.awaitSnackbar(login));
        // A successful login stores the name, role "A", a user id and a token in preferences; the
        // last assertion requires both id and token to be non-empty.
        MySharedPreference preference = new MySharedPreference(login);
        assertEquals("Asha", preference.getMyString("user_name"));
        assertEquals("A", preference.getMyString("user_role"));
        assertTrue(!preference.getMyString("UserId").isEmpty() && !preference.getMyString("user_token").isEmpty());

        // Advances the main looper's clock by two seconds so posted and delayed work runs before
        // the started activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        String mobile = TestSupport.newMobile();
        register("Ravi", "ravi@example.com", mobile);
        LoginActivity login = login(mobile, "wrong");
        assertEquals("Your mobile number or password is incorrect.. Please enter valid details", TestSupport.awaitSnackbar(login));
        // A refused login leaves UserId as the empty string in preferences.
        assertEquals("", new MySharedPreference(login).getMyString("UserId"));
    }

    @Test
    public void loginChecksMobileBeforeAnyCall() {
        // Checks run in order: empty mobile, then a five-digit mobile, then an empty password with
        // a valid mobile; each sets the matching field error.
        LoginActivity login = login("", "secret1");
        assertEquals(login.getString(R.string.pleaseenternumber), ((EditText) login.findViewById(R.id.et_Mobile)).getError().toString());
        login = login("98765", "secret1");
        assertEquals(login.getString(R.string.pleaseentervalidnumber), ((EditText) login.findViewById(R.id.et_Mobile)).getError().toString());
        login = login(TestSupport.newMobile(), "");
        assertEquals(login.getString(R.string.pleaseenterpassword), ((EditText) login.findViewById(R.id.et_password)).getError().toString());
        // After idling, the absence of any snackbar shows that no request was sent for these
        // inputs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestSupport.snackbar(login));
    }

    @Test
    public void registrationChecksFieldsAndRefusesTakenMobile() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(registration, R.id.etFirstName, "Meera");
        // "meera@example" has no suffix after the domain, so the email field error is set before
        // any request.
        type(registration, R.id.et_email, "meera@example");
        registration.findViewById(R.id.btnsign).performClick();
        assertEquals(registration.getString(R.string.pleaseentervalidemail), ((EditText) registration.findViewById(R.id.et_email)).getError().toString());

        String mobile = TestSupport.newMobile();
        register("Meera", "meera@example.com", mobile);
        // A second registration with the same mobile gets the server's refusal text back.
        assertEquals("Mobile number already registered", register("Other", "other@example.com", mobile));
    }

    @Test
    public void forgotPasswordIsSent() throws IOException {
        String mobile = TestSupport.newMobile();
        register("Kiran", "kiran@example.com", mobile);
        // A registered mobile gets the credentials-sent message, and a fresh unregistered one gets
        // the server's "not registered" text.
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.et_Mobile, mobile);
        forget.findViewById(R.id.btnsign).performClick();
        assertEquals(forget.getString(R.string.your_login_credentialssendonemail), TestSupport.awaitSnackbar(forget));

        forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.et_Mobile, TestSupport.newMobile());
        forget.findViewById(R.id.btnsign).performClick();
        assertEquals("Mobile number is not registered", TestSupport.awaitSnackbar(forget));
    }

    /**
     * Takes the last six characters of the newest FirebaseAuth log message as the sent code. It
     * throws if nothing was logged yet, which is why callers first await a log entry.
     */
    private static String sentCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        String message = logs.get(logs.size() - 1).msg;
        return message.substring(message.length() - 6);
    }

    private static VarificationActivity sendCode(Intent intent, String mobile) {
        TestSupport.api();
        // The intent is null in tests that open the screen directly rather than through login's
        // sign-up link.
        VarificationActivity verification = Robolectric.buildActivity(VarificationActivity.class, intent).setup().get();
        type(verification, R.id.et_Mobile, mobile);
        verification.findViewById(R.id.btnSend).performClick();
        return verification;
    }

    @Test
    public void signUpVerifiesTheMobileThenRegistersWithIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The sign-up link starts VarificationActivity; that same intent is reused below so the
        // screen gets whatever login put in it.
        login.findViewById(R.id.tvsignup).performClick();
        Intent signUp = shadowOf(login).getNextStartedActivity();
        assertEquals(VarificationActivity.class.getName(), signUp.getComponent().getClassName());

        String mobile = TestSupport.newMobile();
        VarificationActivity verification = sendCode(signUp, mobile);
        // A FirebaseAuth log entry marks that a code was sent; by then the verification panel must
        // be visible.
        TestSupport.await(() -> ShadowLog.getLogsForTag("FirebaseAuth").size() > 0);
        assertEquals(android.view.View.VISIBLE, verification.findViewById(R.id.ll_varification).getVisibility());

        type(verification, R.id.et_otp, sentCode());
        verification.findViewById(R.id.btnVerify).performClick();
        // Verification hands off asynchronously, so the test waits until an activity has been
        // started before reading it.
        TestSupport.await(() -> shadowOf(verification).peekNextStartedActivity() != null);
        Intent next = shadowOf(verification).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        // RegistrationActivity pre-fills the mobile from the verified intent, so the two-argument
        // register keeps it.
        assertEquals(mobile, ((EditText) registration.findViewById(R.id.et_Mobile)).getText().toString());
        assertEquals(registration.getString(R.string.regsiter_sucess), register(registration, "Nila", "nila@example.com"));
    }

    @Test
    public void verifyWaitsForTheSentCodeAndAFailedSendingIsShown() {
        VarificationActivity verification = sendCode(null, TestSupport.newMobile());
        View panel = verification.findViewById(R.id.ll_varification);
        // Runs main-looper tasks one at a time and stops as soon as the panel is visible, giving
        // up after ten seconds of wall time. The verify click then lands at that point, where the
        // screen still asks to wait for the OTP.
        for (long end = System.currentTimeMillis() + 10_000; panel.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        type(verification, R.id.et_otp, sentCode());
        verification.findViewById(R.id.btnVerify).performClick();
        assertEquals("Please wait for the OTP to be sent", TestSupport.awaitSnackbar(verification));

        verification = sendCode(null, TestSupport.newMobile());
        // The count must pass one because the first send in this test already logged an entry.
        TestSupport.await(() -> ShadowLog.getLogsForTag("FirebaseAuth").size() > 1);
        // Calls the activity's own callback with a FirebaseException to produce a failed send; its
        // message is shown and the panel is hidden again.
        ReflectionHelpers.<PhoneAuthProvider.OnVerificationStateChangedCallbacks>getField(verification, "mCallBack")
                .onVerificationFailed(new FirebaseException("We have blocked all requests from this device."));
        assertEquals("We have blocked all requests from this device.", TestSupport.awaitSnackbar(verification));
        assertEquals(View.GONE, verification.findViewById(R.id.ll_varification).getVisibility());
    }

    @Test
    public void instantVerificationOpensRegistration() {
        String mobile = TestSupport.newMobile();
        VarificationActivity verification = sendCode(null, mobile);
        // verificationId is set only after the code is sent. A credential built from it with a
        // null code is then delivered as instant completion, which must open registration carrying
        // the mobile as the "mobile" extra.
        TestSupport.await(() -> ReflectionHelpers.getField(verification, "verificationId") != null);
        ReflectionHelpers.<PhoneAuthProvider.OnVerificationStateChangedCallbacks>getField(verification, "mCallBack")
                .onVerificationCompleted(PhoneAuthProvider.getCredential(ReflectionHelpers.getField(verification, "verificationId"), null));
        TestSupport.await(() -> shadowOf(verification).peekNextStartedActivity() != null);
        assertEquals(mobile, shadowOf(verification).getNextStartedActivity().getStringExtra("mobile"));
    }

    @Test
    public void wrongCodeShowsTheError() {
        VarificationActivity verification = sendCode(null, TestSupport.newMobile());
        TestSupport.await(() -> ShadowLog.getLogsForTag("FirebaseAuth").size() > 0);
        // Picks a six-digit code that surely differs from the sent one, so verification always
        // fails here.
        String wrong = sentCode().equals("000000") ? "111111" : "000000";
        type(verification, R.id.et_otp, wrong);
        verification.findViewById(R.id.btnVerify).performClick();
        assertEquals("The verification code entered was invalid.", TestSupport.awaitSnackbar(verification));
        // An invalid code shows Firebase's message and starts no activity.
        assertNull(shadowOf(verification).getNextStartedActivity());
    }

    @Test
    public void registeredMobileIsNotVerified() {
        String mobile = TestSupport.newMobile();
        register("Dev", "dev@example.com", mobile);
        VarificationActivity verification = sendCode(null, mobile);
        // The backend refuses an already-registered mobile, and the empty FirebaseAuth log shows
        // no code was requested.
        assertEquals("Mobile number already registered", TestSupport.awaitSnackbar(verification));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuth").isEmpty());
    }
}
