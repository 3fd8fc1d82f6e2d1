/*
 * Lets the signed-in user change their password. On submit, three fields are checked in order, and
 * a change request goes out with the stored user id and token only when all three are filled and
 * the new and confirm values match. setUpViews must run after ButterKnife.bind in onCreateView,
 * because the click handler reads the bound fields and the request uses the values it loads. On
 * success the server message is shown and, a second later, DashboardActivity clears its back stack
 * and opens HomeFragment. A status other than "1" shows the server message, and other HTTP codes
 * go to SessionUtils.statusCheck.
 */
package com.raldetor.mycalender.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordFragment extends Fragment {
    public static final String TAG = "ChangePasswordFragment";

    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_confirm_password)
    EditText etConfirmPassword;
    @BindView(R.id.btnsubmit)
    Button btnsubmit;
    @BindView(R.id.et_current_password)
    EditText etCurrentPassword;
    @BindView(R.id.ll_main)
    LinearLayout llMain;
    /**
     * Read from MySharedPreference in setUpViews; userId and userToken are sent with the request,
     * userrole is only loaded.
     */
    String userId;
    String userrole;
    /**
     * Trimmed input captured by the submit click and read later by getChangepasswordWS, so the
     * request carries the values as they were at submit time.
     */
    String current_password;
    String new_password;
    String conf_password;
    Context mContext;
    MySharedPreference mySharedPreference;
    private View view;
    private CommonSucessModel passwordModelRes;
    /**
     * HTTP status of the latest response, overwritten by each callback.
     */
    private int request_code;
    String userToken;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_change__password, container, false);
        ButterKnife.bind(this, view);
        setUpViews();
        return view;
    }

    private void setUpViews() {
        mContext = getActivity();
        mySharedPreference = new MySharedPreference(mContext);
        userId = mySharedPreference.getMyString("UserId");
        userrole = mySharedPreference.getMyString("user_role");
        userToken = mySharedPreference.getMyString("user_token");
        ((DashboardActivity) getActivity()).getSupportActionBar().setTitle("Change Password");
        ((DashboardActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Bound to both the submit button and the current-password field, but only the button's id has
     * a case, so tapping the field does nothing here.
     */
    @OnClick({R.id.et_current_password, R.id.btnsubmit})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.btnsubmit:
                // Values are trimmed, so input of only spaces counts as empty, and a password with
                // outer spaces is sent without them.
                current_password = etCurrentPassword.getText().toString().trim();
                new_password = etPassword.getText().toString().trim();
                conf_password = etConfirmPassword.getText().toString().trim();
                // Checks stop at the first failure, and an empty field gets an inline error and
                // focus. For example, current "old1", new "abc" and confirm "abd" pass the three
                // emptiness checks, stop at the mismatch snackbar and send no request.
                if (current_password.equals("")) {
                    etCurrentPassword.setError(getString(R.string.please_enter_current_password));
                    etCurrentPassword.requestFocus();
                } else if (new_password.equals("")) {
                    etPassword.setError(getString(R.string.please_enter_new_password));
                    etPassword.requestFocus();
                } else if (conf_password.equals("")) {
                    etConfirmPassword.setError(getString(R.string.please_enter_confirm_password));
                    etConfirmPassword.requestFocus();
                } else if (!conf_password.equals(new_password)) {
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.mismatchconf_new_password));

                } else {
                    getChangepasswordWS();
                }
                break;

        }
    }

    /**
     * The spinner is shown only when the network is available, yet it is hidden on every path.
     */
    private void getChangepasswordWS() {
        Log.d(TAG, "getChangepasswordWS: userId "+userId);

        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);

            ApiWebservices apiWebservices = ApiHelperClass.getClient().create(ApiWebservices.class);
            // Arguments are the user id, the token, the new password, then the current one.
            // conf_password equals new_password here because submit demands a match.
            apiWebservices.getChangepasswordLoginRes(userId, userToken, conf_password, current_password).enqueue(new Callback<CommonSucessModel>() {
                @Override
                public void onResponse(Call<CommonSucessModel> call, Response<CommonSucessModel> response) {
                    CustomProgress.hideprogress();
                    // Stops after hiding the spinner if the fragment is detached, because
                    // getString and the bound views need it attached.
                    if (!isAdded()) return;

                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);

                    if (request_code == 200) {
                        passwordModelRes = response.body();
                        if (passwordModelRes != null) {
                            Log.d(TAG, "onResponse: " + passwordModelRes.getXmsg());
                            Log.d(TAG, "onResponse: " + passwordModelRes.getXsts());
                            // Only status "1" is success; any other value shows getXmsg as an
                            // error snackbar.
                            if (passwordModelRes.getXsts().equals("1")) {

                                CustomSnackBar.showSucessSnackbar(llMain, mContext, passwordModelRes.getXmsg());
                                // The one-second delay keeps the success snackbar visible before
                                // the screen changes, unless the user has left it by then.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() == null) return;
                                        ((DashboardActivity) getActivity()).clearBackStack();
                                        ((DashboardActivity) getActivity()).changeFragment(new HomeFragment(), "HomeFragment");
                                    }
                                }, 1000);
                            } else {
                                CustomSnackBar.showErrorSnackbar(llMain, mContext,  passwordModelRes.getXmsg());
                            }
                        }
                    } else {
                        // Non-200 codes go to SessionUtils.statusCheck.
                        SessionUtils.statusCheck(llMain, mContext, request_code);
                        Log.d(TAG, "onResponse: image delete " + request_code);
                    }
                }


                @Override
                public void onFailure(Call<CommonSucessModel> call, Throwable t) {
                    // Reached on transport or parsing failures, with no status code; the fixed
                    // failedfetchdata message replaces server text.
                    CustomProgress.hideprogress();
                    if (!isAdded()) return;
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.failedfetchdata));
                }
            });
        } else {
            // Without a network the request is never made, and only the no-internet snackbar
            // appears.
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.NOINTERNET));
        }

    }
}
