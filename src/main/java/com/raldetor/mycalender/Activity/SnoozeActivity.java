/*
 * Shows one appointment, picked by the "e_id" intent extra, and lets the user push its reminder
 * back by a chosen number of minutes. onCreate calls setUpview, which reads the signed-in user's
 * values from MySharedPreference, binds the views and starts getAppoinment. That asynchronous
 * request fetches the user's activity list and hands the index of the entry whose id equals e_id
 * to setData for display. Choosing a minute value in the spinner calls snoozthetime, which
 * schedules a broadcast to NotificationReceiver and closes the screen. The snooze needs only e_id
 * and the chosen minutes, so it does not depend on the fetch having finished.
 */
package com.raldetor.mycalender.Activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.raldetor.mycalender.DbManager.AppointmentDB;
import com.raldetor.mycalender.Model.AppointmentModelRes;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Retrofit.ApiHelperClass;
import com.raldetor.mycalender.Retrofit.ApiWebservices;
import com.raldetor.mycalender.Service.NotificationReceiver;
import com.raldetor.mycalender.Utils.CustomNetwork;
import com.raldetor.mycalender.Utils.CustomProgress;
import com.raldetor.mycalender.Utils.CustomSnackBar;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SnoozeActivity extends AppCompatActivity {
    private static final String TAG = "TAG";
    AppointmentDB appointmentDB;
    Context mContext;
    /**
     * User values are filled from MySharedPreference in setUpview; userID and user_token are sent
     * with the appointment request.
     */
    String userID = "", username = "", userphone = "", useremail = "", userimage = "", user_token = "";
    /**
     * assistant_id is userID and sec_id joined as text, so "12" and "3" give "123"; it is built
     * once in setUpview and sent with the request.
     */
    String assistant_id, sec_id = "", bef_rem_time = "";
    MySharedPreference mySharedPreference;
    /**
     * Id of the appointment being snoozed: it is set from the intent extra, then reset by setData
     * to the matched entry's id, which is the same value, and its hash is the alarm request code.
     */
    String e_id = "";
    private AppointmentModelRes aptModelRes;
    /**
     * HTTP status of the last appointment response; only 200 leads on to reading the body.
     */
    private int request_code;
    ImageView iv_menu;
    LinearLayout ll_main;
    TextView tv_title, tv_desc, tv_favorites, tv_date, tv_time;
    private Spinner spin_time;
    private String cName = "", cNumber = "",c_date = "";
     /**
      * Filled by setData from the matched entry; of these, only title, description, date, time and
      * favorites reach the screen.
      */
     private String type_id = "", e_type = "", e_text = "", e_desc = "", e_notif_time = "", e_number = "", e_date = "", e_time = "",
            favorites = "", status = "", snooz_time = "",type_name = "",speck_type ="";
    /**
     * Spinner entries: index 0 is a hint, and the rest are minute counts that snoozthetime parses
     * as integers.
     */
    ArrayList<String> alMinutes = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snooze);
        setUpview();
    }

    private void setUpview() {
        mContext = SnoozeActivity.this;
        appointmentDB = new AppointmentDB(mContext);
        mySharedPreference = new MySharedPreference(mContext);
        userID = mySharedPreference.getMyString("UserId");
        username = mySharedPreference.getMyString("user_name");
        useremail = mySharedPreference.getMyString("user_email");
        userimage = mySharedPreference.getMyString("user_image");
        user_token = mySharedPreference.getMyString("user_token");
        bef_rem_time = mySharedPreference.getMyString("remind_before_time");
        sec_id = mySharedPreference.getMyString("assistant_id");
        assistant_id = userID + sec_id;

        ll_main = findViewById(R.id.ll_main);
        iv_menu = findViewById(R.id.iv_menu);
        tv_title = findViewById(R.id.tv_title);
        tv_desc = findViewById(R.id.tv_desc);
        tv_favorites = findViewById(R.id.tv_favorites);
        tv_date = findViewById(R.id.tv_date);
        tv_time = findViewById(R.id.tv_time);
        spin_time = findViewById(R.id.spin_time);
        // Without extras, e_id keeps its initial value, and that value is still the one matched
        // against the list and used for the alarm.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            e_id = bundle.getString("e_id");
        }
        // The fetch is started before the spinner is wired; its result comes back later through
        // the Retrofit callback.
        getAppoinment();
        alMinutes = new ArrayList<>();
        alMinutes.add("Select Minutes");
        alMinutes.add("5");
        alMinutes.add("10");
        alMinutes.add("15");
        alMinutes.add("20");
        alMinutes.add("30");
        alMinutes.add("45");
        alMinutes.add("60");
        // The adapter shows alMinutes as is, so a spinner position indexes alMinutes directly.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.simple_dropdown_item, alMinutes);
        spin_time.setAdapter(adapter);
        spin_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // position 0 is the "Select Minutes" hint
                if (position > 0) {
                    // For example, position 3 gives "15", which snoozthetime adds as 15 minutes.
                    snooz_time = alMinutes.get(position);
                    snoozthetime();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void getAppoinment() {
        Log.d(TAG, "getAppoinment: userID " + userID);
        Log.d(TAG, "getAppoinment: assistant_id " + assistant_id);

        // With no network, no request is made and only the error snackbar appears.
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            Call<AppointmentModelRes> call = ApiHelperClass.getClient().create(ApiWebservices.class).
                    getAppointmentRes(userID, user_token, assistant_id);
            call.enqueue(new Callback<AppointmentModelRes>() {
                @Override
                public void onResponse(Call<AppointmentModelRes> call, Response<AppointmentModelRes> response) {
                    CustomProgress.hideprogress();
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);

                    // The body's list size is logged whatever the status code is.
                    if (response.body() != null) {
                        Log.d(TAG, "onResponse: request_size" + response.body().getXActivityList().size());
                    }
                    // A status other than 200 shows nothing to the user, and a status other than
                    // "1" in the body shows the server's message instead of data.
                    if (request_code == 200) {
                        aptModelRes = response.body();
                        if (aptModelRes != null) {
                            Log.d(TAG, "onResponse: " + aptModelRes.getXSts());
                            if (aptModelRes.getXSts().equals("1")) {
                                if (aptModelRes.getXActivityList().size() > 0) {
                                    // Each entry whose id equals e_id is passed to setData, so
                                    // with duplicates the last match is the one left on screen.
                                    for (int i = 0; i < aptModelRes.getXActivityList().size(); i++) {
                                        if (aptModelRes.getXActivityList().get(i).getXAid().equals(e_id)) {
                                            setData(i);
                                        }
                                    }
                                }
                            } else {
                                CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + aptModelRes.getXMsg());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AppointmentModelRes> call, Throwable t) {
                    CustomProgress.hideprogress();
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.failed_to_fetch_data));
                }
            });
        } else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.NOINTERNET));
        }
    }


    /**
     * Copies the fields of the entry at position into this activity and shows them; a favorites
     * value of "y" or "n" picks the heart icon, and any other value leaves tv_favorites unchanged.
     */
    private void setData(int position) {
        e_id = aptModelRes.getXActivityList().get(position).getXAid();
        type_id = aptModelRes.getXActivityList().get(position).getXTypeid();
        e_type = aptModelRes.getXActivityList().get(position).getXTypeid();
        e_text = aptModelRes.getXActivityList().get(position).getXTitle();
        e_desc = aptModelRes.getXActivityList().get(position).getXDesc();
        e_notif_time = aptModelRes.getXActivityList().get(position).getxNotitime();
        e_number = aptModelRes.getXActivityList().get(position).getXMobile();

        e_date = aptModelRes.getXActivityList().get(position).getXDate();
        e_time = aptModelRes.getXActivityList().get(position).getXTime();
        favorites = aptModelRes.getXActivityList().get(position).getXFavsts();
        status = aptModelRes.getXActivityList().get(position).getXAccsts();

        tv_title.setText(e_text);
        tv_desc.setText(e_desc);
        tv_date.setText(e_date);
        tv_time.setText(e_time);
        if (favorites.equals("y")) {
            tv_favorites.setText("Yes");
            Drawable img = mContext.getResources().getDrawable(R.drawable.ic_heart_fill_red);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to
            // 35 by 35 pixels; without bounds the icon would not be sized.
            img.setBounds(0, 0, 35, 35);
            tv_favorites.setCompoundDrawables(img, null, null, null);
        } else if (favorites.equals("n")) {
            tv_favorites.setText("No");
            Drawable img = mContext.getResources().getDrawable(R.drawable.ic_heart_outline);
            img.setBounds(0, 0, 35, 35);
            tv_favorites.setCompoundDrawables(img, null, null, null);
        }
    }

    /**
     * Sets the reminder for this appointment again, snooz_time minutes from now; NotificationReceiver
     * then notifies it by its "e_id".
     */
    private void snoozthetime() {
        // The time starts at now and moves forward by the chosen minutes, for example 10:50 plus
        // "15" gives 11:05.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, Integer.parseInt(snooz_time));
        Intent intent = new Intent(mContext, NotificationReceiver.class);
        intent.putExtra("e_id", e_id);
        // The request code comes from e_id's hash, and FLAG_UPDATE_CURRENT is set, so snoozing the
        // same appointment again yields an equal PendingIntent and AlarmManager replaces the
        // earlier alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, e_id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device to deliver the broadcast.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        Toast.makeText(mContext, "Reminder snoozed for " + snooz_time + " minutes", Toast.LENGTH_LONG).show();
        // The screen closes right after scheduling, so each opening allows one snooze choice.
        finish();
    }
}
