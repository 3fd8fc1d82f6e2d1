/*
 * Signs a user in with a mobile number and password, stores the returned profile in shared
 * preferences and moves on to the dashboard. At start-up it reads the stored UserId, and if that
 * is non-empty it opens DashboardActivity and finishes at once, so a saved session skips this
 * screen. Otherwise a sign-in click checks the inputs, and LoginWS posts them asynchronously. A
 * status of "1" saves six profile values and opens the dashboard after two seconds. The two text
 * links open ForgetPasswordActivity or VarificationActivity on top of this screen.
 */
package com.raldetor.mycalender.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldetor.mycalender.Model.LoginModelRes;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Retrofit.ApiHelperClass;
import com.raldetor.mycalender.Retrofit.ApiWebservices;
import com.raldetor.mycalender.Utils.CustomNetwork;
import com.raldetor.mycalender.Utils.CustomProgress;
import com.raldetor.mycalender.Utils.CustomSnackBar;
import com.raldetor.mycalender.Utils.MySharedPreference;
import com.raldetor.mycalender.Utils.SessionUtils;

import java.util.logging.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "TAG";
    TextView tvsignup, tv_forget_password;
    Button btn_login;
    String sms_message, sms_Number, sms_type, sms_date;
    EditText et_mobile, et_password;
    LinearLayout ll_main;
    Context mContext;
    private LoginModelRes loginModelRes;
    private int request_code;
    private Logger mLogger;
    /**
     * Filled from the inputs on each sign-in click and read by LoginWS.
     */
    private String userMob = "", password = "";
    MySharedPreference mySharedPreference;
    String wantPermission = Manifest.permission.READ_PHONE_STATE;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 101;
    private static final int SEND_SMS_REQUEST = 0;
    /**
     * Hold the profile from a successful login before it is written to preferences; user_id also
     * holds the stored value read at start-up.
     */
    private String user_id = "", user_name = "", user_token = "", user_mobile = "", user_role = "", user_email = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must be set before setUpView, which builds the preference helper from it.
        mContext = this;
        setUpView();
    }

    private void setUpView() {
        mySharedPreference = new MySharedPreference(mContext);
        // Reads the same "UserId" key that a successful login writes, so the two key strings must
        // stay equal.
        user_id = mySharedPreference.getMyString("UserId");
        ll_main = findViewById(R.id.ll_main);
        et_mobile = findViewById(R.id.et_Mobile);
        tvsignup = findViewById(R.id.tvsignup);
        et_password = findViewById(R.id.et_password);
        tv_forget_password = findViewById(R.id.tv_forget_password);
        btn_login = findViewById(R.id.btnsign);
        btn_login.setOnClickListener(this);
        tvsignup.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        // Skip the login screen when a user is already stored
        if (user_id != null) {
            if (!user_id.equals("")) {
                Intent intent = new Intent(mContext, DashboardActivity.class);
                startActivity(intent);
                // Finishing takes the login screen out of the back stack, so Back from the
                // dashboard does not return here.
                finish();
            }
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnsign:
                userMob = et_mobile.getText().toString();
                password = et_password.getText().toString();
                // Validation stops at the first failing field: an empty number, then fewer than 10
                // characters (9 digits fail), then an empty password. The password has no length
                // rule.
                if (userMob.equals("")) {
                    et_mobile.setError(getString(R.string.pleaseenternumber));
                    et_mobile.requestFocus();
                } else if (userMob.length() < 10) {
                    et_mobile.setError(getString(R.string.pleaseentervalidnumber));
                    et_mobile.requestFocus();
                } else if (password.equals("")) {
                    et_password.setError(getString(R.string.pleaseenterpassword));
                    et_password.requestFocus();
                } else {
                    LoginWS();
                }

                break;
            case R.id.tv_forget_password:
                // This screen stays open underneath, so closing the forget-password screen returns
                // here.
                Intent intent_forget = new Intent(mContext, ForgetPasswordActivity.class);
                startActivity(intent_forget);
                break;
            case R.id.tvsignup:
                // Sign-up starts at VarificationActivity rather than RegistrationActivity, and
                // this screen stays in the back stack.
                Intent intent_signup = new Intent(mContext, VarificationActivity.class);
                startActivity(intent_signup);
                break;
        }
    }

    private void LoginWS() {
        Log.d(TAG, "LoginWS: userMob " + userMob);
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            ApiWebservices apiInterface = ApiHelperClass.getClient().create(ApiWebservices.class);
            // Sends the number and password captured by the latest click.
            Call<LoginModelRes> call = apiInterface.getLoginRes(userMob, password);
            call.enqueue(new Callback<LoginModelRes>() {
                @Override
                public void onResponse(Call<LoginModelRes> call, Response<LoginModelRes> response) {
                    CustomProgress.hideprogress();

                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    Log.d(TAG, "onResponse: request_code " + (response.body() != null ? response.body().getXSts() : null));
                    Log.d(TAG, "onResponse: request_code " + (response.body() != null ? response.body().getXSts() : null));
                    if (request_code == 200) {
                        loginModelRes = response.body();

                        if (loginModelRes != null) {
                            Log.d(TAG, "onResponse: " + loginModelRes.getXSts());

                            // Only status "1" counts as success. Every field is then copied out of
                            // the body, so an empty or null value is stored as it came.
                            if (loginModelRes.getXSts().equals("1")) {
                                user_id = loginModelRes.getXUid();
                                user_name = loginModelRes.getXUfname();
                                user_token = loginModelRes.getXToken();
                                user_email = loginModelRes.getXUeml();
                                user_mobile = loginModelRes.getXUmob();
                                user_role = loginModelRes.getXUrole();
                                // Stored values are read back on later start-ups; of these keys,
                                // only UserId decides whether the login screen is skipped.
                                mySharedPreference.insertString("UserId", user_id);
                                mySharedPreference.insertString("user_name", user_name);
                                mySharedPreference.insertString("user_token", user_token);
                                mySharedPreference.insertString("user_email", user_email);
                                mySharedPreference.insertString("user_mobile", user_mobile);
                                mySharedPreference.insertString("user_role", user_role);

                                CustomSnackBar.showSucessSnackbar(ll_main, mContext, "" + getString(R.string.login_sucess));

                                // The 2000 ms delay gives the success snackbar time to show before
                                // the dashboard opens and this activity finishes.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent i = new Intent(mContext, DashboardActivity.class);
                                        startActivity(i);
                                        finish();
                                    }
                                }, 2000);
                            } else {
                                // Any status other than "1" gets this fixed text rather than the
                                // server's own message, unlike the forget-password and
                                // registration screens.
                                CustomSnackBar.showErrorSnackbar(ll_main, mContext, "Your mobile number or password is incorrect.. Please enter valid details");

                            }
                        }
                    } else {
                        // Non-200 codes go to the shared status handler, with ll_main as the
                        // snackbar anchor.
                        SessionUtils.statusCheck(ll_main, mContext, request_code);

                    }
                }

                @Override
                public void onFailure(Call<LoginModelRes> call, Throwable t) {
                    // Connection or parsing failures end here; the dialog is dismissed before the
                    // generic error appears.
                    CustomProgress.hideprogress();
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.failed_to_fetch_data));
                }
            });
        } else {
            CustomProgress.hideprogress();
            // Uses the NOINTERNET string resource, a different one from No_Internet, which the
            // other screens use.
            CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.NOINTERNET));
        }
    }

}
