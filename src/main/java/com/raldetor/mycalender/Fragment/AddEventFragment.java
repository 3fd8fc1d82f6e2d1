/*
 * Shows a form for adding a contact's event: mobile number, name, optional email, birth date,
 * anniversary date and a yes/no notify flag. Mobile and name can be typed, taken from the system
 * contact picker, or taken from a searchable spinner filled from the device contacts. Three
 * parallel lists back that spinner, so the same index in each describes the same contact. On
 * submit, validateData copies the inputs into the usr_* fields. It then either shows the
 * plan-expired dialog or calls addEventWS, which posts those fields to the web service and returns
 * to EventFragment on success.
 */
package com.raldetor.mycalender.Fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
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

/**
 * All clicks go through the single onClick, which picks an action by view id; the host activity
 * must be a DashboardActivity, because the code casts getActivity() to it.
 */
public class AddEventFragment extends Fragment implements View.OnClickListener {


    public static final String TAG = "AddEventFragment";
    /**
     * Request code used when asking for READ_CONTACTS on devices where runtime permissions apply.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * Request code for the contact picker, checked in onActivityResult to recognise its result.
     */
    private static final int RQS_PICK_CONTACT = 1005;
    /**
     * Formats the dates picked in showDatePickerDialog; the resulting text is sent unchanged as
     * P_BIRTH and P_ANNIDATE.
     */
    private final SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyy");
    private final String speck_type = "";
    View view;
    Context mContext;
    MySharedPreference mySharedPreference;
    /**
     * name and number hold the current spinner choice and are also overwritten while contacts are
     * loaded in the background.
     */
    String userId = "", usertoken = "", remind_time = "", name = "", number = "";
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    /**
     * usr_notif starts as "n", so "n" is sent if neither radio button is ever checked.
     */
    String usr_mobile = "", usr_name = "", usr_email = "", usr_bdate = "", usr_anv = "", usr_notif = "n";
    /**
     * alNameList, alNumberList and alallList are kept the same length; index 0 of each is a
     * placeholder entry, not a contact.
     */
    ArrayList<String> alNameList = new ArrayList<>();
    ArrayList<String> alNumberList = new ArrayList<>();
    ArrayList<String> alallList = new ArrayList<>();
    SearchableSpinner spin_contact;
    LinearLayout ll_main;
    RelativeLayout rl_phon_List;
    EditText editTextMobileNo;
    EditText editTextName;
    EditText editTextEmail;
    TextView tv_dob;
    TextView tv_doa;
    RadioButton rb_yes;
    RadioButton rb_no;
    Button btn_submit;
    TextView tv_select;
    private ProgressDialog progress;
    /**
     * HTTP status of the last add-event response.
     */
    private int request_code;
    private HashMap<String, String> hm_event_add;
    private CommonSucessModel updateModelRes;
    /**
     * Session values read in setUpViews; user_plan_action equal to "y" sends a valid submit to the
     * plan dialog instead of the web service.
     */
    private String user_role = "", user_plan_action = "", user_plan = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_add_event, container, false);
        ButterKnife.bind(this, view);
        setUpViews(view);


        return view;
    }

    /**
     * Must run after inflation, since it looks up every view in the given root and wires all the
     * listeners the rest of the class depends on.
     */
    private void setUpViews(View view) {
        // mContext is the host activity, and every later call that needs a Context uses it.
        mContext = getActivity();

        ((DashboardActivity) getActivity()).getSupportActionBar().setTitle(mContext.getString(R.string.event));

        ((DashboardActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Needed so the fragment receives options-menu callbacks along with the up arrow enabled
        // above.
        setHasOptionsMenu(true);

        // Loads the user id and token sent with each request, plus the role and plan values that
        // decide whether a submit is allowed.
        mySharedPreference = new MySharedPreference(mContext);
        userId = mySharedPreference.getMyString("UserId");
        usertoken = mySharedPreference.getMyString("user_token");
        remind_time = mySharedPreference.getMyString("remind_before_time");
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

        rl_phon_List.setOnClickListener(this);
        tv_dob.setOnClickListener(this);
        tv_doa.setOnClickListener(this);
        tv_doa.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        tv_select.setOnClickListener(this);

        // Seeding index 0 in all three lists keeps spinner position p aligned with
        // alNameList.get(p) and alNumberList.get(p).
        alallList.add("Select Contact");
        alNumberList.add("");
        alNameList.add("");

        // The adapter wraps alallList, whose entries have the form "name  number".
        spin_contact.setAdapter(new ArrayAdapter<String>(mContext, R.layout.simple_dropdown_item, alallList));

        spin_contact.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the placeholder. Choosing it clears name and number, but leaves
                // the text fields as they were.
                if (position > 0) {

                    name = alNameList.get(position);
                    number = alNumberList.get(position);
                    // Keep only the last 10 digits of longer numbers
                    if (number.length() > 10) {
                        // Example: "+919876543210" has length 13, so substring(3) gives
                        // "9876543210".
                        number = number.substring((number.length()) - 10);
                    }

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

        // A listener only acts when its button becomes checked, so the button being unchecked
        // never overwrites the value.
        rb_yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) usr_notif = "y";
            }
        });

        rb_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) usr_notif = "n";
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_phon_List:
                getContactData();
                break;
            case R.id.tv_select: {
                // ACTION_PICK on Contacts.CONTENT_URI returns the URI of one contact row, which
                // onActivityResult reads with its phone numbers; that needs READ_CONTACTS, which
                // is asked for first, as in getContactData.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                    break;
                }
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, RQS_PICK_CONTACT);
            }
            break;
            case R.id.btn_submit: {
                validateData();
            }
            break;
            case R.id.tv_dob: {
                // A fresh Calendar on every click makes the picker open on today rather than on an
                // earlier choice.
                showDatePickerDialog(Calendar.getInstance(), tv_dob);
            }
            break;
            case R.id.tv_doa: {
                showDatePickerDialog(Calendar.getInstance(), tv_doa);
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick with this request code is handled; a cancelled pick leaves the
        // fields unchanged.
        if (requestCode == RQS_PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {

                Uri returnUri = data.getData();

// Let's read the contact ID and "has phone number" value.
                Cursor cursor = mContext.getContentResolver().query(returnUri, null, null, null, null);
                // The picked URI points at a single contact, so its values are read from the first
                // row.
                cursor.moveToFirst();
                String hasPhone = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                // HAS_PHONE_NUMBER is "1" when the contact has at least one phone number.
                if (hasPhone.equals("1")) {

                    Cursor phoneCursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

                    String mobileNumber = "", names = "";
                    // Each phone row overwrites the previous one, so the last row wins. Dashes,
                    // parentheses and spaces are removed from the number: "(987) 654-3210"
                    // becomes "9876543210".
                    while (phoneCursor.moveToNext()) {
                        mobileNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[-() ]", "");
                        names = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    }

                    // Keep only the last 10 digits of longer numbers
                    if (mobileNumber.length() > 10) {
                        // Same trimming as for the spinner: "00919876543210" becomes "9876543210".
                        mobileNumber = mobileNumber.substring((mobileNumber.length()) - 10);
                    }
                    Log.d(TAG, "onActivityResult: names " + names);
                    Log.d(TAG, "onActivityResult: number " + mobileNumber);

                    editTextMobileNo.setText(mobileNumber);
                    editTextName.setText(names);

                    // Both cursors are closed here once their values have been copied into the
                    // fields.
                    phoneCursor.close();

                } else {
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, "This contact has no phone number");
                }

                cursor.close();

            }
        }
    }

    /**
     * The given calendar is changed in place when a date is set, and the formatted date is written
     * into et_date.
     */
    private void showDatePickerDialog(final Calendar calendar, TextView et_date) {
        // Shows a date picker that writes the chosen date into the given view
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                et_date.setText(sdfDate.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // The maximum is one second before now, so birth and anniversary dates are today or
        // earlier.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * When READ_CONTACTS is missing on Android M or later, this only requests it and loads
     * nothing; otherwise it loads the contacts, logging any exception.
     */
    private void getContactData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            try {
                getAllContacts();
            } catch (Exception e) {
                Log.d(TAG, "getContactData: Exception " + e.toString());
            }
        }
    }

    /**
     * Rebuilds the three spinner lists from the device contacts on a background thread, then
     * installs a new adapter on the main thread.
     */
    private void getAllContacts() {
        // New list instances replace the old ones; the spinner keeps its old adapter until
        // onPostExecute swaps it.
        alallList = new ArrayList<>();
        alNumberList = new ArrayList<>();
        alNameList = new ArrayList<>();
        alallList.add("Select Contact");
        alNumberList.add("");
        alNameList.add("");

        CustomProgress.showProgress(mContext);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    ContentResolver cr = mContext.getContentResolver();
                    // Contacts come back sorted by display name in ascending order, which sets the
                    // order of the spinner entries.
                    Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                            null, null, null,
                            ContactsContract.Contacts.DISPLAY_NAME + " ASC");
                    if (cur.getCount() > 0) {
                        while (cur.moveToNext()) {
                            // HAS_PHONE_NUMBER is parsed as an int; only contacts with a value
                            // above 0 are added.
                            if (Integer.parseInt(cur.getString(
                                    cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                                String id = cur.getString(
                                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                                name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                // The contact id is passed as a bound selection argument for the
                                // "= ?" placeholder.
                                Cursor pCur = cr.query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                        new String[]{id}, null);


                                // Only the first phone row of each contact is read.
                                if (pCur.moveToNext()) {
                                    number = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                }

                                // Only spaces are removed here, so "+91 98765 43210" becomes
                                // "+919876543210"; the cut to 10 digits happens later, when the
                                // entry is selected.
                                number = number.replaceAll(" ", "");

                                alNameList.add(name);
                                alNumberList.add(number.trim());
                                // All three lists get one entry per contact in the same step,
                                // which keeps their indices aligned.
                                alallList.add(name + "  " + number.trim());

                                pCur.close();

                            }
                        }
                    }
                    cur.close();

                } catch (Exception e) {
                    // An exception ends the loop early; contacts already added stay in the lists.
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : " + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    CustomProgress.hideprogress();
                    try {
                        spin_contact.setAdapter(new ArrayAdapter<String>(mContext, R.layout.simple_dropdown_item, alallList));

                    } catch (Exception ex) {
                        Log.d(TAG, "getAllContacts: Exception " + ex.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        };

        // The background load only starts when CustomNetwork reports a connection; otherwise an
        // error snackbar is shown.
        if (CustomNetwork.isNetworkAvailable(mContext))
            task.execute();
        else
            CustomSnackBar.showErrorSnackbar(ll_main, mContext, "Internet service is not available");
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, setting an error on that
     * field and focusing it. Email is optional: when it is empty the pattern check is skipped.
     * Example: mobile "98765" is non-empty but shorter than 10, so only the valid-number error is
     * shown. The length has no upper bound.
     */
    private void validateData() {
        usr_mobile = editTextMobileNo.getText().toString();
        usr_name = editTextName.getText().toString();
        usr_email = editTextEmail.getText().toString();
        usr_bdate = tv_dob.getText().toString();
        usr_anv = tv_doa.getText().toString();

        if (usr_mobile.equals("")) {
            editTextMobileNo.setError(getString(R.string.pleaseenternumber));
            editTextMobileNo.requestFocus();
        } else if (usr_mobile.length() < 10) {
            editTextMobileNo.setError(getString(R.string.pleaseentervalidnumber));
            editTextMobileNo.requestFocus();
        } else if (usr_name.equals("")) {
            editTextName.setError(getString(R.string.please_enter_name));
            editTextName.requestFocus();
        } else if (usr_bdate.equals("")) {
            tv_dob.setError(getString(R.string.please_select_bdate));
            tv_dob.requestFocus();
        } else if (usr_email.equals("")) {
            // Both submit paths use the same gate: an expired plan ("y") shows the dialog and
            // nothing is sent.
            if (user_plan_action.equals("y")) {
                planExpired_popup(user_plan);
            } else {
                addEventWS();
            }
        } else if (!usr_email.matches(emailPattern)) {
            editTextEmail.setError("" + getString(R.string.pleaseentervalidemail));
            editTextEmail.requestFocus();
        } else {
            if (user_plan_action.equals("y")) {
                planExpired_popup(user_plan);
            } else {
                addEventWS();
            }
        }
    }

    /**
     * Sends the usr_* values set by validateData, so it must only be called after that method has
     * filled them.
     */
    private void addEventWS() {

        Log.d(TAG, "addEventWS: userId " + userId);
        Log.d(TAG, "addEventWS: usr_name " + usr_name);
        Log.d(TAG, "addEventWS: usr_email " + usr_email);
        Log.d(TAG, "addEventWS: usr_mobile " + usr_mobile);
        Log.d(TAG, "addEventWS: usr_bdate " + usr_bdate);
        Log.d(TAG, "addEventWS: usr_anv " + usr_anv);
        Log.d(TAG, "addEventWS: usr_notif " + usr_notif);


        // A new map is built for each request; P_FLAG is always sent as an empty string.
        hm_event_add = new HashMap<>();
        hm_event_add.put("P_UID", userId);
        hm_event_add.put("P_TOKEN", usertoken);
        hm_event_add.put("P_NAME", usr_name);
        hm_event_add.put("P_MOBILE", usr_mobile);
        hm_event_add.put("P_EMAIL", usr_email);
        hm_event_add.put("P_BIRTH", usr_bdate);
        hm_event_add.put("P_ANNIDATE", usr_anv);
        hm_event_add.put("P_NOTIFY", usr_notif);
        hm_event_add.put("P_FLAG", "");

        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            // enqueue runs the call asynchronously, and Retrofit on Android delivers the callbacks
            // on the main thread, so they can update views.
            ApiWebservices apiWebservices = ApiHelperClass.getClient().create(ApiWebservices.class);
            apiWebservices.getEventAddRes(hm_event_add).enqueue(new Callback<CommonSucessModel>() {
                @Override
                public void onResponse(Call<CommonSucessModel> call, Response<CommonSucessModel> response) {
                    CustomProgress.hideprogress();
                    if (!isAdded()) return;
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    // Only a 200 response has its body parsed; any other status is passed to
                    // SessionUtils.statusCheck.
                    if (request_code == 200) {
                        updateModelRes = response.body();

                        // A null body produces no message at all.
                        if (updateModelRes != null) {
                            Log.d(TAG, "onResponse: updateProfileWS msg " + updateModelRes.getXmsg());
                            Log.d(TAG, "onResponse: updateProfileWS sts" + updateModelRes.getXsts());

                            // A status of "1" means success: the message is shown, the back stack
                            // is cleared and EventFragment replaces this screen; any other status
                            // shows the server message as an error.
                            if (updateModelRes.getXsts().equals("1")) {
                                CustomSnackBar.showSucessSnackbar(ll_main, mContext, updateModelRes.getXmsg());
                                ((DashboardActivity) getActivity()).clearBackStack();
                                ((DashboardActivity) getActivity()).changeFragment(new EventFragment(), "EventFragment");
                            } else {
                                CustomSnackBar.showErrorSnackbar(ll_main, mContext, updateModelRes.getXmsg());
                            }
                        }
                    } else {
                        SessionUtils.statusCheck(ll_main, mContext, request_code);
                        Log.d(TAG, "onResponse: image delete " + request_code);
                    }
                }

                @Override
                public void onFailure(Call<CommonSucessModel> call, Throwable t) {
                    // On a network failure the progress indicator is hidden before the generic
                    // failure message is shown.
                    CustomProgress.hideprogress();
                    if (!isAdded()) return;
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.failedfetchdata));
                }
            });
        } else {
            // No request is made without a connection; hiding the progress here has no effect
            // because it was not shown.
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.NOINTERNET));
        }


    }

    /**
     * The message text is picked by the user_plan code: "1", "2", "3" and "4" each get their own
     * subscription text, and null or any other value gets the no-plan text.
     */
    private void planExpired_popup(String user_plan) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext, R.style.MyDialogCustomTheme);

        View mView = getLayoutInflater().inflate(R.layout.plan_expired_popup, null);
        mBuilder.setView(mView);

        Button but_run_time = mView.findViewById(R.id.button1);
        TextView text = mView.findViewById(R.id.text);
        TextView text1 = mView.findViewById(R.id.text1);
        TextView text_cancel = mView.findViewById(R.id.text_cancel);


        if (user_plan != null) {
            if (user_plan.equals("1")) {
                text1.setText("Your Free subscription " + getString(R.string.plan_expire_text));
            } else if (user_plan.equals("2")) {
                text1.setText("Your Premium one month subscription " + getString(R.string.plan_expire_text));
            } else if (user_plan.equals("3")) {
                text1.setText("Your Premium one year subscription " + getString(R.string.plan_expire_text));
            } else if (user_plan.equals("4")) {
                text1.setText("Your Premium subscription " + getString(R.string.plan_expire_text));
            } else {
                text1.setText("" + getString(R.string.no_plan_sub_text_));
            }
        } else {
            text1.setText("" + getString(R.string.no_plan_sub_text_));
        }

        // Users with role "S" get no button1, so they can only close the dialog with text_cancel.
        if (user_role.equals("S")) {
            but_run_time.setVisibility(View.GONE);
        }

        final AlertDialog dialog = mBuilder.create();

        dialog.show();
        // The dialog can also be dismissed with back or an outside tap; both buttons only dismiss
        // it and never trigger a submit.
        dialog.setCancelable(true);
        but_run_time.setOnClickListener(new View.OnClickListener() {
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
