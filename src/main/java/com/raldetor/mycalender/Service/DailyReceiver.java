/*
 * Posts a birthday notification for each saved contact whose birth date falls on today's day and
 * month. onReceive loads every EventDB row and keeps rows whose notify flag is "y". It cuts the
 * stored birth date to five characters and checks it for exact equality with today's "dd-MM"; each
 * match goes to sendBirthdayNotif. The flow mirrors the anniversary receiver, except that it tests
 * the birth date by equality after cutting rather than the anniversary by prefix. mContext has to
 * be set in onReceive before sendBirthdayNotif uses it.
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

public class DailyReceiver extends BroadcastReceiver {

    Context mContext;
    /**
     * Today's day and month as "dd-MM", cut from the formatted "dd-MM-yyyy".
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
     * Every EventDB row, replaced on each broadcast.
     */
    private List<EvenDBModel> alList = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "onReceive: DailyReceiver  ");
        mContext = context;

        mySharedPreference = new MySharedPreference(mContext);
        eventDB=new EventDB(mContext);

        // A ten-character "dd-MM-yyyy" string keeps its first five characters, so the year drops
        // out and a birth date from any year can match.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
           date = sdf.format(new Date());
            date=date.substring(0,5);
            // Reads all stored events each time. An empty table leaves the loop with nothing to
            // do.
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

                // The birth date is cut to its day and month, "dd-MM"; an empty or short one stays
                // as it is and matches no day. The anniversary is not compared here.
                e_bdate=e_bdate.substring(0,Math.min(5, e_bdate.length()));

                Log.d(TAG, "onReceive: e_notif "+e_notif);

                // Only an exact lower-case "y" turns the reminder on for that contact.
                if (e_notif.equals("y")) {

                    Log.d(TAG, "onReceive: e_notif "+e_notif);
                    Log.d(TAG, "onReceive: e_bdate "+e_bdate);
                    Log.d(TAG, "onReceive: e_anv "+e_anv);
                    Log.d(TAG, "onReceive: e_date "+date);

                    // Equality needs both sides to be the same five characters. A birth date
                    // stored as "d-MM-yyyy" is cut to "d-MM-", which never equals "dd-MM".
                    if (e_bdate.equals(date)) {
                        sendBirthdayNotif(e_id, e_name, e_email, e_mobile, e_bdate, e_anv, intent);
                    }
                }
            }
    }

    /**
     * Builds and posts one birthday notification. Of the parameters, only e_id and e_name are
     * read: they feed the tap intent, request code, tag and text.
     */
    private void sendBirthdayNotif(String e_id, String e_name,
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

        Intent editBIntent = new Intent(mContext, EditAppointmentActivity.class);
        editBIntent.putExtra("e_id", e_id);
        editBIntent.putExtra("act", "snooze");
        // FLAG_ONE_SHOT means the tap intent can be sent only once. The editor receives the event
        // id and act "snooze"; the request code is the event's, so each contact keeps its own.
        PendingIntent pendingEditBIntent = PendingIntent.getActivity(mContext, e_id.hashCode(),
                editBIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        // The alarm ringtone is the builder's sound. On Oreo and later the channel decides sound,
        // vibration and lights, so these builder settings matter only on older versions. The
        // vibration pattern waits 1000 ms, then alternates buzz and pause at 1000 ms each.
        // Auto-cancel removes the notification once tapped.
        Uri soundUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mContext, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Birthday")
                        .setContentText(e_name + " Birthday today ")
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.RED, 3000, 3000)
                        .setSound(soundUri)
                        .setContentIntent(pendingEditBIntent);

        // The white colour resource sets the accent colour from Lollipop on; the small icon stays
        // the launcher icon in both branches.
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
            // An existing channel with this id keeps its importance when created again; the
            // anniversary and bill receivers share the same id resource.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Tagged "Birthday" with the event's id, so each contact's birthday stays beside the
        // others and beside the anniversary and bill notifications.
        notificationManager.notify("Birthday", e_id.hashCode(), notificationBuilder.build());
    }
}
