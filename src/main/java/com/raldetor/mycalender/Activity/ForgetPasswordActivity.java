/*
 * Lets a user submit a mobile number to ask for login credentials, and reports the server's
 * answer. A click on the send button checks the typed number and then calls forgetPasswordWS. That
 * method checks connectivity, shows a progress dialog and posts the number asynchronously. Its
 * callback hides the dialog and shows one snackbar on ll_main: a success message, the server's
 * message, an HTTP status result or a generic failure. The other button just closes the screen.
 */
package com.raldetor.mycalender.Activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.raldetor.mycalender.Model.ForgetPasswordModel;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Retrofit.ApiHelperClass;
import com.raldetor.mycalender.Retrofit.ApiWebservices;
import com.raldetor.mycalender.Utils.CustomNetwork;
import com.raldetor.mycalender.Utils.CustomProgress;
import com.raldetor.mycalender.Utils.CustomSnackBar;
import com.raldetor.mycalender.Utils.MySharedPreference;
import com.raldetor.mycalender.Utils.SessionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "TAG";
    private static final int SEND_SMS_REQUEST = 1001;
    TextView tvsignup;
    Button btnsign;
    EditText et_mobile;
    LinearLayout ll_main;
    Context mContext;
    private ForgetPasswordModel forgetModelRes;
    private int request_code;
    /**
     * Set from the input on each send click and read by forgetPasswordWS, so it must be assigned
     * before that call.
     */
    String mobile = "";
    MySharedPreference mySharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        setUpView();
    }

    private void setUpView() {

        // Assigned here, before any click can happen, because the request callbacks use it to
        // build snackbars and read strings.
        mContext = this;
        mySharedPreference = new MySharedPreference(this);
        ll_main = findViewById(R.id.ll_main);
        et_mobile = findViewById(R.id.et_Mobile);
        tvsignup = findViewById(R.id.tvsignup);
        btnsign = findViewById(R.id.btnsign);
        btnsign.setOnClickListener(this);
        tvsignup.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnsign:
                mobile = et_mobile.getText().toString();
                // Checks run in order and stop at the first failure. Only the length is tested, so
                // 9 characters are rejected and any 10 or more characters pass, digits or not.
                if (mobile.equals("")) {
                    et_mobile.setError(getString(R.string.pleaseenternumber));
                    et_mobile.requestFocus();
                } else if (mobile.length() < 10) {
                    et_mobile.setError(getString(R.string.pleaseentervalidnumber));
                    et_mobile.requestFocus();
                } else {
                    forgetPasswordWS();
                }

                break;
            case R.id.tvsignup:
                // Closes this screen and returns to the one below it; no result is set.
                finish();
                break;

        }
    }

    private void forgetPasswordWS() {
        // Without a network the request is never sent, and only the no-internet snackbar appears.
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            ApiWebservices apiInterface = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<ForgetPasswordModel> call = apiInterface.getForgetRes(mobile);
            call.enqueue(new Callback<ForgetPasswordModel>() {
                @Override
                public void onResponse(retrofit2.Call<ForgetPasswordModel> call, retrofit2.Response<ForgetPasswordModel> response) {
                    // Retrofit on Android delivers this callback on the main thread, so the dialog
                    // and views can be touched here. The dialog is hidden first, whatever the
                    // code.
                    CustomProgress.hideprogress();

                    // Any code other than 200 goes to the shared status handler.
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    if (request_code == 200) {
                        // A 200 response with an empty body leaves this block with no message
                        // shown at all.
                        forgetModelRes = response.body();

                        if (forgetModelRes != null) {
                            Log.d(TAG, "onResponse: fgt " + forgetModelRes.getXSts());
                            Log.d(TAG, "onResponse: fgt " + forgetModelRes.getXMsg());
                            // The success message is shown only for status "1"; any other status
                            // shows the server's message instead.
                            if (forgetModelRes.getXSts().equals("1")) {
                                CustomSnackBar.showSucessSnackbar(ll_main, mContext, "" + getString(R.string.your_login_credentialssendonemail));
                            } else {
                                CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + forgetModelRes.getXMsg());
                            }
                        }
                    } else {
                        SessionUtils.statusCheck(ll_main, mContext, request_code);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ForgetPasswordModel> call, Throwable t) {
                    // Reached for connection errors or a body that cannot be parsed; the user sees
                    // only the generic fetch-failed text.
                    CustomProgress.hideprogress();
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.failed_to_fetch_data));
                }
            });
        } else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.No_Internet));
        }
    }

    /**
     * Returns true only when the permission is already granted; it never asks the user for it.
     */
    public boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(ForgetPasswordActivity.this, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

}
