/*
 * Shows the signed-in user's assistants in a list loaded from the server, lets the user delete one
 * after confirming, and opens a screen to add one. onCreateView inflates the layout and binds the
 * views, then calls setUpViews, which reads the user id, token and profile values from
 * MySharedPreference and starts getAssistant. getAssistant fills the RecyclerView or shows an
 * empty-state message, and on every status "1" response it rewrites the stored "assistant_id"
 * string. The public deleteData method takes an id and asks for confirmation before deleteAptWS
 * sends the delete. A successful delete calls getAssistant again, so both requests share userID,
 * user_token, request_code and the progress spinner.
 */
package com.raldetor.mycalender.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Adapter.AssistantAdapter;
import com.raldetor.mycalender.Model.AsistantModelRes;
import com.raldetor.mycalender.Model.CommonSucessModel;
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

public class AssistantFragment extends Fragment {

    public static final String TAG = "AssistantFragment";

    @BindView(R.id.rvData)
    RecyclerView rvData;
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.ll_main)
    LinearLayout llMain;
    Context mContext;
    MySharedPreference mySharedPreference;
    /**
     * Profile values read in setUpViews; userID and user_token are sent with both the list request
     * and the delete request.
     */
    String userID = "";
    String username = "";
    String userphone = "";
    String useremail = "";
    String userimage = "";
    String user_token = "";
    AssistantAdapter assistantAdapter;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    View view;
    /**
     * Only sec_id is initialized here. In setUpViews it takes the stored comma-joined ids as they
     * were before this screen's load.
     */
    String assistant_id, sec_id = "";
    /**
     * HTTP status of the latest response, shared by both request callbacks and overwritten by each
     * one.
     */
    private int request_code;
    /**
     * Right-to-left entry animation, loaded once in setUpViews and set on the RecyclerView on each
     * load that has rows.
     */
    LayoutAnimationController controller;
    private AsistantModelRes assistantModelRes;
    private CommonSucessModel deleteModelRes;
    /**
     * Replaced by a new list on each successful load rather than cleared in place.
     */
    ArrayList<AsistantModelRes.XSecretaryListEntity> alAssistantList=new ArrayList<>();


    public AssistantFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_assistant, container, false);
        mContext = getActivity();
        // Must run before setUpViews, which sets a listener on fab and whose request callback
        // writes to rvData, tvError and llMain; before this bind those fields are null.
        ButterKnife.bind(this, view);
        setUpViews();
        return view;
    }

    private void setUpViews() {
        Log.d(TAG, "setUpViews:  " + TAG);
        // The activity is cast to DashboardActivity here and in the fab listener, so hosting this
        // fragment in any other activity throws ClassCastException.
        mContext = getActivity();
        ((DashboardActivity) getActivity()).getSupportActionBar().setTitle(mContext.getString(R.string.assistant));
        ((DashboardActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
        mySharedPreference = new MySharedPreference(mContext);
        userID = mySharedPreference.getMyString("UserId");
        username = mySharedPreference.getMyString("user_name");
        useremail = mySharedPreference.getMyString("user_email");
        userimage = mySharedPreference.getMyString("user_image");
        user_token = mySharedPreference.getMyString("user_token");
        sec_id = mySharedPreference.getMyString("assistant_id");
        controller= AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_right_to_left);
        // The add screen replaces this one through DashboardActivity, after clearBackStack has
        // run.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DashboardActivity) mContext).clearBackStack();
                ((DashboardActivity) mContext).changeFragment(new AddAssistantFragment(),"AddAssistantFragment");
            }
        });
        // Runs last so the stored user id and token are already loaded when the request reads
        // them.
        getAssistant();
    }


    /**
     * Fetches the list asynchronously; Retrofit delivers the callbacks on the main thread. The
     * spinner is shown only when the network is available, but it is hidden on every path.
     */
    private void getAssistant() {
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);

            ApiWebservices apiWebservices = ApiHelperClass.getClient().create(ApiWebservices.class);
            apiWebservices.getAssistantListRes(userID, user_token).enqueue(new Callback<AsistantModelRes>() {
                @Override
                public void onResponse(Call<AsistantModelRes> call, Response<AsistantModelRes> response) {
                    // Hidden before the status check so the spinner goes away for every response
                    // code.
                    CustomProgress.hideprogress();
                    // Stops after hiding the spinner if the fragment has been detached, because
                    // getString and the bound views need it attached.
                    if (!isAdded()) return;

                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);

                    // A null body is dropped silently, leaving the previous list on screen.
                    if (request_code == 200) {
                        assistantModelRes = response.body();
                        if (assistantModelRes != null) {
                            // Comma-separated ids of all assistants, stored for later use
                            String assistantIds = "";
                            // Only status "1" counts as success; any other value shows the
                            // server's XMsg text as an error.
                            if (assistantModelRes.getXSts().equals("1")) {
                                alAssistantList=new ArrayList<>();
                                // When the list is empty the stored "assistant_id" is emptied
                                // too, so ids of deleted assistants are not sent any more.
                                if (assistantModelRes.getXSecretaryList().size()>0){
                                    for (int i=0;i<assistantModelRes.getXSecretaryList().size();i++){
                                        // Each id is appended after a comma, starting from the
                                        // empty string. For example, ids 7 and 9 give ",7,9", with
                                        // a leading comma.
                                        assistantIds=assistantIds + "," + assistantModelRes.getXSecretaryList().get(i).getXLineid();
                                        alAssistantList.add(assistantModelRes.getXSecretaryList().get(i));
                                    }
                                    Log.d(TAG, "onResponse: asid  " + assistantIds);
                                    mySharedPreference.insertString("assistant_id", assistantIds);
                                } else {
                                    mySharedPreference.insertString("assistant_id", "");
                                }

                                // The size here equals the server list size, since every entry was
                                // copied in the loop above.
                                if (alAssistantList.size() > 0) {
                                    rvData.setVisibility(View.VISIBLE);
                                    tvError.setVisibility(View.GONE);
                                    // A fresh adapter and layout manager replace any earlier ones
                                    // on each load; the adapter also receives this fragment.
                                    assistantAdapter = new AssistantAdapter(mContext, alAssistantList,AssistantFragment.this);
                                    rvData.setLayoutManager(new LinearLayoutManager(mContext));
                                    rvData.setLayoutAnimation(controller);
                                    rvData.setAdapter(assistantAdapter);
                                } else {
                                    // An empty list hides the RecyclerView and shows the no-data
                                    // message in its place.
                                    rvData.setVisibility(View.GONE);
                                    tvError.setVisibility(View.VISIBLE);
                                    tvError.setText(getString(R.string.nodatafound));

                                }
                            } else {
                                CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + assistantModelRes.getXMsg());
                            }
                        }


                    } else {
                        // Any status other than 200, including other 2xx codes, is passed to
                        // SessionUtils.statusCheck together with the view used for messages.
                        SessionUtils.statusCheck(llMain, mContext, request_code);
                    }
                }

                // Reached on transport or parsing errors, where there is no status code; a fixed
                // message is shown instead of server text.
                @Override
                public void onFailure(Call<AsistantModelRes> call, Throwable t) {
                    CustomProgress.hideprogress();
                    if (!isAdded()) return;
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.failed_to_fetch_data));
                }
            });
        } else {
            // Without a network no request is made, and hideprogress runs even though no spinner
            // was shown on this path.
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.NOINTERNET));
        }


    }

    /**
     * Asks in a dialog that back and outside taps cannot dismiss; only Yes calls deleteAptWS with
     * the given id, while No just cancels.
     */
    public void deleteData(String e_id) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle("Delete");
        alert.setMessage("Are you sure you want to delete ?");
        alert.setCancelable(false);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteAptWS(e_id);
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Sends the delete for eid. On status 200 with Xsts "1" it shows the server message and calls
     * getAssistant to reload the list.
     */
    private void deleteAptWS(String eid) {
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);

            ApiWebservices apiWebservices = ApiHelperClass.getClient().create(ApiWebservices.class);
            apiWebservices.getDeleteAssRes(userID, user_token, eid).enqueue(new Callback<CommonSucessModel>() {
                @Override
                public void onResponse(Call<CommonSucessModel> call, Response<CommonSucessModel> response) {
                    CustomProgress.hideprogress();

                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);

                    if (request_code == 200) {
                        deleteModelRes = response.body();
                        if (deleteModelRes != null) {
                            Log.d(TAG, "onResponse: " + deleteModelRes.getXsts());
                            if (deleteModelRes.getXsts().equals("1")) {
                                CustomSnackBar.showSucessSnackbar(llMain, mContext, "" + deleteModelRes.getXmsg());
                                // The reload is what removes the deleted row from screen and
                                // rewrites the stored "assistant_id" ids.
                                getAssistant();


                            } else {
                                CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + deleteModelRes.getXmsg());
                            }
                        }
                    } else {
                        SessionUtils.statusCheck(llMain, mContext, request_code);
                    }
                }

                @Override
                public void onFailure(Call<CommonSucessModel> call, Throwable t) {
                    CustomProgress.hideprogress();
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
