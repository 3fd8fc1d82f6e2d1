/*
 * Shows appointment entries (title, description, date, time, favourite flag) as list rows and
 * sends taps on them to other code. A row tap opens EditAppointmentActivity with extras "e_id" and
 * "act" set to "edit". The heart text flips the entry's "y"/"n" favourite flag and sends the whole
 * record, with the new flag, to MyAppointmentFragment.updateData. The menu icon calls deleteData
 * with the entry's id. The string fields are shared by all rows, so each handler first fills them
 * again from the list at the captured position.
 */
package com.raldetor.mycalender.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldetor.mycalender.Activity.EditAppointmentActivity;
import com.raldetor.mycalender.Fragment.MyAppointmentFragment;
import com.raldetor.mycalender.Model.AppointmentModelRes;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.util.List;

public class MyAppointmentLiveAdapter extends  RecyclerView.Adapter<MyAppointmentLiveAdapter.MyHolder> {
    Context mContext;
    List<AppointmentModelRes.XActivityListEntity> alApmtAlllist;
    /**
     * Shared across all rows: these hold the last bound or clicked row's values, not per-row
     * state.
     */
    String e_id = "", e_type = "", e_text = "", e_desc = "", e_number = "", e_date = "", e_time = "", favorites = "", e_notif_time = "", e_status = "";
    MySharedPreference mySharedPreference;
    MyAppointmentFragment myAppointmentFragment;
    private static final String TAG = "TAG";

    public MyAppointmentLiveAdapter(Context mContext, List<AppointmentModelRes.XActivityListEntity> alAlllist, MyAppointmentFragment myAppointmentFragment) {
        this.mContext = mContext;
        this.alApmtAlllist = alAlllist;
        this.myAppointmentFragment = myAppointmentFragment;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.row_my_appointment_adapter, parent, false);
        mySharedPreference = new MySharedPreference(mContext);

        return new MyHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, final int position) {

        e_id = alApmtAlllist.get(position).getXAid();
        e_type = alApmtAlllist.get(position).getXTypeid();
        e_text = alApmtAlllist.get(position).getXTitle();
        e_desc = alApmtAlllist.get(position).getXDesc();
        e_number = alApmtAlllist.get(position).getXMobile();
        e_date = alApmtAlllist.get(position).getXDate();
        e_time = alApmtAlllist.get(position).getXTime();
        favorites = alApmtAlllist.get(position).getXFavsts();

        Log.d(TAG, "onBindViewHolder: event time " + alApmtAlllist.get(position).getXTime());
        Log.d(TAG, "onBindViewHolder: notif time " + alApmtAlllist.get(position).getxNotitime());

        holder.tv_title.setText(e_text);
        holder.tv_desc.setText(e_desc);
        holder.tv_date.setText(e_date);
        holder.tv_time.setText(e_time);

        // Only "y" and "n" change the view; for any other value the text and icon stay as the
        // recycled row last showed them.
        if (favorites.equals("y")) {

            holder.tv_favorites.setText("Yes");

            Drawable img = mContext.getResources().getDrawable(R.drawable.ic_heart_fill_red);
            // setCompoundDrawables draws nothing unless bounds are set first, so the heart is
            // sized here to 35 by 35 pixels.
            img.setBounds(0, 0, 35, 35);
            holder.tv_favorites.setCompoundDrawables(img, null, null, null);

        } else if (favorites.equals("n")) {
            holder.tv_favorites.setText("No");

            Drawable img = mContext.getResources().getDrawable(R.drawable.ic_heart_outline);
            img.setBounds(0, 0, 35, 35);
            holder.tv_favorites.setCompoundDrawables(img, null, null, null);
        }


        holder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                e_id = alApmtAlllist.get(position).getXAid();
                // The activity gets only the appointment id and the mode string; it does not get
                // the other row values.
                mContext.startActivity(new Intent(mContext, EditAppointmentActivity.class).putExtra("e_id", e_id).putExtra("act", "edit"));
            }
        });

        holder.tv_favorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is read again because updateData sends the full record, not just the
                // changed flag.
                e_id = alApmtAlllist.get(position).getXAid();
                e_type = alApmtAlllist.get(position).getXTypeid();
                e_text = alApmtAlllist.get(position).getXTitle();
                e_desc = alApmtAlllist.get(position).getXDesc();
                e_number = alApmtAlllist.get(position).getXMobile();
                e_date = alApmtAlllist.get(position).getXDate();
                e_time = alApmtAlllist.get(position).getXTime();
                favorites = alApmtAlllist.get(position).getXFavsts();
                e_notif_time = alApmtAlllist.get(position).getxNotitime();
                e_status = alApmtAlllist.get(position).getXAccsts();

                // Toggle the favourite flag before sending the update
                if (favorites.equals("y")) {
                    // For example, "y" becomes "n"; a value other than "y" or "n" is sent
                    // unchanged.
                    favorites = "n";
                } else if (favorites.equals("n")) {
                    favorites = "y";
                }


                // Note the argument order: status comes before notification time, the reverse of
                // the order they were read in.
                myAppointmentFragment.updateData(e_id, e_type, e_text, e_desc, e_number, e_date, e_time, favorites, e_status, e_notif_time);
            }
        });

        holder.iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                e_id = alApmtAlllist.get(position).getXAid();
                // Deleting the entry and refreshing the list are left to the fragment.
                myAppointmentFragment.deleteData(e_id);
            }
        });
    }

    @Override
    public int getItemCount() {

        // Row count follows the list passed to the constructor, read fresh on each call.
        return alApmtAlllist.size();
    }

    /**
     * Caches the row's child views once per inflation so rebinding only sets text, icons and
     * listeners.
     */
    public class MyHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_main;
        ImageView iv_menu;
        TextView tv_title, tv_desc, tv_favorites, tv_date, tv_time;

        public MyHolder(@NonNull View itemView) {
            super(itemView);

            ll_main = itemView.findViewById(R.id.ll_main);
            iv_menu = itemView.findViewById(R.id.iv_menu);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            tv_favorites = itemView.findViewById(R.id.tv_favorites);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}
