/*
 * Checks a mobile number with a one-time code before registration. A send or resend tap validates
 * the typed number locally, asks the backend through getMobileValidateRes whether it may proceed,
 * and on status "1" starts Firebase phone verification for the number with a +91 prefix.
 * Firebase's callbacks either store the verification id or hand over a credential. verifyCode
 * builds a credential from the stored id and the typed code, and signInWithCredential signs in
 * and, on success, opens RegistrationActivity with the number. verificationId is shared between
 * the callback and the verify tap, so verifying is refused until onCodeSent has run.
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

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.raldetor.mycalender.Model.CommonSpaceModel;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Retrofit.ApiHelperClass;
import com.raldetor.mycalender.Retrofit.ApiWebservices;
import com.raldetor.mycalender.Service.SMSReceiver;
import com.raldetor.mycalender.Utils.CustomNetwork;
import com.raldetor.mycalender.Utils.CustomProgress;
import com.raldetor.mycalender.Utils.CustomSnackBar;
import com.raldetor.mycalender.Utils.MySharedPreference;
import com.raldetor.mycalender.Utils.SessionUtils;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VarificationActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "VarificationActivity";
    EditText et_mobile, et_otp;
    Button btnSend, btnResend, btnVerify;
    Button btn_login;
    TextView tvLogin;
    Context mContext;
    MySharedPreference mySharedPreference;
    private final String pin = "";
    /**
     * userMob is set on each send or resend tap and passed on to RegistrationActivity;
     * verificationId stays null until Firebase calls onCodeSent.
     */
    private String userMob = "", edit_pin, verificationId;
    private SMSReceiver smsReceiver;
    private int request_code;
    private FirebaseAuth mAuth;
    /**
     * ll_varification holds the code entry; it is hidden here, shown by sendSms and hidden again
     * when verification fails.
     */
    LinearLayout ll_main,ll_varification;
    private CommonSpaceModel verficationModelRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_varification);
        mContext = VarificationActivity.this;
        setUpView();
    }

    private void setUpView() {
        mySharedPreference = new MySharedPreference(mContext);
        mAuth = FirebaseAuth.getInstance();

        et_mobile = findViewById(R.id.et_Mobile);
        et_otp = findViewById(R.id.et_otp);
        btnSend = findViewById(R.id.btnSend);
        btnResend = findViewById(R.id.btnResend);
        btnVerify = findViewById(R.id.btnVerify);
        tvLogin = findViewById(R.id.tvLogin);
        ll_main = findViewById(R.id.ll_main);
        ll_varification = findViewById(R.id.ll_varification);
        ll_varification.setVisibility(View.GONE);
        btnSend.setOnClickListener(this);
        btnVerify.setOnClickListener(this);
        btnResend.setOnClickListener(this);
        tvLogin.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        // Send and resend share one case, so a resend repeats the backend check and starts a fresh
        // Firebase request rather than a forced resend.
        switch (view.getId()) {
            case R.id.btnSend:
            case R.id.btnResend:
                userMob = et_mobile.getText().toString();
                if (userMob.equals("")) {
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, getString(R.string.pleaseentermobilenumber));
                } else if (userMob.length() < 10) {
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, getString(R.string.pleaseentervalidnumber));
                } else {
                    checkUserWS();
                }
                break;
            case R.id.btnVerify:
                edit_pin = et_otp.getText().toString();
                if (edit_pin.equals("")) {
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, getString(R.string.pleaseenterotp));
                } else if (edit_pin.length() < 6) {
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, getString(R.string.pleaseentevalidrotp));
                } else if (verificationId == null) {
                    // Firebase has not reported the code as sent yet, so there is nothing to verify.
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, "Please wait for the OTP to be sent");
                } else {
                    verifyCode(edit_pin);
                }
                break;
            case R.id.tvLogin:
                finish();
                break;
        }
    }
    /**
     * Shows progress, then hides it in every response and failure path; Firebase is only reached
     * when the backend answers 200 with status "1".
     */
    private void checkUserWS() {
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            Call<CommonSpaceModel> call = ApiHelperClass.getClient().create(ApiWebservices.class).
                    getMobileValidateRes(userMob);
            call.enqueue(new Callback<CommonSpaceModel>() {
                @Override
                public void onResponse(Call<CommonSpaceModel> call, Response<CommonSpaceModel> response) {
                    CustomProgress.hideprogress();
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    // Statuses other than 200 go to SessionUtils.statusCheck, which decides what
                    // the user sees.
                    if (request_code == 200) {
                        verficationModelRes = response.body();
                        if (verficationModelRes != null) {
                            Log.d(TAG, "onResponse: " + verficationModelRes.getXSts());
                            if (verficationModelRes.getXSts().equals("1")) {
                                Log.d(TAG, "onResponse:  sent sms");
                                sendSms();
                            } else {
                                Log.d(TAG, "onResponse:  sent sms failed ");
                                CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + verficationModelRes.getXMsg());
                            }
                        } else {
                            CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.failed_to_fetch_data));
                        }
                    } else {
                        SessionUtils.statusCheck(ll_main, mContext, request_code);
                    }
                }

                @Override
                public void onFailure(Call<CommonSpaceModel> call, Throwable t) {
                    CustomProgress.hideprogress();
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.failed_to_fetch_data));
                }
            });
        } else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.NOINTERNET));
        }
    }
    /**
     * Progress stays up until one of mCallBack's methods hides it, and the code panel is shown at
     * once, before Firebase has sent anything; Firebase waits up to 60 seconds for the code to be
     * read automatically.
     */
    private void sendSms() {
        CustomProgress.showProgress(mContext);
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(mAuth)
                .setPhoneNumber("+91" + userMob)// Phone number to verify
                .setTimeout(60L, TimeUnit.SECONDS)// Timeout and unit
                .setActivity(this)                 // Activity (for callback binding)
                .setCallbacks(mCallBack)          // OnVerificationStateChangedCallbacks
                .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
        ll_varification.setVisibility(View.VISIBLE);
    }
    /**
     * Kept as a field so that it already exists when sendSms builds the options; its methods are
     * called by Firebase with this activity bound.
     */
    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            CustomProgress.hideprogress();
            super.onCodeSent(s, forceResendingToken);
            // Stored for verifyCode, which pairs it with the code the user types.
            verificationId = s;
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            CustomProgress.hideprogress();
            // getSmsCode is null when Firebase verifies without reading an SMS. In that case the
            // credential itself is used to sign in.
            String code = phoneAuthCredential.getSmsCode();
            Log.d(TAG, "onVerificationCompleted: code received " + (code != null));
            if (code != null) {
                // An automatically read code is put into the field and verified by the same path
                // as a typed one.
                et_otp.setText(code);
                verifyCode(code);
            } else {
                signInWithCredential(phoneAuthCredential);
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            CustomProgress.hideprogress();
            // The failure is shown to the user and the code panel is closed, as no code will come.
            Log.d(TAG, "onVerificationFailed: e " + e.getLocalizedMessage());
            Log.d(TAG, "onVerificationFailed: e " + e.getMessage());
            Log.d(TAG, "onVerificationFailed: e " + e.getCause());
            ll_varification.setVisibility(View.GONE);
            CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + e.getMessage());
        }
    };
    private void verifyCode(String code) {
        CustomProgress.showProgress(mContext);
        // The credential pairs the id from onCodeSent with the given code, and Firebase checks the
        // pair during sign-in.
        PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(phoneAuthCredential);
    }
    /**
     * Progress is hidden before the asynchronous sign-in starts; onComplete runs later with the
     * result, and a failed sign-in shows the exception's message.
     */
    private void signInWithCredential(PhoneAuthCredential phoneAuthCredential) {
        CustomProgress.hideprogress();
        mAuth.signInWithCredential(phoneAuthCredential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            CustomSnackBar.showSucessSnackbar(ll_main, mContext, "Verification sucessfull");
                            // The number goes along as the "mobile" extra; this screen is not
                            // finished, so it stays beneath RegistrationActivity.
                            Intent intent =new Intent (mContext, RegistrationActivity.class);
                            intent.putExtra("mobile",userMob);
                            startActivity(intent);

                        } else {
                            CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + task.getException().getMessage());
                        }
                    }
                });
    }
}
