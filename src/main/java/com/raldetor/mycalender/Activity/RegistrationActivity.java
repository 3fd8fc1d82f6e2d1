/*
 * Collects a name, email, mobile number and password to create an account through the web service.
 * setUpView pre-fills the number from the launching intent. A register click checks the fields in
 * order, and createUserWS posts them asynchronously. The reply shows one snackbar: success, the
 * server's message, an HTTP status result or a generic failure. Success keeps the user on this
 * screen; the login link opens LoginActivity and finishes this one.
 */
package com.raldetor.mycalender.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "TAG";
    TextView tvLogin;
    Button btnsign;
    EditText etFirstName,et_email,et_Mobile,et_password;
    Context mContext;
    LinearLayout ll_main;
    /**
     * Captured from the inputs on each register click and read by createUserWS.
     */
    String fname="",email="",mobile="",password="";
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    private LoginModelRes loginModelRes;
    private int request_code;
    MySharedPreference mySharedPreference;
    private final String user_id = "";
    private final String user_name = "";
    private final String user_token = "";
    private final String user_mobile = "";
    private final String user_role="";
    private final String user_email= "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        setUpView();
    }

    private void setUpView() {

        mContext=this;
        mySharedPreference = new MySharedPreference(this);
        etFirstName =findViewById(R.id.etFirstName);
        ll_main =findViewById(R.id.ll_main);
        et_email=findViewById(R.id.et_email);
        et_Mobile=findViewById(R.id.et_Mobile);
        // The number verified by VarificationActivity; without it the field stays empty.
        et_Mobile.setText(getIntent().getStringExtra("mobile"));
        et_password=findViewById(R.id.et_password);
        btnsign =findViewById(R.id.btnsign);
        tvLogin =findViewById(R.id.tvLogin);
        tvLogin.setOnClickListener(this);
        btnsign.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnsign:
                fname=etFirstName.getText().toString();
                email=et_email.getText().toString();
                mobile=et_Mobile.getText().toString();
                password=et_password.getText().toString();

                // Fields are checked in screen order, and only the first failure is flagged.
                // Unlike login, there is no minimum length on the number, and the password only
                // needs to be non-empty.
                if (fname.equals("")){
                    etFirstName.setError(getString(R.string.please_enter_name));
                    etFirstName.requestFocus();
                }else if (email.equals("")){
                    et_email.setError(getString(R.string.please_enter_email));
                    et_email.requestFocus();
                }else if(!email.matches(emailPattern)) {
                    et_email.setError(getString(R.string.pleaseentervalidemail));
                    et_email.requestFocus();
                }else if (mobile.equals("")){
                    et_Mobile.setError(getString(R.string.pleaseenternumber));
                    et_Mobile.requestFocus();
                }else if (password.equals("")){
                    et_password.setError(getString(R.string.please_enter_password));
                    et_password.requestFocus();
                }else {
                    createUserWS();
                }

                break;
            case R.id.tvLogin:
                // Finishing keeps registration out of the back stack once the user moves to login.
                Intent intent1=new Intent(mContext,LoginActivity.class);
                startActivity(intent1);
                finish();
                break;
        }
    }

    private void createUserWS() {
        Log.d(TAG, "createUserWS: fname "+fname);
        Log.d(TAG, "createUserWS: email "+email);
        Log.d(TAG, "createUserWS: mobile "+mobile);
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            ApiWebservices apiInterface = ApiHelperClass.getClient().create(ApiWebservices.class);
            // Registration replies in the same LoginModelRes shape as login, but only the status
            // and message are read from it.
            Call<LoginModelRes> call = apiInterface.getRegisterRes(fname,email,mobile,password);
            call.enqueue(new Callback<LoginModelRes>() {
                @Override
                public void onResponse(Call<LoginModelRes> call, Response<LoginModelRes> response) {
                    // Hidden on every response before the code is examined, so the dialog cannot
                    // stay up.
                    CustomProgress.hideprogress();

                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    if (request_code == 200) {
                        loginModelRes = response.body();

                        if (loginModelRes != null) {
                            Log.d(TAG, "onResponse: " + loginModelRes.getXSts());
                            // A status of "1" means success; otherwise the server's own message is
                            // shown as an error.
                            if (loginModelRes.getXSts().equals("1")){
                                // Success only shows a snackbar; nothing is saved to preferences
                                // and no other screen is opened.
                                CustomSnackBar.showSucessSnackbar(ll_main, mContext, "" + getString(R.string.regsiter_sucess));

                            }else {
                                CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + loginModelRes.getXMsg());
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
                    // Connection or parsing failures end here, with the generic fetch-failed
                    // message.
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

    @Override
    public void onBackPressed() {
        // Back closes this screen and returns to whichever screen launched it.
        super.onBackPressed();
        finish();
    }
}
