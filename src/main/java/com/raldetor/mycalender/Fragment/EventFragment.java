/*
 * Loads the signed-in user's event list from the server, shows it in a RecyclerView, mirrors it
 * into the local EventDB table, and sends birthday or anniversary greetings and deletes events.
 * onCreateView calls setUpViews, which reads the session values from MySharedPreference, builds
 * assistant_id, wires the button and then starts getEventList. That asynchronous call fills the
 * list and replaces the local rows through setLocalData. checkSMSandSend, whatsappMessage and
 * deleteData are public, and the adapter is handed this fragment. deleteData asks for
 * confirmation, and deleteAptWS then deletes the event on the server and reloads through
 * getEventList. bday_text and anv_text are shared state that both send methods fill with default
 * phrases when they are empty.
 */
package com.raldetor.mycalender.Fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Adapter.EventListAdapter;
import com.raldetor.mycalender.DbManager.EventDB;
import com.raldetor.mycalender.Model.CommonSucessModel;
import com.raldetor.mycalender.Model.EventModelRes;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Retrofit.ApiHelperClass;
import com.raldetor.mycalender.Retrofit.ApiWebservices;
import com.raldetor.mycalender.Utils.CustomNetwork;
import com.raldetor.mycalender.Utils.CustomProgress;
import com.raldetor.mycalender.Utils.CustomSnackBar;
import com.raldetor.mycalender.Utils.MySharedPreference;
import com.raldetor.mycalender.Utils.SessionUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from getActivity in setUpViews and used by every later call, so it must be assigned
     * before getEventList runs.
     */
    Context mContext;
    View view;

    RecyclerView rvData;

    MySharedPreference mySharedPreference;
    TextView tv_error;

    FloatingActionButton fab;
    LinearLayout llMain;

    /**
     * HTTP status of the latest response; both the list callback and the delete callback overwrite
     * it.
     */
    private int request_code;
    private EventModelRes aptModelRes;
    private CommonSucessModel createModelRes;

    /**
     * Rebuilt on each successful non-empty load; the same list object is given to the adapter and
     * to setLocalData.
     */
    private ArrayList<EventModelRes.XEventListEntity> alAlllist;

    /**
     * Read once in setUpViews; userId and usertoken go with every request this class sends.
     */
    String userId = "";
    String usertoken = "";
    String remind_time = "";
    String sec_id = "";
    String assistant_id = "";
    /**
     * Greeting texts from preferences; the send methods replace an empty value with a default
     * phrase by assigning the field, so later sends reuse that phrase.
     */
    String bday_text = "";
    String anv_text = "";

    EventListAdapter eventListAdapter;

    EventDB eventDB;

    public static final String TAG = "EventFragment";


    /**
     * Scratch fields that setLocalData overwrites for each row; after the loop they hold the
     * values of the last row only.
     */
    String e_id="";
    String e_name="";
    String e_mobile="";
    String e_email="";
    String e_anv="";
    String e_birth="";
    String e_ntf;

    private Intent intent;

    /**
     * Request code passed to requestPermissions when SEND_SMS is missing.
     */
    private static final int PERMISSIONS_REQUEST_SEND_SMS = 50001;


    /**
     * Loaded once in setUpViews and attached on each refresh so that new rows animate in from the
     * right.
     */
    LayoutAnimationController controller;


    /**
     * Returns true when getApplicationInfo finds the package and false when it throws
     * NameNotFoundException; it is static and touches no fragment state.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Get the Package Manager
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_event, container, false);

        setUpViews(view);

        return view;
    }

    private void setUpViews(View view) {
        // Runs inside onCreateView, so getActivity is attached here; the casts require the host to
        // be DashboardActivity.
        this.mContext = getActivity();
        ((DashboardActivity) getActivity()).getSupportActionBar().setTitle(mContext.getString(R.string.event));
        ((DashboardActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);

        mySharedPreference = new MySharedPreference(mContext);

        eventDB = new EventDB(mContext);
        userId = mySharedPreference.getMyString("UserId");
        usertoken = mySharedPreference.getMyString("user_token");
        remind_time = mySharedPreference.getMyString("remind_before_time");

        bday_text = mySharedPreference.getMyString("birthday_text");
        anv_text = mySharedPreference.getMyString("anniversary_text");

        sec_id = mySharedPreference.getMyString("assistant_id");

        controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_right_to_left);


        Log.d(TAG, "setUpViews: bday_text " + bday_text);
        Log.d(TAG, "setUpViews: anv_text " + anv_text);

        // With a non-empty stored assistant id, the two strings are concatenated, for example
        // userId "12" and assistant id "5" give "125". A null or empty stored value leaves userId
        // alone.
        if (sec_id != null) {
            if (!sec_id.equals("")) {
                assistant_id = userId + sec_id;
            } else {
                assistant_id = userId;
            }
        } else {
            assistant_id = userId;
        }
        //Views
        llMain = view.findViewById(R.id.ll_main);
        rvData = view.findViewById(R.id.rvData);
        tv_error = view.findViewById(R.id.tv_error);
        fab = view.findViewById(R.id.fab);
        // Clicks are routed to this fragment's onClick, which only handles the fab id.
        fab.setOnClickListener(this);



        // Called last so that llMain, rvData and tv_error are already found when the callback uses
        // them.
        getEventList();
    }


    /**
     * Checks connectivity, shows the progress dialog and enqueues the list request. Retrofit on
     * Android delivers the callbacks on the main thread, so they can touch views directly.
     */
    private void getEventList() {

        Log.d(TAG, "getEventList: userID " + userId);
        Log.d(TAG, "getEventList: user_token set " + (usertoken != null && !usertoken.isEmpty()));
        Log.d(TAG, "getAppoinment: assistant_id " + assistant_id);

        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            ApiWebservices apiService = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<EventModelRes> aptCall = apiService.getEventListRes(userId, usertoken, assistant_id);
            aptCall.enqueue(new Callback<EventModelRes>() {
                @Override
                public void onResponse(Call<EventModelRes> call, Response<EventModelRes> response) {
                    // The progress dialog is hidden before the isAdded check so it does not stay
                    // on screen after the fragment has left.
                    CustomProgress.hideprogress();
                    // getString and the views need an attached fragment; a response that arrives
                    // after detaching is dropped.
                    if (!isAdded()) return;
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    if (request_code == 200) {
                        aptModelRes = response.body();
                        if (aptModelRes != null) {
                            Log.d(TAG, "onResponse: " + aptModelRes.getXSts());
                            // A status other than "1" shows the server message and leaves the
                            // current list and local data untouched. An empty list empties the
                            // local table too.
                            if (aptModelRes.getXSts().equals("1")) {
                                // A non-empty server list is copied element by element into a
                                // fresh ArrayList, replacing any earlier one.
                                if (aptModelRes.getxEventList().size() > 0) {
                                    alAlllist = new ArrayList<>();
                                    for (int i = 0; i < aptModelRes.getxEventList().size(); i++) {
                                        alAlllist.add(aptModelRes.getxEventList().get(i));
                                    }

                                    if (alAlllist.size() > 0) {
                                        rvData.setVisibility(View.VISIBLE);
                                        tv_error.setVisibility(View.GONE);

                                        // A new adapter is built on every load and receives this
                                        // fragment so it can call back into it.
                                        eventListAdapter = new EventListAdapter(mContext, alAlllist, EventFragment.this);
                                        rvData.setLayoutManager(new LinearLayoutManager(mContext));
                                        rvData.setLayoutAnimation(controller);
                                        rvData.setAdapter(eventListAdapter);
                                        // Local storage is replaced with the rows just received.
                                        setLocalData(alAlllist);
                                    } else {
                                        rvData.setVisibility(View.GONE);
                                        tv_error.setVisibility(View.VISIBLE);
                                        tv_error.setText(getString(R.string.nodatafound));
                                    }
                                } else {
                                    // An empty server list also empties the local table, so local
                                    // storage never keeps events the server no longer returns.
                                    eventDB.deleteDB();
                                    rvData.setVisibility(View.GONE);
                                    tv_error.setVisibility(View.VISIBLE);
                                    tv_error.setText(getString(R.string.nodatafound));
                                }

                            } else {
                                CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + aptModelRes.getXMsg());
                            }

                        }
                    } else {
                        // Any status other than 200, including a body-level session problem, is
                        // handed to SessionUtils.statusCheck with the code.
                        SessionUtils.statusCheck(llMain, mContext, request_code);
                    }
                }

                @Override
                public void onFailure(Call<EventModelRes> call, Throwable t) {
                    CustomProgress.hideprogress();
                    if (!isAdded()) return;
                    Log.d(TAG, "onFailure: " + t.toString());
                    // Covers transport errors and responses that could not be converted to
                    // EventModelRes.
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.failed_to_fetch_data));
                }
            });
        } else {
            // Offline: no request is sent and only the no-internet message is shown.
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.NOINTERNET));
        }
    }

    // To store data in local db
    private void setLocalData(ArrayList<EventModelRes.XEventListEntity> alAlllist){

        // A new EventDB is opened and deleteDB runs first, so the table holds exactly the rows of
        // this response, inserted in list order.
        eventDB = new EventDB(mContext);
        eventDB.deleteDB();

        for (int i = 0; i < alAlllist.size(); i++) {
            e_id = alAlllist.get(i).getxEid();
            e_name = alAlllist.get(i).getxName();
            e_mobile = alAlllist.get(i).getxMobile();
            e_email = alAlllist.get(i).getxEmail();
            e_birth = alAlllist.get(i).getxBirth();
            e_anv = alAlllist.get(i).getxAnnidate();
            e_ntf = alAlllist.get(i).getxNotify();

            Log.d(TAG, "setLocalData: e_id " + e_id);
            Log.d(TAG, "setLocalData: e_name " + e_name);
            Log.d(TAG, "setLocalData: e_mobile " + e_mobile);
            Log.d(TAG, "setLocalData: e_email " + e_email);
            Log.d(TAG, "setLocalData: e_birth " + e_birth);
            Log.d(TAG, "setLocalData: e_anv " + e_anv);
            Log.d(TAG, "setLocalData: e_ntf " + e_ntf);

            // insertData reports success as a boolean; a failed row is only logged and the loop
            // moves on to the next row.
            boolean isInsert = eventDB.insertData(e_id, e_name, e_mobile, e_email, e_birth, e_anv, e_ntf);

            if (isInsert) {
                Log.d(TAG, "setLocalData: ev insert sucess ");

            } else {
                Log.d(TAG, "setLocalData: ev insert failed ");

            }
        }

    }


    @Override
    public void onClick(View v) {
        // Only the fab id is handled; other ids fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.fab:
                ((DashboardActivity) getActivity()).clearBackStack();
                ((DashboardActivity) getActivity()).changeFragment(new AddEventFragment(), "AddEventFragment");
                break;

            default:
                break;
        }
    }

    /**
     * On API 23 and above without SEND_SMS, the permission is requested and nothing is sent, so
     * the caller has to invoke this again after the grant. Below API 23 the permission is granted
     * at install and the message goes straight to sendMessage.
     */
    public void checkSMSandSend(String name, String eid, String email, String mobile, String type) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.SEND_SMS}, PERMISSIONS_REQUEST_SEND_SMS);
        } else {
            sendMessage(name, eid, email, mobile, type);
        }

    }

    /**
     * Builds "Hi " + name + " " + greeting. For example, name N with empty bday_text and type
     * "Birthday" gives "Hi N Happy Birthday". A type other than the two compared strings leaves
     * the body empty.
     */
    public void sendMessage(String name, String eid, String email, String mobile, String type) {

        if (TextUtils.isEmpty(bday_text)) {
            bday_text = "Happy Birthday";
        }

        if (TextUtils.isEmpty(anv_text)) {
            anv_text = "Happy Anniversary";
        }

        SmsManager sms;
        String message_body = "";

        if (type.equals("Birthday")) {

            message_body = "Hi " + name + " " + bday_text;

        } else if (type.equals("Anniversary")) {
            message_body = "Hi " + name + " " + anv_text;

        }

        sms = SmsManager.getDefault();
        // The sent and delivery intents are null, so no status comes back to this class.
        sms.sendTextMessage(mobile, null, "" + message_body, null, null);

    }

    public void whatsappMessage(String name, String eid, String email, String mobile, String type) {
        if (TextUtils.isEmpty(bday_text)) {
            bday_text = "Happy Birthday";
        }

        if (TextUtils.isEmpty(anv_text)) {
            anv_text = "Happy Anniversary";
        }
        String message_body = "";

        if (type.equals("Birthday")) {

            message_body = "Hi " + name + " " + bday_text;

        } else if (type.equals("Anniversary")) {
            message_body = "Hi " + name + " " + anv_text;

        }

        PackageManager packageManager = mContext.getPackageManager();


        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            // This lookup throws NameNotFoundException when the package is absent, so the catch
            // shows the snackbar before any activity is launched.
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            i.putExtra("jid", "91" + mobile + "@s.whatsapp.net");
            i.setPackage("com.whatsapp");
            i.putExtra(Intent.EXTRA_TEXT, message_body);
            // Because setPackage is set, the chooser only lists activities from that package.
            startActivity(Intent.createChooser(i, "Share with"));
        } catch (PackageManager.NameNotFoundException e) {
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "WhatsApp not Installed");
        }
    }



    /**
     * Shows a non-cancelable confirmation dialog. "Yes" dismisses it and calls deleteAptWS with
     * the given id, which the listener captures; "No" only cancels. The parameter hides the e_id
     * field.
     */
    public void deleteData(String e_id){
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete ?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                deleteAptWS(e_id);
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        builder.create().show();

    }


    /**
     * Sends the delete request for one event id. On status "1" it shows the server message and
     * reloads through getEventList, which also resyncs the local table.
     */
    private void deleteAptWS(String e_id) {

        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            ApiWebservices apiService = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<CommonSucessModel> deleteApt = apiService.getDeleteEventRes(userId,usertoken, e_id);
            deleteApt.enqueue(new Callback<CommonSucessModel>() {
                @Override
                public void onResponse(Call<CommonSucessModel> call, Response<CommonSucessModel> response) {
                    CustomProgress.hideprogress();
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    // Non-200 responses go to SessionUtils.statusCheck, as in the list load.
                    if (request_code == 200) {
                        createModelRes = response.body();
                        if (createModelRes != null) {
                            Log.d(TAG, "onResponse: " + createModelRes.getXsts());
                            if (createModelRes.getXsts().equals("1")) {
                                CustomSnackBar.showSucessSnackbar(llMain, mContext, "" + createModelRes.getXmsg());

                                getEventList();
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
                    // Same detach guard as the list load, because getString needs an attached
                    // fragment.
                    if (!isAdded()) return;
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.failed_to_fetch_data));
                }
            });
        } else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.NOINTERNET));
        }
    }

}
