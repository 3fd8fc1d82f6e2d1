/*
 * Lists assistant records, one row each showing name, email, anniversary, birth date and mobile
 * number. A row tap opens EditAssistantFragment through the hosting DashboardActivity after
 * storing the record's id in shared preferences. A tap on the menu icon passes that id to
 * AssistantFragment.deleteData. The adapter holds no other state beyond the list it was given.
 */
package com.raldetor.mycalender.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Fragment.AssistantFragment;
import com.raldetor.mycalender.Fragment.EditAssistantFragment;
import com.raldetor.mycalender.Model.AsistantModelRes;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.util.ArrayList;

public class AssistantAdapter extends RecyclerView.Adapter<AssistantAdapter.MyHolder> {

    Context mContext;
    /**
     * Shared scratch values that each bind and each click overwrite from the record it handles.
     */
    String id = "";
    String name = "";
    String email = "";
    String bdate = "";
    String anniversary = "";
    String call = "";
    MySharedPreference mySharedPreference;
    /**
     * The list passed to the constructor, held by reference; item count and position lookups read
     * it directly.
     */
    ArrayList<AsistantModelRes.XSecretaryListEntity> alAssistantList;
    AssistantFragment assistantFragment;

    public AssistantAdapter(Context mContext, ArrayList<AsistantModelRes.XSecretaryListEntity> alAssistantList, AssistantFragment assistantFragment) {
        this.mContext =mContext;
        this.alAssistantList = alAssistantList;
        this.assistantFragment = assistantFragment;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        v = LayoutInflater.from(mContext).inflate(R.layout.row_assistant_adapter, viewGroup, false);
        // Created with each holder and used by the row click handler. onCreateViewHolder always
        // runs before a row is bound, so the preference object exists by the time any tap can
        // happen.
        mySharedPreference = new MySharedPreference(mContext);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyHolder myHolder, final int position) {
        id  = alAssistantList.get(position).getXLineid();
        name  = alAssistantList.get(position).getXFullnm();
        email  = alAssistantList.get(position).getXEmail();
        bdate  = alAssistantList.get(position).getXBirth();
        anniversary  = alAssistantList.get(position).getXAnnidate();
        call  = alAssistantList.get(position).getXMobile();

        myHolder.tv_name.setText(name);
        myHolder.tv_email.setText(email);
        // tv_anv receives the anniversary date and tv_date the birth date; every value is shown as
        // text, unchanged.
        myHolder.tv_anv.setText(anniversary);
        myHolder.tv_date.setText(bdate);
        myHolder.tv_call.setText(call);

        myHolder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                id  = alAssistantList.get(position).getXLineid();

                // Navigation happens only when the adapter was built with a DashboardActivity as
                // its context; with any other context the tap does nothing.
                if (mContext instanceof DashboardActivity) {
                    // The id travels to the edit screen only through preferences under
                    // "secretery_id", because the new fragment is created without arguments. It
                    // must therefore be stored before the fragment switch.
                    mySharedPreference.insertString("secretery_id",id);
                    ((DashboardActivity) mContext).clearBackStack();
                    ((DashboardActivity) mContext).changeFragment(new EditAssistantFragment(), "EditAssistantFragment");
                }
            }
        });

        myHolder.iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                id  = alAssistantList.get(position).getXLineid();
                // Delete is delegated to the fragment with just the record id looked up at click
                // time.
                assistantFragment.deleteData(id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return alAssistantList.size();
    }

    /**
     * Holds the row's views, found once per inflated layout and reused every time the row is bound
     * to a new record.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_main;
        ImageView iv_menu;
        TextView tv_name,tv_email,tv_anv,tv_date,tv_call;

        public MyHolder(View itemView) {
            super(itemView);

            ll_main = itemView.findViewById(R.id.ll_main);
            iv_menu = itemView.findViewById(R.id.iv_menu);

            tv_name = itemView.findViewById(R.id.tv_name);
            tv_email = itemView.findViewById(R.id.tv_email);
            tv_anv = itemView.findViewById(R.id.tv_anv);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_call = itemView.findViewById(R.id.tv_call);

        }
    }
}
