/*
 * Shows a form for adding an assistant, checks the entered mobile number, name, email and
 * password, and sends them with the stored user id and token to a web service through Retrofit.
 * onCreateView inflates the layout, and setUpViews reads the saved id and token, binds the views
 * and routes clicks to onClick. Tapping a date field opens a picker that writes the chosen day
 * into that field. Tapping submit runs validateAllData, which fills hm_customer_profile and only
 * then calls updateProfileWS. A successful reply shows a message and swaps this screen for
 * AssistantFragment, while other outcomes show an error snackbar.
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

public class AddAssistantFragment extends Fragment implements View.OnClickListener {
    public static final String TAG="AddAssistantFragment";

    Context mContext;
    MySharedPreference mySharedPreference;

    View view;



    /**
     * Turns a picked date into day-month-year text, e.g. 5 March 2020 becomes 05-03-2020; this
     * text is sent unchanged as the birth and anniversary dates.
     */
    private final SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyy");

    String userId="";
    String usertoken="";


    /**
     * Request fields built by validateAllData and read by updateProfileWS; rebuilt on every valid
     * submit.
     */
    private HashMap<String, String> hm_customer_profile;
    String user_name="";
    String user_email="";
    String user_role="";
    String user_mobile="";
    String user_dob="";
    String user_doa="";
    String user_password="";
    String picturePath = "";



    String extension="";
    String msg="";

    //--------------- class object --------------//
    private CommonSucessModel profileupdateModelRes;
    /**
     * HTTP status of the latest reply, used to choose between the success path and
     * SessionUtils.statusCheck.
     */
    private int request_code;



    RecyclerView rvData;
    LinearLayout ll_main,ll_assistant;
EditText editTextName,editTextEmail,editTextMobileNo,editpassword;
TextView tv_dob,tv_doa ;

Button btn_submit;

  ImageView imageViewProfile;
  String emailPattern="[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
  TextView tvError;

  String remind_time="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view= inflater.inflate(R.layout.fragment_add_assistant, container, false);

        mContext=getActivity();
        ButterKnife.bind(this, view);
        setUpViews(view);
        return view;
    }

    /**
     * Needs the host activity to be DashboardActivity, since the action bar is reached through
     * that cast; any other host throws ClassCastException.
     */
    private void setUpViews(View view) {

        ((DashboardActivity) getActivity()).getSupportActionBar().setTitle(mContext.getString(R.string.add_assistant));
        ((DashboardActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setHasOptionsMenu(true);

        mContext=getActivity();

        //----------------- mySharedPreference -----------------//
        mySharedPreference =new MySharedPreference(mContext);

        // Read once when the views are set up, so later changes to these preferences are not seen
        // by this form.
        userId=mySharedPreference.getMyString("UserId");
        usertoken=mySharedPreference.getMyString("user_token");

        remind_time=mySharedPreference.getMyString("remind_before_time");
        ll_main=view. findViewById(R.id.ll_main);
        ll_assistant=view. findViewById(R.id.ll_assistant);
        editTextName=view.findViewById(R.id.editTextName);
        editTextEmail=view.findViewById(R.id.editTextEmail);
        editTextMobileNo=view.findViewById(R.id.editTextMobileNo);
        editpassword=view.findViewById(R.id.editpassword);
        tv_dob=view.findViewById(R.id.tv_dob);
        tv_doa=view.findViewById(R.id.tv_doa);
        imageViewProfile=view.findViewById(R.id.imageViewProfile);

        btn_submit=view.findViewById(R.id.btn_submit);

        //-------------------- OnClickListener --------------------//
        imageViewProfile.setOnClickListener(this);
        tv_dob.setOnClickListener(this);
        tv_doa.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View mview) {
        // Only the two date fields and the submit button have cases here; other clicks do nothing.
        switch (mview.getId()) {

            case  R.id.tv_dob :
                // A fresh Calendar each time, so the picker opens on today's date rather than on
                // the date already shown.
                showDatePickerDialog(Calendar.getInstance(),tv_dob);
                break;

            case  R.id.tv_doa :
               showDatePickerDialog(Calendar.getInstance(),tv_doa);
                break;

            case R.id.btn_submit:
                validateAllData();
                break;




        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets the error and focus;
     * e.g. a mobile of 98765 fails the length check (5 < 10) before name or email are looked at.
     * Birth and anniversary dates are not checked, so empty text may be sent.
     */
    private void validateAllData() {
        user_mobile= editTextMobileNo.getText().toString();
        user_name=editTextName.getText().toString();
        user_email=editTextEmail.getText().toString();
        user_dob=tv_dob.getText().toString();
        user_doa=tv_doa.getText().toString();
        user_password=editpassword.getText().toString();
      if (user_mobile.equals("")) {


          editTextMobileNo.setError("" + getString(R.string.pleaseenternumber));
          editTextMobileNo.requestFocus();

      } else if (user_mobile.length() < 10) {



          editTextMobileNo.setError("" + getString(R.string.pleaseentervalidnumber));
          editTextMobileNo.requestFocus();

      } else if (user_name.equals("") ) {

          editTextName.setError("" +getString(R.string.please_enter_name));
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

      }
        else {

          // The date values are the display text written by showDatePickerDialog, not a parsed
          // date.
          hm_customer_profile = new HashMap<>();
          hm_customer_profile.put("P_UID", userId);
          hm_customer_profile.put("P_TOKEN", usertoken);
          hm_customer_profile.put("P_FNAME", user_name);
          hm_customer_profile.put("P_MOBILE", user_mobile);
          hm_customer_profile.put("P_EMAIL", user_email);
          hm_customer_profile.put("P_BIRTH", user_dob);
          hm_customer_profile.put("P_ANNIDATE", user_doa);
          hm_customer_profile.put("P_PASSWORD", user_password);


          updateProfileWS();
      }
    }


    //--------------- method for profile update -------------------//
    private void updateProfileWS() {

        // Without a network no request is made and only the no-internet message is shown.
        if (CustomNetwork.isNetworkAvailable(mContext)) {

            CustomProgress.showProgress(mContext);
            // enqueue runs the call in the background, and Retrofit delivers onResponse or
            // onFailure on the main thread.
            final Call<CommonSucessModel> profileUpdateCall = ApiHelperClass.getClient().create(ApiWebservices.class).getCreateSecrRes(hm_customer_profile);
            profileUpdateCall.enqueue(new Callback<CommonSucessModel>() {
                @Override
                public void onResponse(Call<CommonSucessModel> call, Response<CommonSucessModel> response) {
                    // The progress is hidden before the isAdded check so it is dismissed even when
                    // the fragment has been detached; once detached, getString, getActivity and
                    // the views would not be usable.
                    CustomProgress.hideprogress();
                    if (!isAdded()) return;
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    if (request_code == 200) {
                        profileupdateModelRes = response.body();

                        // A 200 reply with no body ends here with no message shown.
                        if (profileupdateModelRes != null) {

                            Log.d(TAG, "onResponse: updateProfileWS msg " + profileupdateModelRes.getXmsg());
                            Log.d(TAG, "onResponse: updateProfileWS sts" + profileupdateModelRes.getXsts());

                             // The service reports success with status "1" in the body, separately
                             // from the HTTP code.
                             if (profileupdateModelRes.getXsts().equals("1")) {
                                // The success path runs only while picturePath is empty.
                                if (picturePath.equals("")) {
                                    // The back stack is cleared before AssistantFragment is shown,
                                    // so Back does not return to this form.
                                    CustomSnackBar.showSucessSnackbar(ll_main, mContext, profileupdateModelRes.getXmsg());
                                    ((DashboardActivity) getActivity()).clearBackStack();
                                    ((DashboardActivity) getActivity()).changeFragment(new AssistantFragment(),"AssistantFragment");
                                }

                            } else {
                                CustomSnackBar.showErrorSnackbar(ll_main, mContext, profileupdateModelRes.getXmsg());

                            }

                        }

                    } else {
                        // Any non-200 status is handed to SessionUtils.statusCheck along with the
                        // snackbar anchor view.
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

    private void showDatePickerDialog(final Calendar calendar, final TextView txt_date) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged;
                // choosing March gives 2, which prints as 03.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                txt_date.setText(sdfDate.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The latest selectable date is one second before now, so only today or earlier can be
        // picked. This applies to both the birth date and the anniversary date, because both use
        // this method.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);

        datePickerDialog.show();
    }

}
