/*
 * Hosts the signed-in user's main screen: a navigation drawer whose items swap fragments into one
 * container, a header filled from the server's dashboard reply, a plan-expiry dialog and three
 * daily alarms. onCreate reads the stored user fields, registers an update receiver, wires the
 * toolbar and drawer, asks for storage permissions and puts HomeFragment on a cleared back stack.
 * It then creates the notification channel, sets the alarms and starts the dashboard request. The
 * dashboard reply is written to MySharedPreference and read back by setDasboardUserData.
 * Navigation here goes through clearBackStack followed by changeFragment, so the back stack
 * usually holds one tagged entry, which onBackPressed and the update receiver rely on.
 */
package com.raldetor.mycalender.Activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.navigation.NavigationView;
import com.raldetor.mycalender.Fragment.AllAppointmentListFragment;
import com.raldetor.mycalender.Fragment.AllFavoritesFragment;
import com.raldetor.mycalender.Fragment.AssistantFragment;
import com.raldetor.mycalender.Fragment.ChangePasswordFragment;
import com.raldetor.mycalender.Fragment.EventFragment;
import com.raldetor.mycalender.Fragment.HomeFragment;
import com.raldetor.mycalender.Fragment.ProfileFragment;
import com.raldetor.mycalender.Fragment.SettingFragment;
import com.raldetor.mycalender.Fragment.SubscriptionFragment;
import com.raldetor.mycalender.Model.DashboardDataModelRes;
import com.raldetor.mycalender.Model.VersionModel;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Retrofit.ApiHelperClass;
import com.raldetor.mycalender.Retrofit.ApiWebservices;
import com.raldetor.mycalender.Service.AnvReceiver;
import com.raldetor.mycalender.Service.BillReceiver;
import com.raldetor.mycalender.Service.DailyReceiver;
import com.raldetor.mycalender.Utils.CustomNetwork;
import com.raldetor.mycalender.Utils.CustomProgress;
import com.raldetor.mycalender.Utils.CustomSnackBar;
import com.raldetor.mycalender.Utils.ImageUtil;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the NavigationView listener in onCreate, so drawer taps arrive at
 * onNavigationItemSelected.
 */
public class DashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.nav_view)
    NavigationView navView;
    @BindView(R.id.container)
    FrameLayout container;
    /**
     * Found by the same id as the bound ivTootgle field; its click listener calls
     * openNavigationDrawer.
     */
    ImageView ivToogle;
    LinearLayout ll_header_layout;
    ImageView civProfileImage,iv_user;
    TextView tv_username, tvemail;
    String app_name;


    /**
     * Created in onCreate before the navigation listener is set, so onNavigationItemSelected
     * always finds it non-null.
     */
    private ActionBarDrawerToggle toggle;

    /**
     * Last fragment handed to changeFragment; it is only written and logged, never used to decide
     * anything.
     */
    private Fragment currentFragment;

    public static final String TAG = "TAG";


    /**
     * Holds the latest dashboard reply, but it is only read inside the callback that sets it.
     */
    private DashboardDataModelRes profileModelRes;
    private VersionModel versionModelRes;
    /**
     * HTTP status shared by the dashboard and version callbacks; each callback sets it before
     * testing it, so a value left by the other call is never used.
     */
    private int request_code;
    Context mContext;
    int versionNumber;
    String versionName, ver2;
    String user_id,user_unq_id,user_name,user_image="";
    private MySharedPreference mySharedPreference;


    /**
     * The plan fields start as empty strings and change only on a successful dashboard reply;
     * setDasboardUserData reads them from these fields, not from preferences.
     */
    String user_token,user_role,user_plan="",user_plan_action="",user_plan_s_date="",user_plan_e_date="",user_count="";

    @BindView(R.id.iv_tootgle)
    ImageView ivTootgle;

    /**
     * Cached copies of the stored user fields; onCreate and setDasboardUserData refill them from
     * MySharedPreference.
     */
    String userID = "", username = "", userphone = "", useremail = "", userimage = "", userrole="";

    @BindView(R.id.ll_main)
    LinearLayout llMain;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2001;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;


    public static DashboardActivity dashboardActivity;
    public static DashboardActivity getInstance()
    {
        return dashboardActivity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);
        ButterKnife.bind(this);

        mContext = this;

        mySharedPreference = new MySharedPreference(DashboardActivity.this);

        userID = mySharedPreference.getMyString("UserId");
        username = mySharedPreference.getMyString("user_name");
        useremail = mySharedPreference.getMyString("user_email");
        userimage = mySharedPreference.getMyString("user_image");
        user_token = mySharedPreference.getMyString("user_token");
        user_role = mySharedPreference.getMyString("user_role");

        Log.d(TAG, "onCreate: userID " + userID);
        Log.d(TAG, "onCreate: username " + username);
        Log.d(TAG, "onCreate: useremail " + useremail);
        Log.d(TAG, "onCreate: userimage " + userimage);
        Log.d(TAG, "onCreate: user_role " + user_role);

        // Only broadcasts with exactly the action DATA_UPDATe, case included, reach
        // receiverUpdate; onDestroy unregisters it.
        registerReceiver(receiverUpdate, new IntentFilter("DATA_UPDATe"));


        toolbar=findViewById(R.id.toolbar);

        drawerLayout=findViewById(R.id.drawer_layout);
        navView=findViewById(R.id.nav_view);

        ivToogle = findViewById(R.id.iv_tootgle);
        ivToogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNavigationDrawer();
            }
        });


        // Header index 0 holds the name, email and photo views that setDasboardUserData fills once
        // the dashboard reply arrives.
        View headerview = navView.getHeaderView(0);
        tv_username = headerview.findViewById(R.id.textViewUsername);
        tvemail = headerview.findViewById(R.id.textViewemail);
        civProfileImage = headerview.findViewById(R.id.civProfileImage);

        // setSupportActionBar installs the toolbar as the action bar that the following
        // getSupportActionBar calls configure, so it must come first.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);


        // The return value is not used; the user's answer only arrives later in
        // onRequestPermissionsResult.
        checkAndRequestPermissions();

        // Clearing first and then adding HomeFragment under the tag HomeFragment leaves that tag
        // as the one back stack entry, which onBackPressed checks before offering the exit dialog.
        clearBackStack();
        changeFragment(new HomeFragment(), "HomeFragment");



        // Ties the toolbar's navigation icon to the drawer; both overrides only call super, so
        // opening and closing have no extra effect.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };
        drawerLayout.addDrawerListener(toggle);
        // Sets the icon to match the drawer's current open or closed state so the two start in
        // step.
        toggle.syncState();


        navView.setNavigationItemSelectedListener(this);
        // Channel creation and alarm setup run every time the activity is created; only the
        // dashboard request needs a network.
        getFirebaseData();
        setAlarm();

        getDashboard();



    }

    /**
     * Fetches the dashboard for the stored userID and user_token when a network is available;
     * otherwise it shows the no-internet snackbar and sends nothing. The call is asynchronous, so
     * onCreate finishes first and the header is filled only when a reply with status 200 and
     * getXSts equal to "1" arrives.
     */
    private void getDashboard() {

        if (CustomNetwork.isNetworkAvailable(mContext)) {


            // Builds the service from ApiHelperClass's client and queues the request; the
            // callbacks below run on the main thread.
            Call<DashboardDataModelRes> call = ApiHelperClass.getClient().create(ApiWebservices.class).getDashboardRes(userID,user_token);
            call.enqueue(new Callback<DashboardDataModelRes>() {
                @Override
                public void onResponse(Call<DashboardDataModelRes> call, Response<DashboardDataModelRes> response) {
                    CustomProgress.hideprogress();

                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code dashboard " +request_code);

                    // Retrofit delivers non-2xx replies to onResponse as well, so any status other
                    // than 200, or a 200 with an empty body, is dropped here without a message.
                    if(request_code == 200) {

                        profileModelRes = response.body();

                        if(profileModelRes != null) {
                            Log.d(TAG, "onResponse: " + profileModelRes.getXSts());

                            // A server status other than "1" shows the server's own message in a
                            // snackbar and leaves the stored data and header unchanged.
                            if(profileModelRes.getXSts().equals("1")) {

                                user_name = profileModelRes.getXUname();
                                useremail = profileModelRes.getXEmail();
                                userphone = profileModelRes.getXMobile();
                                user_role = profileModelRes.getXUrole();

                                user_image = profileModelRes.getXUphoto();
                                Log.d(TAG, "onResponse: user_image " +user_image);

                                Log.d(TAG, "onResponse: user_plan " +user_plan);

                                // Plan code, expiry flag, dates and count come from the reply;
                                // setDasboardUserData uses the plan code and flag to decide
                                // whether to show the expiry dialog.
                                user_plan = profileModelRes.getxPlan();
                                user_plan_action = profileModelRes.getXPlanexpflg();
                                user_plan_s_date = profileModelRes.getXPlansdt();
                                user_plan_e_date = profileModelRes.getXPlanedt();
                                user_count = profileModelRes.getXActicnt();


                                // Name, email, role, image and plan data are saved first, because
                                // setDasboardUserData reads the user fields back from preferences
                                // and not from the response.
                                mySharedPreference.insertString("user_name",user_name);
                                mySharedPreference.insertString("user_email",useremail);
                                mySharedPreference.insertString("user_role",user_role);
                                mySharedPreference.insertString("user_image",user_image);

                                mySharedPreference.insertString("user_sub_plan",user_plan);
                                mySharedPreference.insertString("user_plan_action",user_plan_action);
                                mySharedPreference.insertString("user_start_date",user_plan_s_date);
                                mySharedPreference.insertString("user_end_date",user_plan_e_date);


                                setDasboardUserData();



                            } else {
                                CustomSnackBar.showErrorSnackbar(llMain, mContext,
                                        "" + profileModelRes.getXMsg());
                            }


                        }


                    }


                }

                @Override
                public void onFailure(Call<DashboardDataModelRes> call, Throwable t) {

                    // Network or parsing failures show a generic fetch error; no retry is made.
                    CustomProgress.hideprogress();

                    Log.d(TAG, "onFailure: dashboard "+t.toString());
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" +getString(R.string.failed_to_fetch_data));

                }
            });




        } else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain,mContext,""+getString(R.string.No_Internet));
        }

    }


    /**
     * Creates the low-importance default notification channel from string resources.
     * getSystemService(Class) needs API 23 and channels need API 26, so on older devices nothing
     * is created. Repeating it on each onCreate is harmless, because creating a channel whose id
     * already exists keeps the user's settings for it.
     */
    private void getFirebaseData() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Create channel to show notifications.

            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d(TAG, "onCreate: notification lower version");
                notificationManager = getSystemService(NotificationManager.class);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(TAG, "onCreate: notification higher version ");
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                            channelName, NotificationManager.IMPORTANCE_LOW));
                }
            }
        }
    }

    /**
     * Schedules three repeating daily wake-up broadcasts: DailyReceiver at 09:00, AnvReceiver at
     * 09:05 and BillReceiver at 09:15. All three use request code 10000, but their intents target
     * different receiver classes, so each gets its own PendingIntent. FLAG_UPDATE_CURRENT plus
     * setRepeating with the same PendingIntent replaces an alarm on a later call instead of adding
     * another.
     */
    public void setAlarm(){

        Calendar updateTime = Calendar.getInstance();
        updateTime.set(Calendar.HOUR_OF_DAY, 9);
        updateTime.set(Calendar.MINUTE, 00);
        updateTime.set(Calendar.SECOND, 00);

        Calendar calendar = Calendar.getInstance();
        // At 10:30 the 09:00 target has already passed, so one day is added and the first run is
        // tomorrow at 09:00; at 08:00 it stays today. The millisecond field is not reset, so the
        // trigger keeps the current millisecond value.
        if (calendar.after(updateTime)) updateTime.add(Calendar.DATE, 1);

        Intent myIntent = new Intent(mContext, DailyReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 10000, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
        // INTERVAL_DAY repeats every 24 hours from the first trigger; on API 19 and later the
        // system treats repeating alarms as inexact and may shift delivery.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);


        //ANV ALARM
        Calendar anvAlarmTime = Calendar.getInstance();
        anvAlarmTime.set(Calendar.HOUR_OF_DAY, 9);
        anvAlarmTime.set(Calendar.MINUTE, 5);
        anvAlarmTime.set(Calendar.SECOND, 00);

        Calendar currntCalendar = Calendar.getInstance();
        // Same past-time rollover as the 09:00 alarm, here for 09:05.
        if (currntCalendar.after(anvAlarmTime)) anvAlarmTime.add(Calendar.DATE, 1);

        Intent anvIntent = new Intent(mContext, AnvReceiver.class);
        PendingIntent pendinganvIntent = PendingIntent.getBroadcast(mContext, 10000, anvIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager anvAlarmManager = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
        anvAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, anvAlarmTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendinganvIntent);



        //BILL ALARM
        Calendar billAlarmTime = Calendar.getInstance();
        billAlarmTime.set(Calendar.HOUR_OF_DAY, 9);
        billAlarmTime.set(Calendar.MINUTE, 15);
        billAlarmTime.set(Calendar.SECOND, 00);

        Calendar billCalenser = Calendar.getInstance();
        // Same rollover for the 09:15 alarm.
        if (billCalenser.after(billAlarmTime)) billAlarmTime.add(Calendar.DATE, 1);

        Intent billIntent = new Intent(mContext, BillReceiver.class);
        PendingIntent pendingBillIntent = PendingIntent.getBroadcast(mContext, 10000, billIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager billAlarmManager = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
        billAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, billAlarmTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingBillIntent);

    }

    /**
     * Fills the drawer header from stored preferences, adjusts menu items by role, shows the
     * plan-expiry dialog when the plan fields call for it and makes the header open
     * ProfileFragment. It is called right after getDashboard writes the reply to preferences, so
     * it reads those new values, while the plan code and flag come from the instance fields.
     */
    public void setDasboardUserData() {

        // ll_header_layout is looked up only here, so the header click listener exists only after
        // a successful dashboard reply.
        View headerview = navView.getHeaderView(0);
        ll_header_layout = headerview.findViewById(R.id.ll_header_layout);
        tv_username = headerview.findViewById(R.id.textViewUsername);
        tvemail = headerview.findViewById(R.id.textViewemail);
        civProfileImage = headerview.findViewById(R.id.civProfileImage);

        userID = mySharedPreference.getMyString("UserId");
        username = mySharedPreference.getMyString("user_name");
        useremail = mySharedPreference.getMyString("user_email");
        userimage = mySharedPreference.getMyString("user_image");
        user_token = mySharedPreference.getMyString("user_token");
        user_role = mySharedPreference.getMyString("user_role");

        Log.d(TAG, "setDasboardUserData: userID " + userID);
        Log.d(TAG, "setDasboardUserData: username " + username);
        Log.d(TAG, "setDasboardUserData: useremail " + useremail);
        Log.d(TAG, "setDasboardUserData: userimage " + userimage);
        Log.d(TAG, "setDasboardUserData: user_role " + user_role);

        // Role "A" shows the assistant item; role "S" hides both the assistant and subscription
        // items; any other role leaves the menu as inflated.
        if (user_role.equals("A")) {

            NavigationView navigationView = findViewById(R.id.nav_view);
            Menu nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.mn_assistant).setVisible(true);

        } else if (user_role.equals("S")) {


            NavigationView navigationView = findViewById(R.id.nav_view);
            Menu nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.mn_assistant).setVisible(false);
            nav_Menu.findItem(R.id.mn_subsciption).setVisible(false);


        }

        tv_username.setText("Hi "+username);
        tvemail.setText(useremail);

        // The photo loads only for a non-empty stored file name appended to a fixed base path;
        // otherwise the header image keeps its layout default.
        if (userimage != null && !userimage.equals("")){
            ImageUtil.LoadprofileImg(mContext, "http://app-backend.example/profile/"+userimage, civProfileImage);
        }

        // Codes "1" to "4" and "" all behave the same, showing the dialog only when the expiry
        // flag is "y". For example, plan "2" with flag "y" shows the one-month text, and plan "5"
        // or flag "n" shows nothing. A null plan always shows the dialog, with the no-plan text.
        if(user_plan != null) {
            if (user_plan.equals("1")) {
                if(user_plan_action.equals("y")) {
                    planExpired_popup(user_plan);
                }
            } else if (user_plan.equals("2")) {


                if(user_plan_action.equals("y")) {
                    planExpired_popup(user_plan);
                }
            } else if (user_plan.equals("3")){

                                if(user_plan_action.equals("y")) {
                                    planExpired_popup(user_plan);
                                }

            } else if (user_plan.equals("4")){

                                if(user_plan_action.equals("y")) {
                                    planExpired_popup(user_plan);
                                }

            } else if (user_plan.equals("")) {

                if(user_plan_action.equals("y")) {
                    planExpired_popup(user_plan);
                }
            }
        } else {
            planExpired_popup(user_plan);
        }

        // A header tap follows the same path as the profile menu item: clear the stack, open
        // ProfileFragment, close the drawer.
        ll_header_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearBackStack();
                changeFragment(new ProfileFragment(), "ProfileFragment");
                closeNavigationDrawer();
            }
        });

    }

    /**
     * Shows a non-cancelable expiry dialog whose text depends on the plan code, with a button that
     * opens SubscriptionFragment and a cancel text that only dismisses it.
     */
    private void planExpired_popup(String user_plan) {

        TextView text_title, text_cancel;
        TextView text_details;

        Button button_yes;
        AlertDialog builderSingle;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialogCustomTheme);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.plan_expired_popup, null);
        builder.setView(view);
        button_yes = view.findViewById(R.id.button1);
        text_title = view.findViewById(R.id.text);
        text_details=view.findViewById(R.id.text1);
        text_cancel=view.findViewById(R.id.text_cancel);

        // A null plan and any code other than "1" to "4", the empty string included, get the
        // no-plan text.
        if (user_plan == null){
            text_details.setText(""+getString(R.string.no_plan_sub_text_));
        } else {

            if (user_plan.equals("1")) {

                text_details.setText("Your Free subscription " + getString(R.string.plan_expire_text));

            } else if (user_plan.equals("2")) {

                text_details.setText("Your Premium one month subscription " + getString(R.string.plan_expire_text));

            } else if (user_plan.equals("3")) {

                text_details.setText("Your Premium one year subscription " + getString(R.string.plan_expire_text));

            } else if (user_plan.equals("4")) {

                text_details.setText("Your Premium subscription " + getString(R.string.plan_expire_text));

            }  else {
                text_details.setText(""+getString(R.string.no_plan_sub_text_));
            }
        }

        // Role "S" loses the subscribe button, which leaves cancel as the only way out; the same
        // role also has the subscription menu item hidden.
        if(user_role.equals("S")) {
            button_yes.setVisibility(View.GONE);
        }

        builderSingle = builder.create();

        builderSingle.show();
        // Setting it after show still takes effect: back presses and outside taps do not close the
        // dialog, only the two listeners below do.
        builderSingle.setCancelable(false);

        button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builderSingle.dismiss();
                clearBackStack();
                changeFragment(new SubscriptionFragment(), "SubscriptionFragment");

            }
        });

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builderSingle.dismiss();

            }
        });

    }


    /**
     * Asks the server for its current version and compares it as a string with this build's
     * versionName. For example, server version 3 and versionName "3" count as equal, but
     * versionName "3.0" does not, and the update dialog opens.
     */
    private void getVersion(String user_id) {

        if (CustomNetwork.isNetworkAvailable(mContext)) {


            Call<VersionModel> call = ApiHelperClass.getClient().create(ApiWebservices.class).getVersionRes();
            call.enqueue(new Callback<VersionModel>() {
                @Override
                public void onResponse(Call<VersionModel> call, Response<VersionModel> response) {
                    CustomProgress.hideprogress();

                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " +request_code);

                    if(request_code == 200) {

                        versionModelRes = response.body();

                        if(versionModelRes != null) {
                            Log.d(TAG, "onResponse: " + versionModelRes.getVersion());


                                ver2 = String.valueOf(versionModelRes.getVersion());

                                PackageInfo packageInfo = null;
                                try {
                                    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                versionNumber = packageInfo.versionCode;
                                versionName = packageInfo.versionName;


                                // The "already updated" snackbar needs both equal versions and an
                                // app_name different from the app_name resource.
                                if (versionName.equals(ver2) && !app_name.equals(getString(R.string.app_name))) {

                                    CustomSnackBar.showErrorSnackbar(llMain, mContext,
                                            "Your App is Already Updated.");

                                }

                                // Any difference, older or newer, opens the update dialog.
                                if (!versionName.equals(ver2)) {
                                    VersionBox();

                                }



                        }


                    }


                }

                @Override
                public void onFailure(Call<VersionModel> call, Throwable t) {

                    CustomProgress.hideprogress();

                    Log.d(TAG, "onFailure: version "+t.toString());
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" +getString(R.string.failed_to_fetch_data));

                }
            });




        } else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain,mContext,""+getString(R.string.No_Internet));
        }
        // getDashboard runs right after the version request is queued, not after its reply, so
        // both requests are in flight at once.
        getDashboard();
    }

    /**
     * Shows a dialog naming the app with a cancel button and an update button; update opens the
     * store page for the package id in R.string.app_links and then dismisses the dialog.
     */
    private void VersionBox() {

        TextView cancel, title, details;
        TextView update;

        AlertDialog builderSingle;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.update_application_popup, null);
        builder.setView(view);
        cancel = view.findViewById(R.id.button1);
        title = view.findViewById(R.id.text);
        details = view.findViewById(R.id.text1);
        update = view.findViewById(R.id.button2);

        title.setText("Update "+getString(R.string.app_name));
        details.setText(getString(R.string.app_name) + " " + getString(R.string.updateapp_text));

        builderSingle = builder.create();
        builderSingle.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                builderSingle.dismiss();
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ getString(R.string.app_links))));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="+ getString(R.string.app_links))));
                }
                builderSingle.dismiss();
            }
        });

    }

    /**
     * Each screen item is marked checked, clears the stack, pushes a new fragment under its class
     * name as tag and closes the drawer. Feedback and about-us only check the item and close the
     * drawer. Returning true keeps the tapped item shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // The drawer toggle gets the first chance at the item; it consumes only the home item, so
        // drawer menu items go on to the checks below.
        if (toggle.onOptionsItemSelected(item))
            return true;

        int id = item.getItemId();





        // mn_home is tested in its own if; the chain starting at mn_profile cannot also match it,
        // so only one branch runs per tap.
        if (id == R.id.mn_home) {
            item.setChecked(true);

            clearBackStack();
            changeFragment(new HomeFragment(), "HomeFragment");
            closeNavigationDrawer();
        }
        if (id == R.id.mn_profile) {
            item.setChecked(true);

            clearBackStack();
            changeFragment(new ProfileFragment(), "ProfileFragment");
            closeNavigationDrawer();
        }  else if (id == R.id.mn_event) {
            item.setChecked(true);

            clearBackStack();
            changeFragment(new EventFragment(), "EventFragment");
            closeNavigationDrawer();
        } else if (id == R.id.mn_subsciption) {
            item.setChecked(true);

            clearBackStack();
            changeFragment(new SubscriptionFragment(), "SubscriptionFragment");
            closeNavigationDrawer();
        } else if (id == R.id.mn_apointment) {
            item.setChecked(true);

            clearBackStack();
            changeFragment(new AllAppointmentListFragment(), "AllAppointmentListFragment");
            closeNavigationDrawer();
        } else if (id == R.id.mn_favorites) {
            item.setChecked(true);

            clearBackStack();
            changeFragment(new AllFavoritesFragment(), "AllFavoritesFragment");
            closeNavigationDrawer();
        }  else if (id == R.id.mn_feedback) {
            item.setChecked(true);
            closeNavigationDrawer();
        }   else if (id == R.id.mn_about_us) {
            item.setChecked(true);
            closeNavigationDrawer();
        } else if (id == R.id.mn_assistant) {
            item.setChecked(true);


            clearBackStack();
            changeFragment(new AssistantFragment(), "AssistantFragment");
            closeNavigationDrawer();
        }  else if (id == R.id.mn_setting) {
            item.setChecked(true);

            clearBackStack();
            changeFragment(new SettingFragment(), "SettingFragment");
            closeNavigationDrawer();
        } else if (id == R.id.mn_change_password) {
            item.setChecked(true);

            clearBackStack();
            changeFragment(new ChangePasswordFragment(), "ChangePasswordFragment");
            closeNavigationDrawer();
        } else if (id == R.id.mn_share_apps) {
            // The drawer closes first; shareAppFun then hands the link text to any app that
            // handles ACTION_SEND.
            item.setChecked(true);
            closeNavigationDrawer();
            shareAppFun();
        } else if (id == R.id.mn_logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Exit");
            builder.setMessage("Are you sure you want to exit?"
            )
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    mySharedPreference.clearsession();

                                    Intent intent = new Intent(mContext, LoginActivity.class);
                                    startActivity(intent);

                                    finish();
                                }
                            })
                    .setNegativeButton("No",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();


        }


        return true;
    }

    /**
     * Sends the share_app_links string as plain text through ACTION_SEND; the system chooses the
     * receiving app.
     */
    private void shareAppFun() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "" + getString(R.string.share_app_links));
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Opens the start-side drawer; the toolbar image set up in onCreate calls this.
     */
    public void openNavigationDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }
    /**
     * Closes every open drawer, not just the start one.
     */
    public void closeNavigationDrawer() {
        drawerLayout.closeDrawers();
    }
    /**
     * Acts only when the back stack holds exactly one entry; with zero or several entries the
     * press does nothing, because super.onBackPressed is never called. The tag of that single
     * entry decides what happens.
     */
    @Override
    public void onBackPressed() {



        FragmentManager manager = getSupportFragmentManager();

        if (manager.getBackStackEntryCount() == 1) {
            String entry = manager.getBackStackEntryAt(0).getName();
            Log.d(TAG, "onBackPressed: "+entry);

            // On HomeFragment, back asks before leaving; Yes finishes the activity.
            if (entry.equals("HomeFragment")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Exit");
                builder.setMessage("Are you sure you want to exit?"
                )
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        finish();
                                    }
                                })
                        .setNegativeButton("No",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            } else {

                // The explicit pop and the one queued by clearBackStack both run before the next
                // commit, so the parent screen lands on an empty stack. For example, leaving
                // AddEventFragment pushes EventFragment, and leaving ProfileFragment pushes
                // HomeFragment; a tag not listed below is popped and nothing new is pushed.
                manager.popBackStack();
                clearBackStack();

                if(entry.equals("MyAppointmentFragment")) {
                    changeFragment(new HomeFragment(), "HomeFragment");
                    getSupportActionBar().setTitle(getString(R.string.app_name));
                }
                else if (entry.equals("MyFavoritesFragment")){

                    changeFragment(new HomeFragment(), "HomeFragment");
                    getSupportActionBar().setTitle(getString(R.string.app_name));
                } else if (entry.equals("ProfileFragment")){

                    changeFragment(new HomeFragment(), "HomeFragment");
                    getSupportActionBar().setTitle(getString(R.string.app_name));
                } else if (entry.equals("AssistantFragment")){

                    changeFragment(new HomeFragment(), "HomeFragment");
                    getSupportActionBar().setTitle(getString(R.string.app_name));
                } else if (entry.equals("AddAssistantFragment")){

                    changeFragment(new AssistantFragment(), "AssistantFragment");
                    getSupportActionBar().setTitle(getString(R.string.app_name));
                } else if (entry.equals("EditAssistantFragment")){

                    changeFragment(new AssistantFragment(), "AssistantFragment");
                    getSupportActionBar().setTitle(getString(R.string.app_name));
                } else if (entry.equals("ChangePasswordFragment")) {

                    changeFragment(new HomeFragment(), "HomeFragment");
                    getSupportActionBar().setTitle(getString(R.string.app_name));
                } else if (entry.equals("EventFragment")) {

                    changeFragment(new HomeFragment(), "HomeFragment");
                    getSupportActionBar().setTitle(getString(R.string.app_name));
                } else if (entry.equals("AddEventFragment")) {

                    changeFragment(new EventFragment(), "EventFragment");
                    getSupportActionBar().setTitle(getString(R.string.app_name));
                } else if (entry.equals("UpdateEventFragment")) {

                    changeFragment(new EventFragment(), "EventFragment");
                    getSupportActionBar().setTitle(getString(R.string.app_name));
                } else if (entry.equals("SettingFragment")) {

                    changeFragment(new HomeFragment(), "HomeFragment");
                    getSupportActionBar().setTitle(getString(R.string.app_name));
                } else if (entry.equals("AllAppointmentListFragment")){

                    changeFragment(new HomeFragment(), "HomeFragment");
                    getSupportActionBar().setTitle(getString(R.string.app_name));
                } else if (entry.equals("AllFavoritesFragment")){

                    changeFragment(new HomeFragment(), "HomeFragment");
                    getSupportActionBar().setTitle(getString(R.string.app_name));
                } else if(entry.equals("SubscriptionFragment")) {

                    changeFragment(new HomeFragment(), "HomeFragment");
                    getSupportActionBar().setTitle(getString(R.string.app_name));
                }

            }

        }
    }

    /**
     * Runs while the activity is registered and brings the screen back to HomeFragment after
     * trimming the back stack.
     */
    private final BroadcastReceiver receiverUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: broadcast ");
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Any exception in the loop is logged, and the HomeFragment push below still runs.
            try {

                // The loop walks from the top entry down to index 1. A pass can queue two pops,
                // which run after the loop, so the bottom entry may go too. HomeFragment is then
                // pushed on top of whatever is left.
                int size = fragmentManager.getBackStackEntryCount()-1;

                // For example, with tags Home, Event and AddEvent, size is 2, and both i=2 and i=1
                // queue two pops, four in all, so every entry is gone before HomeFragment is
                // pushed.
                for(int i = size; i > 0; i--) {

                    // An entry named MyFavoritesFragment skips this first pop; every other name
                    // queues it.
                    if (!fragmentManager.getBackStackEntryAt(i).getName().equalsIgnoreCase("MyFavoritesFragment"))
                        fragmentManager.popBackStack();

                    // Entry i is read again from the stack as it was before the pops, because
                    // queued pops have not run yet; a MyAppointmentFragment entry ends the loop
                    // after a single pop.
                    if (fragmentManager.getBackStackEntryAt(i).getName().equalsIgnoreCase("MyAppointmentFragment"))
                        break;


                    fragmentManager.popBackStack();
                }
            } catch (Exception e) {
                Log.d(TAG, "onReceive:  exception e"+e.toString());
            }

            // HomeFragment goes on the back stack under its tag, so onBackPressed finds it as the
            // single entry afterwards.
            changeFragment(new HomeFragment(), "HomeFragment");

        }
    };

    /**
     * popBackStack only queues a pop, so the count the loop reads stays the same and exactly one
     * pop is queued per entry. Those pops run before any transaction committed after them, so a
     * following changeFragment lands on an empty stack.
     */
    public void clearBackStack() {

        FragmentManager manager = getSupportFragmentManager();
        Log.d(TAG, "clearBackStack: manager "+manager.getFragments());
        if (manager.getBackStackEntryCount() > 0) {
            for (int i = 0; i < manager.getBackStackEntryCount(); ++i) {
                manager.popBackStack();
            }
        }
    }


    /**
     * Replaces the container's fragment with a fade. A null or empty tag keeps the change off the
     * back stack, so onBackPressed and the receiver never see that screen by name; any other tag
     * is the name they match. commitAllowingStateLoss lets this run from callbacks after state is
     * saved, but such a commit is not restored with the saved state.
     */
    public void changeFragment(Fragment targetFragment, String tag) {
        Log.d(TAG, "changeFragment: currentFragment " +currentFragment);
        Log.d(TAG, "changeFragment: targetFragment " +targetFragment);
        currentFragment = targetFragment;

        if (tag == null || tag.isEmpty()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, currentFragment)
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, currentFragment)
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Collects the storage permissions not yet granted and requests them together under
     * REQUEST_ID_MULTIPLE_PERMISSIONS. Returns false when a request was made and true when both
     * were already granted.
     */
    private boolean checkAndRequestPermissions() {

        int WExtstorePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int RExtstorePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (WExtstorePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (RExtstorePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }


        if (!listPermissionsNeeded.isEmpty()) {
            // The user's choice comes back asynchronously through onRequestPermissionsResult with
            // the same request code.
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;

        }
        return true;
    }


    /**
     * Only logs each storage permission that was granted; denials change nothing and other request
     * codes are ignored. An empty grantResults, which the system sends when the request is
     * interrupted, skips the loop.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:

                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "storage write granted");
                            }
                        } else if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "storage read granted");
                            }
                        }

                    }
                }
                break;

            default:
                break;

        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; until this runs, the receiver stays
        // active even while the activity is in the background.
        unregisterReceiver(receiverUpdate);
    }
}
