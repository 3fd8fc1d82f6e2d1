/*
 * Robolectric tests of the appointment flows, end to end against the backend. They log a user in
 * and give them a plan through TestSupport, then build DashboardActivity. They reach
 * AddAppointmentActivity from the home list's button or EditAppointmentActivity from a list row,
 * and fill the form through its views and pickers. After submitting, they check what the backend
 * returns, which alarms were set for NotificationReceiver and what AppointmentDB mirrors. Helpers
 * create rows straight through the API, find the attached fragment of a type, lay out a list row
 * and drive the pickers; AccountTest reuses dashboard and fragment.
 */
package com.raldetor.mycalender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.raldetor.mycalender.Activity.AddAppointmentActivity;
import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Activity.EditAppointmentActivity;
import com.raldetor.mycalender.DbManager.AppointmentDB;
import com.raldetor.mycalender.Fragment.AllAppointmentListFragment;
import com.raldetor.mycalender.Fragment.AllFavoritesFragment;
import com.raldetor.mycalender.Fragment.MyAppointmentFragment;
import com.raldetor.mycalender.Fragment.MyFavoritesFragment;
import com.raldetor.mycalender.Model.AppointmentModelRes;
import com.raldetor.mycalender.Model.LoginModelRes;
import com.raldetor.mycalender.Retrofit.ApiHelperClass;
import com.raldetor.mycalender.Service.NotificationReceiver;
import com.raldetor.mycalender.Utils.MySharedPreference;
import com.raldetor.mycalender.Utils.ProductArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Retrofit;

/** Jobs 8 to 10: add, edit, favourite and delete appointments, against the backend. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

    /**
     * Computed once, in the same dd-MM-yyyy pattern the receiver and the stored appointments use,
     * so saved dates can be compared as text.
     */
    private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());

    /**
     * setup runs the activity through create, start and resume, and settling afterwards lets its
     * startup work finish before a test touches the views.
     */
    static DashboardActivity dashboard() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TestSupport.settle();
        return dashboard;
    }

    /** The fragment of that type whose view is on the screen, the home tabs' pages included. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(DashboardActivity dashboard, Class<T> type) {
        // Home's tabs are fragments inside another fragment's child manager, so the children of
        // every added fragment join the search. Only a fragment whose view is attached to the
        // window counts, which skips fragments still held but not on screen.
        List<Fragment> fragments = new ArrayList<>(dashboard.getSupportFragmentManager().getFragments());
        for (Fragment screen : dashboard.getSupportFragmentManager().getFragments()) {
            if (screen.isAdded()) {
                fragments.addAll(screen.getChildFragmentManager().getFragments());
            }
        }
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment) && fragment.getView() != null && fragment.getView().isAttachedToWindow()) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The item view of a list row, laid out. */
    static View row(Fragment fragment, int position) {
        RecyclerView list = fragment.getView().findViewById(R.id.rvData);
        // A RecyclerView binds no rows until it is measured and laid out, so a fixed 480 by 2000
        // pixel frame is forced before asking for a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Beyond the bound rows the holder is null and this call throws a NullPointerException,
        // which is also how listRow's search ends when no title matches.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<AppointmentModelRes.XActivityListEntity> serverList(LoginModelRes user) throws IOException {
        // Reads the backend's list directly, so the assertions don't depend on what a screen
        // shows.
        return TestSupport.api().getAppointmentRes(user.getXUid(), user.getXToken(), user.getXUid()).execute().body().getXActivityList();
    }

    static void create(LoginModelRes user, String title, String favourite) throws IOException {
        // Inserts ("I") one appointment for today straight through the API, due 10:00 AM with its
        // reminder at 9:45 AM, in the single-quoted array form the screens send. The title goes in
        // unescaped, so a caller with an apostrophe passes it through ProductArray.escape first.
        TestSupport.api().getCreateUpdateRes(user.getXUid(), user.getXToken(), "I", "[{'P_ATYPE':' Meeting','P_NAME':'" + title
                + "','P_DESC':'Room 4','P_NOTITIME':'9:45 AM','P_MOBILE':'','P_DATE':'" + TODAY
                + "','P_TIME':'10:00 AM','P_FAVSTS':'" + favourite + "'}]").execute();
    }

    private static AddAppointmentActivity addScreen(DashboardActivity dashboard) {
        fragment(dashboard, MyAppointmentFragment.class).getView().findViewById(R.id.fab).performClick();
        // Robolectric records started activities without launching them, so the intent is checked
        // here and then used to build the add screen by hand.
        Intent add = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AddAppointmentActivity.class.getName(), add.getComponent().getClassName());
        AddAppointmentActivity screen = Robolectric.buildActivity(AddAppointmentActivity.class, add).setup().get();
        TestSupport.settle();
        return screen;
    }

    private static void chooseType(android.app.Activity screen, String name) {
        Spinner types = screen.findViewById(R.id.spin_type);
        // Matches entries by exact text; with no match the selection is left unchanged.
        for (int i = 0; i < types.getCount(); i++) {
            if (name.equals(types.getItemAtPosition(i))) {
                types.setSelection(i);
            }
        }
        TestSupport.settle();
    }

    private static void pickTime(android.app.Activity screen, int hour, int minute) {
        screen.findViewById(R.id.rl_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) TestSupport.showingDialog();
        // Hours are given in 24-hour form, and the form shows them in 12-hour form: 14 and 30 show
        // as "2:30 PM", and 13 and 5 save as "1:05 PM".
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    /** Picks the date that many days from today in the form's date picker; returns its text. */
    private static String pickDate(android.app.Activity screen, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        screen.findViewById(R.id.rl_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) TestSupport.showingDialog();
        // Calendar months and the picker's months both count from 0, so the value passes through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The returned text has the same pattern as the date part of reminderAlarms, so callers
        // append the expected time, such as " 09:45".
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(day.getTime());
    }

    /** The trigger times of the alarms set for NotificationReceiver, as dd-MM-yyyy HH:mm. */
    private static List<String> reminderAlarms() {
        List<String> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : TestSupport.alarmsFor(NotificationReceiver.class)) {
            // Formatted in the default time zone, so the entries read as the local dates and times
            // picked in the form.
            times.add(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(new Date(alarm.getTriggerAtMs())));
        }
        return times;
    }

    private static String submit(android.app.Activity screen) {
        // Five idle seconds outlast a LENGTH_LONG snackbar left by an earlier submit, so the
        // snackbar awaited next carries this click's message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen.findViewById(R.id.btn_submit).performClick();
        String message = TestSupport.awaitSnackbar(screen);
        TestSupport.settle();
        return message;
    }

    @Test
    public void addChecksFieldsInOrder() throws IOException {
        TestSupport.takePlan(TestSupport.loggedInUser("Hari"), "1");
        AddAppointmentActivity screen = addScreen(dashboard());
        // The type list has a "Select Type" prompt first and six entries in all, and submitting
        // with the prompt still chosen is the first check.
        assertEquals("Select Type", ((Spinner) screen.findViewById(R.id.spin_type)).getItemAtPosition(0));
        assertEquals(6, ((Spinner) screen.findViewById(R.id.spin_type)).getCount());
        assertEquals(screen.getString(R.string.please_enter_type), submit(screen));

        chooseType(screen, "call");
        assertEquals(screen.getString(R.string.please_enter_title), submit(screen));
        ((EditText) screen.findViewById(R.id.et_reminder)).setText("Call the bank");
        // A call needs a mobile number before the time is asked for, so the checks run type,
        // title, number and then time.
        assertEquals(screen.getString(R.string.please_select_mobile_number_for_call), submit(screen));

        screen.findViewById(R.id.ll_call).performClick();
        ((EditText) TestSupport.showingDialog().findViewById(R.id.et_number)).setText("98765");
        TestSupport.showingDialog().findViewById(R.id.btn_ok).performClick();
        // The number dialog refuses five digits with a field error and stays open. Ten digits
        // close it and set the title to "Call To : " plus the number.
        assertEquals(screen.getString(R.string.pleaseentervalidnumber), ((EditText) TestSupport.showingDialog().findViewById(R.id.et_number)).getError().toString());
        ((EditText) TestSupport.showingDialog().findViewById(R.id.et_number)).setText("9876543210");
        TestSupport.showingDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("Call To : 9876543210", ((EditText) screen.findViewById(R.id.et_reminder)).getText().toString());

        assertEquals(screen.getString(R.string.please_select_time), submit(screen));
    }

    @Test
    public void addTakesSpokenTextAndAPickedContact() throws IOException {
        LoginModelRes user = TestSupport.loggedInUser("Gauri");
        TestSupport.takePlan(user, "1");
        Robolectric.setupContentProvider(EventTest.Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddAppointmentActivity screen = addScreen(dashboard());

        screen.findViewById(R.id.iv_description).performClick();
        // The microphone starts speech recognition, and the first of the returned results fills
        // the description.
        Intent speech = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> spoken = new ArrayList<>(Arrays.asList("bring Uma's documents", "bring the document"));
        shadowOf(screen).receiveResult(speech, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, spoken));
        assertEquals("bring Uma's documents", ((EditText) screen.findViewById(R.id.et_description)).getText().toString());

        screen.findViewById(R.id.ll_contact).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Contact 5 of EventTest.Contacts, readable once READ_CONTACTS is granted, fills the title
        // with the contact's name and number. The saved mobile below holds the number alone.
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "5")));
        assertEquals("Call To : Uma Devi +919876543210", ((EditText) screen.findViewById(R.id.et_reminder)).getText().toString());

        // A call takes the picked number, and the apostrophe stays in the saved text.
        chooseType(screen, "call");
        pickTime(screen, 11, 0);
        submit(screen);
        // Entry 0 is this user's only appointment, so it is the one just saved.
        AppointmentModelRes.XActivityListEntity saved = serverList(user).get(0);
        assertEquals("+919876543210", saved.getXMobile());
        assertEquals("bring Uma's documents", saved.getXDesc());
    }

    @Test
    public void eachAddedAppointmentAlarmsOnItsOwnDate() throws IOException {
        TestSupport.takePlan(TestSupport.loggedInUser("Hema"), "1");
        // A fifteen-minute lead: each 10:00 appointment, 3 and 4 days ahead, must get an alarm at
        // 09:45 on its own date, giving two alarms in the order they were added.
        new MySharedPreference(TestSupport.context()).insertString("remind_before_time", "15");
        DashboardActivity dashboard = dashboard();
        List<String> expected = new ArrayList<>();
        for (int days : new int[]{3, 4}) {
            AddAppointmentActivity screen = addScreen(dashboard);
            chooseType(screen, "Meeting");
            ((EditText) screen.findViewById(R.id.et_reminder)).setText("Visit " + days);
            expected.add(pickDate(screen, days) + " 09:45");
            pickTime(screen, 10, 0);
            submit(screen);
        }
        assertEquals(expected, reminderAlarms());
    }

    @Test
    public void addedAppointmentIsSavedAlarmedAndListed() throws IOException {
        LoginModelRes user = TestSupport.loggedInUser("Indu");
        TestSupport.takePlan(user, "1");
        new MySharedPreference(TestSupport.context()).insertString("remind_before_time", "15");
        DashboardActivity dashboard = dashboard();
        AddAppointmentActivity screen = addScreen(dashboard);

        chooseType(screen, "Meeting");
        ((EditText) screen.findViewById(R.id.et_reminder)).setText("Review");
        ((EditText) screen.findViewById(R.id.et_description)).setText("Quarterly numbers");
        screen.findViewById(R.id.rl_favorites).performClick();
        // The favourite toggle is clicked once before the time is picked, so the saved row's
        // favourite flag is "y".
        pickTime(screen, 14, 30);
        assertEquals("2:30 PM", ((TextView) screen.findViewById(R.id.tv_time)).getText().toString());
        submit(screen);
        assertTrue(screen.isFinishing());

        AppointmentModelRes.XActivityListEntity saved = serverList(user).get(0);
        assertEquals("Review", saved.getXTitle());
        assertEquals("Meeting", saved.getXTypeid());
        assertEquals(TODAY, saved.getXDate());
        assertEquals("2:30 PM", saved.getXTime());
        // 14:30 less the fifteen-minute lead gives the reminder "2:15 PM", and the alarm fires at
        // 14:15 today.
        assertEquals("2:15 PM", saved.getxNotitime());
        assertEquals("y", saved.getXFavsts());

        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(TestSupport.alarmFor(NotificationReceiver.class).getTriggerAtMs());
        assertEquals(14, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));

        // The DATA_UPDATe broadcast rebuilt the home list, which mirrors into AppointmentDB.
        TestSupport.settle();
        TextView title = row(fragment(dashboard, MyAppointmentFragment.class), 0).findViewById(R.id.tv_title);
        assertEquals("Review", title.getText().toString());
        // The mirrored row holds the same "2:15 PM" text that NotificationReceiver compares with
        // the current minute.
        assertEquals("2:15 PM", new AppointmentDB(dashboard).getSelectedData(saved.getXAid()).get(0).getX_P_NT_AS());
    }

    @Test
    public void expiredPlanStopsTheAddWithThePopup() throws IOException {
        // This user never takes a plan, so the submit stops at the no-plan popup and the backend
        // list stays empty.
        LoginModelRes user = TestSupport.loggedInUser("Jaya");
        AddAppointmentActivity screen = addScreen(dashboard());
        chooseType(screen, "Meeting");
        ((EditText) screen.findViewById(R.id.et_reminder)).setText("Dentist");
        pickTime(screen, 9, 0);
        screen.findViewById(R.id.btn_submit).performClick();
        TestSupport.settle();
        assertEquals(screen.getString(R.string.no_plan_sub_text_), ((TextView) TestSupport.showingDialog().findViewById(R.id.text1)).getText().toString());
        assertTrue(serverList(user).isEmpty());
    }

    @Test
    public void editFillsTheFormAndSavesChanges() throws IOException {
        LoginModelRes user = TestSupport.loggedInUser("Kala");
        TestSupport.takePlan(user, "1");
        create(user, "Lunch", "n");
        String id = serverList(user).get(0).getXAid();
        DashboardActivity dashboard = dashboard();
        // Tapping a home row starts the edit screen with the row's id as "e_id", and that intent
        // is then built into the activity by hand.
        row(fragment(dashboard, MyAppointmentFragment.class), 0).findViewById(R.id.ll_main).performClick();
        Intent edit = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(id, edit.getStringExtra("e_id"));

        EditAppointmentActivity screen = Robolectric.buildActivity(EditAppointmentActivity.class, edit).setup().get();
        TestSupport.settle();
        assertEquals("Lunch", ((EditText) screen.findViewById(R.id.et_reminder)).getText().toString());
        assertEquals("Meeting", ((Spinner) screen.findViewById(R.id.spin_type)).getSelectedItem());
        assertEquals("No", ((TextView) screen.findViewById(R.id.tv_done)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_reminder)).setText("Team lunch");
        chooseType(screen, "Other");
        // One click on done and one on favourite flip both flags from "n" to "y" in the saved row.
        screen.findViewById(R.id.tv_done).performClick();
        screen.findViewById(R.id.rl_favorites).performClick();
        pickTime(screen, 13, 5);
        submit(screen);
        assertTrue(screen.isFinishing());

        AppointmentModelRes.XActivityListEntity saved = serverList(user).get(0);
        assertEquals("Team lunch", saved.getXTitle());
        assertEquals("Other", saved.getXTypeid());
        assertEquals("1:05 PM", saved.getXTime());
        assertEquals("y", saved.getXAccsts());
        assertEquals("y", saved.getXFavsts());
    }

    @Test
    public void editOfACallKeepsItsNumberAndAlarmsOnItsDate() throws IOException {
        LoginModelRes user = TestSupport.loggedInUser("Mala");
        TestSupport.takePlan(user, "1");
        // Two days ahead: 2 × 86,400,000 ms is two days in milliseconds.
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() + 2 * 86_400_000L));
        TestSupport.api().getCreateUpdateRes(user.getXUid(), user.getXToken(), "I", "[{'P_ATYPE':' call','P_NAME':'Call To : 9876543210'"
                + ",'P_DESC':'','P_NOTITIME':'9:45 AM','P_MOBILE':'9876543210','P_DATE':'" + date
                + "','P_TIME':'10:00 AM','P_FAVSTS':'n'}]").execute();
        // The edit intent is built directly, with "act" set to "edit", instead of coming from a
        // list row.
        Intent edit = new Intent(TestSupport.context(), EditAppointmentActivity.class)
                .putExtra("e_id", serverList(user).get(0).getXAid()).putExtra("act", "edit");

        EditAppointmentActivity screen = Robolectric.buildActivity(EditAppointmentActivity.class, edit).setup().get();
        TestSupport.settle();
        ((EditText) screen.findViewById(R.id.et_description)).setText("Ask for Mum's papers");
        submit(screen);
        assertTrue(screen.isFinishing());
        assertEquals("Ask for Mum's papers", serverList(user).get(0).getXDesc());
        assertEquals("9876543210", serverList(user).get(0).getXMobile());
        // Changing only the description keeps the stored number and sets exactly one alarm, at
        // 09:45 on the appointment's own date.
        assertEquals(Arrays.asList(date + " 09:45"), reminderAlarms());

        Robolectric.setupContentProvider(EventTest.Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A fresh edit screen, now with contacts readable, shows that picking contact 5 replaces
        // the stored number with the contact's number.
        screen = Robolectric.buildActivity(EditAppointmentActivity.class, edit).setup().get();
        TestSupport.settle();
        screen.findViewById(R.id.ll_contact).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "5")));
        submit(screen);
        assertEquals("+919876543210", serverList(user).get(0).getXMobile());
    }

    /** A fresh dashboard showing the list, and the row with that title. */
    private static View listRow(Class<? extends Fragment> list, Integer menuItem, String title) {
        DashboardActivity dashboard = dashboard();
        if (menuItem != null) {
            dashboard.onNavigationItemSelected(((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(menuItem));
            TestSupport.settle();
        }
        Fragment fragment = fragment(dashboard, list);
        for (int i = 0; ; i++) {
            View row = row(fragment, i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                return row;
            }
        }
    }

    @Test
    public void anEmptiedListClearsTheLocalCopy() throws IOException {
        LoginModelRes user = TestSupport.loggedInUser("Mala");
        TestSupport.takePlan(user, "1");
        AppointmentDB local = new AppointmentDB(TestSupport.context());
        create(user, "Dentist", "n");
        // Deleting through a row's menu needs the confirm button, and after it the local copy is
        // empty too.
        listRow(MyAppointmentFragment.class, null, "Dentist").findViewById(R.id.iv_menu).performClick();
        assertEquals(1, local.getAllData().size());
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.settle();
        assertTrue(local.getAllData().isEmpty());

        // Deleted elsewhere after the home list mirrored it: the drawer's list then loads empty.
        create(user, "Optician", "n");
        DashboardActivity dashboard = dashboard();
        assertEquals(1, local.getAllData().size());
        // This delete goes to the backend without the app. Opening the drawer's list then reloads
        // from the backend, and its empty answer must clear the local copy.
        TestSupport.api().getDeleteAPTRes(user.getXUid(), user.getXToken(), serverList(user).get(0).getXAid()).execute();
        AccountTest.select(dashboard, R.id.mn_apointment);
        TestSupport.settle();
        assertTrue(local.getAllData().isEmpty());
    }

    @Test
    public void allListHandsARefusedChangeToTheSessionCheck() throws IOException {
        LoginModelRes user = TestSupport.loggedInUser("Rita");
        TestSupport.takePlan(user, "1");
        create(user, "Dentist", "y");
        View row = listRow(AllAppointmentListFragment.class, R.id.mn_apointment, "Dentist");
        TestSupport.logIn(user.getXUmob(), "secret1"); // a login elsewhere ends this screen's session
        // The favourite toggle and the confirmed delete are both refused with the stale session.
        // Each shows the session-expired toast, hence a count of two.
        row.findViewById(R.id.tv_favorites).performClick();
        TestSupport.settle();
        assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.iv_menu).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.settle();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aListLeftBeforeItsLoadAnswersStaysQuiet() throws Exception {
        TestSupport.loggedInUser("Neha");
        // The client is a static field, so reflection swaps it for each list below, and the
        // finally block always puts the live client back for later tests.
        Field client = ApiHelperClass.class.getDeclaredField("retrofit");
        client.setAccessible(true);
        Retrofit live = (Retrofit) client.get(null);
        // First with the server unreachable (a name the JVM cannot resolve), then with an empty list.
        for (Retrofit answer : Arrays.asList(live.newBuilder().baseUrl("http://offline.example/").build(), live)) {
            for (Class<? extends Fragment> list : Arrays.asList(MyAppointmentFragment.class, MyFavoritesFragment.class,
                    AllAppointmentListFragment.class, AllFavoritesFragment.class)) {
                ActivityController<DashboardActivity> screen = Robolectric.buildActivity(DashboardActivity.class).setup();
                TestSupport.settle();
                // The swap happens after the dashboard's own startup has settled, so only the list
                // opened next talks to the chosen client.
                client.set(null, answer);
                try {
                    screen.get().changeFragment(list.getDeclaredConstructor().newInstance(), list.getSimpleName());
                    screen.get().getSupportFragmentManager().executePendingTransactions();
                    // Destroying the activity while the load is out is the point: the test passes
                    // only if the late answer or failure throws nothing against the gone screen.
                    screen.pause().stop().destroy(); // the user leaves while the load is out
                    TestSupport.settle();
                } finally {
                    client.set(null, live);
                }
            }
        }
    }

    @Test
    public void everyListTogglesFavouriteAndDeletesAfterConfirming() throws IOException {
        // Each list is paired with the drawer item that opens it, null meaning the home list, and
        // every round starts by logging a user in again.
        Object[][] lists = {{MyAppointmentFragment.class, null}, {MyFavoritesFragment.class, null},
                {AllAppointmentListFragment.class, R.id.mn_apointment}, {AllFavoritesFragment.class, R.id.mn_favorites}};
        for (Object[] list : lists) {
            @SuppressWarnings("unchecked")
            Class<? extends Fragment> type = (Class<? extends Fragment>) list[0];
            LoginModelRes user = TestSupport.loggedInUser("Lata");
            TestSupport.takePlan(user, "1");
            // The title goes through ProductArray.escape because create doesn't escape, and the
            // list must still show "Mum's birthday".
            create(user, ProductArray.escape("Mum's birthday"), "y");
            TextView favourite = listRow(type, (Integer) list[1], "Mum's birthday").findViewById(R.id.tv_favorites);
            assertEquals(type.getSimpleName(), "Yes", favourite.getText().toString());
            // The favourite shows "Yes" for a "y" row, and one click sets the backend's flag to
            // "n".
            favourite.performClick();
            TestSupport.settle();
            assertEquals(type.getSimpleName(), "n", serverList(user).get(0).getXFavsts());

            create(user, "Gone", "y");
            listRow(type, (Integer) list[1], "Gone").findViewById(R.id.iv_menu).performClick();
            // Cancelling the confirm dialog sends nothing, so both rows remain; confirming then
            // deletes only "Gone".
            TestSupport.press(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(2, serverList(user).size());
            listRow(type, (Integer) list[1], "Gone").findViewById(R.id.iv_menu).performClick();
            TestSupport.press(DialogInterface.BUTTON_POSITIVE);
            TestSupport.settle();
            assertEquals(type.getSimpleName(), 1, serverList(user).size());
            assertEquals("Mum's birthday", serverList(user).get(0).getXTitle());
        }
    }
}
