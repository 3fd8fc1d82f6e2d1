/*
 * Posts a notification for each stored appointment of type "Bill Payment" that is dated today.
 * onReceive loads every AppointmentDB row, formats today as "dd-MM-yyyy" and compares it with each
 * row's full date, so the year must match too. For a match it copies the row's id, text, type,
 * description and number into fields. sendNotification then reads the id, text and description
 * from those fields, so they must be set before it is called.
 */
package com.raldetor.mycalender.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.raldetor.mycalender.Activity.AddAppointmentActivity;
import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Activity.EditAppointmentActivity;
import com.raldetor.mycalender.DbManager.AppointmentDB;
import com.raldetor.mycalender.DbManager.EventDB;
import com.raldetor.mycalender.Model.AppointmentDBModel;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BillReceiver extends BroadcastReceiver {

    private static final String TAG = "TAG";
    /**
     * Today's full date in "dd-MM-yyyy", unlike the five-character day and month the event
     * receivers use.
     */
    String date = "";
    /**
     * Every appointment row, replaced on each broadcast.
     */
    List<AppointmentDBModel> alApmtlist = new ArrayList<>();
    Context mContext;
    EventDB eventDB;
    AppointmentDB appointmentDB;
    /**
     * Written for the matching row just before sendNotification runs. That method reads e_id,
     * title and desc from these fields, not from parameters.
     */
    String e_id = "";
    String time = "";
    String title = "";
    String desc = "";
    String number = "";
    String favorites = "";
    String c_date = "";
    String type = "";
    String e_email = "";
    String e_name = "";
    String e_mobile;
    String e_bdate = "";
    String e_anv = "";
    String e_notif = "";

    MySharedPreference mySharedPreference;

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;

        mySharedPreference = new MySharedPreference(mContext);

        appointmentDB = new AppointmentDB(mContext);
        alApmtlist = appointmentDB.getAllData();

        // Uses the device's default locale. A row matches only if its stored date has exactly this
        // zero-padded day, month and four-digit year form.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        date = sdf.format(new Date());
        c_date = date;
        // With no rows, nothing is read or posted.
        if (alApmtlist.size() > 0) {
            for (int i = 0; i < alApmtlist.size(); i++) {

                // c_date is today's date, so a row dated today gets this far.
                if (alApmtlist.get(i).getX_P_DATE().equals(c_date)) {
                    Log.d(TAG, "onReceive: notif alApmtlist time " + alApmtlist.get(i).getX_P_NT_AS());
                    Log.d(TAG, "onReceive: notif  time " + time);

                    if (alApmtlist.get(i).getX_P_DATE().equals(date)) {

                        e_id = alApmtlist.get(i).getX_ID();
                        title = alApmtlist.get(i).getX_P_TEXT();
                        type = alApmtlist.get(i).getX_P_TYPE();
                        desc = alApmtlist.get(i).getX_P_DESC();
                        number = alApmtlist.get(i).getX_P_CL_NO();

                        // The type comparison is exact and case sensitive, so a row dated today
                        // with any other type posts nothing.
                        if (type.equals("Bill Payment")) {
                            sendNotification(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one notification from the fields onReceive set for the current row; the intent
     * parameter is not read.
     */
    private void sendNotification(Intent intent) {
        //  Notification Code

        String channelId = mContext.getString(R.string.default_notification_channel_id);
        Intent apIntent = new Intent(mContext, AddAppointmentActivity.class);
        apIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingAPIntent = PendingIntent.getActivity(mContext, 0, apIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent dbIntent = new Intent(mContext, DashboardActivity.class);
        dbIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingDBIntent = PendingIntent.getActivity(mContext, 0, dbIntent, PendingIntent.FLAG_CANCEL_CURRENT);



        // Tapping the notification opens the appointment editor

        Intent editBillIntent = new Intent(mContext, EditAppointmentActivity.class);
        editBillIntent.putExtra("e_id", e_id);
        editBillIntent.putExtra("act", "snooze");
        // The appointment's request code with FLAG_ONE_SHOT: the tap opens EditAppointmentActivity
        // once, with the event id and act "snooze" as extras.
        PendingIntent pendingBillIntent = PendingIntent.getActivity(mContext, e_id.hashCode(), editBillIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // The device's alarm ringtone is given to the builder. From Oreo onward the channel's
        // settings decide the sound, vibration and lights instead.
        Uri soundUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM);
        // For a row whose text is "Rent", the title reads " Notification for bill payment (Rent)"
        // with a leading space, and the row's description becomes the body text.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mContext, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(" Notification for bill payment ("
                                + title + ")")
                        .setContentText(desc)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.RED, 3000, 3000)
                        .setSound(soundUri)
                        .setContentIntent(pendingBillIntent);

        // On Lollipop and later the white colour resource becomes the accent colour; the small
        // icon is the launcher icon either way.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setColor(mContext.getResources().getColor(R.color.white));
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "sendNotification: oreo+ " + channelId);
            // If the channel id already exists, this call keeps that channel's importance, so the
            // first creation settles it.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Tagged "Bill" with the appointment's id, so each bill due today keeps its notification.
        notificationManager.notify("Bill", e_id.hashCode(), notificationBuilder.build());

    }
}
