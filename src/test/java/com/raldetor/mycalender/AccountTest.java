/*
 * Robolectric tests of the dashboard's account screens. Each test logs a user in through
 * TestSupport, gives them a plan, builds DashboardActivity and opens a screen by its drawer item.
 * It then types into fields, clicks, and checks the outcome in the backend (read back through the
 * API), in the preferences and SettingDB, and in the views. open and select pick a drawer item by
 * calling the activity's own listener, and AppointmentTest reuses select. Gallery stands in for
 * the picture provider when registered under the "media" authority.
 */
package com.raldetor.mycalender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.DbManager.SettingDB;
import com.raldetor.mycalender.Fragment.ChangePasswordFragment;
import com.raldetor.mycalender.Fragment.HomeFragment;
import com.raldetor.mycalender.Fragment.ProfileFragment;
import com.raldetor.mycalender.Fragment.SettingFragment;
import com.raldetor.mycalender.Model.LoginModelRes;
import com.raldetor.mycalender.Model.ProfileModelRes;
import com.raldetor.mycalender.Utils.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** Jobs 15 to 17: profile with its photo, change password and settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The gallery: every picture is the app's red heart PNG. */
    public static class Gallery extends TestSupport.QueryProvider {
        /**
         * Ignores the uri, projection and selection: any query gets one row whose DATA column
         * holds the absolute path of the heart PNG, resolved against the test run's working
         * directory.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor pictures = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            pictures.addRow(new Object[]{new File("src/main/res/drawable-mdpi/ic_heart_red.png").getAbsolutePath()});
            return pictures;
        }
    }

    /**
     * Unlike select, this calls TestSupport.settle so the screen's first requests can answer. It
     * then returns the attached fragment of that type, or fails with an AssertionError.
     */
    static <T extends Fragment> T open(DashboardActivity dashboard, int menuItem, Class<T> screen) {
        select(dashboard, menuItem);
        TestSupport.settle();
        return AppointmentTest.fragment(dashboard, screen);
    }

    /** Opens the drawer item's screen without waiting for its requests to answer. */
    static void select(DashboardActivity dashboard, int menuItem) {
        // Calling the listener directly skips opening the drawer and clicking in it, and executing
        // the pending transactions makes the new fragment present before this returns.
        dashboard.onNavigationItemSelected(((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(menuItem));
        dashboard.getSupportFragmentManager().executePendingTransactions();
    }

    private static ProfileModelRes profile(LoginModelRes user) throws IOException {
        // Reads what the backend stored, using the user's id and token, so the tests check the
        // saved profile and not just the form.
        return TestSupport.api().getProfileRes(user.getXUid(), user.getXToken()).execute().body();
    }

    @Test
    public void profileLoadsChecksAndSaves() throws IOException {
        LoginModelRes user = TestSupport.loggedInUser("Zara");
        TestSupport.takePlan(user, "1");
        DashboardActivity dashboard = AppointmentTest.dashboard();
        ProfileFragment profile = open(dashboard, R.id.mn_profile, ProfileFragment.class);
        assertEquals("Zara", TestSupport.text(profile, R.id.editTextName));
        assertEquals(user.getXUmob(), TestSupport.text(profile, R.id.editTextMobileNo));

        ((EditText) TestSupport.field(profile, R.id.editTextName)).setText("");
        // An empty name is refused with a field error before anything is sent. The email check
        // comes after it, and "zara@", which has no domain, fails it.
        TestSupport.click(profile, R.id.btn_submit);
        assertEquals(dashboard.getString(R.string.please_enter_name), TestSupport.error(profile, R.id.editTextName));
        ((EditText) TestSupport.field(profile, R.id.editTextName)).setText("Zara Ali");
        ((EditText) TestSupport.field(profile, R.id.editTextEmail)).setText("zara@");
        TestSupport.click(profile, R.id.btn_submit);
        assertEquals(dashboard.getString(R.string.pleaseentervalidemail), TestSupport.error(profile, R.id.editTextEmail));

        ((EditText) TestSupport.field(profile, R.id.editTextEmail)).setText("zara.ali@mail.example.com");
        ((Spinner) TestSupport.field(profile, R.id.spin_time)).setSelection(2);
        // Spinner position 2 is stored as a ten-minute reminder, as the "remind_before_time" check
        // below shows. The save also renames the drawer header to "Hi " plus the new name.
        TestSupport.click(profile, R.id.btn_submit);
        assertEquals("Zara Ali", profile(user).getXUname());
        assertEquals("zara.ali@mail.example.com", profile(user).getXEmail());
        assertEquals("10", new MySharedPreference(dashboard).getMyString("remind_before_time"));
        TextView header = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.textViewUsername);
        assertEquals("Hi Zara Ali", header.getText().toString());
    }

    @Test
    public void pickedPhotoIsUploadedAndShown() throws IOException {
        LoginModelRes user = TestSupport.loggedInUser("Amit");
        TestSupport.takePlan(user, "1");
        Robolectric.setupContentProvider(Gallery.class, "media");
        DashboardActivity dashboard = AppointmentTest.dashboard();
        ProfileFragment profile = open(dashboard, R.id.mn_profile, ProfileFragment.class);

        TestSupport.field(profile, R.id.imageViewProfile).performClick();
        // The photo click starts a chooser that wraps an ACTION_PICK intent in EXTRA_INTENT.
        // Answering the chooser with a gallery uri is what the profile screen receives.
        Intent chooser = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(dashboard).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        TestSupport.click(profile, R.id.btn_submit);

        String photo = profile(user).getXUphoto();
        // The backend names an uploaded photo starting with the user's id and an underscore, and
        // keeps the .png ending. The same name is stored under "user_image".
        assertTrue(photo, photo.startsWith(user.getXUid() + "_") && photo.endsWith(".png"));
        assertEquals(photo, new MySharedPreference(dashboard).getMyString("user_image"));
        ImageView header = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.civProfileImage);
        // The image arrives asynchronously, so the header and then the profile view are polled
        // until they hold a bitmap, instead of being checked at once.
        TestSupport.await(() -> header.getDrawable() instanceof BitmapDrawable);
        ProfileFragment reopened = AppointmentTest.fragment(dashboard, ProfileFragment.class);
        TestSupport.await(() -> ((ImageView) TestSupport.field(reopened, R.id.imageViewProfile)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void changePasswordChecksAndRefusesWrongCurrentPassword() throws IOException {
        LoginModelRes user = TestSupport.loggedInUser("Bina");
        TestSupport.takePlan(user, "1");
        DashboardActivity dashboard = AppointmentTest.dashboard();
        ChangePasswordFragment change = open(dashboard, R.id.mn_change_password, ChangePasswordFragment.class);
        // Checks come in the order current, new, confirm: each click with one more field filled
        // shows the next field's error. A mismatch of new and confirm ("newpass9" against
        // "newpass8") shows as a snackbar instead.
        TestSupport.click(change, R.id.btnsubmit);
        assertEquals(dashboard.getString(R.string.please_enter_current_password), TestSupport.error(change, R.id.et_current_password));
        ((EditText) TestSupport.field(change, R.id.et_current_password)).setText("wrong1");
        TestSupport.click(change, R.id.btnsubmit);
        assertEquals(dashboard.getString(R.string.please_enter_new_password), TestSupport.error(change, R.id.et_password));
        ((EditText) TestSupport.field(change, R.id.et_password)).setText("newpass9");
        TestSupport.click(change, R.id.btnsubmit);
        assertEquals(dashboard.getString(R.string.please_enter_confirm_password), TestSupport.error(change, R.id.et_confirm_password));
        ((EditText) TestSupport.field(change, R.id.et_confirm_password)).setText("newpass8");
        TestSupport.click(change, R.id.btnsubmit);
        assertEquals(dashboard.getString(R.string.mismatchconf_new_password), TestSupport.awaitSnackbar(dashboard));

        ((EditText) TestSupport.field(change, R.id.et_confirm_password)).setText("newpass9");
        // Once the new passwords match, the backend judges the current one: "wrong1" is refused
        // with the backend's message, and "secret1" then succeeds.
        TestSupport.click(change, R.id.btnsubmit);
        assertEquals("Current password is incorrect", TestSupport.awaitSnackbar(dashboard));

        ((EditText) TestSupport.field(change, R.id.et_current_password)).setText("secret1");
        TestSupport.click(change, R.id.btnsubmit);
        assertEquals("Password changed successfully", TestSupport.awaitSnackbar(dashboard));
        // After success the dashboard returns to HomeFragment. Logging in afterwards shows that
        // the server accepts only the new password: status "1" for it and "0" for the old one.
        TestSupport.await(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals("1", TestSupport.api().getLoginRes(user.getXUmob(), "newpass9").execute().body().getXSts());
        assertEquals("0", TestSupport.api().getLoginRes(user.getXUmob(), "secret1").execute().body().getXSts());
    }

    @Test
    public void leavingRightAfterThePasswordChangeKeepsTheNewScreen() throws IOException {
        TestSupport.takePlan(TestSupport.loggedInUser("Devi"), "1");
        DashboardActivity dashboard = AppointmentTest.dashboard();
        ChangePasswordFragment change = open(dashboard, R.id.mn_change_password, ChangePasswordFragment.class);
        ((EditText) TestSupport.field(change, R.id.et_current_password)).setText("secret1");
        ((EditText) TestSupport.field(change, R.id.et_password)).setText("newpass9");
        ((EditText) TestSupport.field(change, R.id.et_confirm_password)).setText("newpass9");
        // The settings screen is chosen right after submitting, before the password answer
        // arrives. After two idle seconds it must still be showing, so the success answer's return
        // to home does not replace a screen the user moved to.
        TestSupport.click(change, R.id.btnsubmit);
        select(dashboard, R.id.mn_setting);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AppointmentTest.fragment(dashboard, SettingFragment.class).isVisible());
    }

    @Test
    public void settingsAreSavedAndShownAgain() throws IOException {
        TestSupport.takePlan(TestSupport.loggedInUser("Chandra"), "1");
        DashboardActivity dashboard = AppointmentTest.dashboard();
        SettingFragment settings = open(dashboard, R.id.mn_setting, SettingFragment.class);
        ((Spinner) TestSupport.field(settings, R.id.spin_time)).setSelection(4);
        ((EditText) TestSupport.field(settings, R.id.editTextbdate)).setText("Happy birthday, have a great year!");
        ((EditText) TestSupport.field(settings, R.id.editTextanv)).setText("Happy anniversary to you both!");

        // The first pick answers with a tone uri and the second with no picked uri. The saved
        // "Setting ring_tone" is still the first, so an empty pick keeps the earlier tone.
        TestSupport.field(settings, R.id.btn_ringtone).performClick();
        Intent picker = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/12");
        shadowOf(dashboard).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        TestSupport.field(settings, R.id.btn_ringtone).performClick();
        shadowOf(dashboard).receiveResult(shadowOf(dashboard).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());

        TestSupport.click(settings, R.id.btn_submit);
        assertEquals(dashboard.getString(R.string.setting_add_sucess), TestSupport.awaitSnackbar(dashboard));
        MySharedPreference preference = new MySharedPreference(dashboard);
        // Spinner position 4 is stored as "15". The anniversary text is kept in SettingDB's row
        // "1" rather than in the preferences.
        assertEquals("15", preference.getMyString("remind_before_time"));
        assertEquals("Happy birthday, have a great year!", preference.getMyString("birthday_text"));
        assertEquals(tone.toString(), preference.getMyString("Setting ring_tone"));
        assertEquals("Happy anniversary to you both!", new SettingDB(dashboard).getSelectedData("1").get(0).getX_P_ANV());

        // Blanking the stored birthday text and reopening shows that the screen gets the text from
        // elsewhere: the field shows it again, and it is written back into the preferences.
        preference.insertString("birthday_text", "");
        SettingFragment reopened = open(dashboard, R.id.mn_setting, SettingFragment.class);
        assertEquals("Happy birthday, have a great year!", TestSupport.text(reopened, R.id.editTextbdate));
        assertEquals("15", ((Spinner) TestSupport.field(reopened, R.id.spin_time)).getSelectedItem());
        assertEquals("Happy birthday, have a great year!", preference.getMyString("birthday_text"));
    }
}
