/*
 * Lists subscription plans as rows showing a label, a price after a currency string, the plan name
 * and a count. A tap on a row passes that plan's id, name, amount and count to the fragment's
 * openPopUp. setupdData picks the label by plan id, "Free" for "1" and "Premium" for "2" to "4",
 * using values onBindViewHolder has just put in shared fields. Those fields are scratch state
 * shared by all rows and overwritten on each bind and click.
 */
package com.raldetor.mycalender.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldetor.mycalender.Fragment.SubscriptionFragment;
import com.raldetor.mycalender.Model.PlanListModel;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.util.ArrayList;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.MyHolder> {

    Context mContext;
    ArrayList<PlanListModel.XPlanListEntity> alAlllist;
    SubscriptionFragment subscriptionFragment;
    MySharedPreference mySharedPreference;
    /**
     * Filled per row in onBindViewHolder and read by setupdData, so they hold the last bound row's
     * values.
     */
    String plan_id="",plan="",plan_amt,plan_val="",plan_count="",type_id="";

    public SubscriptionAdapter(Context mContext, ArrayList<PlanListModel.XPlanListEntity> alAlllist, SubscriptionFragment subscriptionFragment) {
        this.mContext = mContext;
        this.alAlllist = alAlllist;
        this.subscriptionFragment=subscriptionFragment;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_subscription_list_adapter, parent, false);
        mySharedPreference = new MySharedPreference(mContext);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        plan_id = alAlllist.get(position).getXPlid();
        plan = alAlllist.get(position).getXPlname();
        plan_amt = alAlllist.get(position).getXPamt();
        plan_count = alAlllist.get(position).getXActcnt();

        // Must come after the fields above are set, because setupdData takes the price, name and
        // count from those fields and only the id as an argument.
        setupdData(holder,plan_id);

        holder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are read again at tap time, since later binds of other rows overwrite the
                // shared fields.
                plan_id=alAlllist.get(position).getXPlid();
                plan=alAlllist.get(position).getXPlname();
                plan_amt=alAlllist.get(position).getXPamt();
                plan_count=alAlllist.get(position).getXActcnt();

                subscriptionFragment.openPopUp(plan_id,plan,plan_amt,plan_count);
            }
        });

    }

    /**
     * Ids are matched as exact strings, so an id outside "1" to "4" leaves all four texts unset.
     * For id "2" with amount "499" the label is Premium, the price reads the rupees string, a
     * space, then 499, and the count is shown after the bullet string.
     */
    private void setupdData(MyHolder holder,String plan_id) {
        if (plan_id.equals("1")){
            holder.tv_plan.setText("Free");
            holder.tv_plan_price.setText(mContext.getString(R.string.rupees)+" "+plan_amt);
            holder.tv_plan_validity.setText(plan);
            holder.tv_plan_count.setText(mContext.getString(R.string.dot_bullete)+plan_count);
        }
        if (plan_id.equals("2")){
            holder.tv_plan.setText("Premium");
            holder.tv_plan_price.setText(mContext.getString(R.string.rupees)+" "+plan_amt);
            holder.tv_plan_validity.setText(plan);
            holder.tv_plan_count.setText(mContext.getString(R.string.dot_bullete)+plan_count);
        }
        if (plan_id.equals("3")){
            holder.tv_plan.setText("Premium");
            holder.tv_plan_price.setText(mContext.getString(R.string.rupees)+" "+plan_amt);
            holder.tv_plan_validity.setText(plan);
            holder.tv_plan_count.setText(mContext.getString(R.string.dot_bullete)+plan_count);
        }
        if (plan_id.equals("4")){
            holder.tv_plan.setText("Premium");
            holder.tv_plan_price.setText(mContext.getString(R.string.rupees)+" "+plan_amt);
            holder.tv_plan_validity.setText(plan);
            holder.tv_plan_count.setText(mContext.getString(R.string.dot_bullete)+plan_count);
        }
    }

    @Override
    public int getItemCount() {
        return alAlllist.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        RelativeLayout ll_main;
        LinearLayout ll_dash_line;
        TextView tv_plan,tv_plan_price,tv_plan_validity,tv_plan_count,tv_plan_feat1,tv_plan_feat2;

        public MyHolder(View view){
            super(view);
            ll_main = view.findViewById(R.id.ll_main);
            ll_dash_line = view.findViewById(R.id.ll_dash_line);
            tv_plan = view.findViewById(R.id.tv_plan);
            tv_plan_price = view.findViewById(R.id.tv_plan_price);
            tv_plan_validity = view.findViewById(R.id.tv_plan_validity);
            tv_plan_count = view.findViewById(R.id.tv_plan_count);
            tv_plan_feat1 = view.findViewById(R.id.tv_plan_feat1);
            tv_plan_feat2 = view.findViewById(R.id.tv_plan_feat2);
        }
    }
}
