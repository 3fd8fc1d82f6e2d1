/*
 * Lets the user make a new appointment and sends it to the server, then sets a local alarm for it.
 * onCreate builds the form, reads the session values from MySharedPreference and loads the
 * appointment types into the spinner from a web call. Speech input, a contact picker, a
 * typed-number dialog and the date and time pickers fill shared fields. Submit checks those
 * fields, builds P_PRODUCT_ARRAY and, unless the plan is flagged as expired, posts it. After a
 * successful post it schedules the alarm from sel_hour and sel_min, broadcasts a refresh and
 * closes.
 */
package com.raldetor.mycalender.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.raldetor.mycalender.DbManager.AppointmentTempDB;
import com.raldetor.mycalender.DbManager.TypeListDB;
import com.raldetor.mycalender.Model.AppointmentDBModel;
import com.raldetor.mycalender.Model.CommonSucessModel;
import com.raldetor.mycalender.Model.TypeModelRes;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Retrofit.ApiHelperClass;
import com.raldetor.mycalender.Retrofit.ApiWebservices;
import com.raldetor.mycalender.Service.NotificationReceiver;
import com.raldetor.mycalender.Utils.CustomNetwork;
import com.raldetor.mycalender.Utils.CustomProgress;
import com.raldetor.mycalender.Utils.CustomSnackBar;
import com.raldetor.mycalender.Utils.MySharedPreference;
import com.raldetor.mycalender.Utils.ProductArray;
import com.raldetor.mycalender.Utils.SessionUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One screen acts as the click listener for every tappable view, so all taps go through the single
 * switch in onClick.
 */
public class AddAppointmentActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "TAG";
    private Toolbar toolbar;
    Spinner spin_type;
    EditText et_reminder, et_description;
    LinearLayout ll_contact, ll_call, ll_spek, llMain,ll_common_call;
    RelativeLayout rl_date, rl_time, rl_favorites;
    TextView tv_date, tv_time, tv_favorites;
    ImageView iv_favorites;
    Button btn_submit;
    Context mContext;
    AppointmentTempDB appointmentTempDB;
    TypeListDB typeListDB;
    private CommonSucessModel createModelRes;
    private TypeModelRes typeModelRes;
    /**
     * Holds the HTTP status of whichever web call answered last; the type list and the create call
     * both write to it.
     */
    private int request_code;
    MySharedPreference mySharedPreference;
    ImageView iv_Type, iv_description, iv_remind_for;
    /**
     * user_plan picks the message in planExpired_popup, and user_plan_action equal to "y" makes
     * submit show that popup instead of posting.
     */
    String user_plan="",user_plan_action="";

    static final int PICK_CONTACT = 1;

    private static final int PERMISSION_REQUEST_CONTACT = 1004;
    private final int REQ_CODE = 100;
    /**
     * Only showDatePickerDialog uses this, so a picked date replaces the dd-MM-yyyy text that
     * setUpView puts in tv_date for today.
     */
    private final SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyy");
    /**
     * The e_ fields are a snapshot of the form that the validate methods take just before they
     * build P_PRODUCT_ARRAY. favorites holds "y" or "n" once the heart is toggled or submit is
     * pressed.
     */
    String e_type = "", e_date = "", e_time = "", e_notify_as = "", e_text = "", e_desc = "", e_number = "", favorites = "", P_PRODUCT_ARRAY = "";
    List<AppointmentDBModel> alAlltype = new ArrayList<>();
    /**
     * These are parallel lists in spinner order. Index 0 is the "Select Type" placeholder, so a
     * spinner position reads both lists directly.
     */
    ArrayList<String> altypeID = new ArrayList<>();
    ArrayList<String> altypeName = new ArrayList<>();
    /**
     * cNumber is set either by the contact picker or by the typed-number dialog. validateCallData
     * refuses to submit while it is empty.
     */
    private String cName = "";
    private String cNumber = "";
    private String c_date = "";
    private String userId = "",userrole="";
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    private final static String default_notification_channel_id = "default";
    private String user_role="",userToken="";
    /**
     * speck_type records which field the next speech result goes into. notif_time is the alarm
     * time text that convertHours builds, and bef_rem_time is the raw preference string of minutes
     * to remind early.
     */
    private String type_id = "",type_name="",speck_type="",notif_time="",bef_rem_time="";
    /**
     * Written by convertHours after each time pick and read by createNotification after a
     * successful save.
     */
    private int sel_hour,sel_min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_appointment);
        // All setup, including the first network call, happens here on every creation of the
        // screen.
        setUpView();
    }

    /**
     * Reads the session values before anything else, because the type-list call at the end needs
     * userId and userToken.
     */
    private void setUpView() {
        mContext = this;
        appointmentTempDB = new AppointmentTempDB(mContext);
        typeListDB = new TypeListDB(mContext);

        mySharedPreference = new MySharedPreference(mContext);
        userId = mySharedPreference.getMyString("UserId");
        userrole = mySharedPreference.getMyString("user_role");
        userToken = mySharedPreference.getMyString("user_token");
        // This preference string is parsed later in convertHours; an empty value there means no
        // early reminder.
        bef_rem_time = mySharedPreference.getMyString("remind_before_time");
        user_role = mySharedPreference.getMyString("user_role");
        user_plan = mySharedPreference.getMyString("user_sub_plan");
        user_plan_action = mySharedPreference.getMyString("user_plan_action");

        spin_type = findViewById(R.id.spin_type);
        et_reminder = findViewById(R.id.et_reminder);
        et_description = findViewById(R.id.et_description);
        llMain = findViewById(R.id.ll_main);
        ll_contact = findViewById(R.id.ll_contact);
        ll_call = findViewById(R.id.ll_call);
        ll_spek = findViewById(R.id.ll_spek);
        ll_common_call = findViewById(R.id.ll_common_call);
        rl_date = findViewById(R.id.rl_date);
        rl_time = findViewById(R.id.rl_time);
        rl_favorites = findViewById(R.id.rl_favorites);
        tv_date = findViewById(R.id.tv_date);
        tv_time = findViewById(R.id.tv_time);
        tv_favorites = findViewById(R.id.tv_favorites);
        iv_favorites = findViewById(R.id.iv_favorites);
        iv_Type = findViewById(R.id.iv_Type);
        iv_description = findViewById(R.id.iv_description);
        iv_remind_for = findViewById(R.id.iv_remind_for);
        btn_submit = findViewById(R.id.btn_submit);

        // Every listener is this activity, so adding a tappable view also needs a case in onClick.
        iv_description.setOnClickListener(this);
        iv_remind_for.setOnClickListener(this);
        ll_contact.setOnClickListener(this);
        ll_call.setOnClickListener(this);
        ll_spek.setOnClickListener(this);
        rl_date.setOnClickListener(this);
        rl_time.setOnClickListener(this);
        rl_favorites.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        // This view stays hidden on this screen; nothing here makes it visible again.
        ll_common_call.setVisibility(View.GONE);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.appointment));
        }

        // Pre-fills today's date, so validation never sees an empty date unless the layout clears
        // it.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String d_date = sdf.format(new Date());
        c_date = d_date;
        tv_date.setText(d_date);

        // Position 0 is the placeholder, so choosing it clears type_id and type_name. That makes
        // submit fail with the "enter type" message.
        spin_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position>0){
                    type_id  = altypeID.get(position);
                    type_name = altypeName.get(position);
                }else {
                    type_id  = "";
                    type_name = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Called last, after the spinner listener is in place, so the adapter it installs starts
        // with the placeholder selected.
        getTypeListWS();
    }

    /**
     * Fetches the user's appointment types. A progress dialog covers the call and is hidden on
     * every exit path.
     */
    private void getTypeListWS() {
        Log.d(TAG, "getTypeListWS: userId " + userId);
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);

            Call<TypeModelRes> typeListModelCall = ApiHelperClass.getClient().create(ApiWebservices.class).getTypeListRes(userId,userToken);
            typeListModelCall.enqueue(new Callback<TypeModelRes>() {
                @Override
                public void onResponse(Call<TypeModelRes> call, Response<TypeModelRes> response) {
                    CustomProgress.hideprogress();
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    // Success needs both an HTTP 200 and an XSts of "1". A 200 with XSts other
                    // than "1" shows the server's XMsg; any other status goes to
                    // SessionUtils.statusCheck.
                    if (request_code == 200) {
                        typeModelRes = response.body();
                        if (typeModelRes != null) {
                            Log.d(TAG, "onResponse: " + typeModelRes.getXMsg());
                            Log.d(TAG, "onResponse: " + typeModelRes.getXSts());
                            if (typeModelRes.getXSts().equals("1")) {
                                // New lists are built on each response, so a repeated call doesn't
                                // append a second copy of the types.
                                altypeID =  new ArrayList<String>();
                                altypeName =  new ArrayList<String>();

                                // The placeholder added first keeps server entry i at spinner
                                // position i+1. For example, the first type from the server lands
                                // at position 1.
                                altypeID.add("0");
                                altypeName.add("Select Type");
                                if (typeListDB.getAllData().size() ==typeModelRes.getXTypeList().size() ){
                                    for (int i = 0; i <typeModelRes.getXTypeList().size(); i++) {
                                        altypeID.add(typeModelRes.getXTypeList().get(i).getXTid());
                                        altypeName.add(typeModelRes.getXTypeList().get(i).getXTname());
                                    }
                                }else {
                                    for (int i = 0; i <typeModelRes.getXTypeList().size(); i++) {
                                        String id = typeModelRes.getXTypeList().get(i).getXTid();
                                        String type_name = typeModelRes.getXTypeList().get(i).getXTname();
                                        altypeID.add(typeModelRes.getXTypeList().get(i).getXTid());
                                        altypeName.add(typeModelRes.getXTypeList().get(i).getXTname());
                                    }
                                }
                                // The adapter shows altypeName, and the spinner listener reads
                                // both lists at the same index.
                                ArrayAdapter statesadapter = new ArrayAdapter(mContext, R.layout.simple_dropdown_item, altypeName);
                                spin_type.setAdapter(statesadapter);
                            } else {
                                CustomSnackBar.showErrorSnackbar(llMain, mContext, typeModelRes.getXMsg());
                            }
                        }
                    } else {
                        SessionUtils.statusCheck(llMain,mContext,request_code);
                        Log.d(TAG, "onResponse: image delete " + request_code);
                    }
                }
                @Override
                public void onFailure(Call<TypeModelRes> call, Throwable t) {
                    CustomProgress.hideprogress();
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.failedfetchdata));
                }
            });
        } else {
            // No request is made without a network; the user only sees the NOINTERNET snackbar.
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.NOINTERNET));
        }
    }
    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.ll_call:
                callAlertDialog();
                break;
            case R.id.ll_contact:
                askForContactPermission();
                break;
            case R.id.rl_date:
                Calendar calendar = Calendar.getInstance();
                showDatePickerDialog(calendar, tv_date);
                break;
            case R.id.rl_time:
                showTimePickerDialog(tv_time);
                break;
            case R.id.rl_favorites:
                // The label text is the toggle's state. "No" flips to "Yes" with a red heart and
                // "y"; "Yes" flips back with "n". Any other label is left as it is.
                String favorites = tv_favorites.getText().toString().trim();
                if (favorites.equals("No")) {
                    iv_favorites.setImageResource(R.drawable.ic_heart_red);
                    tv_favorites.setText("Yes");
                    this.favorites = "y";
                } else if (favorites.equals("Yes")) {
                    iv_favorites.setImageResource(R.drawable.ic_heart_outline);
                    tv_favorites.setText("No");
                    this.favorites = "n";
                }
                break;
            case R.id.btn_submit:
                // The type name "call" picks the stricter check that also needs a phone number.
                // Every other type uses the general check.
                if (type_name.equals("call")) {
                    validateCallData();
                }else {
                    validateData();
                }
                break;
            case R.id.iv_description:
                speck_intent("Description");
                break;
            case R.id.iv_remind_for:
                speck_intent("Reminder");
                break;
        }
    }

    /**
     * Reads the form into the e_ fields, checks them in order and stops at the first missing value
     * with a snackbar. When all are present it builds the payload and posts it, unless the plan is
     * flagged.
     */
    private void validateCallData() {
        e_text = et_reminder.getText().toString();
        e_desc = et_description.getText().toString();
        e_date = tv_date.getText().toString();
        e_time = tv_time.getText().toString();

        // favorites is derived again from the label, so it holds "n" or "y" even if the heart was
        // never tapped.
        String favorites = tv_favorites.getText().toString().trim();
        if (favorites.equals("No")) {
            this.favorites = "n";
        } else if (favorites.equals("Yes")) {
            this.favorites = "y";
        }

        // The checks run in a fixed order: type, title, phone number, date, time. Only the first
        // failing one is reported.
        if (type_id.equals("")){
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_enter_type));
        }else if (e_text.equals("")) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_enter_title));
        }
        else if (cNumber.equals("")) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_select_mobile_number_for_call));
        }  else if (e_date.equals("")) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_select_date));
        } else if (e_time.equals("")) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_select_time));
        } else {
            P_PRODUCT_ARRAY = "";
            Log.d(TAG, "validateCallData: type_id " + e_text);
            Log.d(TAG, "validateCallData: e_text " + e_text);
            Log.d(TAG, "validateCallData: e_desc " + e_desc);
            Log.d(TAG, "validateCallData: e_date " + e_date);
            Log.d(TAG, "validateCallData: e_time " + e_time);
            Log.d(TAG, "validateCallData: e_number " + e_number);
            Log.d(TAG, "validateCallData: favorites " + this.favorites);
            // Builds a one-element array in single-quoted form; the typed text goes in escaped.
            // notif_time is whatever the last time pick produced.
            P_PRODUCT_ARRAY = P_PRODUCT_ARRAY + "[{'P_ATYPE':' " + type_id
                    + "','P_NAME':'" + ProductArray.escape(e_text) + "','P_DESC':'" + ProductArray.escape(e_desc) +
                    "','P_NOTITIME':'" + notif_time +"','P_MOBILE':'" + e_number + "','P_DATE':'" + e_date
                    + "','P_TIME':'" + e_time + "','P_FAVSTS':'" + this.favorites + "'"
                    + "}]";
            Log.d(TAG, "validateData:  P_PRODUCT_ARRAY " + P_PRODUCT_ARRAY);
            // When the plan action flag is "y", the popup appears and nothing is sent. The built
            // payload stays in P_PRODUCT_ARRAY.
            if (user_plan_action.equals("y")){
                planExpired_popup(user_plan);
            }else {
                addDataWS();
            }
        }
    }

    /**
     * Same flow as validateCallData without the phone number check. e_number is whatever the
     * typed-number dialog or the contact pick last set, possibly empty.
     */
    private void validateData() {
        e_text = et_reminder.getText().toString();
        e_desc = et_description.getText().toString();
        e_date = tv_date.getText().toString();
        e_time = tv_time.getText().toString();

        String favorites = tv_favorites.getText().toString().trim();
        if (favorites.equals("No")) {
            this.favorites = "n";
        } else if (favorites.equals("Yes")) {
            this.favorites = "y";
        }

        if (type_id.equals("")){
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_enter_type));
        }else if (e_text.equals("")) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_enter_title));
        }  else if (e_date.equals("")) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_select_date));
        } else if (e_time.equals("")) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_select_time));
        } else {
            P_PRODUCT_ARRAY = "";
            Log.d(TAG, "validateData: type_id " + type_id);
            Log.d(TAG, "validateData: e_text " + e_text);
            Log.d(TAG, "validateData: e_desc " + e_desc);
            Log.d(TAG, "validateData: e_date " + e_date);
            Log.d(TAG, "validateData: e_time " + e_time);
            Log.d(TAG, "validateData: e_number " + e_number);
            Log.d(TAG, "validateData: favorites " + this.favorites);
            P_PRODUCT_ARRAY = P_PRODUCT_ARRAY + "[{'P_ATYPE':' " + type_id
                    + "','P_NAME':'" + ProductArray.escape(e_text) + "','P_DESC':'" + ProductArray.escape(e_desc) +
                    "','P_NOTITIME':'" + notif_time +"','P_MOBILE':'" + e_number + "','P_DATE':'" + e_date
                    + "','P_TIME':'" + e_time + "','P_FAVSTS':'" + this.favorites + "'"
                    + "}]";
            Log.d(TAG, "validateData:  P_PRODUCT_ARRAY " + P_PRODUCT_ARRAY);
            if (user_plan_action.equals("y")){
                planExpired_popup(user_plan);
            }else {
                addDataWS();
            }
        }
    }
    /**
     * Posts P_PRODUCT_ARRAY with the action code "I" together with the session id and token. On
     * success it triggers the local alarm and the list refresh.
     */
    private void addDataWS() {
        Log.d(TAG, "addDataWS: user id " + userId);
        Log.d(TAG, "addDataWS: P_PRODUCT_ARRAY  " + P_PRODUCT_ARRAY);
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            Call<CommonSucessModel> createModelResCall = ApiHelperClass.getClient().create(ApiWebservices.class).
                    getCreateUpdateRes(userId, userToken, "I",P_PRODUCT_ARRAY);
            createModelResCall.enqueue(new Callback<CommonSucessModel>() {
                @Override
                public void onResponse(Call<CommonSucessModel> call, Response<CommonSucessModel> response) {
                    CustomProgress.hideprogress();
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    // On HTTP 200 with Xsts "1", the steps run in order: success snackbar, alarm,
                    // "DATA_UPDATe" broadcast for any registered receiver, then finish. Closing
                    // last keeps the context valid for the earlier steps.
                    if (request_code == 200) {
                        createModelRes = response.body();
                        if (createModelRes != null) {
                            Log.d(TAG, "onResponse: " + createModelRes.getXsts());
                            if (createModelRes.getXsts().equals("1")) {
                                CustomSnackBar.showSucessSnackbar(llMain, mContext, "" +createModelRes.getXmsg());
                                createNotification();
                                Intent intent = new Intent("DATA_UPDATe");
                                mContext.sendBroadcast(intent);
                                finish();
                            } else {
                                CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + createModelRes.getXmsg());
                            }
                        }
                    } else {
                        SessionUtils.statusCheck(llMain, mContext, request_code);
                    }
                }
                @Override
                public void onFailure(Call<CommonSucessModel> call, Throwable t) {
                    CustomProgress.hideprogress();
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.failed_to_fetch_data));
                }
            });
        } else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.NOINTERNET));
        }
    }

    /**
     * Schedules a wake-up broadcast to NotificationReceiver on the appointment's date at
     * sel_hour:sel_min with seconds zeroed; a negative sel_hour rolls back to the day before.
     */
    private void createNotification() {
        Log.d(TAG, "createNotification: sel_hour  "+sel_hour );
        Log.d(TAG, "createNotification: sel_min  "+sel_min );
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdfDate.parse(e_date));
        } catch (ParseException e) {
            Log.d(TAG, "createNotification: " + e);
        }
        calendar.set(Calendar.HOUR_OF_DAY,sel_hour);
        calendar.set(Calendar.MINUTE,sel_min);
        calendar.set(Calendar.SECOND,0);
        // The request code is the reminder's minute, so each reminder time keeps its own alarm;
        // NotificationReceiver notifies every appointment due at that minute.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) (calendar.getTimeInMillis() / 60000), new Intent(mContext, NotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // On API levels below 19 no alarm is set at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Saves the target field name first, because the recognizer returns asynchronously through
     * onActivityResult with REQ_CODE.
     */
    private void speck_intent(String type) {
        speck_type = type;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");
        try {
            startActivityForResult(intent, REQ_CODE);
        } catch (ActivityNotFoundException tim) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "Sorry your device not supported");
        }
    }

    /**
     * Asks for a number by hand. An empty entry or one shorter than 10 characters stays in the
     * dialog with an error shown on the field.
     */
    private void callAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.call_alert_popup, null);
        builder.setView(view);
        EditText et_number;
        Button btnCancel, btnOk;

        et_number = view.findViewById(R.id.et_number);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnOk = view.findViewById(R.id.btn_ok);

        final AlertDialog alertDialog = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneno = et_number.getText().toString();
                if (phoneno.equals("")) {
                    et_number.setError(getString(R.string.pleaseenternumber));
                    et_number.requestFocus();
                } else if (phoneno.length() < 10) {
                    et_number.setError(getString(R.string.pleaseentervalidnumber));
                    et_number.requestFocus();
                } else {
                    // An accepted number fills cNumber, which unlocks call validation, and
                    // e_number, which is sent as P_MOBILE. It also overwrites the title text with
                    // "Call To : " and the number.
                    cNumber = phoneno;
                    et_reminder.setText("Call To : " + phoneno);
                    e_number = phoneno;
                    alertDialog.dismiss();
                }
            }

        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case (PICK_CONTACT):
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    // Queries the chosen contact's row; only the first row is read.
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String contactId = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // Phone numbers are looked up only when HAS_PHONE_NUMBER is "1". The first
                        // matching phone row is used, and spaces are removed from its number.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                            if (phones.moveToFirst()) {
                                String cNumber = phones.getString(phones.getColumnIndex("data1"));
                                cNumber = cNumber.replace(" ", "");
                                System.out.println("number is:" + cNumber);
                                this.cNumber = cNumber;
                                e_number = cNumber;
                            }
                            phones.close();
                        }
                        // The title is set even for a contact without a phone. In that case it
                        // shows the cNumber field, which keeps its earlier value or stays "".
                        String cName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        this.cName = cName;
                        Log.d(TAG, "onActivityResult: contact name " + cName);
                        Log.d(TAG, "onActivityResult: contact cNumber " + cNumber);
                        et_reminder.setText("Call To : " + cName + " " + cNumber);
                    }
                }
                break;
            case REQ_CODE:
                // Only the first, most likely recognition result is used. It goes into the title
                // or the description according to speck_type.
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (speck_type.equals("Reminder")){
                        et_reminder.setText(result.get(0));
                    }else if (speck_type.equals("Description")){
                        et_description.setText(result.get(0));
                    }
                }
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CONTACT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
                } else {
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "No permission for contacts");
                }
        }
    }

    /**
     * Below API 23 the permission comes with the install, so the picker opens directly. On newer
     * versions the picker opens only once READ_CONTACTS is granted, either here or in
     * onRequestPermissionsResult.
     */
    public void askForContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // When a rationale is due, a dialog explains the need first. The permission
                // request runs when that dialog is dismissed, whether by OK or by cancelling.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Contacts access needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CONTACT);
                        }
                    });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CONTACT);
                }
            } else {
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
            }
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
        }
    }

    /**
     * Starts the picker at the given calendar's date and writes the chosen date into textView
     * using sdfDate.
     */
    private void showDatePickerDialog(final Calendar calendar, final TextView textView) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
                R.style.my_dialog_theme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The calendar passed in is set to the chosen date before formatting.
                        // onClick creates a new one for each tap, so the picker always opens at
                        // today.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        textView.setText(sdfDate.format(calendar.getTime()));
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        // The minimum date is one second before now, which keeps today selectable and blocks every
        // earlier day.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * Opens a 12-hour picker at the current time. The chosen time is shown as text, and the
     * reminder time is worked out from it.
     */
    private void showTimePickerDialog(final TextView tv) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        final int minute = mcurrentTime.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, R.style.my_dialog_theme,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        Log.d(TAG, "onTimeSet:  selectedHour   " + selectedHour);
                        Log.d(TAG, "onTimeSet:  selectedMinute   " + selectedMinute);
                        Log.d(TAG, "onTimeSet: hours into minuts  " + selectedHour / 60);

                        // Converts the 24-hour value to display text. For example 14:05 becomes
                        // "2:05 PM" and 12:00 becomes "12:00 PM"; hours up to 12 are shown as they
                        // are.
                        String timeSet = (selectedHour > 12 ? selectedHour % 12 : selectedHour) + "";
                        timeSet += ":" + (selectedMinute < 10 ? "0" + selectedMinute : selectedMinute);
                        timeSet += " " + (selectedHour >= 12 ? "PM" : "AM");
                        tv.setText(timeSet);
                        // Each pick recomputes sel_hour, sel_min and notif_time, so the alarm
                        // always follows the last time chosen.
                        convertHours(selectedHour, selectedMinute);

                        Log.d(TAG, "onTimeSet: time " + timeSet);
                        Log.d(TAG, "onTimeSet: times " + mcurrentTime.getTime());
                    }
                }, hour, minute, false);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

    // The notification fires the configured number of minutes before the selected time.
    private void convertHours(int selectedHour, int selectedMinute) {
        // Works in minutes since midnight: hour times 60 plus minute, minus the reminder lead,
        // then split back into hour and minute. For example, 14:30 with a lead of "15" gives 870 -
        // 15 = 855, so 14:15, and notif_time is "2:15 PM".
        Log.d(TAG, "convertHours: selectedHour "+selectedHour);
        Log.d(TAG, "convertHours: selectedHour "+selectedMinute);
        // The local variable hides the field of the same name. A null or empty preference leaves
        // the lead at 0, so the alarm matches the chosen time.
        int	bef_rem_time = 0;
        if (this.bef_rem_time!=null && !this.bef_rem_time.equals("")){
             bef_rem_time = Integer.parseInt(this.bef_rem_time);
        }

        int minutes   = selectedHour * 60;
        int total_mins   = selectedMinute + minutes;
        Log.d(TAG, "convertHours:  minutes  "+minutes );
        Log.d(TAG, "convertHours:  minutes + total_mins  "+total_mins );
        total_mins = total_mins - bef_rem_time;
        Log.d(TAG, "convertHours:  deduct total_mins  "+total_mins);

        // Floor division and remainder split the total back into the hour and minute that
        // createNotification sets on the alarm.
        sel_hour = Math.floorDiv(total_mins, 60);
        sel_min  = Math.floorMod(total_mins, 60);
        Log.d(TAG, "convertHours:  shours  "+sel_hour);
        Log.d(TAG, "convertHours:  sminutes  "+sel_min);
        // Uses the same 12-hour text rules as the time label, so notif_time and the displayed time
        // are formatted alike. A lead past midnight gives the evening before, e.g. "11:55 PM".
        int notif_hour = Math.floorMod(sel_hour, 24);
        notif_time = (notif_hour > 12 ? notif_hour % 12 : notif_hour) + "";
        notif_time += ":" + (sel_min < 10 ? "0" + sel_min : sel_min);
        notif_time += " " + (notif_hour >= 12 ? "PM" : "AM");
        Log.d(TAG, "convertHours: start_time "+notif_time);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish is called after the default back handling, so the screen closes and nothing is
        // saved.
        super.onBackPressed();
        finish();
    }
    /**
     * Shown instead of posting when the plan action flag is "y". The message is chosen from
     * user_plan: "1", "2" and "3" name specific subscriptions, "4" is the premium case, and null or
     * any other value gets the no-plan text.
     */
    private void planExpired_popup(String user_plan) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialogCustomTheme);
        View view = getLayoutInflater().inflate(R.layout.plan_expired_popup, null);
        builder.setView(view);
        final Button button;
        final TextView tv_title,tv_sub,tv_sub_cancel;

        button =view.findViewById(R.id.button1);
        tv_title = view.findViewById(R.id.text);
        tv_sub = view.findViewById(R.id.text1);
        tv_sub_cancel = view.findViewById(R.id.text_cancel);

        if (user_plan==null){
            tv_sub.setText(""+getString(R.string.no_plan_sub_text_));
        } else if (user_plan.equals("1")){
            tv_sub.setText("Your Free subscription "+getString(R.string.plan_expire_text));
        }else if (user_plan.equals("2")){
            tv_sub.setText("Your Premium one month subscription "+getString(R.string.plan_expire_text));
        }else if (user_plan.equals("3")){
            tv_sub.setText("Your Premium one year subscription "+getString(R.string.plan_expire_text));
        }else if (user_plan.equals("4")){
            tv_sub.setText("Your Premium subscription "+getString(R.string.plan_expire_text));
        }else {
            tv_sub.setText(""+getString(R.string.no_plan_sub_text_));
        }

        // Users whose role is "S" don't see button1 at all.
        if (user_role.equals("S")){
            button.setVisibility(View.GONE);
        }
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCancelable(true);

        // Both button1 and the cancel text only close the dialog; neither one sends the
        // appointment.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        tv_sub_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
}
