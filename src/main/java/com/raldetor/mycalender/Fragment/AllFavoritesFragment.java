/*
 * Shows the user's favorite appointments and lets them be edited or deleted on the server.
 * onCreateView binds the views and calls setUpViews, which reads the stored session values and
 * then fetches every appointment, keeping only those flagged "y" for AllFavoritesAdapter. The
 * fragment passes itself to that adapter, and its public updateData and deleteData start the two
 * write requests. updateData builds the payload in P_PRODUCT_ARRAY and either shows the
 * plan-expired dialog or sends it; deleteData asks for confirmation before sending. A successful
 * write shows the server message and sends a "DATA_UPDATe" broadcast, and the callbacks do not
 * refetch the list.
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
import com.raldetor.mycalender.Adapter.AllFavoritesAdapter;
import com.raldetor.mycalender.DbManager.AppointmentDB;
import com.raldetor.mycalender.Model.AppointmentModelRes;
import com.raldetor.mycalender.Model.CommonSucessModel;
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

/**
 * Session values are copied into fields once in setUpViews, and every request reads userID and
 * user_token from them, so setUpViews must run before any request is made.
 */
public class AllFavoritesFragment extends Fragment {
    public static final String TAG = "AllFavoritesFragment";

    /**
     * The four bound views are filled by ButterKnife.bind in onCreateView through
     * AllFavoritesFragment_ViewBinding and set back to null when that binding is unbound.
     */
    @BindView(R.id.rvData)
    RecyclerView rvData;
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.ll_main)
    LinearLayout llMain;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    Context mContext;
    View view;
    private MySharedPreference mySharedPreference;
    String c_date = "";
    String user_role = "";
    String user_plan_action = "";
    String user_plan = "";
    String userID = "", username = "", userphone = "", useremail = "", userimage = "", user_token = "", sec_id = "";
    AllFavoritesAdapter allFavoritesAdapter;
    /**
     * Rebuilt as a new list on each successful fetch and holds only the favorite entries, which
     * are what the adapter shows.
     */
    private ArrayList<AppointmentModelRes.XActivityListEntity> alApmtAlllist;
    private AppointmentModelRes aptModelRes;
    private CommonSucessModel createModelRes;
    /**
     * Shared by all three request callbacks, so it holds the status of whichever response arrived
     * last.
     */
    private int request_code;
    String assistant_id;
    /**
     * Written by updateData and read by updateDataWS, so a payload has to be built before it is
     * sent.
     */
    String P_PRODUCT_ARRAY = "";
    /**
     * Loaded once in setUpViews and applied to the RecyclerView each time a new adapter is set.
     */
    LayoutAnimationController controller;
    AppointmentDB appointmentDB;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_my_favorites, container, false);
        mContext = getActivity();
        // Binding must happen before setUpViews, because the fetch it starts writes to rvData,
        // tvError and llMain.
        ButterKnife.bind(this, view);

        setUpViews();
        return view;
    }

    /**
     * The cast to DashboardActivity means the fragment only works inside that activity; any other
     * host throws ClassCastException here.
     */
    private void setUpViews() {

        mContext = getActivity();

        ((DashboardActivity) getActivity()).getSupportActionBar().setTitle(mContext.getString(R.string.favorites));
        ((DashboardActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);

        Log.d(TAG, "setUpViews:  MyFavoritesFragment");

        // Each value comes from MySharedPreference under a fixed key; username, useremail and
        // userimage are stored but not read again in this class.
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

        // The assistant id is the user id with sec_id appended, for example userID "12" and sec_id
        // "7" give "127"; a null or empty sec_id leaves just the user id.
        if (sec_id != null) {
            if (!sec_id.equals(""))
                assistant_id = userID + sec_id;
            else assistant_id = userID;
        } else assistant_id = userID;

        // Called last because the request sends assistant_id, which is only set just above.
        getAppoinment();

    }

    private void getAppoinment() {

        Log.d(TAG, "getAppoinment: userID " + userID);
        Log.d(TAG, "getAppoinment: assistant_id " + assistant_id);
        // Without a network no request is made and only a snackbar is shown, so the list keeps
        // whatever it showed before.
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            ApiWebservices apiService = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<AppointmentModelRes> call = apiService.getAppointmentRes(userID, user_token, assistant_id);
            call.enqueue(new Callback<AppointmentModelRes>() {

                @Override
                public void onResponse(Call<AppointmentModelRes> call, Response<AppointmentModelRes> response) {

                    CustomProgress.hideprogress();
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    // Any status other than 200 goes to SessionUtils.statusCheck, as in the
                    // appointment list. A null body is ignored; the list keeps its last state.
                    if (request_code == 200) {
                        aptModelRes = response.body();
                        if (aptModelRes != null) {
                            Log.d(TAG, "onResponse: " + aptModelRes.getXSts());
                            // A status other than "1" means the server refused, and its message is
                            // shown while the list is left unchanged.
                            if (aptModelRes.getXSts().equals("1")) {
                                // An empty activity list shows the same no-favorites text as a
                                // list with no favorites in it.
                                if (aptModelRes.getXActivityList().size() > 0) {
                                    alApmtAlllist = new ArrayList<>();
                                    for (int i = 0; i < aptModelRes.getXActivityList().size(); i++) {
                                        // Only entries whose favorite flag equals "y" are kept;
                                        // flags "y", "n", "y" keep the first and third entries.
                                        if (aptModelRes.getXActivityList().get(i).getXFavsts().equals("y")) {
                                            alApmtAlllist.add(aptModelRes.getXActivityList().get(i));
                                        }
                                    }
                                    // The server list can be non-empty yet hold no favorites, and
                                    // that case also shows the no-favorites text.
                                    if (alApmtAlllist.size() > 0) {
                                        Log.d(TAG, "onResponse: adapter set ");
                                        rvData.setVisibility(View.VISIBLE);
                                        tvError.setVisibility(View.GONE);
                                        // A new adapter is made on each fetch and given this
                                        // fragment so it can reach updateData and deleteData.
                                        allFavoritesAdapter = new AllFavoritesAdapter(mContext, alApmtAlllist, AllFavoritesFragment.this);
                                        rvData.setLayoutManager(new LinearLayoutManager(mContext));
                                        // The layout animation is set before the adapter so the
                                        // rows slide in from the right when they are laid out.
                                        rvData.setLayoutAnimation(controller);
                                        rvData.setAdapter(allFavoritesAdapter);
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
                                // The empty string in front turns a null message into the text
                                // "null" and not an exception.
                                CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + aptModelRes.getXMsg());
                            }
                        }

                    } else {
                        SessionUtils.statusCheck(llMain, mContext, request_code);
                    }
                }

                @Override
                public void onFailure(Call<AppointmentModelRes> call, Throwable t) {
                    // Log error here since request failed
                    CustomProgress.hideprogress();
                    Log.d(TAG, "onFailure: " + t.toString());
                    // getString needs the fragment to be attached. A callback that arrives after
                    // the fragment is detached returns here.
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
     * Each argument is placed into the payload under a fixed key; favorites "y" becomes
     * 'P_FAVSTS':'y' and notitime goes under NOTITIME.
     */
    public void updateData(String e_line_id, String type_id, String e_text, String e_desc, String e_number,
                           String e_date, String e_time, String favorites, String accsts, String notitime) {

        // The payload is built by appending to this field, so it is cleared first to keep an
        // earlier payload out of the new one.
        P_PRODUCT_ARRAY = "";
        Log.d(TAG, "updateData: e_line_id " + e_line_id);
        Log.d(TAG, "updateData: type_id " + type_id);
        Log.d(TAG, "updateData: e_text " + e_text);
        Log.d(TAG, "updateData: e_desc " + e_desc);
        Log.d(TAG, "updateData: e_date " + e_date);
        Log.d(TAG, "updateData: e_time " + e_time);
        Log.d(TAG, "updateData: e_number " + e_number);
        Log.d(TAG, "updateData: favorites " + favorites);

        // The values are joined into a single-quoted pseudo-JSON array; e_text and e_desc are
        // escaped so a quote in them stays part of the value. P_ATYPE has a space after its
        // opening quote, so the type id is sent as " 5" and not "5".
        P_PRODUCT_ARRAY = P_PRODUCT_ARRAY +
                "[{" + "'P_ATYPE':' " + type_id + "'," + "'P_NAME':'" + ProductArray.escape(e_text) + "'," + "'P_DESC':'" + ProductArray.escape(e_desc) +
                "'," +
                "'NOTITIME':'" + notitime + "','P_MOBILE':'" + e_number + "'," + "'P_DATE':'" + e_date + "','P_ACCSTS':'"
                + accsts + "'," +
                "'P_LINEID':'" + e_line_id + "','P_TIME':'" + e_time + "','P_FAVSTS':'" + favorites + "'}]";


        Log.d(TAG, "updateData:  P_PRODUCT_ARRAY " + P_PRODUCT_ARRAY);

        // When user_plan_action is "y" the update is not sent and the plan-expired dialog is shown
        // instead; the built payload stays in the field unsent.
        if (user_plan_action.equals("y")) {
            planExpired_popup(user_plan);
        } else {
            updateDataWS();
        }
    }

    /**
     * Sends the payload built by updateData; calling this without updateData would send an empty
     * or stale payload.
     */
    private void updateDataWS() {

        Log.d(TAG, "updateDataWS: user id " + userID);
        Log.d(TAG, "updateDataWS: P_PRODUCT_ARRAY  " + P_PRODUCT_ARRAY);

        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            ApiWebservices apiService = ApiHelperClass.getClient().create(ApiWebservices.class);
            // "U" is passed with the payload to the create/update call, and the appointment is
            // identified by P_LINEID inside the payload.
            Call<CommonSucessModel> call = apiService.getCreateUpdateRes(userID, user_token, "U", P_PRODUCT_ARRAY);
            call.enqueue(new Callback<CommonSucessModel>() {

                @Override
                public void onResponse(Call<CommonSucessModel> call, Response<CommonSucessModel> response) {

                    CustomProgress.hideprogress();
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    if (request_code == 200) {
                        createModelRes = response.body();
                        if (createModelRes != null) {
                            Log.d(TAG, "onResponse: " + createModelRes.getXsts());
                            if (createModelRes.getXsts().equals("1")) {
                                CustomSnackBar.showSucessSnackbar(llMain, mContext, "" + createModelRes.getXmsg());

                                // Receivers registered for the "DATA_UPDATe" action are notified;
                                // this callback itself does not refetch the favorites.
                                mContext.sendBroadcast(new Intent("DATA_UPDATe"));

                            }else {
                                CustomSnackBar.showErrorSnackbar(llMain,mContext,""+createModelRes.getXmsg());
                            }
                        }
                    } else {
                        // Status codes other than 200 are handled by SessionUtils.statusCheck, the
                        // same as in the fetch.
                        SessionUtils.statusCheck(llMain, mContext, request_code);
                    }
                }

                @Override
                public void onFailure(Call<CommonSucessModel> call, Throwable t) {
                    // Log error here since request failed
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
     * The dialog is not cancelable, so only Yes or No closes it; Yes dismisses it and then sends
     * the delete, No just closes it.
     */
    public void deleteData(String e_id) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle("Delete");
        alertDialogBuilder
                .setMessage("Are you sure you want to delete ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                        // The id given to deleteData is sent as the line id of the appointment to
                        // delete.
                        deleteAptWS(e_id);

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Unlike updateData, the delete is sent without checking user_plan_action.
     */
    private void deleteAptWS(String e_line_id) {

        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            ApiWebservices apiService = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<CommonSucessModel> call = apiService.getDeleteAPTRes(userID, user_token, e_line_id);
            call.enqueue(new Callback<CommonSucessModel>() {

                @Override
                public void onResponse(Call<CommonSucessModel> call, Response<CommonSucessModel> response) {

                    CustomProgress.hideprogress();
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    // The response is handled as in updateDataWS: status "1" shows the message and
                    // broadcasts, any other status shows the message as an error.
                    if (request_code == 200) {
                        createModelRes = response.body();
                        if (createModelRes != null) {
                            Log.d(TAG, "onResponse: " + createModelRes.getXsts());
                            if (createModelRes.getXsts().equals("1")) {
                                CustomSnackBar.showSucessSnackbar(llMain, mContext, "" + createModelRes.getXmsg());

                                mContext.sendBroadcast(new Intent("DATA_UPDATe"));

                            }else {
                                CustomSnackBar.showErrorSnackbar(llMain,mContext,""+createModelRes.getXmsg());
                            }
                        }
                    } else {
                        SessionUtils.statusCheck(llMain, mContext, request_code);
                    }
                }

                @Override
                public void onFailure(Call<CommonSucessModel> call, Throwable t) {
                    // Log error here since request failed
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
     * Builds a custom dialog from plan_expired_popup whose body text depends on the stored plan
     * code.
     */
    private void planExpired_popup(String plan) {

        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(mContext, R.style.MyDialogCustomTheme);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.plan_expired_popup, null);
        dialogBuilder.setView(dialogView);

        Button button_upgrade = dialogView.findViewById(R.id.button1);
        TextView header_text = dialogView.findViewById(R.id.text);
        TextView body_text = dialogView.findViewById(R.id.text1);
        TextView txt_cancel = dialogView.findViewById(R.id.text_cancel);

        // Null and unknown codes both show the no-plan text. "1" means free, "2" one month, "3" one
        // year and "4" is generic premium.
        if (plan == null) {
            body_text.setText("" + getString(R.string.no_plan_sub_text_));
        } else if (plan.equals("1")) {
            body_text.setText("Your Free subscription " + getString(R.string.plan_expire_text));
        } else if (plan.equals("2")) {
            body_text.setText("Your Premium one month subscription " + getString(R.string.plan_expire_text));
        } else if (plan.equals("3")) {
            body_text.setText("Your Premium one year subscription " + getString(R.string.plan_expire_text));
        } else if (plan.equals("4")) {
            body_text.setText("Your Premium subscription " + getString(R.string.plan_expire_text));
        } else body_text.setText("" + getString(R.string.no_plan_sub_text_));

        // For role "S" the upgrade button is hidden, leaving only the cancel text to close the
        // dialog.
        if (user_role.equals("S")) {
            button_upgrade.setVisibility(View.GONE);
        }

        final androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // Cancelable is turned on after showing, so the back key can also close the dialog.
        alertDialog.setCancelable(true);

        // The upgrade button and the cancel text both only dismiss the dialog.
        button_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }


}
