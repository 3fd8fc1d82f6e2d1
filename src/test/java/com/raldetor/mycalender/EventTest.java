/*
 * Robolectric tests of the events feature inside DashboardActivity: the list, the add and update
 * forms, and each row's message, WhatsApp, call and delete actions. Setup and checks go straight
 * to the backend API and to the local EventDB. A user is logged in through TestSupport and, where
 * a test needs it, given plan "1". Events are then seeded with getEventAddRes and the event screen
 * is opened from the navigation drawer. After each UI action TestSupport.settle lets pending work
 * finish before views, the server list or EventDB are read. The nested Contacts provider,
 * registered under the contacts authority, answers the add form's contact queries.
 */
package com.raldetor.mycalender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.DbManager.EventDB;
import com.raldetor.mycalender.Fragment.AddEventFragment;
import com.raldetor.mycalender.Fragment.EventFragment;
import com.raldetor.mycalender.Fragment.SettingFragment;
import com.raldetor.mycalender.Fragment.UpdateEventFragment;
import com.raldetor.mycalender.Model.EventModelRes;
import com.raldetor.mycalender.Model.LoginModelRes;
import com.raldetor.mycalender.Utils.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 12: events (contacts' birthdays and anniversaries), against the backend. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    /** The device's contacts: Uma with a number, Vikram without one. */
    public static class Contacts extends TestSupport.QueryProvider {
        /**
         * Phone-data URIs get a cursor of number and name holding Uma's row only when the query
         * targets contact id 5. Any other URI gets the contact table filtered by its last path
         * segment: "6" returns only Vikram, "5" only Uma, and anything else, such as the plain
         * contacts URI, returns both. Vikram's HAS_PHONE_NUMBER is "0".
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
                // Accepts the id either as the first selection argument or written into the
                // selection as "= 5", so both query styles find Uma's phone.
                if ((args != null && args[0].equals("5")) || (selection != null && selection.endsWith("= 5"))) {
                    phones.addRow(new Object[]{"+91 98765 43210", "Uma Devi"});
                }
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            if (!uri.getLastPathSegment().equals("6")) {
                contacts.addRow(new Object[]{"5", "Uma Devi", "1"});
            }
            if (!uri.getLastPathSegment().equals("5")) {
                contacts.addRow(new Object[]{"6", "Vikram", "0"});
            }
            return contacts;
        }
    }

    /**
     * Without a plan the user can reach the screens, but the add is refused (see
     * expiredPlanStopsTheAdd).
     */
    private static LoginModelRes user(boolean withPlan) throws IOException {
        LoginModelRes user = TestSupport.loggedInUser("Sara");
        if (withPlan) {
            TestSupport.takePlan(user, "1");
        }
        return user;
    }

    private static List<EventModelRes.XEventListEntity> serverList(LoginModelRes user) throws IOException {
        // Reads the event list directly from the API, passing the user id twice; a null body would
        // throw here.
        return TestSupport.api().getEventListRes(user.getXUid(), user.getXToken(), user.getXUid()).execute().body().getxEventList();
    }

    /**
     * Every seeded event has birth date 14-02-1990, notify "y" and empty email and flag; the
     * response is not checked.
     */
    private static void create(LoginModelRes user, String name, String mobile, String anniversary) throws IOException {
        Map<String, String> event = new HashMap<>();
        event.put("P_UID", user.getXUid());
        event.put("P_TOKEN", user.getXToken());
        event.put("P_NAME", name);
        event.put("P_MOBILE", mobile);
        event.put("P_EMAIL", "");
        event.put("P_BIRTH", "14-02-1990");
        event.put("P_ANNIDATE", anniversary);
        event.put("P_NOTIFY", "y");
        event.put("P_FLAG", "");
        TestSupport.api().getEventAddRes(event).execute();
    }

    private static DashboardActivity eventScreen() {
        // Each call builds a new dashboard, which is how rowWishesDialsAndDeletes reopens the list
        // after changing a preference.
        DashboardActivity dashboard = AppointmentTest.dashboard();
        dashboard.onNavigationItemSelected(((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(R.id.mn_event));
        TestSupport.settle();
        return dashboard;
    }

    /** Picks the date in the picker that the field opens, after checking the picker offers it. */
    static void pickDate(Fragment screen, int field, int year, int month, int day) {
        TestSupport.field(screen, field).performClick();
        DatePicker picker = ((DatePickerDialog) TestSupport.showingDialog()).getDatePicker();
        // GregorianCalendar months are zero-based, so Calendar.NOVEMBER is 10. The bound check
        // makes the test fail if the picker does not offer the date.
        long date = new GregorianCalendar(year, month, day).getTimeInMillis();
        assertTrue(picker.getMinDate() <= date && date <= picker.getMaxDate());
        picker.updateDate(year, month, day);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
    }

    private static AddEventFragment addScreen(DashboardActivity dashboard) {
        // The list's floating button opens the add form, which is looked up only after settling.
        TestSupport.field(AppointmentTest.fragment(dashboard, EventFragment.class), R.id.fab).performClick();
        TestSupport.settle();
        return AppointmentTest.fragment(dashboard, AddEventFragment.class);
    }

    @Test
    public void listIsMirroredForTheDailyAlarms() throws IOException {
        LoginModelRes user = user(true);
        // A server event appears in the list with its name and number and is also written to
        // EventDB, the table DailyReceiver and AnvReceiver read.
        create(user, "Tara", "9876500001", "");
        DashboardActivity dashboard = eventScreen();
        View row = AppointmentTest.row(AppointmentTest.fragment(dashboard, EventFragment.class), 0);
        assertEquals("Tara", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("9876500001", ((TextView) row.findViewById(R.id.tv_call)).getText().toString());
        assertEquals("Tara", new EventDB(dashboard).getAllData().get(0).getxName());
    }

    @Test
    public void addChecksFieldsInOrderThenSaves() throws IOException {
        LoginModelRes user = user(true);
        DashboardActivity dashboard = eventScreen();
        AddEventFragment add = addScreen(dashboard);
        // Each submit stops at the first failing check, in this order: empty mobile, five-digit
        // mobile, name, birth date, email format.
        TestSupport.field(add, R.id.btn_submit).performClick();
        assertEquals(dashboard.getString(R.string.pleaseenternumber), TestSupport.error(add, R.id.editTextMobileNo));
        TestSupport.type(add, R.id.editTextMobileNo, "98765");
        TestSupport.field(add, R.id.btn_submit).performClick();
        assertEquals(dashboard.getString(R.string.pleaseentervalidnumber), TestSupport.error(add, R.id.editTextMobileNo));
        TestSupport.type(add, R.id.editTextMobileNo, "9876500002");
        TestSupport.field(add, R.id.btn_submit).performClick();
        assertEquals(dashboard.getString(R.string.please_enter_name), TestSupport.error(add, R.id.editTextName));
        TestSupport.type(add, R.id.editTextName, "Usha");
        TestSupport.field(add, R.id.btn_submit).performClick();
        assertEquals(dashboard.getString(R.string.please_select_bdate), TestSupport.error(add, R.id.tv_dob));

        // The birth date can only come from the picker here; 14 February 1990 is saved as
        // "14-02-1990".
        TestSupport.field(add, R.id.tv_dob).performClick();
        DatePicker picker = ((DatePickerDialog) TestSupport.showingDialog()).getDatePicker();
        long birth = new GregorianCalendar(1990, Calendar.FEBRUARY, 14).getTimeInMillis();
        assertTrue(picker.getMinDate() <= birth && birth <= picker.getMaxDate());
        picker.updateDate(1990, Calendar.FEBRUARY, 14);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.type(add, R.id.editTextEmail, "usha@example");
        TestSupport.field(add, R.id.btn_submit).performClick();
        assertEquals(dashboard.getString(R.string.pleaseentervalidemail), TestSupport.error(add, R.id.editTextEmail));

        TestSupport.type(add, R.id.editTextEmail, "usha@mail.example.com");
        ((RadioButton) TestSupport.field(add, R.id.rb_yes)).setChecked(true);
        TestSupport.field(add, R.id.btn_submit).performClick();
        TestSupport.settle();
        EventModelRes.XEventListEntity saved = serverList(user).get(0);
        assertEquals("Usha", saved.getxName());
        assertEquals("14-02-1990", saved.getxBirth());
        assertEquals("y", saved.getxNotify());
        // After a successful save the list fragment is shown again.
        assertTrue(AppointmentTest.fragment(dashboard, EventFragment.class).isVisible());
    }

    @Test
    public void expiredPlanStopsTheAdd() throws IOException {
        LoginModelRes user = user(false);
        DashboardActivity dashboard = eventScreen();
        AddEventFragment add = addScreen(dashboard);
        TestSupport.type(add, R.id.editTextMobileNo, "9876500003");
        TestSupport.type(add, R.id.editTextName, "Veena");
        // The date is typed straight into tv_dob, skipping the picker, so only the plan check can
        // stop the submit: the no-plan dialog shows and nothing reaches the server.
        TestSupport.type(add, R.id.tv_dob, "14-02-1990");
        TestSupport.field(add, R.id.btn_submit).performClick();
        TestSupport.settle();
        assertEquals(dashboard.getString(R.string.no_plan_sub_text_), ((TextView) TestSupport.showingDialog().findViewById(R.id.text1)).getText().toString());
        assertTrue(serverList(user).isEmpty());
    }

    @Test
    public void deviceContactsFillNameAndNumber() throws IOException {
        user(true);
        // The provider is registered before the screen opens, so every contacts query reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        DashboardActivity dashboard = eventScreen();
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddEventFragment add = addScreen(dashboard);

        // The phone-list button loads the spinner. The entry at position 1 is Uma with the spaces
        // taken out of her number, and selecting it fills the name and the ten-digit number
        // without "+91".
        TestSupport.field(add, R.id.rl_phon_List).performClick();
        Spinner contacts = (Spinner) TestSupport.field(add, R.id.spin_contact);
        TestSupport.await(() -> contacts.getCount() == 2);
        assertEquals("Uma Devi  +919876543210", contacts.getItemAtPosition(1));
        contacts.setSelection(1);
        TestSupport.settle();
        assertEquals("Uma Devi", ((EditText) TestSupport.field(add, R.id.editTextName)).getText().toString());
        assertEquals("9876543210", ((EditText) TestSupport.field(add, R.id.editTextMobileNo)).getText().toString());

        TestSupport.type(add, R.id.editTextName, "");
        TestSupport.type(add, R.id.editTextMobileNo, "");
        // The select link starts an ACTION_PICK for result. Returning the contact URI ending in
        // "5" makes the provider answer with Uma only, so the same name and number are filled in.
        TestSupport.field(add, R.id.tv_select).performClick();
        Intent pick = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(dashboard).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "5")));
        assertEquals("Uma Devi", ((EditText) TestSupport.field(add, R.id.editTextName)).getText().toString());
        assertEquals("9876543210", ((EditText) TestSupport.field(add, R.id.editTextMobileNo)).getText().toString());
    }

    @Test
    public void rowOpensUpdateWhichSavesUnderItsId() throws IOException {
        LoginModelRes user = user(true);
        create(user, "Wasim", "9876500004", "");
        DashboardActivity dashboard = eventScreen();
        // Tapping a row opens the update form pre-filled with that event's name and birth date.
        AppointmentTest.row(AppointmentTest.fragment(dashboard, EventFragment.class), 0).findViewById(R.id.ll_main).performClick();
        TestSupport.settle();
        UpdateEventFragment update = AppointmentTest.fragment(dashboard, UpdateEventFragment.class);
        assertEquals("Wasim", ((EditText) TestSupport.field(update, R.id.editTextName)).getText().toString());
        assertEquals("14-02-1990", ((TextView) TestSupport.field(update, R.id.tv_dob)).getText().toString());
        // READ_CONTACTS is not granted in this test, so the select link asks for it instead of
        // opening the picker.
        TestSupport.field(update, R.id.tv_select).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);

        TestSupport.type(update, R.id.editTextName, "Wasim Khan");
        // The anniversary picked as 20 November 2015 is saved as "20-11-2015". A list of size one
        // shows the event was updated under its id, not added.
        pickDate(update, R.id.tv_doa, 2015, Calendar.NOVEMBER, 20);
        TestSupport.field(update, R.id.btn_submit).performClick();
        TestSupport.settle();
        List<EventModelRes.XEventListEntity> saved = serverList(user);
        assertEquals(1, saved.size());
        assertEquals("Wasim Khan", saved.get(0).getxName());
        assertEquals("20-11-2015", saved.get(0).getxAnnidate());
    }

    @Test
    public void rowWishesDialsAndDeletes() throws IOException {
        LoginModelRes user = user(true);
        create(user, "Yash", "9876500005", "");
        DashboardActivity dashboard = eventScreen();
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        EventFragment events = AppointmentTest.fragment(dashboard, EventFragment.class);
        View row = AppointmentTest.row(events, 0);

        // The message dialog's negative button is disabled. Its positive button sends an SMS to
        // the row's number reading "Hi <name> Happy Birthday" while no birthday_text is stored.
        row.findViewById(R.id.tv_message).performClick();
        assertTrue(!((android.app.AlertDialog) TestSupport.showingDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("9876500005", sms.getDestinationAddress());
        assertEquals("Hi Yash Happy Birthday", sms.getText());

        // A stored birthday_text replaces "Happy Birthday" in the message; the screen is rebuilt
        // before the message is used again.
        new MySharedPreference(dashboard).insertString("birthday_text", "Many happy returns!");
        dashboard = eventScreen();
        events = AppointmentTest.fragment(dashboard, EventFragment.class);
        row = AppointmentTest.row(events, 0);
        row.findViewById(R.id.tv_message).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Hi Yash Many happy returns!", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        // Without the com.whatsapp package a snackbar reports it. Once installed, the started
        // intent carries a share intent for that package under EXTRA_INTENT with the same text.
        row.findViewById(R.id.tv_whatsap).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("WhatsApp not Installed", TestSupport.awaitSnackbar(dashboard));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(dashboard.getPackageManager()).installPackage(whatsapp);
        row.findViewById(R.id.tv_whatsap).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        Intent share = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Hi Yash Many happy returns!", share.getStringExtra(Intent.EXTRA_TEXT));

        // The call link opens the dialler with a tel: URI rather than placing the call.
        row.findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876500005", dial.getDataString());

        // Confirming the menu's delete removes the event both from the server and from EventDB.
        row.findViewById(R.id.iv_menu).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.settle();
        assertTrue(serverList(user).isEmpty());
        assertTrue(new EventDB(dashboard).getAllData().isEmpty());
    }

    @Test
    public void leavingBeforeTheListAnswers() throws IOException {
        user(true);
        DashboardActivity dashboard = AppointmentTest.dashboard();
        // Switches to settings without settling after opening events, so the event list's answer
        // arrives after that screen is gone; settings must still end up visible.
        AccountTest.select(dashboard, R.id.mn_event);
        AccountTest.select(dashboard, R.id.mn_setting);
        TestSupport.settle();
        assertTrue(AppointmentTest.fragment(dashboard, SettingFragment.class).isVisible());
    }
}
