/*
 * Shows the signed-in user's appointments from the web service in a list, mirrors them into the
 * local AppointmentDB table, and sends edits and deletes back to the service. setUpViews reads the
 * user's identity and plan flags from MySharedPreference and then getAppoinment loads the list;
 * the adapter calls back into updateData and deleteData with a row's values. After a successful
 * update or delete the fragment broadcasts a "DATA_UPDATe" intent and does not change its own
 * list. The three network callbacks share the request_code and response-model fields, and each
 * callback hides the progress dialog that was shown before its call.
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
import com.raldetor.mycalender.Adapter.MyAppointmentLiveAdapter;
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

public class MyAppointmentFragment extends Fragment {
    public static final String TAG = "MyAppointmentFragment";
    Context mContext;
    private MySharedPreference mySharedPreference;
    MyAppointmentLiveAdapter appointmentLiveAdapter;
    @BindView(R.id.rvData)
    RecyclerView rvData;
    @BindView(R.id.tv_error)
    TextView tvError;
    List<AppointmentDBModel> alApmtlist = new ArrayList<>();
    /**
     * Replaced with a fresh list on each non-empty load, and that same list goes to both the
     * adapter and setLocalData.
     */
    List<AppointmentModelRes.XActivityListEntity> alApmtAlllist = new ArrayList<>();
    private AppointmentModelRes aptModelRes;
    /**
     * Last HTTP status seen by any of the three callbacks; whichever callback runs last overwrites
     * it.
     */
    private int request_code;
    View view;
    /**
     * Scratch values rewritten for each row in setLocalData; updateData's parameters share these
     * names, so that method uses its parameters and not these fields.
     */
    String e_id = "",e_text = "", type_id = "",  e_date = "",  e_time = "", e_notif = "",e_desc =  "",e_number = "", favorites="", status = "";
    /**
     * P_PRODUCT_ARRAY carries the payload built in updateData until updateDataWS sends it;
     * assistant_id is derived in setUpViews from userID and sec_id.
     */
    String P_PRODUCT_ARRAY = "", userID = "", username = "", userphone = "", useremail = "", userimage = "", user_token = "", sec_id = "",assistant_id = "";
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.ll_main)
    LinearLayout llMain;
    AppointmentDB appointmentDB;
    String c_date = "";
    LayoutAnimationController controller;
    private ScreteryListModel scrModelRes;
    private CommonSucessModel createModelRes;
    /**
     * user_plan_action "y" blocks edits, user_plan picks the expiry text, and user_role "S" hides
     * the popup's main button.
     */
    String user_role = "",user_plan_action="",user_plan="";

    public MyAppointmentFragment() {
        // Required empty public constructor
    }

    /**
     * Views must be bound before setUpViews runs, because it sets the fab listener and starts the
     * load whose callbacks write to rvData, tvError and llMain.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_appointment, container, false);
        mContext = getActivity();
        ButterKnife.bind(this, view);
        setUpViews();
        return view;
    }

    private void setUpViews() {
        Log.d(TAG, "setUpViews:  MyAppointmentFragment");
        mContext = getActivity();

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

        // A null or empty assistant id falls back to userID alone; otherwise the two strings are
        // joined, so userID "12" with sec_id "5" gives "125".
        if(sec_id != null){
            if(!sec_id.equals("")){
                assistant_id = userID+sec_id;
            }else{
                assistant_id = userID;
            }
        }else{
            assistant_id = userID;
        }

        // Today's date as a two-digit day, two-digit month and four-digit year joined by hyphens.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String formattedDate = df.format(new Date());
        c_date = formattedDate;

        // Loaded once here and applied to rvData each time a non-empty list is shown.
        controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_right_to_left);

        // Each creation of the view starts a fresh fetch.
        getAppoinment();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list here is not reloaded when that screen closes.
                mContext.startActivity(new Intent(mContext,AddAppointmentActivity.class));
            }
        });
    }

    /**
     * Offline, this shows the NOINTERNET snackbar and leaves both the list and the local table
     * untouched.
     */
    private void getAppoinment() {
        Log.d(TAG, "getAppoinment: userID "+userID);
        Log.d(TAG, "getAppoinment: user_token "+user_token);
        Log.d(TAG, "getAppoinment: assistant_id "+assistant_id);
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            ApiWebservices apiWebservices = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<AppointmentModelRes> apts = apiWebservices.getAppointmentRes(userID, user_token, assistant_id);
            apts.enqueue(new Callback<AppointmentModelRes>() {
                @Override
                public void onResponse(Call<AppointmentModelRes> call, Response<AppointmentModelRes> response) {
                    CustomProgress.hideprogress();
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code "+ request_code);
                    // Only a 200 response is parsed; a 200 with a null body only hides the
                    // progress dialog.
                    if (request_code == 200) {
                        aptModelRes = response.body();
                        if(aptModelRes != null){
                            Log.d(TAG, "onResponse: "+aptModelRes.getXSts());
                            // Any status other than "1" shows the server's message and leaves the
                            // list and local table as they were.
                            if(aptModelRes.getXSts().equals("1")){
                                if (aptModelRes.getXActivityList().size() > 0) {
                                    alApmtAlllist = new ArrayList<>();

                                    for (int i = 0; i < aptModelRes.getXActivityList().size(); i++) {
                                        alApmtAlllist.add(aptModelRes.getXActivityList().get(i));
                                    }

                                    if (alApmtAlllist.size() > 0) {
                                        rvData.setVisibility(View.VISIBLE);
                                        tvError.setVisibility(View.GONE);

                                        appointmentLiveAdapter = new MyAppointmentLiveAdapter(mContext, alApmtAlllist,MyAppointmentFragment.this);
                                        rvData.setLayoutManager(new LinearLayoutManager(mContext));
                                        rvData.setAdapter(appointmentLiveAdapter);
                                        rvData.setLayoutAnimation(controller);
                                        // The local copy is rewritten on every successful load;
                                        // an empty result clears it below.
                                        setLocalData(alApmtAlllist);

                                    } else {
                                        rvData.setVisibility(View.GONE);
                                        tvError.setVisibility(View.VISIBLE);
                                        tvError.setText(mContext.getString(R.string.noapmtdatafound));
                                    }
                                } else {
                                    // With zero rows the no-data text is shown, and setLocalData
                                    // only runs deleteDB because its loop has nothing to insert.
                                    rvData.setVisibility(View.GONE);
                                    tvError.setVisibility(View.VISIBLE);
                                    tvError.setText(mContext.getString(R.string.noapmtdatafound));
                                    setLocalData(aptModelRes.getXActivityList());
                                }
                            }else{
                                CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + aptModelRes.getXMsg());
                            }
                        }

                    } else {
                        // Any other HTTP code goes to SessionUtils.statusCheck.
                        SessionUtils.statusCheck(llMain, mContext, request_code);
                    }
                }

                @Override
                public void onFailure(Call<AppointmentModelRes> call, Throwable t) {
                    CustomProgress.hideprogress();
                    // Once the fragment is detached, getString would throw IllegalStateException,
                    // so the callback stops here.
                    if (!isAdded()) return;
                    Log.d(TAG, "onFailure: my apt " + t.toString());
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.failed_to_fetch_data));
                }
            });
        } else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.NOINTERNET));
        }
    }

    /**
     * Wipes the table first and then inserts the rows in list order, so afterwards the table holds
     * only the last list received. A failed insert is only logged and the loop goes on with the
     * next row. The status value is read here but is not among the values passed to insertData.
     */
    private void setLocalData(List<AppointmentModelRes.XActivityListEntity> alApmtAlllist) {
        appointmentDB = new AppointmentDB(mContext);

        appointmentDB.deleteDB();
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

            Log.d(TAG, "setLocalData: e_time "+e_time);
            Log.d(TAG, "setLocalData: e_notif "+e_notif);

            // insertData reports success as a boolean.
            if(appointmentDB.insertData(e_id, e_date, e_time, type_id, e_text, e_desc, e_notif, e_number, favorites)){
                Log.d(TAG, "setLocalData: insert sucess ");
            }else{
                Log.d(TAG, "setLocalData: insert failed ");
            }
        }
    }

    /**
     * Called by the adapter with an edited row. Builds a one-element array string with
     * single-quoted keys and values in the order the service reads them. The typed title and
     * description are escaped, so a quote inside them stays part of the value.
     */
    public void updateData(String e_line_id, String type_id, String e_text, String e_desc, String e_number,String e_date,String e_time, String favorites, String status, String e_notif) {
        // Reset so each call sends exactly one row.
        P_PRODUCT_ARRAY = "";
        Log.d(TAG, "updateData: e_line_id "+e_line_id);
        Log.d(TAG, "updateData: type_id "+type_id);
        Log.d(TAG, "updateData: e_text "+e_text);
        Log.d(TAG, "updateData: e_desc "+e_desc);
        Log.d(TAG, "updateData: e_date "+e_date);
        Log.d(TAG, "updateData: e_time "+e_time);
        Log.d(TAG, "updateData: e_number "+e_number);
        Log.d(TAG, "updateData: favorites "+favorites);

        // Only the title and description go through ProductArray.escape; the date, time, number,
        // status, line id and notification time are joined in as given.
        P_PRODUCT_ARRAY = P_PRODUCT_ARRAY +"[{'P_ATYPE':' "+type_id+"','P_NAME':'"+ProductArray.escape(e_text)+"','P_DESC':'"+ProductArray.escape(e_desc)+"','NOTITIME':'"+e_notif+"','P_MOBILE':'"+e_number+"','P_DATE':'"+e_date+"','P_ACCSTS':'"+status+"','P_LINEID':'"+e_line_id+"','P_TIME':'"+e_time+"','P_FAVSTS':'"+favorites+"'}]";
        Log.d(TAG, "updateData:  P_PRODUCT_ARRAY "+P_PRODUCT_ARRAY);

        // When the flag is "y" the popup is shown and nothing is sent, though the built payload
        // stays in P_PRODUCT_ARRAY.
        if(user_plan_action.equals("y")) {
            planExpired_popup(user_plan);
        }else{
            updateDataWS();
        }
    }

    /**
     * Sends the payload with action code "U" through getCreateUpdateRes, so it must run after
     * updateData has built P_PRODUCT_ARRAY.
     */
    private void updateDataWS() {
        Log.d(TAG, "updateDataWS: user id "+userID);
        Log.d(TAG, "updateDataWS: userToken  "+user_token);
        Log.d(TAG, "updateDataWS: P_PRODUCT_ARRAY  "+P_PRODUCT_ARRAY);

        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            ApiWebservices apiWebservices = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<CommonSucessModel> ct = apiWebservices.getCreateUpdateRes(userID, user_token, "U", P_PRODUCT_ARRAY);
            ct.enqueue(new Callback<CommonSucessModel>() {
                @Override
                public void onResponse(Call<CommonSucessModel> call, Response<CommonSucessModel> response) {
                    CustomProgress.hideprogress();
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code "+ request_code);
                    // As in the load call, non-200 codes go to SessionUtils.statusCheck.
                    if (request_code == 200) {
                        createModelRes = response.body();

                        if(createModelRes != null){
                            Log.d(TAG, "onResponse: "+createModelRes.getXsts());
                            // Success shows the server message and broadcasts the update action;
                            // failure shows the server message as an error.
                            if(createModelRes.getXsts().equals("1")){
                                CustomSnackBar.showSucessSnackbar(llMain, mContext, "" + createModelRes.getXmsg());
                                // Sent as a plain broadcast to any receiver registered for this
                                // action string.
                                mContext.sendBroadcast(new Intent("DATA_UPDATe"));
                            }else{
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
                    // Unlike the load callback, this one has no isAdded check before calling
                    // getString.
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.failed_to_fetch_data));
                }
            });
        } else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.NOINTERNET));
        }
    }

    /**
     * The id from the adapter is sent only after the user confirms, and back or outside taps
     * cannot close the dialog.
     */
    public void deleteData(String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                mContext);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        // The dialog is closed before the request starts, so its progress dialog
                        // is not shown over the confirmation.
                        dialog.dismiss();
                        deleteAptWS(id);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Posts userID, token and the row id through getDeleteAPTRes and handles the reply in the same
     * way as updateDataWS.
     */
    private void deleteAptWS(String id) {
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            ApiWebservices apiWebservices = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<CommonSucessModel> ct = apiWebservices.getDeleteAPTRes(userID, user_token, id);
            ct.enqueue(new Callback<CommonSucessModel>() {
                @Override
                public void onResponse(Call<CommonSucessModel> call, Response<CommonSucessModel> response) {
                    CustomProgress.hideprogress();
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code "+ request_code);
                    if (request_code == 200) {
                        createModelRes = response.body();

                        if(createModelRes != null){
                            Log.d(TAG, "onResponse: "+createModelRes.getXsts());
                            if(createModelRes.getXsts().equals("1")){
                                CustomSnackBar.showSucessSnackbar(llMain, mContext, "" + createModelRes.getXmsg());
                                // Same action string as after an update, so receivers treat both
                                // changes alike.
                                mContext.sendBroadcast(new Intent("DATA_UPDATe"));
                            }else{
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
     * Builds a custom-themed dialog from plan_expired_popup and sets the second text line from the
     * plan code.
     */
    private void planExpired_popup(String plan) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext,R.style.MyDialogCustomTheme);

        LayoutInflater inflater = getLayoutInflater();
        View myView = inflater.inflate(R.layout.plan_expired_popup, null);

        builder.setView(myView);
        Button button = myView.findViewById(R.id.button1);
        TextView text1 = myView.findViewById(R.id.text);
        TextView text2 = myView.findViewById(R.id.text1);
        TextView text_cancel = myView.findViewById(R.id.text_cancel);

        // Null, or any code other than "1" to "4", gets the no-plan text; for example "2" gives
        // "Your Premium one month subscription " followed by plan_expire_text.
        if(plan == null) {
            text2.setText(""+getString(R.string.no_plan_sub_text_));
        }else if(plan.equals("1")){
            text2.setText("Your Free subscription "+getString(R.string.plan_expire_text));
        }else if(plan.equals("2")){
            text2.setText("Your Premium one month subscription "+getString(R.string.plan_expire_text));
        }else if(plan.equals("3")){
            text2.setText("Your Premium one year subscription "+getString(R.string.plan_expire_text));
        }else if(plan.equals("4")){
            text2.setText("Your Premium subscription "+getString(R.string.plan_expire_text));
        }else{
            text2.setText(""+getString(R.string.no_plan_sub_text_));
        }

        // For role "S" the main button is hidden, leaving text_cancel as the only control in the
        // layout.
        if(user_role.equals("S")){
            button.setVisibility(View.GONE);
        }

        final androidx.appcompat.app.AlertDialog b = builder.create();

        b.show();
        // Set after show, so back or an outside tap also closes the dialog.
        b.setCancelable(true);

        // Both the button and text_cancel only dismiss the dialog; neither one retries the update.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                b.dismiss();
            }
        });

        text_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                b.dismiss();

            }
        });
    }
}
