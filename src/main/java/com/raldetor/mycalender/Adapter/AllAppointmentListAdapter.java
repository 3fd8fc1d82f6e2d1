/*
 * Shows a list of appointment entries in a RecyclerView, one row each, with title, description,
 * date, time and a favourite marker. onCreateViewHolder inflates a row and onBindViewHolder fills
 * it from the list entry at that position. onBindViewHolder also attaches three click handlers.
 * Tapping the row opens EditAppointmentActivity in edit mode. Tapping the favourite text sends the
 * whole entry, with its favourite flag flipped, to the owning AllAppointmentListFragment. Tapping
 * the menu icon asks that fragment to delete the entry. The adapter changes no data itself; saving
 * and removing happen in the fragment's updateData and deleteData.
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

import androidx.recyclerview.widget.RecyclerView;

import com.raldetor.mycalender.Activity.EditAppointmentActivity;
import com.raldetor.mycalender.Fragment.AllAppointmentListFragment;
import com.raldetor.mycalender.Model.AppointmentModelRes;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.util.List;

public class AllAppointmentListAdapter extends RecyclerView.Adapter<AllAppointmentListAdapter.MyHolder> {

     private static final String TAG = "TAG";
    Context mContext;
    /**
     * Scratch values shared by every row: binding and the click handlers overwrite them from
     * whichever entry they are handling. They therefore hold the last row touched, not per-row
     * state.
     */
    String e_id = "";
    String e_type = "";
    String e_text = "";
    String e_desc = "";
    String e_number = "";
    String e_date = "";
    String e_time = "";
    String favorites = "";
    /**
     * Filled only when the favourite marker is tapped; binding just logs the notification time.
     */
    String e_notif_time = "";
    String e_status = "";

    MySharedPreference mySharedPreference;
    /**
     * Backing list, held by reference. The item count and every position lookup read it directly,
     * so a change by its owner shows up here.
     */
    List<AppointmentModelRes.XActivityListEntity> alApmtAlllist;
    /**
     * Receives the update and delete requests raised by the row click handlers.
     */
    AllAppointmentListFragment allAppointmentListFragment;

    public AllAppointmentListAdapter(Context mContext, List<AppointmentModelRes.XActivityListEntity> alApmtAlllist,AllAppointmentListFragment allAppointmentListFragment) {
        this.mContext =mContext;
        this.alApmtAlllist =alApmtAlllist;
        this.allAppointmentListFragment = allAppointmentListFragment;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        v = LayoutInflater.from(mContext).inflate(R.layout.row_my_appointment_adapter, viewGroup, false);
        mySharedPreference = new MySharedPreference(mContext);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyHolder myHolder, final int position) {
        // Copies the entry into the shared fields. Only title, description, date and time are
        // shown as text, unchanged; the flag picks the marker below.
        e_id = alApmtAlllist.get(position).getXAid();
        e_type = alApmtAlllist.get(position).getXTypeid();
        e_text = alApmtAlllist.get(position).getXTitle();
        e_desc = alApmtAlllist.get(position).getXDesc();
        e_number = alApmtAlllist.get(position).getXMobile();
        e_date = alApmtAlllist.get(position).getXDate();
        e_time = alApmtAlllist.get(position).getXTime();
        favorites = alApmtAlllist.get(position).getXFavsts();
        Log.d(TAG, "onBindViewHolder: event time "+alApmtAlllist.get(position).getXTime());
        Log.d(TAG, "onBindViewHolder: notif time "+alApmtAlllist.get(position).getxNotitime());

        myHolder.tv_title.setText(e_text);
        myHolder.tv_desc.setText(e_desc);
        myHolder.tv_date.setText(e_date);
        myHolder.tv_time.setText(e_time);

        // The flag is expected as "y" or "n". "y" shows Yes with a filled red heart and "n" shows
        // No with an outline heart. Any other value leaves the marker's text and icon unchanged.
        if(favorites.equals("y")){

            myHolder.tv_favorites.setText("Yes");
            Drawable img = mContext.getResources().getDrawable(R.drawable.ic_heart_fill_red);
            // setCompoundDrawables draws a drawable within its own bounds, so the bounds are set
            // here to a 35 by 35 pixel box; without them the icon would not appear.
            img.setBounds(0, 0, 35, 35);
            myHolder.tv_favorites.setCompoundDrawables(img, null, null, null);
        }else if(favorites.equals("n")){
            myHolder.tv_favorites.setText("No");
            Drawable img = mContext.getResources().getDrawable(R.drawable.ic_heart_outline);
            img.setBounds(0, 0, 35, 35);
            myHolder.tv_favorites.setCompoundDrawables(img, null, null, null);
        }

        // A row tap opens the editor with the entry id under "e_id" and "act" set to "edit".
        myHolder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read again at click time, from the position captured when this row was
                // bound.
                e_id = alApmtAlllist.get(position).getXAid();
                mContext.startActivity(new Intent(mContext, EditAppointmentActivity.class)
                        .putExtra("e_id",e_id)
                        .putExtra("act","edit")
                );
            }
        });

        myHolder.tv_favorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field of the entry is reloaded, including notification time and status, so
                // the fragment receives a full record to save.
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

                // Flips the flag: "y" becomes "n" and "n" becomes "y"; any other value is passed
                // on unchanged. The list entry itself is not modified, so the row changes only if
                // the fragment refreshes the list.
                if(favorites.equals("y")){

                    favorites = "n";
                }else if(favorites.equals("n")){
                    favorites = "y";
                }

                // Argument order is id, type, title, description, mobile, date, time, favourite,
                // status, notification time; status comes before notification time.
                allAppointmentListFragment.updateData(e_id,e_type,e_text,e_desc,e_number,e_date,e_time,favorites,e_status,e_notif_time);

            }
        });

        myHolder.iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                e_id = alApmtAlllist.get(position).getXAid();
                // Only the id is passed; how deletion proceeds is left to the fragment.
                allAppointmentListFragment.deleteData(e_id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return alApmtAlllist.size();
    }

    /**
     * Keeps references to the row's views, looked up once per inflated row so that binding does
     * not search the layout again.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_main;
        ImageView iv_menu;
        TextView tv_title,tv_desc,tv_favorites,tv_date,tv_time;

        public MyHolder(View itemView) {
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
