/*
 * Lists the signed-in user's favourite appointments and lets each one be updated or deleted. On
 * view creation it reads the stored profile and plan values, builds the assistant id, and fetches
 * all appointments, keeping only those marked as favourites for the adapter. The adapter is given
 * this fragment, and updateData and deleteData are its public entry points for edits. updateData
 * serializes one edited row into P_PRODUCT_ARRAY, then either shows the plan-expired dialog or
 * sends the row; deleteData asks for confirmation first. A successful update or delete shows the
 * server message and broadcasts a "DATA_UPDATe" intent.
 */
package com.raldetor.mycalender.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Adapter.MyFavoritesAdapter;
import com.raldetor.mycalender.DbManager.AppointmentDB;
import com.raldetor.mycalender.DbManager.EventDB;
import com.raldetor.mycalender.Model.AppointmentModelRes;
import com.raldetor.mycalender.Model.CommonSucessModel;
import com.raldetor.mycalender.Model.EventModelRes;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Retrofit.ApiHelperClass;
import com.raldetor.mycalender.Retrofit.ApiWebservices;
import com.raldetor.mycalender.Utils.CustomNetwork;
import com.raldetor.mycalender.Utils.CustomProgress;
import com.raldetor.mycalender.Utils.CustomSnackBar;
import com.raldetor.mycalender.Utils.MySharedPreference;
import com.raldetor.mycalender.Utils.ProductArray;
import com.raldetor.mycalender.Utils.SessionUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFavoritesFragment extends Fragment {

    public static final String TAG = "MyFavoritesFragment";


    /**
     * Set to the host activity in onCreateView and again in setUpViews, and used for every network
     * check, dialog, snackbar and broadcast in this class.
     */
    Context mContext;
    @BindView(R.id.rvData)
    RecyclerView rvData;
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.ll_main)
    LinearLayout llMain;
    @BindView(R.id.fab)
    FloatingActionButton fab;


    /**
     * Loaded once in setUpViews and applied again each time a new adapter is set, so the rows
     * animate in from right to left.
     */
    LayoutAnimationController controller;
    MyFavoritesAdapter favoritesAdapter;

    private MySharedPreference mySharedPreference;
    /**
     * Filled from shared preferences in setUpViews; userID and user_token go into every request
     * this class makes.
     */
    String userID = "", username = "", userphone = "", useremail = "", userimage = "";
    /**
     * Favourites-only subset of the last appointment response, rebuilt on each successful fetch
     * and handed to the adapter.
     */
    private ArrayList<AppointmentModelRes.XActivityListEntity> alApmtAlllist;

    View view;
    /**
     * Last HTTP status code, shared by all three response callbacks; each callback overwrites it.
     */
    private int request_code;
    private AppointmentModelRes aptModelRes;
    /**
     * Either userID alone or userID with sec_id appended, as built in setUpViews.
     */
    String assistant_id;

    String user_token = "";
    String sec_id = "";

    /**
     * Serialized edit built by updateData and read by updateDataWS, so updateDataWS must run after
     * updateData has filled it.
     */
    String P_PRODUCT_ARRAY = "";
    String c_date = "";
    private CommonSucessModel createModelRes;
    private EventModelRes evntModelRes;
    private ArrayList<EventModelRes.XEventListEntity> alAlllist;
    AppointmentDB appointmentDB;
    EventDB eventDB;
    String e_ntf;
    /**
     * user_plan_action "y" diverts updates to the plan-expired dialog, user_plan picks that
     * dialog's wording, and user_role "S" hides its button.
     */
    String user_role = "", user_plan_action = "", user_plan = "";
    String e_id = "", e_name = "", e_mobile = "", e_email = "", e_anv = "", e_birth = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_favorites, container, false);
        mContext = getActivity();
        // Binding has to come before setUpViews, because the fetch it starts writes to rvData,
        // tvError and llMain.
        ButterKnife.bind(this, view);
        setUpViews();
        return view;
    }

    private void setUpViews() {
        mContext = getActivity();
        ((DashboardActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
        Log.d(TAG, "setUpViews:  MyFavoritesFragment");
        mySharedPreference = new MySharedPreference(mContext);
        userID = mySharedPreference.getMyString("UserId");
        username = mySharedPreference.getMyString("user_name");
        useremail = mySharedPreference.getMyString("user_email");
        userimage = mySharedPreference.getMyString("user_image");
        user_token = mySharedPreference.getMyString("user_token");
        sec_id = mySharedPreference.getMyString("assistant_id");
        user_role = mySharedPreference.getMyString("user_role");
        user_plan = mySharedPreference.getMyString("user_sub_plan");
        user_plan_action = mySharedPreference.getMyString("user_plan_action");
        controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_right_to_left);
        // A null or empty sec_id falls back to the plain user id. Otherwise the two strings are
        // joined, not added, so userID "12" with sec_id "5" gives "125".
        if (sec_id != null) {
            if (!sec_id.equals("")) {
                assistant_id = userID + sec_id;
            } else {
                assistant_id = userID;
            }
        } else {
            assistant_id = userID;
        }
        // The fetch starts on every view creation, so each return to this fragment loads the list
        // again.
        getAppoinment();

    }


    private void getAppoinment() {
        Log.d(TAG, "getAppoinment: userID " + userID);
        Log.d(TAG, "getAppoinment: assistant_id " + assistant_id);

        // Connectivity is checked before any request is built; when offline, only the no-internet
        // snackbar is shown.
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            ApiWebservices getResponse = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<AppointmentModelRes> call = getResponse.getAppointmentRes(userID, user_token, assistant_id);
            call.enqueue(new Callback<AppointmentModelRes>() {
                @Override
                public void onResponse(Call<AppointmentModelRes> call, Response<AppointmentModelRes> response) {

                    //hide progress
                    CustomProgress.hideprogress();

                    // Only status 200 is handled in this callback; any other code leaves the
                    // screen as it was.
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    if (request_code == 200) {

                        aptModelRes = response.body();
                        if (aptModelRes != null) {
                            Log.d(TAG, "onResponse: " + aptModelRes.getXSts());
                            // Any status other than "1" means the server rejected the request; its
                            // message is shown and the list is left untouched.
                            if (aptModelRes.getXSts().equals("1")) {
                                if (aptModelRes.getXActivityList().size() > 0) {

                                    alApmtAlllist = new ArrayList<>();

                                    for (int i = 0; i < aptModelRes.getXActivityList().size(); i++) {
                                        Log.d(TAG, "onResponse: fvrt " + aptModelRes.getXActivityList().get(i).getXFavsts());
                                        // Keeps only entries whose favourite status is exactly
                                        // "y", and the check is case-sensitive. For example, five
                                        // entries marked "y", "n", "y", "n", "n" give two rows.
                                        if (aptModelRes.getXActivityList().get(i).getXFavsts().equals("y")) {
                                            Log.d(TAG, "onResponse: fvrt add");
                                            alApmtAlllist.add(aptModelRes.getXActivityList().get(i));
                                        }
                                    }

                                    // An empty server list and a list with no favourites both end
                                    // in the same empty-state message.
                                    if (alApmtAlllist.size() > 0) {
                                        Log.d(TAG, "onResponse: set adapter data");
                                        rvData.setVisibility(View.VISIBLE);
                                        tvError.setVisibility(View.GONE);
                                        // A new adapter and layout manager are created on each
                                        // fetch rather than updating the old ones, and the
                                        // fragment itself is passed to the adapter.
                                        favoritesAdapter = new MyFavoritesAdapter(mContext, alApmtAlllist, MyFavoritesFragment.this);
                                        rvData.setLayoutManager(new LinearLayoutManager(mContext));
                                        rvData.setLayoutAnimation(controller);
                                        rvData.setAdapter(favoritesAdapter);
                                    } else {
                                        rvData.setVisibility(View.GONE);
                                        tvError.setVisibility(View.VISIBLE);
                                        tvError.setText(mContext.getString(R.string.nofavapmtdatafound));
                                    }


                                } else {
                                    rvData.setVisibility(View.GONE);
                                    tvError.setVisibility(View.VISIBLE);
                                    tvError.setText(mContext.getString(R.string.nofavapmtdatafound));
                                }
                            } else {
                                CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + aptModelRes.getXMsg());
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<AppointmentModelRes> call, Throwable t) {
                    //hide progress
                    CustomProgress.hideprogress();
                    // Returns early when the fragment is no longer attached, because getString
                    // needs an attached fragment.
                    if (!isAdded()) return;
                    Log.d(TAG, "onFailure: fvt " + t.toString());
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.failed_to_fetch_data));
                }
            });
        } else {
            //hide progress
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.NOINTERNET));
        }

    }

    //update data
    public void updateData(String e_line_id, String type_id, String e_text, String e_desc, String e_number, String e_date, String e_time, String favorites, String acc_sts, String noti_time) {
        // Clearing the field first means it holds exactly one row after each call, with no
        // leftovers from an earlier edit.
        P_PRODUCT_ARRAY = "";
        Log.d(TAG, "updateData: e_line_id " + e_line_id);
        Log.d(TAG, "updateData: type_id " + type_id);
        Log.d(TAG, "updateData: e_text " + e_text);
        Log.d(TAG, "updateData: e_desc " + e_desc);
        Log.d(TAG, "updateData: e_date " + e_date);
        Log.d(TAG, "updateData: e_time " + e_time);
        Log.d(TAG, "updateData: e_number " + e_number);
        Log.d(TAG, "updateData: favorites " + favorites);

        // Builds a one-element array with single-quoted keys and values, as the update call
        // expects. The typed name and description are escaped, so a quote in them stays part of
        // the value. P_ATYPE keeps a leading space before the type id.
        P_PRODUCT_ARRAY = P_PRODUCT_ARRAY + "[{'P_ATYPE':' " + type_id + "','P_NAME':'" + ProductArray.escape(e_text) + "','P_DESC':'" + ProductArray.escape(e_desc) + "','NOTITIME':'" + noti_time + "','P_MOBILE':'" + e_number + "','P_DATE':'" + e_date
                + "','P_ACCSTS':'" + acc_sts + "','P_LINEID':'" + e_line_id + "','P_TIME':'" + e_time + "','P_FAVSTS':'" + favorites + "'}]";
        Log.d(TAG, "updateData:  P_PRODUCT_ARRAY " + P_PRODUCT_ARRAY);


        // When the plan action is "y", nothing is sent: only the dialog is shown, and
        // P_PRODUCT_ARRAY stays built but unused.
        if(user_plan_action.equals("y")){
            planExpired_popup(user_plan);
        }else{
            //call update data webservice
            updateDataWS();
        }

    }

    /**
     * Sends the row held in P_PRODUCT_ARRAY to the create/update endpoint with operation code "U",
     * showing a progress indicator until a callback arrives.
     */
    private void updateDataWS() {
        Log.d(TAG, "updateDataWS: user id " + userID);
        Log.d(TAG, "updateDataWS: P_PRODUCT_ARRAY  " + P_PRODUCT_ARRAY);
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            //show progress
            CustomProgress.showProgress(mContext);
            ApiWebservices getResponse = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<CommonSucessModel> call = getResponse.getCreateUpdateRes(userID, user_token, "U", P_PRODUCT_ARRAY);
            call.enqueue(new Callback<CommonSucessModel>() {
                @Override
                public void onResponse(Call<CommonSucessModel> call, Response<CommonSucessModel> response) {

                    //hide progress
                    CustomProgress.hideprogress();

                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    // Non-200 codes go to SessionUtils.statusCheck, which is given the layout,
                    // context and code.
                    if (request_code == 200) {

                        createModelRes = response.body();
                        if (createModelRes != null) {
                            Log.d(TAG, "onResponse: " + createModelRes.getXsts());
                            if (createModelRes.getXsts().equals("1")) {
                                CustomSnackBar.showSucessSnackbar(llMain, mContext, "" + createModelRes.getXmsg());
                                // The action string is matched exactly, including its casing, so
                                // any receiver that should refresh must register for
                                // "DATA_UPDATe".
                                mContext.sendBroadcast(new Intent("DATA_UPDATe"));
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
                    //hide progress
                    CustomProgress.hideprogress();
                    // Retrofit routes network and conversion failures here rather than to
                    // onResponse, so there is no status code on this path.
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.failed_to_fetch_data));
                }
            });
        } else {
            //hide progress
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.NOINTERNET));
        }

    }

    //delete data
    public void deleteData(String e_id) {
        // Nothing is sent until the user taps Yes. setCancelable(false) stops back presses and
        // outside touches from closing the dialog, so one of the two buttons must be chosen.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The id from the deleteData argument is passed on unchanged.
                        deleteAptWS(e_id);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Closes the dialog without making any request.
                        dialog.cancel();

                    }
                });
        builder.create().show();
    }

    /**
     * Handles the response the same way as updateDataWS: on success it shows the message and sends
     * the broadcast; on a server error it shows the error message; a non-200 code goes to the
     * session status check.
     */
    private void deleteAptWS(String e_id) {
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            //show progress
            CustomProgress.showProgress(mContext);
            ApiWebservices getResponse = ApiHelperClass.getClient().create(ApiWebservices.class);
            // The e_id parameter shadows the field of the same name, so the field is not used
            // here.
            Call<CommonSucessModel> call = getResponse.getDeleteAPTRes(userID, user_token, e_id);
            call.enqueue(new Callback<CommonSucessModel>() {
                @Override
                public void onResponse(Call<CommonSucessModel> call, Response<CommonSucessModel> response) {

                    //hide progress
                    CustomProgress.hideprogress();

                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    if (request_code == 200) {

                        createModelRes = response.body();
                        if (createModelRes != null) {
                            Log.d(TAG, "onResponse: " + createModelRes.getXsts());
                            if (createModelRes.getXsts().equals("1")) {
                                CustomSnackBar.showSucessSnackbar(llMain, mContext, "" + createModelRes.getXmsg());
                                mContext.sendBroadcast(new Intent("DATA_UPDATe"));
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
                    //hide progress
                    CustomProgress.hideprogress();
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.failed_to_fetch_data));
                }
            });
        } else {
            //hide progress
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.NOINTERNET));
        }
    }

    //plan expired info
    private void planExpired_popup(final String plan) {
        // Uses the appcompat dialog with the app's custom theme, unlike the framework dialog in
        // deleteData.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext, R.style.MyDialogCustomTheme);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because the dialog hosts it; this local view also shadows the
        // fragment's view field.
        View view = inflater.inflate(R.layout.plan_expired_popup, null);
        builder.setView(view);
        Button button = view.findViewById(R.id.button1);
        TextView text = view.findViewById(R.id.text);
        TextView text1 = view.findViewById(R.id.text1);
        TextView text_cancel = view.findViewById(R.id.text_cancel);
        // Plan codes "1" to "4" pick the subscription wording, and null or any other value shows
        // the no-plan text. For example, "2" gives "Your Premium one month subscription " followed
        // by the expiry string.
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

        //If user is secondery then hide update plan button
        if (user_role.equals("S")) {
            // Only the button is hidden; the cancel text stays, so the dialog can still be closed.
            button.setVisibility(View.GONE);
        }


        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        dialog.show();
        // Set after show, so back presses and outside touches can close this dialog as well.
        dialog.setCancelable(true);
        // The button and the cancel text both only dismiss the dialog; no request starts from
        // here.
        button.setOnClickListener(new View.OnClickListener() {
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
