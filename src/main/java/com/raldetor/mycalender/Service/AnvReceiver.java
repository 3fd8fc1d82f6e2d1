/*
 * Raises an anniversary notification for saved contacts whose anniversary falls on today's day and
 * month. On each broadcast, onReceive reads every EventDB row and keeps rows whose notify flag is
 * "y". It then checks whether the stored anniversary starts with today's "dd-MM", and passes each
 * match to sendAnniversaryNotif. That method builds a notification whose tap opens the appointment
 * editor for the event. mContext must be set in onReceive before sendAnniversaryNotif runs,
 * because that method builds intents, resources and system services from it.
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
import com.raldetor.mycalender.DbManager.EventDB;
import com.raldetor.mycalender.Model.EvenDBModel;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AnvReceiver extends BroadcastReceiver {

    /**
     * Assigned at the start of onReceive and used by sendAnniversaryNotif for each intent,
     * resource and system service.
     */
    Context mContext;
    /**
     * Holds today's day and month as "dd-MM", which are the first five characters of the formatted
     * "dd-MM-yyyy".
     */
    String date = "";
    private static final String TAG = "TAG";
    EventDB eventDB;
    String e_id = "";
    String e_email = "";
    String e_name = "";
    String e_mobile;
    String e_bdate = "";
    String e_anv = "";
    String e_notif = "";
    MySharedPreference mySharedPreference;
    /**
     * Every row of EventDB, replaced on each broadcast.
     */
    private List<EvenDBModel> alList = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "onReceive: AnvReceiver  ");
        mContext = context;

        mySharedPreference = new MySharedPreference(mContext);
        eventDB=new EventDB(mContext);

        // Day and month come first in this pattern, so keeping five characters leaves "dd-MM" and
        // drops the year. This lets a stored anniversary match in any year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
           date = sdf.format(new Date());
            date=date.substring(0,5);
            // Reads all stored events on every broadcast. When the table is empty the loop runs
            // zero times and nothing is posted.
            alList=eventDB.getAllData();

            Log.d(TAG, "onReceive: alList.size "+alList.size());

            for (int i = 0; i <alList.size() ; i++) {

                e_id = alList.get(i).getxEid();
                e_name = alList.get(i).getxName();
                e_email = alList.get(i).getxEmail();
                e_mobile = alList.get(i).getxMobile();
                e_bdate = alList.get(i).getxBirth();
                e_anv = alList.get(i).getxAnnidate();
                e_notif = alList.get(i).getxNotify();

                // The birth date is cut to "dd-MM" (an empty or short one stays as it is). The
                // anniversary matches when it starts with today's "dd-MM"; an empty one never does.
                e_bdate=e_bdate.substring(0,Math.min(5, e_bdate.length()));

                Log.d(TAG, "onReceive: e_notif "+e_notif);

                // Only an exact lower-case "y" enables the reminder; "Y" or any other value skips
                // the row.
                if (e_notif.equals("y")) {

                    Log.d(TAG, "onReceive: e_notif "+e_notif);
                    Log.d(TAG, "onReceive: e_bdate "+e_bdate);
                    Log.d(TAG, "onReceive: e_anv "+e_anv);
                    Log.d(TAG, "onReceive: e_date "+date);

                    // Only the prefix is compared, so anything stored after the day and month,
                    // such as a year, has no effect on the match.
                    if (e_anv.startsWith(date)) {
                        sendAnniversaryNotif(e_id, e_name, e_email, e_mobile, e_bdate, e_anv, intent);
                    }
                }
            }
    }

    /**
     * Builds and posts one notification for a single event. Of the parameters, only e_id and
     * e_name are read: they feed the tap intent, request code, tag and text.
     */
    private void sendAnniversaryNotif(String e_id, String e_name,
                              String e_email, String e_mobile, String e_bdate,
                              String e_anv, Intent intent) {

        //  Notification Code

        String channelId = mContext.getString(R.string.default_notification_channel_id);

        Intent apIntent = new Intent(mContext, AddAppointmentActivity.class);
        apIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingAPIntent = PendingIntent.getActivity(mContext, 0, apIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        Intent dbIntent = new Intent(mContext, DashboardActivity.class);
        dbIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingDBIntent = PendingIntent.getActivity(mContext, 0, dbIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        // Tapping the notification opens the appointment editor

        Intent editAnvIntent = new Intent(mContext, EditAppointmentActivity.class);
        editAnvIntent.putExtra("e_id", e_id);
        editAnvIntent.putExtra("act", "snooze");
        // FLAG_ONE_SHOT lets the tap intent fire only once. The extras pass the event id and the
        // action "snooze" to EditAppointmentActivity; the request code is the event's own.
        PendingIntent pendingEditAnvIntent = PendingIntent.getActivity(mContext, e_id.hashCode(),
                editAnvIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        // The device's chosen alarm ringtone is the sound given to the builder.
        Uri soundUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM);
        // On Oreo and later the channel's own settings govern sound, vibration and lights. The
        // builder's alarm sound, vibration pattern and red light apply only on older versions. The
        // pattern waits 1000 ms, then buzzes, pauses and buzzes again at 1000 ms each; the light
        // blinks 3000 ms on and 3000 ms off. Auto-cancel clears the notification when it is
        // tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mContext, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Anniversary")
                        .setContentText(e_name + " Anniversary today ")
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.RED, 3000, 3000)
                        .setSound(soundUri)
                        .setContentIntent(pendingEditAnvIntent);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            // On Lollipop and later the accent colour comes from the white colour resource. Both
            // branches keep the launcher icon as the small icon.
            notificationBuilder.setColor(mContext.getResources().getColor(R.color.white));
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }


        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "sendNotification: oreo+ " + channelId);
            // Creating a channel whose id already exists does not change its importance, so later
            // runs leave the first-created channel's importance as it was. The birthday and bill
            // receivers use the same channel id resource.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Tagged "Anniversary" with the event's id, so with several matches each one stays
        // visible, beside the birthday and bill notifications.
        notificationManager.notify("Anniversary", e_id.hashCode(), notificationBuilder.build());
    }
}
