/*
 * Loads the signed-in user's appointments from the web service, shows them in a list and mirrors
 * them into the local appointment database. It also sends single-appointment update and delete
 * requests. onCreateView binds the views and calls setUpViews, which reads the session values from
 * shared preferences, derives assistant_id and starts getAppoinment. Those session fields must be
 * set before the public entry points updateData and deleteData run, because both requests send
 * userID and user_token. updateData builds the request text in P_PRODUCT_ARRAY, which updateDataWS
 * then reads. A successful update or delete sends a "DATA_UPDATe" broadcast; it does not reload
 * this list.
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
import com.raldetor.mycalender.Activity.AddAppointmentActivity;
import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Adapter.AllAppointmentListAdapter;
import com.raldetor.mycalender.DbManager.AppointmentDB;
import com.raldetor.mycalender.Model.AppointmentDBModel;
import com.raldetor.mycalender.Model.AppointmentModelRes;
import com.raldetor.mycalender.Model.CommonSucessModel;
import com.raldetor.mycalender.Model.ScreteryListModel;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Retrofit.ApiHelperClass;
import com.raldetor.mycalender.Retrofit.ApiWebservices;
import com.raldetor.mycalender.Utils.CustomNetwork;
import com.raldetor.mycalender.Utils.CustomProgress;
import com.raldetor.mycalender.Utils.CustomSnackBar;
import com.raldetor.mycalender.Utils.MySharedPreference;
import com.raldetor.mycalender.Utils.ProductArray;
import com.raldetor.mycalender.Utils.SessionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllAppointmentListFragment extends Fragment {
    /**
     * Tag used by every log call in this class.
     */
    public static final String TAG = "AllAppointmentListFragment";
    View view;
    Context mContext;

    @BindView(R.id.rvData)
    RecyclerView rvData;
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.ll_main)
    LinearLayout llMain;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    private AppointmentModelRes aptModelRes;
    private ScreteryListModel scrModelRes;
    private CommonSucessModel createModelRes;
    AllAppointmentListAdapter allAppointmentListAdapter;
    List<AppointmentDBModel> alApmtlist = new ArrayList<>();
    /**
     * Holds the rows from the latest successful non-empty fetch. The adapter and setLocalData both
     * receive this list.
     */
    List<AppointmentModelRes.XActivityListEntity> alApmtAlllist = new ArrayList<>();
    /**
     * The e_* fields are overwritten for each row inside setLocalData's loop. P_PRODUCT_ARRAY
     * holds the text that updateData builds and updateDataWS sends.
     */
    String e_id = "", e_text = "", type_id = "", e_date = "", e_time = "", e_notif = "", e_desc = "", e_number = "",
            favorites = "", status = "", P_PRODUCT_ARRAY = "";
    private MySharedPreference mySharedPreference;
    /**
     * Session values loaded once in setUpViews. assistant_id is derived from userID and sec_id
     * rather than read from preferences.
     */
    String userID = "", username = "", userphone = "", useremail = "", userimage = "", user_token = "", sec_id = "", assistant_id,
            c_date = "", user_role = "", user_plan_action = "", user_plan = "";
    AppointmentDB appointmentDB;
    /**
     * HTTP status of whichever callback ran last; the fetch, update and delete callbacks all write
     * it.
     */
    private int request_code;
    /**
     * Loaded in setUpViews and applied each time a fetched list is shown.
     */
    LayoutAnimationController controller;


    public AllAppointmentListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating and binding must come before setUpViews, which uses fab at once. The request
        // callbacks later use rvData, tvError and llMain.
        view = inflater.inflate(R.layout.fragment_all_appointment_list, container, false);
        mContext = getActivity();
        ButterKnife.bind(this, view);
        setUpViews();
        return view;
    }

    private void setUpViews() {

        Log.d(TAG, "setUpViews:  AllAppointmentListFragment");

        mContext = getActivity();

        ((DashboardActivity) getActivity()).getSupportActionBar().setTitle(mContext.getString(R.string.appointment));
        ((DashboardActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setHasOptionsMenu(true);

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

        // assistant_id is userID followed by sec_id with no separator. For example, userID "12"
        // and sec_id "5" give "125". A null or empty sec_id leaves it as "12".
        if (sec_id != null) {
            if (!sec_id.equals("")) {
                assistant_id = userID + sec_id;
            } else {
                assistant_id = userID;
            }
        } else {
            assistant_id = userID;
        }

        // c_date holds today's date in the device locale as two-digit day, two-digit month and
        // four-digit year, joined by dashes.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Date date = new Date();
        c_date = formatter.format(date);

        // The fetch runs only after the session fields above are set, because the request sends
        // userID, user_token and assistant_id.
        getAppoinment();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, AddAppointmentActivity.class));
            }
        });

    }

    private void getAppoinment() {
        Log.d(TAG, "getAppoinment: userID " + userID);
        Log.d(TAG, "getAppoinment: assistant_id " + assistant_id);

        // No request is made without connectivity. The snackbar in the else branch reports it
        // instead.
        if (CustomNetwork.isNetworkAvailable(mContext)) {

            // Every branch of both callbacks hides this progress before doing anything else.
            CustomProgress.showProgress(mContext);

            // A new service proxy is created for each request. enqueue runs the call
            // asynchronously, and Retrofit on Android delivers the callbacks on the main thread,
            // so they may touch views directly.
            Call<AppointmentModelRes> responseCall = ApiHelperClass.getClient().create(ApiWebservices.class).getAppointmentRes(userID, user_token, assistant_id);
            responseCall.enqueue(new Callback<AppointmentModelRes>() {
                @Override
                public void onResponse(Call<AppointmentModelRes> call, Response<AppointmentModelRes> response) {
                    CustomProgress.hideprogress();

                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    // Any status other than 200 goes to SessionUtils.statusCheck. The body is read
                    // only on 200.
                    if (request_code == 200) {
                        aptModelRes = response.body();
                        if (aptModelRes != null) {
                            Log.d(TAG, "onResponse: " + aptModelRes.getXSts());
                            // Only a status value of "1" counts as success. Any other value shows
                            // the server's message and leaves the list and the cache untouched.
                            if (aptModelRes.getXSts().equals("1")) {

                                if (aptModelRes.getXActivityList().size() > 0) {

                                    // A fresh list is built for each fetch, so the new adapter
                                    // never shares a list with an earlier one.
                                    alApmtAlllist = new ArrayList<>();
                                    for (int i = 0; i < aptModelRes.getXActivityList().size(); i++) {
                                        alApmtAlllist.add(aptModelRes.getXActivityList().get(i));
                                    }
                                    if (alApmtAlllist.size() > 0) {
                                        rvData.setVisibility(View.VISIBLE);
                                        tvError.setVisibility(View.GONE);
                                        // A new adapter and layout manager replace the earlier
                                        // ones on every fetch; the existing adapter is not updated
                                        // in place.
                                        allAppointmentListAdapter = new AllAppointmentListAdapter(mContext, alApmtAlllist, AllAppointmentListFragment.this);
                                        rvData.setLayoutManager(new LinearLayoutManager(mContext));
                                        // The animation is set before the adapter, so rows animate
                                        // in on their first layout.
                                        rvData.setLayoutAnimation(controller);
                                        rvData.setAdapter(allAppointmentListAdapter);

                                        // The local cache is rewritten after every successful
                                        // fetch (an empty one clears it below). A failed fetch
                                        // leaves the old cached rows in place.
                                        setLocalData(alApmtAlllist);

                                    } else {
                                        rvData.setVisibility(View.GONE);
                                        tvError.setVisibility(View.VISIBLE);
                                        tvError.setText(mContext.getString(R.string.noapmtdatafound));
                                    }
                                } else {
                                    rvData.setVisibility(View.GONE);
                                    tvError.setVisibility(View.VISIBLE);
                                    tvError.setText(mContext.getString(R.string.noapmtdatafound));
                                    setLocalData(aptModelRes.getXActivityList());
                                }

                            } else {
                                // The empty-string prefix turns a null message into the text
                                // "null" instead of throwing.
                                CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + aptModelRes.getXMsg());
                            }
                        }
                    } else {
                        SessionUtils.statusCheck(llMain, mContext, request_code);
                    }
                }

                @Override
                public void onFailure(Call<AppointmentModelRes> call, Throwable t) {
                    CustomProgress.hideprogress();
                    Log.d(TAG, "onFailure: " + t.toString());
                    // Once the fragment is detached, getString would throw IllegalStateException,
                    // so the error snackbar is skipped.
                    if (!isAdded()) return;
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.failed_to_fetch_data));

                }
            });
        } else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.NOINTERNET));
        }

    }

    /**
     * Wipes the cache with deleteDB, then inserts one row per entry. An appointment removed on the
     * server therefore does not linger locally. The parameter hides the field of the same name.
     */
    private void setLocalData(List<AppointmentModelRes.XActivityListEntity> alApmtAlllist) {

        appointmentDB = new AppointmentDB(mContext);

        appointmentDB.deleteDB();

        boolean isResult = false;
        // An empty list skips the loop, so the wipe alone leaves the table empty.
        for (int i = 0; i < alApmtAlllist.size(); i++) {
            e_id = alApmtAlllist.get(i).getXAid();
            type_id = alApmtAlllist.get(i).getXTypeid();
            e_text = alApmtAlllist.get(i).getXTitle();
            e_desc = alApmtAlllist.get(i).getXDesc();
            e_number = alApmtAlllist.get(i).getXMobile();
            e_date = alApmtAlllist.get(i).getXDate();
            e_time = alApmtAlllist.get(i).getXTime();
            favorites = alApmtAlllist.get(i).getXFavsts();
            status = alApmtAlllist.get(i).getXAccsts();
            e_notif = alApmtAlllist.get(i).getxNotitime();

            Log.d(TAG, "setLocalData: e_time " + e_time);
            Log.d(TAG, "setLocalData: e_notif " + e_notif);

            // Passes date, time, type, title, description, notification time, mobile and favourite
            // status in that order. A failed insert is only logged and does not stop the remaining
            // rows.
            isResult = appointmentDB.insertData(e_id, e_date, e_time, type_id, e_text, e_desc,
                    e_notif, e_number, favorites);

            if (isResult) {
                Log.d(TAG, "setLocalData: insert sucess ");
            } else {
                Log.d(TAG, "setLocalData: insert failed ");
            }
        }
    }

    /**
     * Builds a one-element array text with single-quoted values, for example [{'P_ATYPE':'
     * 2','P_NAME':'Call',...}]. The typed title and description are escaped, so a quote inside
     * them stays part of the value. The P_ATYPE value always carries a leading space.
     */
    public void updateData(String e_line_id, String type_id, String e_text, String e_desc, String e_number,
                           String e_date, String e_time, String favorites, String status, String e_notif) {

        // Cleared first because the text below is appended to the field's current value.
        P_PRODUCT_ARRAY = "";

        Log.d(TAG, "updateData: e_line_id " + e_line_id);
        Log.d(TAG, "updateData: type_id " + type_id);
        Log.d(TAG, "updateData: e_text " + e_text);
        Log.d(TAG, "updateData: e_desc " + e_desc);
        Log.d(TAG, "updateData: e_date " + e_date);
        Log.d(TAG, "updateData: e_time " + e_time);
        Log.d(TAG, "updateData: e_number " + e_number);
        Log.d(TAG, "updateData: favorites " + favorites);

        // Only the title and description pass through ProductArray.escape. The other values are
        // inserted exactly as the caller gave them.
        P_PRODUCT_ARRAY = P_PRODUCT_ARRAY + "[" + "{" + "'P_ATYPE':' " + type_id + "','P_NAME':" + "'" + ProductArray.escape(e_text) + "'" + "," +
                "'P_DESC':" + "'" + ProductArray.escape(e_desc) + "'" + "," +
                "'NOTITIME':" + "'" + e_notif + "'" + "," +
                "'P_MOBILE':" + "'" + e_number + "'" + "," +
                "'P_DATE':'" + e_date + "'" + "," +
                "'P_ACCSTS':" + "'" + status + "'" + "," +
                "'P_LINEID':" + "'" + e_line_id + "'" + "," +
                "'P_TIME':" + "'" + e_time + "'" + "," +
                "'P_FAVSTS':'" + favorites + "'" + "}]";

        Log.d(TAG, "updateData:  P_PRODUCT_ARRAY " + P_PRODUCT_ARRAY);
        // When the stored plan action is "y", the dialog is shown instead of sending. The built
        // text stays in P_PRODUCT_ARRAY but nothing is sent.
        if (user_plan_action.equals("y")) {
            planExpired_popup(user_plan);
        } else {
            updateDataWS();
        }

    }

    /**
     * Sends the update request with the literal "U" and the text in P_PRODUCT_ARRAY, so it must
     * run after updateData has built that text.
     */
    private void updateDataWS() {

        Log.d(TAG, "updateDataWS: user id " + userID);
        Log.d(TAG, "updateDataWS: P_PRODUCT_ARRAY  " + P_PRODUCT_ARRAY);

        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);

            Call<CommonSucessModel> responseCall = ApiHelperClass.getClient().create(ApiWebservices.class).getCreateUpdateRes(userID,
                    user_token, "U", P_PRODUCT_ARRAY);
            responseCall.enqueue(new Callback<CommonSucessModel>() {
                @Override
                public void onResponse(Call<CommonSucessModel> call, Response<CommonSucessModel> response) {
                    CustomProgress.hideprogress();

                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    if (request_code == 200) {
                        createModelRes = response.body();
                        if (createModelRes != null) {
                            Log.d(TAG, "onResponse: " + createModelRes.getXsts());
                            // On status "1" the server message is shown as success. Any other
                            // status shows it as an error.
                            if (createModelRes.getXsts().equals("1")) {
                                CustomSnackBar.showSucessSnackbar(llMain, mContext, "" + createModelRes.getXmsg());
                                // The action string must match exactly, including its mixed case,
                                // for any receiver to pick it up.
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
                    CustomProgress.hideprogress();
                    Log.d(TAG, "onFailure: " + t.toString());
                    // Uses getString without a detached check, unlike the fetch callback.
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.failed_to_fetch_data));

                }
            });
        } else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.NOINTERNET));
        }

    }

    /**
     * Asks for confirmation first. Only "Yes" sends the delete request. setCancelable(false) means
     * back presses and outside taps do not close the dialog.
     */
    public void deleteData(String e_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete ?");
        builder.setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The dialog is dismissed before the request starts, so the progress shows
                        // without it.
                        dialog.dismiss();

                        deleteAptWS(e_id);

                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void deleteAptWS(String e_id) {

        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);

            // Only the appointment id and the session credentials are sent.
            Call<CommonSucessModel> responseCall = ApiHelperClass.getClient().create(ApiWebservices.class).getDeleteAPTRes(userID,
                    user_token, e_id);
            responseCall.enqueue(new Callback<CommonSucessModel>() {
                @Override
                public void onResponse(Call<CommonSucessModel> call, Response<CommonSucessModel> response) {
                    CustomProgress.hideprogress();

                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    if (request_code == 200) {
                        createModelRes = response.body();
                        if (createModelRes != null) {
                            Log.d(TAG, "onResponse: " + createModelRes.getXsts());
                            // On success the same "DATA_UPDATe" broadcast as an update is sent.
                            // Views in this fragment are not changed directly.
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
                    CustomProgress.hideprogress();
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.failed_to_fetch_data));

                }
            });
        } else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.NOINTERNET));
        }

    }

    /**
     * Picks the expiry text from the stored plan code. Codes "1", "2", "3" and "4" each have their
     * own text. Null and every other value fall back to the no-plan text.
     */
    private void planExpired_popup(String user_plan) {

        // Uses the AndroidX dialog builder with a custom theme, unlike the framework builder in
        // deleteData.
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(mContext, R.style.MyDialogCustomTheme);

        // Inflated with no parent, since the dialog supplies its own container once setView is
        // applied.
        View dialogView = getLayoutInflater().inflate(R.layout.plan_expired_popup, null);

        dialogBuilder.setView(dialogView);

        Button button1 = dialogView.findViewById(R.id.button1);
        TextView txt_top_title = dialogView.findViewById(R.id.text);
        TextView txt_title = dialogView.findViewById(R.id.text1);
        TextView txt_cancel = dialogView.findViewById(R.id.text_cancel);

        // For example, user_plan "3" gives "Your Premium one year subscription" followed by the
        // shared expiry text.
        if (user_plan == null) {
            txt_title.setText("" + getString(R.string.no_plan_sub_text_));
        } else {
            if (user_plan.equals("1")) {
                txt_title.setText("Your Free subscription " + getString(R.string.plan_expire_text));
            } else if (user_plan.equals("2")) {
                txt_title.setText("Your Premium one month subscription " + getString(R.string.plan_expire_text));
            } else if (user_plan.equals("3")) {
                txt_title.setText("Your Premium one year subscription " + getString(R.string.plan_expire_text));
            } else if (user_plan.equals("4")) {
                txt_title.setText("Your Premium subscription " + getString(R.string.plan_expire_text));
            } else {
                txt_title.setText("" + getString(R.string.no_plan_sub_text_));
            }
        }

        // Users whose role is "S" get no button1. That leaves only the cancel text, which also
        // just dismisses.
        if (user_role.equals("S")) {
            button1.setVisibility(View.GONE);
        }

        final androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.show();

        // Set after show, yet it still makes back presses and outside taps close the dialog.
        alertDialog.setCancelable(true);

        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        txt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

}
