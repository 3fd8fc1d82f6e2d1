/*
 * Shows one existing appointment for editing, lets the user change it, and sends the update to the
 * server. On start it reads the signed-in user from MySharedPreference, asks the server for the
 * user's whole activity list, and fills the form from the entry whose id matches the e_id extra; a
 * second request loads the appointment types into the spinner. The form state lives in shared
 * member strings: setData fills them, the click handlers and dialogs change them, and validateData
 * or validateCallData read them back into the P_PRODUCT_ARRAY payload. After a successful update
 * it sets a local alarm, may broadcast a refresh, and closes.
 */
package com.raldetor.mycalender.Activity;

import android.Manifest;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.raldetor.mycalender.DbManager.AppointmentDB;
import com.raldetor.mycalender.Model.AppointmentDBModel;
import com.raldetor.mycalender.Model.AppointmentModelRes;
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
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every clickable view in the form is wired to this activity's onClick, so one switch on the view
 * id sends each tap to its handler.
 */
public class EditAppointmentActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Request code for the speech recognizer started by speck_intent; onActivityResult matches on
     * it to route the spoken text into a field.
     */
    private final int REQ_CODE = 100;
    /**
     * The reminder field doubles as the appointment title (P_NAME), and the call flows overwrite
     * it with a "Call To :" line.
     */
    EditText et_reminder, et_description;
    ImageView iv_Type, iv_description, iv_remind_for,iv_favorites;
    /**
     * Formats the date chosen in showDatePickerDialog before it is written into tv_date, which
     * validation later reads back as e_date.
     */
    private final SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyy");
    TextView tv_done, tv_date, tv_time, tv_favorites;
    Context mContext;
    LinearLayout llMain, ll_contact, ll_call,ll_common_call, ll_spek;
    RelativeLayout rl_date, rl_time, rl_favorites, rl_notif_yas;
    Button btn_submit;
    MySharedPreference mySharedPreference;
    private final String userId = "", userrole = "", userToken = "";
    /**
     * Working copy of the appointment being edited: setData fills these from the server record,
     * and the validate methods overwrite the text, date, time and favourite values from the form
     * before they are joined into P_PRODUCT_ARRAY. e_notif_time is only recomputed when a new time
     * is picked; otherwise the server's value is sent back unchanged.
     */
    String e_id = "", e_type = "", e_text = "", e_desc = "", e_notif_time = "", e_number = "", e_date = "", e_time = "",
            favorites = "",status="", P_PRODUCT_ARRAY = "";
    private AppointmentModelRes aptModelRes;
    private TypeModelRes typeModelRes;
    private CommonSucessModel createModelRes;
    /**
     * request_code is shared by all three network callbacks and holds whichever HTTP status
     * arrived last; sel_hour and sel_min hold the alarm time, read from the loaded record's
     * reminder time and computed again by convertHours when a time is picked.
     */
    private int request_code, sel_hour, sel_min;
    Spinner spin_type;
    /**
     * altypeID and altypeName are parallel lists filled by getTypeListWS, so a spinner position
     * indexes both; position 0 is always the "0"/"Select Type" placeholder.
     */
    ArrayList<String> altypeID = new ArrayList<>();
    ArrayList<String> altypeName = new ArrayList<>();
    /**
     * type_name is set only by the spinner listener, and onClick compares it with "call" to choose
     * validateCallData over validateData.
     */
    private String type_id = "", type_name="", speck_type = "";
    List<AppointmentDBModel> alApmtlist = new ArrayList<>();
    /**
     * bef_rem_time is the remind-before value in minutes read from preferences; convertHours
     * subtracts it from the picked time to get the alarm time.
     */
    String userID = "", username = "", userphone = "", useremail = "", userimage = "", user_token = "",
            sec_id = "", action = "", bef_rem_time="";
    private String user_role="",user_plan_action = "", user_plan = "";
    String assistant_id;
    private Toolbar toolbar;

    /**
     * Request code for the system contact picker, shared by askForContactPermission,
     * onRequestPermissionsResult and onActivityResult.
     */
    static final int PICK_CONTACT = 1;

    /**
     * cNumber is the loaded record's number, or one picked from contacts or typed in the call
     * dialog; validateCallData refuses to submit while it is empty.
     */
    private String cName = "", cNumber = "", c_date = "";
    AppointmentDB appointmentDB;
    private static final String TAG = "TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before setUpView looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_appointment);
        setUpView();

    }

    /**
     * Loads the session values first because assistant_id and both network requests depend on
     * them, then binds views, installs the toolbar and starts the fetch that fills the form.
     */
    private void setUpView() {
        mContext = EditAppointmentActivity.this;
        appointmentDB = new AppointmentDB(mContext);
        mySharedPreference = new MySharedPreference(mContext);
        userID = mySharedPreference.getMyString("UserId");
        username = mySharedPreference.getMyString("user_name");
        useremail = mySharedPreference.getMyString("user_email");
        userimage = mySharedPreference.getMyString("user_image");
        user_token = mySharedPreference.getMyString("user_token");
        bef_rem_time = mySharedPreference.getMyString("remind_before_time");
        sec_id = mySharedPreference.getMyString("assistant_id");
        user_role = mySharedPreference.getMyString("user_role");
        user_plan = mySharedPreference.getMyString("user_sub_plan");
        user_plan_action = mySharedPreference.getMyString("user_plan_action");
        // The launching intent must carry "e_id" (the record to edit) and "act"; without extras
        // e_id stays empty, no record matches, and the form keeps its defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            e_id = extras.getString("e_id");
            action = extras.getString("act");
        }
        Log.d(TAG, "setUpView: e_id " + e_id);
        // assistant_id is userID with sec_id appended when a non-empty assistant id is stored, for
        // example "12" and "7" give "127"; a null or empty sec_id leaves it equal to userID.
        if (sec_id != null) {
            if (!sec_id.equals("")) {
                assistant_id = userID + sec_id;
            } else {
                assistant_id = userID;
            }
        } else {
            assistant_id = userID;
        }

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
        rl_notif_yas = findViewById(R.id.rl_notif_yas);
        tv_date = findViewById(R.id.tv_date);
        tv_time = findViewById(R.id.tv_time);
        tv_favorites = findViewById(R.id.tv_favorites);
        iv_favorites = findViewById(R.id.iv_favorites);
        iv_Type = findViewById(R.id.iv_Type);
        iv_description = findViewById(R.id.iv_description);
        iv_remind_for = findViewById(R.id.iv_remind_for);
        tv_done = findViewById(R.id.tv_done);
        btn_submit = findViewById(R.id.btn_submit);

        iv_description.setOnClickListener(this);
        iv_remind_for.setOnClickListener(this);
        ll_contact.setOnClickListener(this);
        ll_call.setOnClickListener(this);
        ll_spek.setOnClickListener(this);
        rl_notif_yas.setOnClickListener(this);
        tv_done.setOnClickListener(this);
        rl_date.setOnClickListener(this);
        rl_time.setOnClickListener(this);
        rl_favorites.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        // The common call section starts hidden and is hidden again whenever the spinner returns
        // to the placeholder.
        ll_common_call.setVisibility(View.GONE);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.appointment_edit));
        }

        // Shows today's date as a default until the fetched record replaces it in setData.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String modifiedDate = simpleDateFormat.format(new Date());
        c_date = modifiedDate;
        tv_date.setText(modifiedDate);


        // Starts the record fetch, which also starts the type-list fetch.
        getAppoinment();

        // Called both on user selection and when getTypeListWS calls setSelection, which is how
        // type_name gets set for the loaded record.
        spin_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so it clears type_id; validation then refuses to
                // submit with a "please enter type" message.
                if (position > 0) {
                    type_id = altypeID.get(position);
                    type_name = altypeName.get(position);
                } else {
                    type_id = "";
                    type_name = "";
                    ll_common_call.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fetches every activity of the user and assistant, then hands each entry whose id equals e_id
     * to setData. getTypeListWS is called once this response is in, so the type list can select
     * the loaded record's type.
     */
    private void getAppoinment() {

        Log.d(TAG, "getAppoinment: userID " + userID);
        Log.d(TAG, "getAppoinment: assistant_id " + assistant_id);

        if (CustomNetwork.isNetworkAvailable(mContext)) {
            // The progress dialog shown here is hidden when the record arrives.
            CustomProgress.showProgress(mContext);
            ApiWebservices apiWebservices = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<AppointmentModelRes> getAppointmentModelResCall = apiWebservices.getAppointmentRes(userID, user_token, assistant_id);
            getAppointmentModelResCall.enqueue(new Callback<AppointmentModelRes>() {
                @Override
                public void onResponse(Call<AppointmentModelRes> call, Response<AppointmentModelRes> response) {
                    CustomProgress.hideprogress();
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    if (response.body() != null) {
                        Log.d(TAG, "onResponse: request_size" + response.body().getXActivityList().size());
                    }
                    // Only a 200 status with status flag "1" fills the form; a different flag
                    // shows the server message, and other HTTP codes are ignored here.
                    if (request_code == 200) {
                        aptModelRes = response.body();
                        if (aptModelRes != null) {
                            Log.d(TAG, "onResponse: " + aptModelRes.getXSts());
                            if (aptModelRes.getXSts().equals("1")) {
                                if (aptModelRes.getXActivityList().size() > 0) {
                                    for (int i = 0; i < aptModelRes.getXActivityList().size(); i++) {
                                        // Compares by string equality, so only an exact id match
                                        // fills the form; if several entries match, the last one
                                        // wins.
                                        if (aptModelRes.getXActivityList().get(i).getXAid().equals(e_id)) {
                                            setData(i);
                                        }
                                    }
                                }
                            } else {
                                CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + aptModelRes.getXMsg());
                            }
                        }
                    }
                    getTypeListWS();
                }

                @Override
                public void onFailure(Call<AppointmentModelRes> call, Throwable t) {
                    CustomProgress.hideprogress();
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.failed_to_fetch_data));

                }
            });
        } else {
            // Hiding here covers a progress dialog left open by an earlier call; it does not need
            // one to be showing.
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.NOINTERNET));
        }
    }

    /**
     * Copies one server entry into the working fields and the form. type_id is set here so the
     * type-list callback can later select the matching spinner row.
     */
    private void setData(int i) {
        this.e_id = aptModelRes.getXActivityList().get(i).getXAid();
        type_id = aptModelRes.getXActivityList().get(i).getXTypeid();
        e_type = aptModelRes.getXActivityList().get(i).getXTypeid();
        e_text = aptModelRes.getXActivityList().get(i).getXTitle();
        e_desc = aptModelRes.getXActivityList().get(i).getXDesc();
        e_notif_time = aptModelRes.getXActivityList().get(i).getxNotitime();
        e_number = aptModelRes.getXActivityList().get(i).getXMobile();
        e_date = aptModelRes.getXActivityList().get(i).getXDate();
        e_time = aptModelRes.getXActivityList().get(i).getXTime();
        cNumber = e_number == null ? "" : e_number;
        try {
            Calendar notif = Calendar.getInstance();
            notif.setTime(new SimpleDateFormat("h:mm a", Locale.US).parse(e_notif_time));
            sel_hour = notif.get(Calendar.HOUR_OF_DAY);
            sel_min = notif.get(Calendar.MINUTE);
        } catch (Exception e) {
            Log.d(TAG, "setData: " + e);
        }
        favorites = aptModelRes.getXActivityList().get(i).getXFavsts();
        status = aptModelRes.getXActivityList().get(i).getXAccsts();

        et_reminder.setText(e_text);
        et_description.setText(e_desc);
        tv_date.setText(e_date);
        tv_time.setText(e_time);

        // favorites
        if (favorites.equals("y")) {
            tv_favorites.setText("Yes");
            favorites = "y";
            iv_favorites.setImageResource(R.drawable.ic_heart_red);
        } else if (favorites.equals("n")) {
            tv_favorites.setText("No");
            favorites = "n";
            iv_favorites.setImageResource(R.drawable.ic_heart_outline);
        }

        // status
        if (status.equals("y")) {
            tv_done.setText("Yes");
            status = "y";
        } else if (status.equals("n")) {
            tv_done.setText("No");
            status = "n";
        }
    }

    /**
     * Loads the appointment types, rebuilds the two parallel lists with the placeholder at index
     * 0, binds them to the spinner, and selects the row whose id equals type_id, which setData
     * has set by then.
     */
    private void getTypeListWS() {

        Log.d(TAG, "getTypeListWS: userId " + userID);
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            ApiWebservices apiWebservices = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<TypeModelRes> typeModelResCall = apiWebservices.getTypeListRes(userID, user_token);
            typeModelResCall.enqueue(new Callback<TypeModelRes>() {
                @Override
                public void onResponse(Call<TypeModelRes> call, Response<TypeModelRes> response) {
                    CustomProgress.hideprogress();
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    if (request_code == 200) {
                        typeModelRes = response.body();
                        if (typeModelRes != null) {
                            Log.d(TAG, "onResponse: " + typeModelRes.getXMsg());
                            Log.d(TAG, "onResponse: " + typeModelRes.getXSts());
                            if (typeModelRes.getXSts().equals("1")) {
                                // New lists are created rather than cleared, so the adapter is
                                // always built on the freshly filled list.
                                altypeID = new ArrayList<>();
                                altypeName = new ArrayList<>();
                                altypeID.add("0");
                                altypeName.add("Select Type");
                                for (int i = 0; i < typeModelRes.getXTypeList().size(); i++) {
                                    altypeID.add(typeModelRes.getXTypeList().get(i).getXTid());
                                    altypeName.add(typeModelRes.getXTypeList().get(i).getXTname());

                                }
                                ArrayAdapter aa_type = new ArrayAdapter(mContext, R.layout.simple_dropdown_item, altypeName);
                                spin_type.setAdapter(aa_type);

                                // Selecting the row fires the spinner listener, which copies both
                                // the id and the name into type_id and type_name.
                                for(int i=0;i<altypeID.size();i++){
                                    if(altypeID.get(i).equals(type_id)){
                                        spin_type.setSelection(i);
                                    }
                                }

                            } else {
                                CustomSnackBar.showErrorSnackbar(llMain, mContext, typeModelRes.getXMsg());
                            }
                        }
                    } else {
                        // Any non-200 status goes to SessionUtils.statusCheck, which receives the
                        // root view and the code.
                        SessionUtils.statusCheck(llMain, mContext, request_code);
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
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.NOINTERNET));
        }
    }


    /**
     * Submit takes the call path only when the selected type's name is exactly "call", which also
     * makes a phone number mandatory.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                if (type_name.equals("call")) {
                    validateCallData();
                } else {
                    validateData();
                }
                break;

            case R.id.iv_description:
                speck_intent("Description");
                break;
            case R.id.iv_remind_for:
                speck_intent("Reminder");
                break;

            case R.id.ll_contact:
                askForContactPermission();
                break;
            case R.id.ll_call:
                callAlertDialog();
                break;

            case R.id.rl_date:
                // Starts the picker on today's date rather than on the date already shown.
                final Calendar myCalendarFrom = Calendar.getInstance();
                showDatePickerDialog(myCalendarFrom, tv_date);
                break;

            case R.id.rl_favorites:
                // The favourite toggle keys off the label text, so the label and the favorites
                // field always change together; text other than "Yes" or "No" makes the tap do
                // nothing.
                String fav = tv_favorites.getText().toString().trim();
                if (fav.equals("No")) {
                    iv_favorites.setImageResource(R.drawable.ic_heart_red);
                    tv_favorites.setText("Yes");
                    favorites = "y";
                } else if (fav.equals("Yes")) {
                    iv_favorites.setImageResource(R.drawable.ic_heart_outline);
                    tv_favorites.setText("No");
                    favorites = "n";
                }
                break;

            // Tapping either the label or its row flips the accepted status between "y" and "n"
            // the same way.
            case R.id.tv_done:
            case R.id.rl_notif_yas:
                String done = tv_done.getText().toString().trim();
                if (done.equals("No")) {
                    tv_done.setText("Yes");
                    status = "y";
                } else if (done.equals("Yes")) {
                    tv_done.setText("No");
                    status = "n";
                }
                break;

            case R.id.rl_time:
                showTimePickerDialog(tv_time);
                break;
        }
    }

    /**
     * Validation for call-type appointments: reads the form back into the working fields, checks
     * type, title, selected number, date and time in that order, and shows only the first failure.
     * On success it builds the one-record payload from type_id and either shows the plan-expired
     * popup or sends the update.
     */
    private void validateCallData() {
        e_text = et_reminder.getText().toString();
        e_desc = et_description.getText().toString();
        e_date = tv_date.getText().toString();
        e_time = tv_time.getText().toString();
        String fav = tv_favorites.getText().toString().trim();
        if (fav.equals("No")) {
            favorites = "n";
        } else if (fav.equals("Yes")) {
            favorites = "y";
        }

        if (type_id.equals("")) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_enter_type));
        } else if (e_text.equals("")) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_enter_title));
        } else if (cNumber.equals("")) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_select_mobile_number_for_call));
        } else if (e_date.equals("")) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_select_date));
        } else if (e_time.equals("")) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_select_time));
        } else {

            Log.d(TAG, "validateCallData: e_id " + e_id);
            Log.d(TAG, "validateCallData: type_id " + type_id);
            Log.d(TAG, "validateCallData: e_text " + e_text);
            Log.d(TAG, "validateCallData: e_desc " + e_desc);
            Log.d(TAG, "validateCallData: e_date " + e_date);
            Log.d(TAG, "validateCallData: e_time " + e_time);
            Log.d(TAG, "validateCallData: e_number " + e_number);
            Log.d(TAG, "validateCallData: favorites " + favorites);

            // Builds a one-element array in single-quoted key/value form, the typed text escaped;
            // P_LINEID carries e_id so the server updates that record, and P_NOTITIME and P_MOBILE
            // come from e_notif_time and e_number. For example an id "5", title "Meet" and date
            // "01-02-2025" appear as 'P_LINEID':'5', 'P_NAME':'Meet' and 'P_DATE':'01-02-2025'.
            P_PRODUCT_ARRAY = "[{'P_ATYPE':' " + type_id + "','P_NAME':'"
                    + ProductArray.escape(e_text) + "','P_DESC':'" + ProductArray.escape(e_desc) + "','P_NOTITIME':'" + e_notif_time + "','P_MOBILE':'" + e_number
                    + "','P_DATE':'" + e_date + "','P_ACCSTS':'"
                    + status + "','P_LINEID':'"+e_id+"','P_TIME':'"
                    + e_time + "','P_FAVSTS':'" + favorites + "'}]";


            Log.d(TAG, "updateData:  P_PRODUCT_ARRAY " + P_PRODUCT_ARRAY);
            // When the stored plan action is "y" the update is not sent; the popup explains the
            // plan state instead.
            if(user_plan_action.equals("y")) {
                planExpired_popup(user_plan);
            }else{
                updateDataWS();
            }
        }
    }

    /**
     * Validation for every other type: the same checks as the call path minus the phone number.
     */
    private void validateData() {
        e_text = et_reminder.getText().toString();
        e_desc = et_description.getText().toString();
        e_date = tv_date.getText().toString();
        e_time = tv_time.getText().toString();
        // This raw label is immediately replaced by "y" or "n" below whenever the label reads
        // "Yes" or "No".
        favorites = tv_favorites.getText().toString();

        String fav = tv_favorites.getText().toString().trim();
        if (fav.equals("No")) {
            favorites = "n";
        } else if (fav.equals("Yes")) {
            favorites = "y";
        }

        if (type_id.equals("")) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_enter_type));
        } else if (e_text.equals("")) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_enter_title));
        } else if (e_date.equals("")) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_select_date));
        } else if (e_time.equals("")) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.please_select_time));
        } else {
            Log.d(TAG, "validateData: e_id " + e_id);
            Log.d(TAG, "validateData: type_id " + e_text);
            Log.d(TAG, "validateData: e_text " + e_text);
            Log.d(TAG, "validateData: e_desc " + e_desc);
            Log.d(TAG, "validateData: e_date " + e_date);
            Log.d(TAG, "validateData: e_time " + e_time);
            Log.d(TAG, "validateData: e_number " + e_number);
            Log.d(TAG, "validateData: e_notif_time " + e_notif_time);
            Log.d(TAG, "validateData: favorites " + favorites);

            P_PRODUCT_ARRAY = "[{'P_ATYPE':' " + type_id + "','P_NAME':'"
                    + ProductArray.escape(e_text) + "','P_DESC':'" + ProductArray.escape(e_desc) + "','P_NOTITIME':'" + e_notif_time + "','P_MOBILE':'" + e_number
                    + "','P_DATE':'" + e_date + "','P_ACCSTS':'"
                    + status + "','P_LINEID':'"+e_id+"','P_TIME':'"
                    + e_time + "','P_FAVSTS':'" + favorites + "'}]";


            Log.d(TAG, "updateData:  P_PRODUCT_ARRAY " + P_PRODUCT_ARRAY);
            if(user_plan_action.equals("y")) {
                planExpired_popup(user_plan);
            }else{
                updateDataWS();
            }

        }
    }

    /**
     * Sends P_PRODUCT_ARRAY with operation code "U". Only a 200 reply with status "1" schedules
     * the alarm, broadcasts the refresh and closes the screen; any other flag shows the server's
     * message and keeps the form open for another try.
     */
    private void updateDataWS() {
        Log.d(TAG, "updateDataWS: user id " + userID);
        Log.d(TAG, "updateDataWS: P_PRODUCT_ARRAY  " + P_PRODUCT_ARRAY);
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            ApiWebservices apiWebservices = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<CommonSucessModel> createModelResCall = apiWebservices.getCreateUpdateRes(userID, user_token, "U", P_PRODUCT_ARRAY);
            createModelResCall.enqueue(new Callback<CommonSucessModel>() {
                @Override
                public void onResponse(Call<CommonSucessModel> call, Response<CommonSucessModel> response) {
                    CustomProgress.hideprogress();
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    if (request_code == 200) {
                        createModelRes = response.body();
                        if (createModelRes != null) {
                            Log.d(TAG, "onResponse: " + createModelRes.getXsts());
                            if (createModelRes.getXsts().equals("1")) {
                                CustomSnackBar.showSucessSnackbar(llMain, mContext, "" + createModelRes.getXmsg());
                                createNotification();

                                // The "DATA_UPDATe" broadcast is sent only when the screen was
                                // opened with act "edit", so a listening screen can reload its
                                // list.
                                if (action.equals("edit")) {
                                    Intent intent = new Intent("DATA_UPDATe");
                                    mContext.sendBroadcast(intent);
                                }
                                // finish runs right after the snackbar is shown, so the success
                                // message may appear only briefly.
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
     * Schedules a one-shot wake-up alarm that fires NotificationReceiver on the appointment's date
     * at sel_hour:sel_min, seconds zeroed. A random request code from 0 to 9999 keeps each
     * PendingIntent distinct; formatting with "%04d" and parsing back yields the same integer.
     * With no time picked in this session sel_hour and sel_min hold the stored reminder time.
     */
    private void createNotification() {
        Log.d(TAG, "createNotification: sel_hour  " + sel_hour);
        Log.d(TAG, "createNotification: sel_min  " + sel_min);
        Random rand = new Random();
        int n = rand.nextInt(10000);
        String formatted = String.format("%04d", n);
        int a_id = Integer.parseInt(formatted);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdfDate.parse(e_date));
        } catch (ParseException e) {
            Log.d(TAG, "createNotification: " + e);
        }
        cal.set(Calendar.HOUR_OF_DAY, sel_hour);
        cal.set(Calendar.MINUTE, sel_min);
        cal.set(Calendar.SECOND, 0);
        PendingIntent intent = PendingIntent.getBroadcast(EditAppointmentActivity.this, a_id, new Intent(mContext,
                NotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // setExact is only called on KitKat and newer, so on older devices no alarm is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), intent);
        }
    }


    /**
     * Remembers which field the spoken text is for, then starts free-form speech recognition in
     * the device language; onActivityResult reads speck_type when the result returns.
     */
    private void speck_intent(String speck) {
        speck_type = speck;
        Intent mIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        mIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");
        try {
            // starting the activity and expecting result
            startActivityForResult(mIntent, REQ_CODE);
        } catch (ActivityNotFoundException a) {
            // when your device don't support speech input
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "Sorry your device not supported");
        }
    }

    /**
     * Asks for a number to call; OK accepts at least 10 characters, then stores the number in both
     * cNumber (for validation) and e_number (for the payload) and writes "Call To : " plus the
     * number into the title.
     */
    private void callAlertDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        View sheetView = getLayoutInflater().inflate(R.layout.call_alert_popup, null);
        alertDialogBuilder.setView(sheetView);
        EditText et_number = sheetView.findViewById(R.id.et_number);
        Button btnCancel = sheetView.findViewById(R.id.btn_cancel);
        Button btnOk = sheetView.findViewById(R.id.btn_ok);
        androidx.appcompat.app.AlertDialog b = alertDialogBuilder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = et_number.getText().toString();
                if (number.equals("")) {
                    et_number.setError(getString(R.string.pleaseenternumber));
                    et_number.requestFocus();
                } else if (number.length() < 10) {
                    et_number.setError(getString(R.string.pleaseentervalidnumber));
                    et_number.requestFocus();
                } else {
                    cNumber = number;
                    et_reminder.setText("Call To : " + number);
                    e_number = number;
                    b.dismiss();

                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.dismiss();
            }
        });

        b.show();
    }

    /**
     * Handles the contact picker and speech recognizer results, matched by the request codes
     * PICK_CONTACT and REQ_CODE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_CONTACT:
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    // Reads the contact id and whether it has a phone; only then queries the phone
                    // table by CONTACT_ID and takes the first row's "data1" column with spaces
                    // removed, for example "98 765 43210" becomes "9876543210".
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            if (phones.moveToFirst()) {
                                cNumber = phones.getString(phones.getColumnIndex("data1"));
                                cNumber = cNumber.replace(" ", "");
                                System.out.println("number is:" + cNumber);
                                e_number = cNumber;
                            }
                            phones.close();
                        }
                        // The name and the number are written into the title even if the contact
                        // had no phone; cNumber then keeps whatever value it held before.
                        cName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        Log.d(TAG, "onActivityResult: contact name " + cName);
                        Log.d(TAG, "onActivityResult: contact cNumber " + cNumber);
                        et_reminder.setText("Call To : " + cName + " " + cNumber);
                    }
                }
                break;

            case REQ_CODE:
                // Only the first, best-ranked recognition result is used, and it replaces the
                // target field's text instead of being appended to it.
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> res = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (speck_type.equals("Reminder")) {
                        et_reminder.setText(res.get(0));
                    } else if (speck_type.equals("Description")) {
                        et_description.setText(res.get(0));
                    }
                }
                break;
        }
    }


    /**
     * Request code for the READ_CONTACTS permission request; onRequestPermissionsResult launches
     * the contact picker only for this code and a granted result.
     */
    private static final int PERMISSION_REQUEST_CONTACT = 1004;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CONTACT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent contactPickerIntent =
                            new Intent(Intent.ACTION_PICK,
                                    ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, PICK_CONTACT);
                } else {
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "No permission for contacts");
                }
                return;
            }
        }
    }

    /**
     * On Android M and newer the contact picker opens only after READ_CONTACTS is granted; if the
     * system says a rationale is due, a dialog is shown first and the permission is requested when
     * it is dismissed. Older versions open the picker directly, because permissions there are
     * granted at install.
     */
    public void askForContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Contacts access needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            EditAppointmentActivity.this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}
                                    , PERMISSION_REQUEST_CONTACT);
                        }
                    });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions(this
                            , new String[]{Manifest.permission.READ_CONTACTS}
                            , PERMISSION_REQUEST_CONTACT);
                }
            } else {
                Intent contactPickerIntent =
                        new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPickerIntent, PICK_CONTACT);
            }
        } else {
            Intent contactPickerIntent =
                    new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactPickerIntent, PICK_CONTACT);
        }
    }

    /**
     * Shows a date picker that writes the chosen date into the given TextView through sdfDate.
     */
    private void showDatePickerDialog(final Calendar myCalendarFrom, final TextView dailogDate) {
        DatePickerDialog dpFrom = new DatePickerDialog(mContext, R.style.my_dialog_theme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendarFrom.set(Calendar.YEAR, year);
                myCalendarFrom.set(Calendar.MONTH, monthOfYear);
                myCalendarFrom.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                dailogDate.setText(sdfDate.format(myCalendarFrom.getTime()));

            }
        }, myCalendarFrom
                .get(Calendar.YEAR), myCalendarFrom
                .get(Calendar.MONTH), myCalendarFrom
                .get(Calendar.DAY_OF_MONTH));
        // The minimum is now minus one second, so today stays selectable while past days are
        // blocked.
        dpFrom.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dpFrom.show();
    }

    /**
     * Opens a 12-hour time picker starting at the current time, writes the chosen time to the
     * given view as h:mm AM/PM, and passes the 24-hour values to convertHours to compute the alarm
     * time.
     */
    private void showTimePickerDialog(TextView tv_selected_time) {

        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker = new TimePickerDialog(mContext, R.style.my_dialog_theme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                Log.d(TAG, "onTimeSet:  selectedHour   " + selectedHour);

                Log.d(TAG, "onTimeSet:  selectedMinute   " + selectedMinute);

                Log.d(TAG, "onTimeSet: hours into minuts  "+selectedHour/60);

                // Hours above 12 are reduced modulo 12 and 12 onward is PM; for example 14:05
                // shows "2:05 PM", 12:30 shows "12:30 PM" and 0:07 shows "0:07 AM".
                String times = (selectedHour > 12 ? selectedHour % 12 : selectedHour) + ":" +
                        (selectedMinute < 10 ? "0" + selectedMinute : selectedMinute)
                        + " " + (selectedHour >= 12 ? "PM" : "AM");
                tv_selected_time.setText(times);
                convertHours(selectedHour, selectedMinute);
                Log.d(TAG, "onTimeSet: time " + times);
                Log.d(TAG, "onTimeSet: times " + mcurrentTime.getTime());
            }
        }, hour, minute, false);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();

    }

    /**
     * Subtracts the remind-before minutes from the picked time to get the alarm time, stores it in
     * sel_hour and sel_min, and keeps its 12-hour text in e_notif_time for the payload. For
     * example 14:05 with 15 minutes gives 845 - 15 = 830, so 13:50 and "1:50 PM".
     */
    private void convertHours(int selectedHour,int selectedMinute) {
        Log.d(TAG, "convertHours: selectedHour " + selectedHour);
        Log.d(TAG, "convertHours: selectedHour " + selectedMinute);
        int beforeTime;
        // A missing or empty preference means the alarm fires at the picked time itself; a value
        // that is not a number makes parseInt throw.
        if (bef_rem_time != null && !bef_rem_time.equals("")) {
            beforeTime = Integer.parseInt(bef_rem_time);
        } else {
            beforeTime = 0;
        }
        int minutes = (selectedHour * 60);
        int total_mins = minutes+selectedMinute;

        Log.d(TAG, "convertHours:  minutes  " + minutes);
        Log.d(TAG, "convertHours:  minutes + total_mins  " + total_mins);

        int ded_total_mins = total_mins-beforeTime;
        Log.d(TAG, "convertHours:  deduct total_mins  " + ded_total_mins);
        sel_hour = Math.floorDiv(ded_total_mins, 60);
        sel_min = Math.floorMod(ded_total_mins, 60);
        Log.d(TAG, "convertHours:  shours  " + sel_hour);
        Log.d(TAG, "convertHours:  sminutes  " + sel_min);

        // A lead past midnight gives the evening before, e.g. "11:55 PM".
        int notif_hour = Math.floorMod(sel_hour, 24);
        String start_time = (notif_hour > 12 ? notif_hour % 12 : notif_hour) + ":" +
                (sel_min < 10 ? "0" + sel_min : sel_min)
                + " " + (notif_hour >= 12 ? "PM" : "AM");

        e_notif_time = start_time;

        Log.d(TAG, "convertHours: start_time " + start_time);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is treated exactly like the system back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Shows the subscription popup in place of saving. The message depends on the stored plan
     * code: "1", "2", "3" and "4" each get their own subscription text, and null or any other
     * value gets the no-plan text. Users with role "S" do not see button1, and both the button and
     * the cancel text only close the dialog.
     */
    private void planExpired_popup(String plan) {

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(mContext, R.style.MyDialogCustomTheme);
        View sheetView = getLayoutInflater().inflate(R.layout.plan_expired_popup, null);
        alertDialogBuilder.setView(sheetView);
        final Button btnSumit = sheetView.findViewById(R.id.button1);
        final TextView tv_title = sheetView.findViewById(R.id.text);
        final TextView text1 = sheetView.findViewById(R.id.text1);
        final TextView text_cancel = sheetView.findViewById(R.id.text_cancel);

        if (plan == null) {
            text1.setText("" + getString(R.string.no_plan_sub_text_));
        } else if (plan.equals("1")) {
            text1.setText("Your Free subscription " + getString(R.string.plan_expire_text));
        } else if (plan.equals("2")) {
            text1.setText("Your Premium one month subscription " + getString(R.string.plan_expire_text));
        } else if (plan.equals("3")) {
            text1.setText("Your Premium one year subscription " + getString(R.string.plan_expire_text));
        } else if (plan.equals("4")) {
            text1.setText("Your Premium subscription " + getString(R.string.plan_expire_text));
        } else {
            text1.setText("" + getString(R.string.no_plan_sub_text_));
        }

        if (user_role.equals("S")) {
            btnSumit.setVisibility(View.GONE);
        }


        final androidx.appcompat.app.AlertDialog result = alertDialogBuilder.create();
        result.show();
        // Cancelable is set after show, so tapping outside or pressing back also closes the popup.
        result.setCancelable(true);
        btnSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.dismiss();
            }
        });

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.dismiss();
            }
        });
    }
}
