/*
 * Turns alarm broadcasts into status-bar notifications for appointments kept in AppointmentDB.
 * onReceive first sets mContext and appointmentDB, and sendNotification relies on both, so that
 * order must hold. It chooses the appointments either by the "e_id" extra or by comparing today's
 * date and the current minute, as text, with each stored row. It passes each chosen row to
 * sendNotification, which builds one notification per appointment whose tap leads to
 * SnoozeActivity.
 */
package com.raldetor.mycalender.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.raldetor.mycalender.Activity.SnoozeActivity;
import com.raldetor.mycalender.DbManager.AppointmentDB;
import com.raldetor.mycalender.Model.AppointmentDBModel;
import com.raldetor.mycalender.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The appointment reminder. Add/EditAppointmentActivity set it, without extras, for the reminder
 * time of an appointment: it then notifies every stored appointment dated today whose reminder
 * time is this minute. A snooze from SnoozeActivity sets it with "e_id": it then notifies that
 * appointment. Tapping the notification opens SnoozeActivity for the appointment.
 */
public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "TAG";
    Context mContext;
    AppointmentDB appointmentDB;
    private List<AppointmentDBModel> alList = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        appointmentDB = new AppointmentDB(mContext);

        // With an id, only that appointment is notified, and the early return keeps the minute
        // scan below from also firing for a snooze.
        String e_id = intent.getStringExtra("e_id");
        if (e_id != null) {
            alList = appointmentDB.getSelectedData(e_id);
            if (alList.size() > 0) {
                sendNotification(alList.get(0));
            }
            return;
        }

        // The reminder time is stored as convertHours writes it, e.g. "2:15 PM" or "0:05 AM".
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // Worked: 14:07 gives "2:07 PM", 9:05 gives "9:05 AM" and 12:30 gives "12:30 PM", because
        // only hours above 12 are reduced.
        String time = (hour > 12 ? hour % 12 : hour) + ":" + (minute < 10 ? "0" + minute : minute) + " " + (hour >= 12 ? "PM" : "AM");
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(now.getTime());
        Log.d(TAG, "onReceive: NotificationReceiver " + date + " " + time);

        // Both texts must equal the row's stored values exactly, so a row stored with other
        // spacing or another date pattern never matches.
        alList = appointmentDB.getAllData();
        for (int i = 0; i < alList.size(); i++) {
            if (date.equals(alList.get(i).getX_P_DATE()) && time.equals(alList.get(i).getX_P_NT_AS())) {
                sendNotification(alList.get(i));
            }
        }
    }

    private void sendNotification(AppointmentDBModel appointment) {
        String channelId = mContext.getString(R.string.default_notification_channel_id);
        // The same appointment always gives the same number, so a later notification for it, such
        // as after a snooze, replaces the earlier one instead of stacking.
        int notificationId = appointment.getX_ID().hashCode();

        Intent snoozeIntent = new Intent(mContext, SnoozeActivity.class);
        snoozeIntent.putExtra("e_id", appointment.getX_ID());
        snoozeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The per-appointment request code keeps each appointment's PendingIntent separate. With
        // one shared code, FLAG_UPDATE_CURRENT would rewrite the "e_id" of every earlier
        // notification's tap target.
        PendingIntent pendingSnoozeIntent = PendingIntent.getActivity(mContext, notificationId,
                snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mContext, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(appointment.getX_P_TEXT())
                        .setContentText(appointment.getX_P_DESC())
                        .setAutoCancel(true)
                        .setContentIntent(pendingSnoozeIntent);

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O, and creating a channel that already exists with the
        // same values changes nothing, so this can run for every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    mContext.getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
