/*
 * Loads one assistant's details from the server into an edit form, checks the user's changes and
 * sends them back as an update. onCreateView inflates the layout and calls setUpViews, which reads
 * the user id, token and assistant id from shared preferences, wires the click listeners and
 * starts getAssistant. getAssistant finds the list entry whose line id equals the stored assistant
 * id and copies its values into the user_* fields and the form. Submitting runs validateAllData,
 * which fills hm_customer_profile before updateProfileWS posts it; on success the screen returns
 * to AssistantFragment.
 */
package com.raldetor.mycalender.Fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Model.AsistantModelRes;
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
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditAssistantFragment extends Fragment implements View.OnClickListener {

    View view;
    Context mContext;
    RecyclerView rvData;
    public static final String TAG = "EditAssistantFragment";
    TextView tvError;
    /**
     * Request body for the update, keyed by the server's P_* parameter names; validateAllData
     * builds it and updateProfileWS reads it, so it must be filled before that call.
     */
    private HashMap<String, String> hm_customer_profile;
    private AsistantModelRes assistantModelRes;
    private CommonSucessModel profileupdateModelRes;
    /**
     * HTTP status of the latest response, written by both the load and the update callbacks.
     */
    private int request_code;
    MySharedPreference mySharedPreference;
    String userId = "";
    String usertoken = "";
    LinearLayout ll_main;
    LinearLayout ll_assistant;
    EditText editTextName;
    EditText editTextEmail;
    EditText editpassword;
    EditText editTextMobileNo;
    TextView tv_dob;
    TextView tv_doa;
    ImageView imageViewProfile;
    Button btn_submit;

    String user_name = "";
    String user_email = "";
    String user_role = "";
    String user_mobile = "";
    String user_dob = "";
    String user_doa = "";
    /**
     * Set only when a list entry matches ass_id during loading; if none matches it stays empty and
     * is still sent as P_LINEID.
     */
    String user_line_id = "";
    String user_password;
    /**
     * Stays empty unless assigned elsewhere; the update callback navigates away only while it is
     * empty.
     */
    String picturePath = "";
    String extension = "";
    /**
     * Assistant to edit, read from the "secretery_id" preference and compared against each list
     * entry's line id.
     */
    String ass_id = "";
    /**
     * Needs at least one dot-separated part after the domain label, so a domain with no dot fails
     * the check.
     */
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    String remind_time = "";

    /**
     * Applied to the picked date; because the year pattern is not two letters, the full year is
     * printed, so 5 March 1990 becomes "05-03-1990".
     */
    private final SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyy");


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_edit_assistant, container, false);
        mContext = getActivity();
        // Binding happens before setUpViews, but the views used here are looked up with
        // findViewById in setUpViews.
        ButterKnife.bind(this, view);
        setUpViews(view);
        return view;
    }

    /**
     * Assumes the host activity is a DashboardActivity; any other host fails the casts.
     */
    private void setUpViews(View view) {
        ((DashboardActivity) getActivity()).getSupportActionBar().setTitle(mContext.getString(R.string.edit_assistant));
        ((DashboardActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);

        // The preference reads need a context; the same activity is stored as in onCreateView.
        mContext = getActivity();
        mySharedPreference = new MySharedPreference(mContext);
        userId = mySharedPreference.getMyString("UserId");
        usertoken = mySharedPreference.getMyString("user_token");
        ass_id = mySharedPreference.getMyString("secretery_id");
        remind_time = mySharedPreference.getMyString("remind_before_time");

        ll_main = view.findViewById(R.id.ll_main);
        ll_assistant = view.findViewById(R.id.ll_assistant);
        editTextName = view.findViewById(R.id.editTextName);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        editpassword = view.findViewById(R.id.editpassword);
        editTextMobileNo = view.findViewById(R.id.editTextMobileNo);
        tv_dob = view.findViewById(R.id.tv_dob);
        tv_doa = view.findViewById(R.id.tv_doa);
        imageViewProfile = view.findViewById(R.id.imageViewProfile);
        btn_submit = view.findViewById(R.id.btn_submit);

        imageViewProfile.setOnClickListener(this);
        tv_dob.setOnClickListener(this);
        tv_doa.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        // Runs last because its callback writes into the views looked up above.
        getAssistant();

    }

    private void getAssistant() {
        // Without a network no request is made and only the no-internet snackbar is shown.
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            ApiWebservices apiWebservices = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<AsistantModelRes> call = apiWebservices.getAssistantListRes(userId, usertoken);
            call.enqueue(new Callback<AsistantModelRes>() {
                @Override
                public void onResponse(Call<AsistantModelRes> call, Response<AsistantModelRes> response) {
                    CustomProgress.hideprogress();
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    // Only a 200 reply is read; other status codes leave the form unchanged and
                    // show no message.
                    if (request_code == 200) {
                        assistantModelRes = response.body();
                        if (assistantModelRes != null) {
                            // An X-sts of "1" means the server accepted the request; any other
                            // value shows the server's own message.
                            if (assistantModelRes.getXSts().equals("1")) {
                                if (assistantModelRes.getXSecretaryList().size() > 0) {

                                    // The loop does not stop at the first match, so if several
                                    // entries share the line id, the last one's values end up in
                                    // the form.
                                    for (int i = 0; i < assistantModelRes.getXSecretaryList().size(); i++) {
                                        if (assistantModelRes.getXSecretaryList().get(i).getXLineid().equals(ass_id)) {
                                            user_line_id = assistantModelRes.getXSecretaryList().get(i).getXLineid();
                                            user_mobile = assistantModelRes.getXSecretaryList().get(i).getXMobile();
                                            user_name = assistantModelRes.getXSecretaryList().get(i).getXFullnm();
                                            user_email = assistantModelRes.getXSecretaryList().get(i).getXEmail();
                                            user_dob = assistantModelRes.getXSecretaryList().get(i).getXBirth();
                                            user_doa = assistantModelRes.getXSecretaryList().get(i).getXAnnidate();
                                            // The stored password is copied into the password
                                            // field so that submitting without edits resends the
                                            // same value.
                                            user_password = assistantModelRes.getXSecretaryList().get(i).getxPassword();

                                            editTextName.setText(user_name);
                                            editTextMobileNo.setText(user_mobile);
                                            editTextEmail.setText(user_email);
                                            tv_dob.setText(user_dob);
                                            tv_doa.setText(user_doa);
                                            editpassword.setText(user_password);
                                        }
                                    }
                                }
                            } else {
                                CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + assistantModelRes.getXMsg());
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<AsistantModelRes> call, Throwable t) {
                    CustomProgress.hideprogress();
                    // Stops before getString and the snackbar, which need the fragment to still be
                    // attached.
                    if (!isAdded()) return;
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.failed_to_fetch_data));
                }
            });
        } else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.No_Internet));
        }
    }

    @Override
    public void onClick(View view) {
        // Each date field opens a picker on today's date, not on the date already shown in the
        // field.
        switch (view.getId()) {
            case R.id.tv_dob:
                Calendar newCalendar = Calendar.getInstance();
                showDatePickerDialog(newCalendar, tv_dob);
                break;
            case R.id.tv_doa:
                Calendar newCalendar1 = Calendar.getInstance();
                showDatePickerDialog(newCalendar1, tv_doa);
                break;
            case R.id.btn_submit:
                validateAllData();
                break;
            default:
        }
    }

    /**
     * Takes the current on-screen values first, so the request reflects the user's edits rather
     * than the loaded values.
     */
    private void validateAllData() {
        user_mobile = editTextMobileNo.getText().toString();
        user_name = editTextName.getText().toString();
        user_email = editTextEmail.getText().toString();
        user_dob = tv_dob.getText().toString();
        user_doa = tv_doa.getText().toString();
        user_password = editpassword.getText().toString();

        // Checks run in a fixed order and stop at the first failure, which gets an error and the
        // focus. A 9-digit number fails the length check; there is no upper limit or digits-only
        // check. The two date fields are not checked and may be sent empty.
        if (user_mobile.equals("")) {
            editTextMobileNo.setError("" + getString(R.string.pleaseenternumber));
            editTextMobileNo.requestFocus();
        } else if (user_mobile.length() < 10) {
            editTextMobileNo.setError("" + getString(R.string.pleaseentervalidnumber));
            editTextMobileNo.requestFocus();
        } else if (user_name.equals("")) {
            editTextName.setError("" + getString(R.string.please_enter_name));
            editTextName.requestFocus();
        } else if (user_email.equals("")) {
            editTextEmail.setError("" + getString(R.string.please_enter_email));
            editTextEmail.requestFocus();
        } else if (!user_email.matches(emailPattern)) {
            editTextEmail.setError("" + getString(R.string.pleaseentervalidemail));
            editTextEmail.requestFocus();
        } else if (user_password.equals("")) {
            editpassword.setError("" + getString(R.string.please_enter_password));
            editpassword.requestFocus();
        } else {
            //update profile
            hm_customer_profile = new HashMap<>();
            hm_customer_profile.put("P_UID", userId);
            hm_customer_profile.put("P_TOKEN", usertoken);
            hm_customer_profile.put("P_FNAME", user_name);
            hm_customer_profile.put("P_MOBILE", user_mobile);
            hm_customer_profile.put("P_EMAIL", user_email);
            hm_customer_profile.put("P_BIRTH", user_dob);
            hm_customer_profile.put("P_ANNIDATE", user_doa);
            hm_customer_profile.put("P_PASSWORD", user_password);
            hm_customer_profile.put("P_LINEID", user_line_id);
            updateProfileWS();
        }
    }

    private void updateProfileWS() {
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            ApiWebservices getDataService = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<CommonSucessModel> call = getDataService.getUpdateSecrRes(hm_customer_profile);
            call.enqueue(new Callback<CommonSucessModel>() {
                @Override
                public void onResponse(Call<CommonSucessModel> call, Response<CommonSucessModel> response) {
                    CustomProgress.hideprogress();
                    // The reply can arrive after the user has left the screen; returning early
                    // avoids using getString and getActivity on a detached fragment.
                    if (!isAdded()) return;
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    if (request_code == 200) {
                        profileupdateModelRes = response.body();
                        if (profileupdateModelRes != null) {
                            Log.d(TAG, "onResponse: updateProfileWS msg " + profileupdateModelRes.getXmsg());
                            Log.d(TAG, "onResponse: updateProfileWS sts" + profileupdateModelRes.getXsts());
                            // On success the back stack is cleared before AssistantFragment is
                            // shown, so back does not return to this form.
                            if (profileupdateModelRes.getXsts().equals("1")) {
                                if (picturePath.equals("")) {
                                    CustomSnackBar.showSucessSnackbar(ll_main, mContext, getString(R.string.sucessupdateprofile));
                                    ((DashboardActivity) getActivity()).clearBackStack();
                                    ((DashboardActivity) getActivity()).changeFragment(new AssistantFragment(), "AssistantFragment");
                                }
                            } else {
                                // Any status other than "1" shows the server's message and keeps
                                // the user on the form to retry.
                                CustomSnackBar.showErrorSnackbar(ll_main, mContext, profileupdateModelRes.getXmsg());
                            }
                        }
                    } else {
                        // Non-200 codes are passed to SessionUtils, which decides what to show for
                        // that code.
                        SessionUtils.statusCheck(ll_main, mContext, request_code);
                        Log.d(TAG, "onResponse: image delete " + request_code);
                    }
                }

                @Override
                public void onFailure(Call<CommonSucessModel> call, Throwable t) {
                    CustomProgress.hideprogress();
                    if (!isAdded()) return;
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.failedfetchdata));
                }
            });
        } else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.NOINTERNET));
        }
    }

    /**
     * The given Calendar sets the dialog's starting date and is then updated to the chosen date
     * before formatting.
     */
    private void showDatePickerDialog(final Calendar calendar,final TextView textView) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                // The picker's month is zero-based, as Calendar.MONTH expects, so it is stored
                // unchanged: month 2 is March.
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                textView.setText(sdfDate.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Setting the limit just under the current time stops future dates from being chosen while
        // still allowing today.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

}
