/*
 * Robolectric tests that call the alarm receivers' onReceive directly on rows written to
 * AppointmentDB and EventDB. Each then reads the posted notifications and their tap intents from
 * the shadow NotificationManager. The first test follows a reminder's tap into SnoozeActivity and
 * checks the alarm it schedules. The last test checks the three repeating alarms DashboardActivity
 * sets. Dates are compared against TODAY in dd-MM-yyyy, the format the rows are stored in.
 */
package com.raldetor.mycalender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Activity.SnoozeActivity;
import com.raldetor.mycalender.DbManager.AppointmentDB;
import com.raldetor.mycalender.DbManager.EventDB;
import com.raldetor.mycalender.Model.LoginModelRes;
import com.raldetor.mycalender.Service.AnvReceiver;
import com.raldetor.mycalender.Service.BillReceiver;
import com.raldetor.mycalender.Service.DailyReceiver;
import com.raldetor.mycalender.Service.NotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Jobs 11 and 13: the appointment reminder with its snooze, and the three daily alarms. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Computed once when the class loads, not once per test.
     */
    private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** The event id that a tap on the notification with this text opens. */
    private static String tapEventId(String text) {
        // Matches on the notification's EXTRA_TEXT and returns null when none matches.
        for (Notification notification : notifications()) {
            if (text.equals(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
                return shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("e_id");
            }
        }
        return null;
    }

    /** The reminder time of this minute, as AddAppointmentActivity.convertHours writes it. */
    private static String thisMinute() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // The hour is not padded but the minute is: 14:05 gives "2:05 PM", 9:07 gives "9:07 AM",
        // 12:30 gives "12:30 PM" and 0:15 gives "0:15 AM".
        return (hour > 12 ? hour % 12 : hour) + ":" + (minute < 10 ? "0" + minute : minute) + " " + (hour >= 12 ? "PM" : "AM");
    }

    @Test
    public void reminderNotifiesTheAppointmentDueThisMinuteAndItsTapSnoozes() throws IOException {
        LoginModelRes user = TestSupport.loggedInUser("Mala");
        TestSupport.takePlan(user, "1");
        AppointmentTest.create(user, "Pay rent", "n");
        String id = AppointmentTest.serverList(user).get(0).getXAid();
        AppointmentDB appointments = new AppointmentDB(TestSupport.context());
        String minute;
        // Repeats whenever the minute rolls over during a pass, so the row's reminder time matches
        // the minute the receiver ran in. deleteDB clears the previous pass's rows.
        do {
            minute = thisMinute();
            appointments.deleteDB();
            appointments.insertData(id, TODAY, "10:00 AM", "Meeting", "Pay rent", "Room 4", minute, "", "n");
            // The "later" row's time never equals the current minute (11:58 PM is used if it is
            // 11:59 PM), so exactly one notification is expected.
            appointments.insertData("later", TODAY, "11:00 PM", "Meeting", "Later", "", "11:59 PM".equals(minute) ? "11:58 PM" : "11:59 PM", "", "n");
            new NotificationReceiver().onReceive(TestSupport.context(), new Intent());
        } while (!minute.equals(thisMinute()));

        assertEquals(1, notifications().size());
        Notification reminder = notifications().get(0);
        assertEquals("Pay rent", title(reminder));
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(SnoozeActivity.class.getName(), tap.getComponent().getClassName());

        SnoozeActivity snooze = Robolectric.buildActivity(SnoozeActivity.class, tap).setup().get();
        TestSupport.settle();
        assertEquals("Pay rent", ((TextView) snooze.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Room 4", ((TextView) snooze.findViewById(R.id.tv_desc)).getText().toString());

        long before = System.currentTimeMillis();
        ((Spinner) snooze.findViewById(R.id.spin_time)).setSelection(3);
        TestSupport.settle();
        assertTrue(snooze.isFinishing());
        assertEquals("Reminder snoozed for 15 minutes", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm alarm = TestSupport.alarmFor(NotificationReceiver.class);
        assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 15 * 60_000) < 60_000);
        Intent snoozed = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(id, snoozed.getStringExtra("e_id"));

        notifications().clear();
        // Delivering the snoozed intent to the receiver posts the same reminder again.
        new NotificationReceiver().onReceive(TestSupport.context(), snoozed);
        assertEquals("Pay rent", title(notifications().get(0)));
    }

    @Test
    public void birthdayAndAnniversaryNotifyOnlyContactsThatAskForIt() {
        EventDB events = new EventDB(TestSupport.context());
        // substring(0, 6) keeps "dd-MM-", so each row gets today's day and month with a different
        // year. otherDay is 02-01 when today is the 1st and 01-01 otherwise, so it never falls on
        // today.
        String dayAndMonth = TODAY.substring(0, 6);
        String otherDay = TODAY.startsWith("01") ? "02-01-1990" : "01-01-1990";
        // Columns go id, name, mobile, email, birth date, anniversary, notify. Only Nila and Ravi
        // have a birthday today with notify "y", and only Mani and Priya an anniversary; Omar and
        // Qadir match but have "n".
        events.insertData("0", "Mani", "9876543209", "", "", dayAndMonth + "2010", "y");
        events.insertData("1", "Nila", "9876543210", "", dayAndMonth + "1990", "", "y");
        events.insertData("2", "Omar", "9876543211", "", dayAndMonth + "1985", otherDay, "n");
        events.insertData("3", "Priya", "9876543212", "", otherDay, dayAndMonth + "2015", "y");
        events.insertData("4", "Qadir", "9876543213", "", otherDay, dayAndMonth + "2012", "n");
        events.insertData("5", "Ravi", "9876543214", "", dayAndMonth + "1992", "", "y");

        new DailyReceiver().onReceive(TestSupport.context(), new Intent());
        // The year is ignored: two birthday notifications titled "Birthday", each opening its own
        // event id.
        assertEquals(2, notifications().size());
        assertEquals("Birthday", title(notifications().get(0)));
        assertEquals("1", tapEventId("Nila Birthday today "));
        assertEquals("5", tapEventId("Ravi Birthday today "));

        new AnvReceiver().onReceive(TestSupport.context(), new Intent());
        // Anniversaries add two more notifications to the birthday ones.
        assertEquals(4, notifications().size());
        assertEquals("0", tapEventId("Mani Anniversary today "));
        assertEquals("3", tapEventId("Priya Anniversary today "));
    }

    @Test
    public void billPaymentDueTodayIsNotified() {
        AppointmentDB appointments = new AppointmentDB(TestSupport.context());
        appointments.insertData("1", TODAY, "10:00 AM", "Meeting", "Standup", "", "9:45 AM", "", "n");
        appointments.insertData("2", "01-01-2000", "10:00 AM", "Bill Payment", "Old bill", "", "9:45 AM", "", "n");
        // A meeting dated today and a bill dated 2000 both post nothing; only a Bill Payment dated
        // today does, and its title wraps that row's name in parentheses.
        new BillReceiver().onReceive(TestSupport.context(), new Intent());
        assertTrue(notifications().isEmpty());

        appointments.insertData("3", TODAY, "10:00 AM", "Bill Payment", "Electricity", "Due today", "9:45 AM", "", "n");
        new BillReceiver().onReceive(TestSupport.context(), new Intent());
        assertEquals(1, notifications().size());
        assertEquals(" Notification for bill payment (Electricity)", title(notifications().get(0)));
    }

    @Test
    public void dashboardSetsTheThreeDailyAlarms() throws IOException {
        TestSupport.takePlan(TestSupport.loggedInUser("Rani"), "1");
        // Opening the dashboard for a user with a plan sets the alarms. Each must repeat daily,
        // start in the future and fire at 9:00, 9:05 and 9:15 for the daily, anniversary and bill
        // receivers.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        Object[][] alarms = {{DailyReceiver.class, 0}, {AnvReceiver.class, 5}, {BillReceiver.class, 15}};
        for (Object[] expected : alarms) {
            ShadowAlarmManager.ScheduledAlarm alarm = TestSupport.alarmFor((Class<?>) expected[0]);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(expected[1], at.get(Calendar.MINUTE));
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        }
    }
}
