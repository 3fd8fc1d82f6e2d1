/*
 * Shows the subscription plans fetched from the server in a two-column grid, with a summary card
 * for the plan stored in shared preferences, and runs the purchase flow for a plan the user picks.
 * Picking a plan runs openPopUp, then checkPaymentDetails. Plan "1" goes straight to paymentWS.
 * Paid plans go through getPayment, which hashes the payment fields with SHA-512 and launches the
 * payment kit activity; onActivityResult then parses the kit's JSON reply and passes the status to
 * paymentWS. When the server accepts the payment, getDashboard saves the refreshed plan dates to
 * preferences and planUpgradePopup returns the user to HomeFragment. The user id, token, chosen
 * plan id and computed dates live in fields shared across these asynchronous steps, so each step
 * reads what the step before it left behind.
 */
package com.raldetor.mycalender.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Adapter.SubscriptionAdapter;
import com.raldetor.mycalender.Model.CommonSucessModel;
import com.raldetor.mycalender.Model.DashboardDataModelRes;
import com.raldetor.mycalender.Model.PlanListModel;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Retrofit.ApiHelperClass;
import com.raldetor.mycalender.Retrofit.ApiWebservices;
import com.raldetor.mycalender.Utils.CustomNetwork;
import com.raldetor.mycalender.Utils.CustomProgress;
import com.raldetor.mycalender.Utils.CustomSnackBar;
import com.raldetor.mycalender.Utils.MySharedPreference;
import com.raldetor.mycalender.Utils.SessionUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host activity must be a DashboardActivity, because setUpViews and planUpgradePopup cast
 * getActivity() to it to set the action bar and to switch fragments.
 */
public class SubscriptionFragment extends Fragment {

    View view;
    RecyclerView rvData;
    Context mContext;
    /**
     * Holds the HTTP status of whichever of the three network callbacks ran last. When it is not
     * 200 it goes to SessionUtils.statusCheck.
     */
    private int request_code;
    SubscriptionAdapter subscriptionAdapter;
    private PlanListModel planModelRes;
    TextView tv_error,tv_plan,tv_plan_price,tv_plan_validity,tv_plan_count,tv_plan_feat1,tv_plan_feat2,tv_view;
    LinearLayout llMain;
    /**
     * Rebuilt from scratch on each successful plan-list response. The adapter created in the same
     * callback shows this list.
     */
    private ArrayList<PlanListModel.XPlanListEntity> alAlllist;
    CardView cv_top_card;
    LinearLayout ll_dash_line,ll_user_plan;
    MySharedPreference mySharedPreference;
    /**
     * user_plan_id starts as the stored subscription id read in setUpViews. openPopUp then
     * replaces it with the id of the plan being bought, so checkPaymentDetails, paymentWS and
     * planUpgradePopup all see the chosen plan, not the stored one. cur_date and end_date are
     * filled in yyyy-MM-dd form by checkPaymentDetails.
     */
    String user_plan_id="", user_plan="", user_plan_amt="", user_plan_cnt="", pay_status="" ,cur_date="", end_date="";
    String user_plan_action="",user_plan_s_date="",user_plan_e_date="",user_count="",userId="",usertoken="",remind_time="",sec_id="";
    LayoutAnimationController controller;
    public static final String TAG = "SubscriptionFragment";
    String plan_start_dt="", plan_end_date="",anv_text="";
    int transitionTime = 1000;
    // payment
    private String trxnId, merchant_id;
    private Float amount;
    private String sUrl,fUrl,key,salt,payMode,hash;
    private String productInfo,firstName,email_id="",phone;
    /**
     * These eight values are final and null, so generateHashInputString writes an empty slot for
     * each of them, and setMerchantParameters sends null extras for udf3 to udf5.
     */
    private final String udf3=null,udf4=null,udf5=null,udf6=null,udf7=null,udf8=null,udf9=null,udf10=null;
    private String udf1 = null, udf2 = null;
    private String address1 , address2, city, state, country, zipcode;
    private CommonSucessModel paymentModelRes;
    private JSONObject split_pay;
    private DashboardDataModelRes profileModelRes;
    /**
     * Replaced by a fresh map on every paymentWS call, so no keys carry over from an earlier
     * payment report.
     */
    public HashMap<String, String> hmPayment = new HashMap<>();
    private String card_state ="Y";
    private  static final int PERMISSIONS_REQUEST_SEND_SMS = 50001;
    private String message;
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        view = inflater.inflate(R.layout.fragment_subscription, container, false);
        setUpViews(view);
        return view;
    }

    private void setUpViews(View view) {
        // mContext is the host activity. Every later dialog, snackbar, progress call and network
        // check uses it.
        mContext = getActivity();
        ((DashboardActivity)getActivity()).getSupportActionBar().setTitle(mContext.getString(R.string.subscription));
        ((DashboardActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
        mySharedPreference=new MySharedPreference(mContext);
        userId=mySharedPreference.getMyString("UserId");
        usertoken=mySharedPreference.getMyString("user_token");
        remind_time=mySharedPreference.getMyString("remind_before_time");
        // The stored plan id decides which summary setUserData shows and which list entry
        // getPlanList matches for its amount and count.
        user_plan_id=mySharedPreference.getMyString("user_sub_plan");
        plan_start_dt=mySharedPreference.getMyString("user_start_date");
        plan_end_date=mySharedPreference.getMyString("user_end_date");

        // A missing preference is turned into an empty string so the equals calls in setUserData
        // and checkPaymentDetails do not throw on null. An empty id then falls through to the
        // no-plan branch.
        if(user_plan_id==null)
        {
            user_plan_id="";
        }
        rvData = view.findViewById(R.id.rvData);
        tv_error = view.findViewById(R.id.tv_error);
        llMain = view.findViewById(R.id.ll_main);
        cv_top_card = view.findViewById(R.id.cv_top_card);
        ll_dash_line = view.findViewById(R.id.ll_dash_line);
        ll_user_plan = view.findViewById(R.id.ll_user_plan);
        tv_plan = view.findViewById(R.id.tv_plan);
        tv_plan_price = view.findViewById(R.id.tv_plan_price);
        tv_plan_validity = view.findViewById(R.id.tv_plan_validity);
        tv_plan_count = view.findViewById(R.id.tv_plan_count);
        tv_plan_feat1 = view.findViewById(R.id.tv_plan_feat1);
        tv_plan_feat2 = view.findViewById(R.id.tv_plan_feat2);

        // The animation is loaded once here and attached to the RecyclerView in getPlanList when
        // the adapter is set, so the grid items slide in on first display.
        controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_right_to_left);
        // Called last because the response callback writes into all the views looked up above.
        getPlanList();
    }
    private void setBackround() {

        Handler handler = new Handler();//Create new Handler
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if(card_state.equals("Y"))
                {
                    card_state="N";
                    cv_top_card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.primary));
                    setBackround();
                }
                else
                {

                    card_state="Y";
                    cv_top_card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_trans));
                    setBackround();
                }
            }
        }, 1000);
    }
    private void getPlanList() {

        // Offline, no request is made; the progress call is still hidden and a no-internet
        // snackbar is shown.
        if (CustomNetwork.isNetworkAvailable(mContext)){
            CustomProgress.showProgress(mContext);


            // The call runs asynchronously. A Retrofit callback on Android runs on the main
            // thread, so the views can be updated directly inside it.
            ApiHelperClass.getClient().create(ApiWebservices.class).getPlanListRes(userId,usertoken)
                    .enqueue(new Callback<PlanListModel>() {
                        @Override
                        public void onResponse(Call<PlanListModel> call, Response<PlanListModel> response) {
                            CustomProgress.hideprogress();
                            request_code = response.code();
                            Log.d(TAG, "onResponse: request_code " +request_code);
                            if (request_code == 200){
                                planModelRes = response.body();

                                // A 200 response with no body shows nothing: no list, no error
                                // text and no snackbar.
                                if (planModelRes!=null){
                                    Log.d(TAG, "onResponse: "+planModelRes.getXSts());
                                    // An XSts of "1" marks a successful reply. Any other value
                                    // shows the server's XMsg in a snackbar and leaves the grid as
                                    // it was.
                                    if (planModelRes.getXSts().equals("1")){
                                        if (planModelRes.getXPlanList().size() > 0){
                                            alAlllist = new ArrayList<>();

                                            // Copies every entry and picks out the entry whose
                                            // XPlid equals the stored plan id, taking its name,
                                            // amount and active count for the summary card. If
                                            // several entries match, the last one wins. If none
                                            // match, those fields keep their earlier values, which
                                            // are empty strings on a first load.
                                            for (int i = 0; i < planModelRes.getXPlanList().size();i++) {
                                                alAlllist.add(planModelRes.getXPlanList().get(i));
                                                if (planModelRes.getXPlanList().get(i).getXPlid().equals(user_plan_id)) {
                                                    user_plan = planModelRes.getXPlanList().get(i).getXPlname();
                                                    user_plan_amt = planModelRes.getXPlanList().get(i).getXPamt();
                                                    user_plan_cnt = planModelRes.getXPlanList().get(i).getXActcnt();
                                                }

                                            }
                                            if (alAlllist.size() > 0){
                                                rvData.setVisibility(View.VISIBLE);
                                                tv_error.setVisibility(View.GONE);

                                                // The adapter receives this fragment as well as the
                                                // list and context.
                                                subscriptionAdapter = new SubscriptionAdapter(mContext,alAlllist, SubscriptionFragment.this);

                                                // Two columns, so four plans lay out as two rows of
                                                // two.
                                                rvData.setLayoutManager(new GridLayoutManager(mContext, 2));
                                                rvData.setLayoutAnimation(controller);
                                                rvData.setAdapter(subscriptionAdapter);

                                                // Must run after the loop, because the summary reads
                                                // user_plan_amt and user_plan_cnt taken from the
                                                // matched entry.
                                                setUserData();
                                            }else {
                                                rvData.setVisibility(View.GONE);
                                                tv_error.setVisibility(View.VISIBLE);
                                                tv_error.setText(getString(R.string.nodatafound));
                                            }
                                        }else {
                                            rvData.setVisibility(View.GONE);
                                            tv_error.setVisibility(View.VISIBLE);
                                            tv_error.setText(getString(R.string.nodatafound));
                                        }
                                    }else {
                                        CustomSnackBar.showErrorSnackbar(llMain, mContext, ""+planModelRes.getXMsg());
                                    }
                                }
                            }else {
                                // Every status other than 200 is handed to
                                // SessionUtils.statusCheck along with the root layout for its
                                // message.
                                SessionUtils.statusCheck(llMain, mContext, request_code);
                            }
                        }

                        @Override
                        public void onFailure(Call<PlanListModel> call, Throwable t) {
                            // A transport failure such as a timeout hides the spinner and shows a
                            // generic fetch-failed message. The error itself only goes to the log.
                            CustomProgress.hideprogress();
                            Log.d(TAG, "onFailure: "+t.toString());
                            CustomSnackBar.showErrorSnackbar(llMain, mContext, ""+getString(R.string.failed_to_fetch_data));

                        }
                    });
        }else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, ""+getString(R.string.NOINTERNET));
        }
    }

    /**
     * Fills the summary card from the stored plan id, using the amount and count taken from the
     * plan list. Ids "1" to "4" differ only in the title, the validity label and the entry-count
     * sentence. The start and end dates come straight from preferences.
     */
    private void setUserData() {
        if(user_plan_id.equals("1"))
        {
            ll_user_plan.setVisibility(View.VISIBLE);
            tv_plan.setText("Free");
            tv_plan_price.setText(mContext.getString(R.string.rupees) + " "+user_plan_amt);
            tv_plan_validity.setText("1 Year");
            // Only the free plan shows a count. For example, an active count of "12" reads "You
            // will get 12 / 100 entries and notifications for use in this plan". The paid plans
            // say the entries are unlimited.
            tv_plan_count.setText(mContext.getString(R.string.dot_bullete) +" You will get "+user_plan_cnt+" / 100 entries and notifications for use in this plan ");
            tv_plan_feat1.setText(mContext.getString(R.string.dot_bullete) +" You have subscribed this plan on " + plan_start_dt);
            tv_plan_feat2.setText(mContext.getString(R.string.dot_bullete) +" This plan is valid till " + plan_end_date);

        }
        else if(user_plan_id.equals("2"))
        {
            ll_user_plan.setVisibility(View.VISIBLE);
            tv_plan.setText("Premium");
            tv_plan_price.setText(mContext.getString(R.string.rupees) + " "+user_plan_amt);
            tv_plan_validity.setText("1 Month");
            tv_plan_count.setText(mContext.getString(R.string.dot_bullete) +" You will get Unlimited entries and notifications for use in this plan ");
            tv_plan_feat1.setText(mContext.getString(R.string.dot_bullete) +" You have subscribed this plan on " + plan_start_dt);
            tv_plan_feat2.setText(mContext.getString(R.string.dot_bullete) +" This plan is valid till " + plan_end_date);

        }
        else if(user_plan_id.equals("3"))
        {
            ll_user_plan.setVisibility(View.VISIBLE);
            tv_plan.setText("Premium");
            tv_plan_price.setText(mContext.getString(R.string.rupees) + " "+user_plan_amt);
            tv_plan_validity.setText("1 Year");
            tv_plan_count.setText(mContext.getString(R.string.dot_bullete) +" You will get Unlimited entries and notifications for use in this plan ");
            tv_plan_feat1.setText(mContext.getString(R.string.dot_bullete) +" You have subscribed this plan on " + plan_start_dt);
            tv_plan_feat2.setText(mContext.getString(R.string.dot_bullete) +" This plan is valid till " + plan_end_date);

        }
        else if(user_plan_id.equals("4"))
        {
            ll_user_plan.setVisibility(View.VISIBLE);
            tv_plan.setText("Premium");
            tv_plan_price.setText(mContext.getString(R.string.rupees) + " "+user_plan_amt);
            tv_plan_validity.setText("Lifetime");
            tv_plan_count.setText(mContext.getString(R.string.dot_bullete) +" You will get Unlimited entries and notifications for use in this plan ");
            tv_plan_feat1.setText(mContext.getString(R.string.dot_bullete) +" You have subscribed this plan on " + plan_start_dt);
            tv_plan_feat2.setText(mContext.getString(R.string.dot_bullete) +" This plan is valid till " + plan_end_date);

        }
        else
        {
            // Any other id, including the empty string used when nothing is stored, hides the card
            // and shows the no-plan message.
            ll_user_plan.setVisibility(View.GONE);
            CustomSnackBar.showErrorSnackbar(llMain, mContext, ""+getString(R.string.no_plan_sub_text_));
        }
    }

    /**
     * Opens the confirmation dialog for a plan and stores all four arguments in the shared fields
     * before anything else. From then on, user_plan_id means the plan being bought. The local
     * TextViews shadow the summary-card fields, so only the dialog's views are written here.
     */
    public void openPopUp(String user_plan_id, String user_plan, String user_plan_amt, String user_plan_cnt) {

        this.user_plan_id = user_plan_id;
        this.user_plan = user_plan;
        this.user_plan_amt = user_plan_amt;
        this.user_plan_cnt = user_plan_cnt;
        TextView tv_plan,tv_plan_price,tv_plan_validity,tv_plan_count,tv_plan_feat1,tv_plan_feat2,tv_cancel,tv_ok;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext,R.style.MyDialogCustomTheme);
        View popupView = getLayoutInflater().inflate(R.layout.subscription_details_popup, null);

        dialogBuilder.setView(popupView);
        tv_plan = popupView.findViewById(R.id.tv_plan);
        tv_plan_price = popupView.findViewById(R.id.tv_plan_price);
        tv_plan_validity = popupView.findViewById(R.id.tv_plan_validity);
        tv_plan_count = popupView.findViewById(R.id.tv_plan_count);
        tv_plan_feat1 = popupView.findViewById(R.id.tv_plan_feat1);
        tv_plan_feat2 = popupView.findViewById(R.id.tv_plan_feat2);
        tv_cancel = popupView.findViewById(R.id.text_cancel);
        tv_ok = popupView.findViewById(R.id.button2);

        // Ids outside "1" to "4" leave the dialog texts as the layout defines them. The dialog
        // still opens, and OK reaches checkPaymentDetails, where no branch matches and nothing
        // more happens.
        if(this.user_plan_id.equals("1"))
        {
            tv_plan.setText("Free");
            tv_plan_price.setText(mContext.getString(R.string.rupees) + " "+ this.user_plan_amt);
            tv_plan_validity.setText("1 Year");
            // The free plan's count line has no space after the bullet, unlike the other three
            // branches.
            tv_plan_count.setText(mContext.getString(R.string.dot_bullete) + user_plan);
            tv_plan_feat1.setText(mContext.getString(R.string.dot_bullete) +" You will get "+ this.user_plan_cnt+" / 100 entries and notofications for use in this plan ");
            tv_plan_feat2.setText(mContext.getString(R.string.dot_bullete) +" This plan is valid for 1 Month");

        }
        else if(this.user_plan_id.equals("2"))
        {
            tv_plan.setText("Premium");
            tv_plan_price.setText(mContext.getString(R.string.rupees) + " "+ this.user_plan_amt);
            tv_plan_validity.setText("1 month");
            tv_plan_count.setText(mContext.getString(R.string.dot_bullete) + " "+ user_plan);
            tv_plan_feat1.setText(mContext.getString(R.string.dot_bullete) +" You will get unlimited entries for use in this plan ");
            tv_plan_feat2.setText(mContext.getString(R.string.dot_bullete) +" This plan is valid for 1 month");

        }
        else if(this.user_plan_id.equals("3"))
        {
            tv_plan.setText("Premium");
            tv_plan_price.setText(mContext.getString(R.string.rupees) + " "+ this.user_plan_amt);
            tv_plan_validity.setText("1 Year");
            tv_plan_count.setText(mContext.getString(R.string.dot_bullete) +" "+ user_plan);
            tv_plan_feat1.setText(mContext.getString(R.string.dot_bullete) +" You will get unlimited entries for use in this plan ");
            tv_plan_feat2.setText(mContext.getString(R.string.dot_bullete) +" This plan is valid for 1 Year");

        }
        else if(this.user_plan_id.equals("4"))
        {
            tv_plan.setText("Premium");
            tv_plan_price.setText(mContext.getString(R.string.rupees) + " "+ this.user_plan_amt);
            tv_plan_validity.setText("Lifetime");
            tv_plan_count.setText(mContext.getString(R.string.dot_bullete) +" "+ user_plan);
            tv_plan_feat1.setText(mContext.getString(R.string.dot_bullete) +" You will get unlimited entries for use in this plan ");
            tv_plan_feat2.setText(mContext.getString(R.string.dot_bullete) +" This plan is valid for lifetime");

        }

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // The dialog can be dismissed by back or by tapping outside, which, like Cancel, starts no
        // payment.
        dialog.setCancelable(true);

        // OK closes the dialog first, then starts the payment flow for the plan stored in
        // user_plan_id.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkPaymentDetails();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Works out the start date (today) and the end date for the chosen plan, then picks the route.
     * Plan "1" is reported to the server at once. Plans "2" to "4" go through the payment kit via
     * getPayment. The end date is today plus one month for "1" and "2", one year for "3" and five
     * years for "4".
     */
    private void checkPaymentDetails() {

        if(user_plan_id.equals("1"))
        {

            // Today's date in the device's default locale, e.g. a four-digit year, then month and
            // day separated by dashes.
            cur_date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            Log.d(TAG, "checkPaymentDetails: 1 cur_date "+cur_date);

            Calendar cal=Calendar.getInstance();
            // Calendar.add keeps the time of day and clamps the day when the target month is
            // shorter. For example, one month after the 31st of a month, landing in a 30-day
            // month, is the 30th.
            cal.add(Calendar.MONTH, 1);
            // The Date is turned into text by Date.toString, which uses the English-locale pattern
            // EEE MMM dd HH:mm:ss zzz yyyy. That text is parsed back with the same pattern and
            // then formatted again as yyyy-MM-dd to give end_date.
            DateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",Locale.ENGLISH);
            DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = dateFormat.parse(String.valueOf(cal.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            end_date = dateFormat2.format(date);

            Log.d(TAG, "checkPaymentDetails: 1 end_date "+end_date);

            // The free plan skips the payment kit: it reports an empty transaction id with status
            // "y" directly to the server.
            paymentWS("","y");
        }
        else if(user_plan_id.equals("2"))
        {
            cur_date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            Log.d(TAG, "checkPaymentDetails: 2 cur_date "+cur_date);

            Calendar cal=Calendar.getInstance();
            cal.add(Calendar.MONTH, 1);
            DateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",Locale.ENGLISH);
            DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = dateFormat.parse(String.valueOf(cal.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            end_date = dateFormat2.format(date);

            Log.d(TAG, "checkPaymentDetails: 2 end_date "+end_date);

            getPayment();
        }
        else if(user_plan_id.equals("3"))
        {
            cur_date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            Log.d(TAG, "checkPaymentDetails: 3 cur_date "+cur_date);
            Calendar cal=Calendar.getInstance();
            // Plan "3" lasts one year from today.
            cal.add(Calendar.YEAR, 1);
            System.out.println("sss Updated Date = " + cal.getTime());

            DateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",Locale.ENGLISH);
            DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

            Date date = null;
            try {
                date = dateFormat.parse(String.valueOf(cal.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            end_date = dateFormat2.format(date);

            Log.d(TAG, "checkPaymentDetails: 3 end_date "+end_date);

            getPayment();

        }
        else if(user_plan_id.equals("4"))
        {
            cur_date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            Log.d(TAG, "checkPaymentDetails: 4 cur_date "+cur_date);

            Calendar cal=Calendar.getInstance();
            // Plan "4" is shown as lifetime but is given an end date five years ahead.
            cal.add(Calendar.YEAR, 5);
            System.out.println("sss Updated Date = " + cal.getTime());
            DateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",Locale.ENGLISH);
            DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = dateFormat.parse(String.valueOf(cal.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            end_date = dateFormat2.format(date);

            Log.d(TAG, "checkPaymentDetails: 4 end_date "+end_date);

            getPayment();
        }
    }

    /**
     * Collects every field the payment kit needs, computes the request hash from them and launches
     * the kit through setMerchantParameters. The kit's result returns in onActivityResult.
     */
    private void getPayment() {

        Random random = new Random();
        // nextInt(30000) returns 0 to 29999, so the number appended to the fixed prefix ranges
        // from 1 to 30000.
        int number = random.nextInt(30000) + 1;
        trxnId = "ASDDF" + number;
        try {
            // The plan's amount string becomes a Float; for example "499" becomes 499.0. A null or
            // non-numeric amount throws inside the try and falls back to 0.0.
            amount= Float.parseFloat(user_plan_amt);
        }catch (Exception e)
        {
            amount=0.0f;
        }

        // The contact fields come from preferences. A blank email (after trimming) and an empty
        // name or phone are each replaced with a fixed fallback, so the kit never receives an
        // empty value for these.
        email_id = mySharedPreference.getMyString("user_email");
        firstName = mySharedPreference.getMyString("user_name");
        phone = mySharedPreference.getMyString("user_mobile");
        productInfo = "Pocket Sarathi";
        email_id=email_id.trim();
        if(email_id.equals(""))
        {
            email_id="support@mail.example";
        }
        if(firstName.equals(""))
        {
            firstName = "Pocket";
        }
        if(phone.equals(""))
        {
            phone="9876543210";
        }

        sUrl="https://www.test.com/success";

        fUrl="https://www.test.com/fail";

        udf1="udf1";
        udf2="udf2";

        address1="";
        address2="";
        city="Nashik";
        state="Maharashtra";
        country="India";
        zipcode="488008";

        // The merchant key, salt and payment mode come from string resources. Only the key and the
        // mode are passed to the kit; the salt is used only inside the hash.
        key = getString(R.string.payment_main_key);

        salt = getString(R.string.payment_salt_key);;

        payMode = getString(R.string.payment_mode);


        Log.d(TAG, "getPayment: name " + firstName);
        Log.d(TAG, "getPayment: email_id " + email_id);
        Log.d(TAG, "getPayment: phone " + phone);

        // The hash covers the same transaction id, amount, product info, name, email, key and udf
        // values that are sent to the kit. If any of them changed between these two lines, the
        // hash would no longer match the request.
        hash =hashCal("SHA-512",generateHashInputString(trxnId, amount,  productInfo, firstName, email_id, key, udf1, udf2,udf3, udf4, udf5, udf6, udf7,udf8,udf9,udf10,salt ));
        setMerchantParameters(trxnId,amount,productInfo,firstName,email_id,phone,sUrl,fUrl,key,udf1,udf2,udf3,udf4,udf5,address1,address2,city,state,country,zipcode,payMode,hash);

    }
    /**
     * Builds the pipe-separated text that gets hashed: the key, transaction id, amount, product
     * info, first name and email, then ten udf slots, then the salt and the key again. Each null
     * udf still contributes its "|", so the number of separators stays the same whichever udfs are
     * set.
     */
    private String generateHashInputString(String trxnId, Float amount, String productInfo, String firstName, String email, String key, String udf1, String udf2, String udf3, String udf4, String udf5, String udf6,
                                           String udf7, String udf8, String udf9, String udf10, String SALT) {
        // The Float amount is concatenated with Float.toString, so 499.0f appears as "499.0", not
        // "499".
        String strParameters =  key + "|" + trxnId + "|" + amount + "|" + productInfo + "|" + firstName + "|" + email + "|" ;

        // With the values getPayment passes (udf1 "udf1", udf2 "udf2", udf3 to udf10 null), the
        // udf part becomes "udf1|udf2|" followed by eight bare pipes.
        if (udf1 != null) {
            strParameters = strParameters + udf1 + "|";
        } else {
            strParameters = strParameters + "|";
        }

        if (udf2 != null) {
            strParameters = strParameters + udf2 + "|";
        } else {
            strParameters = strParameters + "|";
        }

        if (udf3 != null) {
            strParameters = strParameters + udf3 + "|";
        } else {
            strParameters = strParameters + "|";
        }

        if (udf4 != null) {
            strParameters = strParameters + udf4 + "|";
        } else {
            strParameters = strParameters + "|";
        }

        if (udf5 != null) {
            strParameters = strParameters + udf5 + "|";
        } else {
            strParameters = strParameters + "|";
        }

        if (udf6 != null) {
            strParameters = strParameters + udf6 + "|";
        } else {
            strParameters = strParameters + "|";
        }

        if (udf7 != null) {
            strParameters = strParameters + udf7 + "|";
        } else {
            strParameters = strParameters + "|";
        }

        if (udf8 != null) {
            strParameters = strParameters + udf8 + "|";
        } else {
            strParameters = strParameters + "|";
        }

        if (udf9 != null) {
            strParameters = strParameters + udf9 + "|";
        } else {
            strParameters = strParameters + "|";
        }

        if (udf10 != null) {
            strParameters = strParameters + udf10 + "|";
        } else {
            strParameters = strParameters +  "|";
        }

        // Appended after the tenth udf's pipe, the tail reads "salt|key" with no trailing
        // separator.
        strParameters = strParameters + SALT;
        strParameters = strParameters + "|";
        strParameters = strParameters + key;
        return  strParameters;
    }
    /**
     * Hashes the string's bytes with the named algorithm and returns the digest as lowercase hex.
     * Each byte is masked to 0 to 255 before conversion, so negative bytes do not produce
     * sign-extended output. A one-digit result gets a leading zero: byte 0x0A gives "a" and is
     * written as "0a". A SHA-512 digest is 64 bytes, giving 128 hex characters.
     */
    public String hashCal(String type, String strHashStringInput) {
        byte[] hashseq = strHashStringInput.getBytes();
        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest algorithm = MessageDigest.getInstance(type);
            algorithm.reset();
            algorithm.update(hashseq);
            byte messageDigest[] = algorithm.digest();
            for (int i = 0; i < messageDigest.length; i++) {
                String hex = Integer.toHexString(0xFF & messageDigest[i]);
                if (hex.length() == 1) hexString.append("0");
                hexString.append(hex);
            }
        } catch (NoSuchAlgorithmException e) {
        }
        return hexString.toString();
    }

    /**
     * Packs the payment fields into intent extras under the names the payment kit activity reads,
     * and starts it for a result with request code 100. The activity's answer arrives in
     * onActivityResult.
     */
    private void setMerchantParameters(String trxnId, Float amount, String productInfo, String firstName, String email_id, String phone, String sUrl, String fUrl, String key,
                                       String udf1, String udf2, String udf3, String udf4, String udf5, String address1, String address2, String city,
                                       String state, String country, String zipcode, String payMode, String hash) {

        Intent intentProceed = new Intent(mContext, PWECouponsActivity.class);
        intentProceed.putExtra("txnid", trxnId);
        intentProceed.putExtra("amount",amount);
        intentProceed.putExtra("productinfo", productInfo);
        intentProceed.putExtra("firstname", firstName);
        intentProceed.putExtra("email", email_id);
        intentProceed.putExtra("phone", phone);
        intentProceed.putExtra("key", key);
        intentProceed.putExtra("udf1", udf1);
        intentProceed.putExtra("udf2", udf2);
        intentProceed.putExtra("udf3",udf3);
        intentProceed.putExtra("udf4",udf4);
        intentProceed.putExtra("udf5", udf5);
        intentProceed.putExtra("address1", address1);
        intentProceed.putExtra("address2", address2);
        intentProceed.putExtra("city", city);
        intentProceed.putExtra("state", state);
        intentProceed.putExtra("country", country);
        intentProceed.putExtra("zipcode", zipcode);
        intentProceed.putExtra("hash", hash);
        intentProceed.putExtra("pay_mode", payMode);
        intentProceed.putExtra("unique_id","abcde");

        startActivityForResult(intentProceed, 100);
    }
    /**
     * Routes the payment kit's answer. Intent data present means the kit returned a result string
     * and a JSON payment response.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            String result = data.getStringExtra("result");
            String payment_response = data.getStringExtra("payment_response");
            System.out.println("test result=:" + result);
            System.out.println("test payment response=:" + payment_response);

            try {
                // The checks run in this order, and only a result containing "payment_successfull"
                // leads to success handling. Every other value, including one not listed, goes to
                // showFailActivity, which shows a failure snackbar and calls no server.
                if (result.contains("payment_successfull")) {
                    showSuccessActivity(payment_response);
                } else if (result.contains("retry_fail_error")) {
                    showFailActivity(payment_response);
                } else if (result.contains("error_noretry")) {
                    showFailActivity(payment_response);

                } else if (result.contains("txn_session_timeout")) {
                    showFailActivity(payment_response);

                } else if (result.contains("back_pressed")) {
                    showFailActivity(payment_response);

                } else if (result.contains("user_cancelled")) {
                    showFailActivity(payment_response);

                } else if (result.contains("error_server_error")) {
                    showFailActivity(payment_response);

                } else if (result.contains("user_failed")) {
                    showFailActivity(payment_response);

                }else {
                    showFailActivity(payment_response);

                }
            } catch (Exception e) {
                // An exception here, such as a null result making contains throw, is only printed
                // and stored in title and message. No snackbar is shown and no server call is
                // made.
                e.printStackTrace();
                title = "Fail";
                message = "" + result;

            }


        } else {
            // With no data at all, the transaction is treated as cancelled and only a snackbar is
            // shown.
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "Payment transaction has been canceled.");
        }
    }

    /**
     * Shows the failure snackbar and logs the kit's response; nothing is reported to the server in
     * this case.
     */
    private void showFailActivity(String payment_response) {
        CustomSnackBar.showErrorSnackbar(llMain, mContext, "Payment failed");
        Log.d(TAG, "showFailActivity: Payment failed "+payment_response);
    }

    /**
     * The kit's payment response must parse as a JSON object. If it does not, or if handling
     * throws, the error is logged and no payment is reported.
     */
    private void showSuccessActivity(String payment_response) {
        Log.d(TAG, "showSuccessActivity: Payment sucess  "+payment_response);
        try {
            JSONObject jsonObject = new JSONObject(payment_response);
            handleDataMessage(jsonObject);
            Log.d(TAG, "showSuccessActivity:  jason in");
        } catch (Exception e) {
            Log.e(TAG, "Exception: jason "+e.getMessage());
            Log.d(TAG, "showSuccessActivity: jason out ");
        }




    }
    /**
     * Reads the kit's JSON fields and passes easepayid and the mapped status to paymentWS. Most
     * fields are only logged.
     */
    private void handleDataMessage(JSONObject json)
    {

        String amt="";
        String date="";
        String name="";
        String ded="";
        String net_amount="";
        String txnid="";
        String easyid="";
        Log.e(TAG, "handleDataMessage: "+json.toString());

        try {
            // getString throws JSONException when a key is missing, so every field after the
            // missing one keeps its initial empty value. If "status" is missing, pay_status keeps
            // whatever it held before.
            name = json.getString("name_on_card");
            ded = json.getString("deduction_percentage");
            net_amount = json.getString("net_amount_debit");
            txnid = json.getString("txnid");
            date = json.getString("addedon");
            amt = json.getString("amount");
            easyid = json.getString("easepayid");
            String status = json.getString("status");

            Log.d(TAG, ": name"+name);
            Log.d(TAG, "handleDataMessage: ded"+ded);
            Log.d(TAG, "handleDataMessage: net_amount"+net_amount);
            Log.d(TAG, "handleDataMessage: txnid"+txnid);
            Log.d(TAG, "handleDataMessage: date"+date);
            Log.d(TAG, "handleDataMessage: amount"+amt);
            Log.d(TAG, "handleDataMessage: easyid"+easyid);
            Log.d(TAG, "handleDataMessage: status"+status);
            // "success" maps to "y" and "failure" to "n". Any other status leaves pay_status
            // unchanged, so it may still be empty or hold an earlier payment's value.
            if(status.equals("success"))
            {
                pay_status = "y";
            }
            else if(status.equals("failure"))
            {
                pay_status = "n";
            }
        } catch (JSONException e) {
            Log.d(TAG, "handleDataMessage: "+e.toString());
            e.printStackTrace();
        }


        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);

        Log.d(TAG, "handleDataMessage: formattedDate " + cur_date);
        // Runs even after a JSONException above, so a partial response is still reported with
        // whatever easyid and pay_status were gathered.
        paymentWS(easyid,pay_status);

    }

    /**
     * Reports a payment outcome for the chosen plan. It is called directly for the free plan and
     * from handleDataMessage for paid ones. The form map carries the user id twice (as P_UID and
     * P_USERID), the token, the plan id, the status and the transaction id.
     */
    private void paymentWS(String easyid,String status) {

        Log.d(TAG, "payment: P_UID " +userId);
        Log.d(TAG, "payment: P_USERID " +userId);
        Log.d(TAG, "payment: P_PLANID " +user_plan_id);
        Log.d(TAG, "payment: P_STARTDATE " +cur_date);
        Log.d(TAG, "payment: P_ENDDATE " +end_date);
        Log.d(TAG, "payment: P_PAYSTATUS " +status);
        Log.d(TAG, "payment: P_PAYTRN " +easyid);

        hmPayment = new HashMap<>();

        hmPayment.put("P_UID", userId);
        hmPayment.put("P_TOKEN", usertoken);
        hmPayment.put("P_USERID", userId);
        hmPayment.put("P_PLANID", user_plan_id);
        hmPayment.put("PAYSTATUS", status);
        hmPayment.put("PAYTRN", easyid);

        // Offline, nothing is sent, and the payment outcome is not retried.
        if (CustomNetwork.isNetworkAvailable(mContext)){
            CustomProgress.showProgress(mContext);

            ApiHelperClass.getClient().create(ApiWebservices.class).getPlanPaymentTestModelRes(hmPayment)
                    .enqueue(new Callback<CommonSucessModel>() {
                        @Override
                        public void onResponse(Call<CommonSucessModel> call, Response<CommonSucessModel> response) {
                            CustomProgress.hideprogress();
                            request_code = response.code();
                            if (request_code == 200){
                                paymentModelRes = response.body();

                                if (paymentModelRes!=null){
                                    // An Xsts of "1" means the server recorded the payment. The
                                    // plan details are then refreshed through getDashboard, which
                                    // ends in the upgrade dialog.
                                    if (paymentModelRes.getXsts().equals("1")){
                                        Log.d(TAG, "onResponse: payment sucess ");
                                        getDashboard();
                                    }else {
                                        Log.d(TAG, "onResponse: payment failed ");
                                        CustomSnackBar.showErrorSnackbar(llMain, mContext, getString(R.string.failedtopayment));
                                    }
                                }
                            }else {
                                // Every status other than 200 is handed to
                                // SessionUtils.statusCheck, the same way as in the plan-list
                                // request.
                                SessionUtils.statusCheck(llMain, mContext, request_code);
                            }

                        }

                        @Override
                        public void onFailure(Call<CommonSucessModel> call, Throwable t) {
                            CustomProgress.hideprogress();
                            CustomSnackBar.showErrorSnackbar(llMain, mContext, getString(R.string.failedtopay));

                        }
                    });
        }else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, ""+getString(R.string.NOINTERNET));
        }


    }
    /**
     * Shows a non-cancelable dialog confirming the plan now held. It is called from getDashboard
     * with the id of the plan just bought. A null or unknown id shows the no-plan text instead.
     */
    private void planUpgradePopup(String user_plan_id) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext,R.style.MyDialogCustomTheme);
        View popupView = getLayoutInflater().inflate(R.layout.plan_upgrade_popup, null);

        dialogBuilder.setView(popupView);
        Button button1 = popupView.findViewById(R.id.button1);
        TextView text = popupView.findViewById(R.id.text);
        TextView text1 = popupView.findViewById(R.id.text1);
        TextView text_cancel = popupView.findViewById(R.id.text_cancel);

        if(user_plan_id==null)
        {

            text1.setText(""+ getString(R.string.no_plan_sub_text_));

        }
        else if(user_plan_id.equals("1"))
        {
            text1.setText("Your are subscribed with Free plan This plan is valid for 1 Month");
        }
        else if(user_plan_id.equals("2"))
        {
            text1.setText("Your  are subscribed with Premium Plan This plan is valid for 1 Month");
        }
        else if(user_plan_id.equals("3"))
        {
            text1.setText("Your  are subscribed with Premium Plan This plan is valid for 1 Year");
        }
        else if(user_plan_id.equals("4"))
        {
            text1.setText("Your  are subscribed with Premium Plan This plan is valid for Lifetime");
        }
        else
        {
            text1.setText(""+ getString(R.string.no_plan_sub_text_));
        }

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // Not cancelable, so the user can leave only through the two buttons. Both buttons do the
        // same thing.
        dialog.setCancelable(false);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the back stack before opening HomeFragment means back from the home
                // screen does not return to this subscription screen.
                dialog.dismiss();
                ((DashboardActivity)getActivity()).clearBackStack();
                ((DashboardActivity)getActivity()).changeFragment(new HomeFragment(),"HomeFragment" );
            }
        });

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ((DashboardActivity)getActivity()).clearBackStack();
                ((DashboardActivity)getActivity()).changeFragment(new HomeFragment(),"HomeFragment" );
            }
        });
    }

    /**
     * Fetches the user's current plan after a payment is accepted and stores its id and dates in
     * the same preference keys setUpViews reads. The next time this screen opens, its summary card
     * reflects the new plan.
     */
    private void getDashboard() {

        if (CustomNetwork.isNetworkAvailable(mContext)){

            // No progress indicator is shown for this request; the one shown in paymentWS was
            // already hidden in that callback.
            ApiHelperClass.getClient().create(ApiWebservices.class).getDashboardRes(userId,usertoken)
                    .enqueue(new Callback<DashboardDataModelRes>() {
                        @Override
                        public void onResponse(Call<DashboardDataModelRes> call, Response<DashboardDataModelRes> response) {
                            CustomProgress.hideprogress();
                            request_code = response.code();
                            Log.d(TAG, "onResponse: request_code dashboard " +request_code);
                            // A non-200 status, or a 200 response with no body, shows nothing: the
                            // preferences stay unchanged and no dialog appears.
                            if (request_code == 200){
                                profileModelRes = response.body();

                                if (profileModelRes!=null){
                                    Log.d(TAG, "onResponse: "+profileModelRes.getXSts());
                                    if (profileModelRes.getXSts().equals("1")){

                                        // This logs the value from before the update; the line
                                        // below then overwrites user_plan with the server's plan.
                                        Log.d(TAG, "onResponse: user_plan "+user_plan);
                                        user_plan = profileModelRes.getxPlan();
                                        user_plan_action = profileModelRes.getXPlanexpflg();
                                        user_plan_s_date = profileModelRes.getXPlansdt();
                                        user_plan_e_date = profileModelRes.getXPlanedt();
                                        user_count = profileModelRes.getXActicnt();

                                        // The server's plan value is saved as the stored plan id
                                        // under the key setUpViews reads, so the two must use the
                                        // same id values.
                                        mySharedPreference.insertString("user_sub_plan",user_plan);
                                        mySharedPreference.insertString("user_plan_action",user_plan_action);
                                        mySharedPreference.insertString("user_start_date",user_plan_s_date);
                                        mySharedPreference.insertString("user_end_date",user_plan_e_date);

                                        // The popup gets the id of the plan just bought, set in
                                        // openPopUp, not the plan value returned by the server.
                                        planUpgradePopup(user_plan_id);

                                    }else {
                                        // When XSts is not "1", the server's message is shown and
                                        // the preferences keep their previous values.
                                        CustomSnackBar.showErrorSnackbar(llMain, mContext, ""+profileModelRes.getXMsg());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<DashboardDataModelRes> call, Throwable t) {
                            CustomProgress.hideprogress();
                            Log.d(TAG, "onFailure: dashboard "+t.toString());
                            CustomSnackBar.showErrorSnackbar(llMain, mContext, ""+getString(R.string.failed_to_fetch_data));

                        }
                    });
        }else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, ""+getString(R.string.No_Internet));
        }
    }
}
