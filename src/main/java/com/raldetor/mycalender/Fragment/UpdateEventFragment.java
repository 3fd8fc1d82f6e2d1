/*
 * Shows one saved event's contact details in an editable form, lets the user change them and sends
 * them back to the server. setUpViews reads the user and event ids from MySharedPreference, then
 * getEventList fetches the user's events, and setData fills the form from the entry whose id
 * matches event_id. Name and number can be filled from a contacts spinner built by getAllContacts
 * or from the system contact picker handled in onActivityResult. On submit, validateData checks
 * the fields in a fixed order, then either shows the plan-expired popup or calls addEventWS, which
 * on success returns to EventFragment.
 */
package com.raldetor.mycalender.Fragment;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Model.CommonSucessModel;
import com.raldetor.mycalender.Model.EventModelRes;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Retrofit.ApiHelperClass;
import com.raldetor.mycalender.Retrofit.ApiWebservices;
import com.raldetor.mycalender.Utils.CustomNetwork;
import com.raldetor.mycalender.Utils.CustomProgress;
import com.raldetor.mycalender.Utils.CustomSnackBar;
import com.raldetor.mycalender.Utils.MySharedPreference;
import com.raldetor.mycalender.Utils.SessionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.app.Activity.RESULT_OK;

/**
 * The contact spinner uses three parallel lists whose indices match, and the form fields are
 * copied into the usr_* strings before they are sent.
 */
public class UpdateEventFragment extends Fragment implements View.OnClickListener {
    //Tagging
    public static final String TAG = "UpdateEventFragment";
    /**
     * Request code for the READ_CONTACTS permission prompt in getContactData and before the
     * contact picker.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * Request code for the ACTION_PICK contact intent, matched in onActivityResult.
     */
    private static final int RQS_PICK_CONTACT = 1005;
    /**
     * Format for dates picked in showDatePickerDialog: two-digit day, two-digit month and the
     * year, separated by dashes.
     */
    private final SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyy");
    /**
     * Spinner backed by alallList; its selection index is also used to read alNameList and
     * alNumberList.
     */
    SearchableSpinner spin_contact;
    /**
     * Both are read from MySharedPreference in setUpViews and sent with every request.
     */
    String userId = "",usertoken = "";
    /**
     * name and number are also written by getAllContacts while it builds the spinner lists, and by
     * the spinner listener.
     */
    String remind_time = "", name = "", number = "";
    /**
     * Local part, "@", a domain label and one or more dot-separated labels; validateData applies
     * it only when the email field is not empty.
     */
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    /**
     * Values sent by addEventWS; usr_notif starts as "n" and is switched only by the radio button
     * listeners or by setData.
     */
    String usr_mobile = "", usr_name = "", usr_email = "", usr_bdate = "", usr_anv = "", usr_notif = "n",sec_id = "", assistant_id = "";
    /**
     * Id of the event being edited; setData matches it against each entry's getxEid and addEventWS
     * sends it as P_FLAG.
     */
    String event_id= "";
    Context mContext;
    /**
     * Entry 0 of all three lists is a placeholder, so entry i of alallList is the label for
     * alNameList i and alNumberList i.
     */
    ArrayList<String> alNameList = new ArrayList<>();
    ArrayList<String> alNumberList = new ArrayList<>();
    ArrayList<String> alallList = new ArrayList<>();
    LinearLayout ll_main;
    RelativeLayout rl_phon_List;
    EditText editTextMobileNo, editTextName, editTextEmail;
    TextView tv_dob, tv_doa;
    RadioButton rb_yes, rb_no;
    Button btn_submit;
    TextView tv_select;
    MySharedPreference mySharedPreference;
    View view;
    private CommonSucessModel updateModelRes;
    /**
     * Copy of the fetched event list, passed to setData.
     */
    private ArrayList<EventModelRes.XEventListEntity> alAlllist;
    private EventModelRes aptModelRes;
    /**
     * Request body for addEventWS, rebuilt on each submit.
     */
    private HashMap<String, String> hm_event_add;
    /**
     * HTTP status of the last response; only 200 leads to the body being read.
     */
    private int request_code;
    private ProgressDialog progress;
    private String user_role = "", user_plan_action = "", user_plan = "";

    /**
     * Inflates the layout, binds ButterKnife, then wires everything in setUpViews, which also
     * starts the event fetch.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_update_event, container, false);
        ButterKnife.bind(this, view);
        setUpViews(view);

        return view;
    }

    private void setUpViews(View view) {
        // mContext is taken here and used by every later helper, so setUpViews must run before any
        // of them.
        mContext = getActivity();
        ((DashboardActivity) getActivity()).getSupportActionBar().setTitle(mContext.getString(R.string.event));
        ((DashboardActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Lets the fragment take part in the options menu so the up arrow enabled above can be
        // handled.
        setHasOptionsMenu(true);

        // The preferences must be read before assistant_id is built and before getEventList, which
        // sends userId, usertoken and assistant_id.
        mySharedPreference = new MySharedPreference(mContext);
        userId = mySharedPreference.getMyString("UserId");
        usertoken = mySharedPreference.getMyString("user_token");
        remind_time = mySharedPreference.getMyString("remind_before_time");
        sec_id = mySharedPreference.getMyString("assistant_id");
        event_id = mySharedPreference.getMyString("Event_id");
        user_role = mySharedPreference.getMyString("user_role");
        user_plan = mySharedPreference.getMyString("user_sub_plan");
        user_plan_action = mySharedPreference.getMyString("user_plan_action");

        spin_contact = view.findViewById(R.id.spin_contact);
        ll_main = view.findViewById(R.id.ll_main);
        rl_phon_List = view.findViewById(R.id.rl_phon_List);
        editTextMobileNo = view.findViewById(R.id.editTextMobileNo);
        editTextName = view.findViewById(R.id.editTextName);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        tv_dob = view.findViewById(R.id.tv_dob);
        tv_doa = view.findViewById(R.id.tv_doa);
        rb_yes = view.findViewById(R.id.rb_yes);
        rb_no = view.findViewById(R.id.rb_no);
        btn_submit = view.findViewById(R.id.btn_submit);

        tv_select = view.findViewById(R.id.tv_select);
        // The date fields, the phone-list row and the select text all route to onClick below.
        btn_submit.setOnClickListener(this);
        rl_phon_List.setOnClickListener(this);
        tv_dob.setOnClickListener(this);
        tv_doa.setOnClickListener(this);
        tv_doa.setOnClickListener(this);
        tv_select.setOnClickListener(this);



        // assistant_id is userId with sec_id appended as text when sec_id is present and not
        // empty; for example userId "12" and sec_id "7" give "127", while an empty or null sec_id
        // gives just "12".
        if (sec_id != null) {
            if (!sec_id.equals("")) {
                assistant_id = userId + sec_id;
            } else {
                assistant_id = userId;
            }
        } else {
            assistant_id = userId;
        }
        // Placeholder row so that index 0 means "nothing chosen" in the spinner listener.
        alallList.add("Select Contact");
        alNumberList.add("");
        alNameList.add("");

        /*Set Adapter */
        spin_contact.setAdapter(new ArrayAdapter(mContext, R.layout.simple_dropdown_item, alallList));

        // Copies the chosen contact into the form; position 0 is the placeholder and only clears
        // name and number.
        spin_contact.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position > 0) {
                    name = alNameList.get(position);
                    number = alNumberList.get(position);
                    // Keeps the last ten characters of the stored number; for example
                    // "+911234567890" becomes "1234567890".
                    number = number.substring(number.length() - 10);
                    editTextMobileNo.setText(number);
                    editTextName.setText(name);

                } else {
                    name = "";
                    number = "";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each radio button sets usr_notif only when it becomes checked, so the value follows
        // whichever button is selected last.
        rb_yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    usr_notif = "y";
                }
            }
        });

        rb_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    usr_notif = "n";
                }
            }
        });

        // Started last, after assistant_id and the views are ready, since setData writes into
        // those views when the response arrives.
        getEventList();

    }

    /**
     * Dispatches by view id; tv_doa and tv_dob share showDatePickerDialog with a fresh Calendar,
     * so the picker opens on the current date.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                validateData();
                break;
            case R.id.tv_doa:
                showDatePickerDialog(Calendar.getInstance(), tv_doa);
                break;
            case R.id.tv_dob:
                showDatePickerDialog(Calendar.getInstance(), tv_dob);
                break;
            case R.id.rl_phon_List:
                getContactData();
                break;
            case R.id.tv_select:
                // The phone numbers of the picked contact are read in onActivityResult, which
                // needs READ_CONTACTS: without it the permission is asked for and nothing is picked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS)
                                != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                    break;
                }
                // The system contact picker returns the chosen contact's URI to onActivityResult
                // under RQS_PICK_CONTACT.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, RQS_PICK_CONTACT);

                break;
        }
    }

    /**
     * Reads the contact returned by the picker: checks HAS_PHONE_NUMBER on the contact row, then
     * queries its phone rows by contact id and fills the number and name fields.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == RQS_PICK_CONTACT) {
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                Cursor c = mContext.getContentResolver().query(contactData, null, null, null, null);
                // The picker returns a single contact URI, so the first row is the contact itself.
                c.moveToFirst();

                String hasNumber = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                String num = "";
                String names = "";
                // HAS_PHONE_NUMBER is read as a string; only "1" leads to the phone query, any
                // other value shows the snackbar.
                if (hasNumber.equals("1")) {
                    Cursor numbers = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    // Every phone row is read in turn, so the number and name left after the loop
                    // come from the contact's last phone row.
                    while (numbers.moveToNext()) {
                        num = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Strips dashes, brackets and spaces; "+91 (123) 456-7890" becomes
                        // "+911234567890", which the next step cuts to "1234567890".
                        num = num.replaceAll("[-() ]", "");
                        names = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    }
                    // keep only the last 10 digits
                    if (num.length() > 10) {
                        num = num.substring(num.length() - 10);
                    }

                    Log.d(TAG, "onActivityResult: names "+names);
                    Log.d(TAG, "onActivityResult: number "+num);
                    editTextMobileNo.setText(num);
                    editTextName.setText(names);


                    // The phone cursor is closed only in this branch, where it was opened; the
                    // contact cursor is closed after both branches.
                    numbers.close();
                } else {
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, "This contact has no phone number");
                }

                c.close();
            }
        }
    }

    /*DAte Picker */
    private void showDatePickerDialog(final Calendar calendar, final TextView textView) {

        // DatePicker months are zero-based like Calendar.MONTH, so the picked values go straight
        // into the calendar before it is formatted with sdfDate.
        DatePickerDialog date_picker_dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                textView.setText(sdfDate.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Dates up to today can be picked: birth and anniversary dates lie in the past.
        date_picker_dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        date_picker_dialog.show();
    }

    /*Read Contact Permission*/
    private void getContactData() {
        // Below Android M the permission is granted at install time, so the check applies only
        // from M upward; without the grant the prompt is shown and the list is not built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            getAllContacts();
        }
    }

    /*Get ALl contact*/
    private void getAllContacts() {
        // The three lists are replaced rather than cleared, then get the same placeholder row as
        // in setUpViews so the indices stay aligned.
        alallList = new ArrayList<>();
        alNumberList = new ArrayList<>();
        alNameList = new ArrayList<>();
        alallList.add("Select Contact");
        alNumberList.add("");
        alNameList.add("");

        CustomProgress.showProgress(mContext);
        ContentResolver cr = mContext.getContentResolver();
        // Contacts are sorted by display name ascending, which gives the spinner its order.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, ContactsContract.Contacts.DISPLAY_NAME +" ASC");
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                // HAS_PHONE_NUMBER is parsed as an integer; contacts with 0 are skipped and add no
                // entry to any list.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    // Only the first phone row of each contact is used, unlike onActivityResult,
                    // which keeps the last one.
                    if (pCur.moveToNext()) {
                        number = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    // Only spaces are removed here; dashes and brackets stay in the number shown
                    // and stored.
                    number = number.replaceAll(" ", "");
                    alNameList.add(name);
                    alNumberList.add(number.trim());
                    // The spinner label joins name and number with two spaces; the same index in
                    // the other two lists holds the parts.
                    alallList.add(name + "  " + number.trim());
                    pCur.close();
                }
            }

            // The progress shown above is hidden once the adapter data is complete, or at once
            // when there are no contacts.
            CustomProgress.hideprogress();
            /*Set Adapter */
            spin_contact.setAdapter(new ArrayAdapter(mContext, R.layout.simple_dropdown_item, alallList));
        } else {
            CustomProgress.hideprogress();
        }
        cur.close();
    }

    /**
     * Fetches all events for the user and assistant id and hands the list to setData; a status
     * other than 200 goes to SessionUtils.statusCheck, and XSts other than "1" shows the server's
     * XMsg.
     */
    private void getEventList() {
        Log.d(TAG, "getEventList: userID "+userId);
        Log.d(TAG, "getAppoinment: assistant_id "+assistant_id);
        if (CustomNetwork.isNetworkAvailable(mContext)) {

            CustomProgress.showProgress(mContext);

            Call<EventModelRes> waitingListModelCall = ApiHelperClass.getClient().create(ApiWebservices.class)
                    .getEventListRes(userId,usertoken,assistant_id);

            waitingListModelCall.enqueue(new Callback<EventModelRes>() {
                @Override
                public void onResponse(@NonNull Call<EventModelRes> call, @NonNull Response<EventModelRes> response) {
                    CustomProgress.hideprogress();
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code "+request_code);
                    if (request_code == 200) {
                        aptModelRes = response.body();

                        if (aptModelRes != null) {
                            Log.d(TAG, "onResponse: " + aptModelRes.getXSts());
                            if (aptModelRes.getXSts().equals("1")) {

                                // An empty list leaves the form unfilled and shows nothing.
                                if (aptModelRes.getxEventList().size() > 0) {
                                    alAlllist = new ArrayList<>();
                                    for (int i = 0; i< aptModelRes.getxEventList().size(); i++) {
                                        alAlllist.add(aptModelRes.getxEventList().get(i));
                                    }
                                    if (alAlllist .size() > 0) {
                                        setData(alAlllist);
                                    }
                                }

                            } else {
                                CustomSnackBar.showErrorSnackbar(ll_main, mContext, ""+aptModelRes.getXMsg());
                            }
                        }

                    } else {
                        SessionUtils.statusCheck(ll_main,mContext,request_code);
                    }

                }

                @Override
                public void onFailure(Call<EventModelRes> call, Throwable t) {
                    CustomProgress.hideprogress();
                    // The callback may arrive after the fragment is detached; getString needs it
                    // attached, so the method returns before that.
                    if (!isAdded()) return;
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, ""+getString(R.string.failed_to_fetch_data));
                }
            });
        } else {
            // No request was started here, so hiding the progress only clears one left from an
            // earlier call.
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(ll_main, mContext, ""+getString(R.string.NOINTERNET));
        }
    }

    /**
     * Finds the event whose getxEid equals event_id and shows its fields.
     */
    private void setData(ArrayList<EventModelRes.XEventListEntity> alAlllist) {

        for (int i=0; i<alAlllist.size(); i++){

            // The usr_* fields change only on a match, and the views are rewritten on every pass,
            // so they end up showing the matched event's values, or the initial empty values and
            // "n" when no id matches.
            if (alAlllist.get(i).getxEid().equals(event_id)) {
                usr_mobile = alAlllist.get(i).getxMobile();
                usr_name = alAlllist.get(i).getxName();
                usr_email = alAlllist.get(i).getxEmail();
                usr_bdate = alAlllist.get(i).getxBirth();
                usr_anv = alAlllist.get(i).getxAnnidate();
                usr_notif = alAlllist.get(i).getxNotify();
            }
            editTextMobileNo.setText(usr_mobile);
            editTextName.setText(usr_name);
            editTextEmail.setText(usr_email);
            tv_dob.setText(usr_bdate);
            tv_doa.setText(usr_anv);
            // A notify value other than "y" or "n" leaves both radio buttons as they were.
            if (usr_notif.equals("y")) {
                rb_yes.setChecked(true);
            } else if (usr_notif.equals("n")) {
                rb_no.setChecked(true);
            }
        }

    }

    /**
     * Reads the form into the usr_* fields, then checks in order: mobile present, mobile at least
     * ten characters, name present, birth date present, and email format only when email is filled
     * in.
     */
    private void validateData()
    {
        usr_mobile = editTextMobileNo.getText().toString();
        usr_name = editTextName.getText().toString();
        usr_email = editTextEmail.getText().toString();
        usr_bdate = tv_dob.getText().toString();
        usr_anv = tv_doa.getText().toString();


        // Each failing check sets an error on its field and stops; only the first failure is
        // shown.
        if (usr_mobile.equals(""))
        {
            editTextMobileNo.setError(getString(R.string.pleaseenternumber));
            editTextMobileNo.requestFocus();
        }
        else if (usr_mobile.length() < 10)
        {
            editTextMobileNo.setError(getString(R.string.pleaseentervalidnumber));
            editTextMobileNo.requestFocus();
        }
        else if(usr_name.equals(""))
        {
            editTextName.setError(getString(R.string.please_enter_name));
            editTextName.requestFocus();
        }
        else if (usr_bdate.equals(""))
        {
            tv_dob.setError(getString(R.string.please_select_bdate));
            tv_dob.requestFocus();
        }
        else if (!usr_email.equals(""))
        {
            // With a valid email, as with an empty one, a user_plan_action of "y" opens the plan
            // popup instead of sending; any other value calls addEventWS.
            if (!(usr_email.matches(emailPattern)))
            {
                editTextEmail.setError("" + getString(R.string.pleaseentervalidemail));
                editTextEmail.requestFocus();
            }
            else if (user_plan_action.equals("y")) {

                planExpired_popup(user_plan);
            } else {
                addEventWS();
            }
        }
        else if (user_plan_action.equals("y")) {

            // Same plan check as the email branch, for forms where the email is empty.
            planExpired_popup(user_plan);
        } else {
            addEventWS();
        }
    }

    /*Add events*/
    private void addEventWS()
    {
        // Sends the validated usr_* fields as a key-value map; the anniversary date and email may
        // be empty.
        Log.d(TAG, "addEventWS: userId "+userId);
        Log.d(TAG, "addEventWS: usr_name "+usr_name);
        Log.d(TAG, "addEventWS: usr_email "+usr_email);
        Log.d(TAG, "addEventWS: usr_mobile "+usr_mobile);
        Log.d(TAG, "addEventWS: usr_bdate "+usr_bdate);
        Log.d(TAG, "addEventWS: usr_anv "+usr_anv);
        Log.d(TAG, "addEventWS: usr_notif "+usr_notif);
        Log.d(TAG, "addEventWS: usr_flag "+event_id);

        hm_event_add = new HashMap<>();
        hm_event_add.put("P_UID",userId);
        hm_event_add.put("P_TOKEN",usertoken);
        hm_event_add.put("P_NAME", usr_name);
        hm_event_add.put("P_MOBILE", usr_mobile);
        hm_event_add.put("P_EMAIL", usr_email);
        hm_event_add.put("P_BIRTH", usr_bdate);
        hm_event_add.put("P_ANNIDATE", usr_anv);
        hm_event_add.put("P_NOTIFY", usr_notif);
        // The event id travels under P_FLAG alongside the edited fields.
        hm_event_add.put("P_FLAG",event_id);

        if (CustomNetwork.isNetworkAvailable(mContext)) {

            CustomProgress.showProgress(mContext);
            // Same Retrofit client and interface as getEventList, with the map as the request
            // body.
            Call<CommonSucessModel> updateModelCall = ApiHelperClass.getClient().create(ApiWebservices.class)
                    .getEventAddRes(hm_event_add);

            updateModelCall.enqueue(new Callback<CommonSucessModel>() {
                @Override
                public void onResponse(@NonNull Call<CommonSucessModel> call, @NonNull Response<CommonSucessModel> response) {
                    CustomProgress.hideprogress();
                    // Later steps use getString and getActivity, which need the fragment attached.
                    if (!isAdded()) return;
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code "+request_code);
                    if (request_code == 200) {

                        updateModelRes = response.body();

                        if (updateModelRes != null) {
                            Log.d(TAG, "onResponse: updateProfileWS msg " + updateModelRes.getXmsg());
                            Log.d(TAG, "onResponse: updateProfileWS sts" + updateModelRes.getXsts());

                            // XSts "1" means the server accepted the change; any other value shows
                            // its XMsg as an error and keeps the form.
                            if (updateModelRes.getXsts().equals("1")) {

                                // The back stack is cleared before EventFragment replaces this
                                // one, so back does not lead to the edit form again.
                                CustomSnackBar.showSucessSnackbar(ll_main, mContext, updateModelRes.getXmsg());
                                ((DashboardActivity) getActivity()).clearBackStack();
                                ((DashboardActivity) getActivity()).changeFragment(new EventFragment(), "EventFragment");

                            } else {

                                CustomSnackBar.showErrorSnackbar(ll_main, mContext, updateModelRes.getXmsg());
                            }
                        }
                    }
                    else {
                        // A status other than 200 is handed to SessionUtils.statusCheck with the
                        // same view and context as the fetch.
                        SessionUtils.statusCheck(ll_main, mContext, request_code);
                        Log.d(TAG, "onResponse: image delete " + request_code);
                    }
                }

                @Override
                public void onFailure(Call<CommonSucessModel> call, Throwable t) {
                    CustomProgress.hideprogress();
                    if (!isAdded()) return;
                    Log.d(TAG, "onFailure: "+t.toString());
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, ""+getString(R.string.failedfetchdata));
                }
            });
        } else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(ll_main, mContext,""+ getString(R.string.NOINTERNET));
        }
    }

    /*Plan Expiry Popup*/
    private void planExpired_popup(String planType) {
        // Builds a custom dialog explaining why the event cannot be saved, with text chosen from
        // planType.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialogCustomTheme);
        View appoinment_popup = getLayoutInflater().inflate(R.layout.plan_expired_popup, null);
        builder.setView(appoinment_popup);
        Button button1 = appoinment_popup.findViewById(R.id.button1);
        TextView text = appoinment_popup.findViewById(R.id.text);
        TextView text1 = appoinment_popup.findViewById(R.id.text1);
        TextView text_cancel = appoinment_popup.findViewById(R.id.text_cancel);

        // Plan codes "1" to "4" pick a subscription name placed before plan_expire_text; null or
        // any other code shows no_plan_sub_text_.
        if (planType == null) {
            text1.setText("" +getString(R.string.no_plan_sub_text_));
        } else if (planType.equals("1")) {
            text1.setText("Your Free subscription " +getString(R.string.plan_expire_text));
        } else if (planType.equals("2")) {
            text1.setText("Your Premium one month subscription " +getString(R.string.plan_expire_text));
        } else if (planType.equals("3")) {
            text1.setText("Your Premium one year subscription " +getString(R.string.plan_expire_text));
        } else if (planType.equals("4")) {
            text1.setText("Your Premium subscription " +getString(R.string.plan_expire_text));
        } else {
            text1.setText("" +getString(R.string.no_plan_sub_text_));
        }

        // For role "S" button1 is hidden, leaving text_cancel as the only way to close besides
        // cancelling.
        if (user_role.equals("S")) {
            button1.setVisibility(View.GONE);
        }

        final AlertDialog dialog = builder.create();
        dialog.show();
        // Cancelling outside the dialog or with back also closes it.
        dialog.setCancelable(true);

        // button1 and text_cancel both only dismiss the dialog, so the event is not sent either
        // way.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

}
