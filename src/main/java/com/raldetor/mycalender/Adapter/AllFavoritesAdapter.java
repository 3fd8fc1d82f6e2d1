/*
 * Shows appointment entries in rows of the favourites layout, each with title, description, date,
 * time and a favourite marker. Binding fills the row and attaches three handlers. A row tap opens
 * EditAppointmentActivity in edit mode. A tap on the favourite text sends the entry, with its flag
 * flipped, to AllFavoritesFragment.updateData. A tap on the menu icon calls
 * AllFavoritesFragment.deleteData with the entry id. The adapter only reads its list; any change
 * to the data and the refresh of the list are left to the fragment.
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
import com.raldetor.mycalender.Fragment.AllFavoritesFragment;
import com.raldetor.mycalender.Model.AppointmentModelRes;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.util.ArrayList;

public class AllFavoritesAdapter extends RecyclerView.Adapter<AllFavoritesAdapter.MyHolder> {

     private static final String TAG = "TAG";
    Context mContext;
    /**
     * Shared scratch values that are overwritten by each bind and each click. The id is set only
     * inside the click handlers, never during binding.
     */
    String e_id = "";
    String e_type = "";
    String e_text = "";
    String e_desc = "";
    String e_notif_time = "";
    String e_number = "";
    String e_date = "";
    String e_time = "";
    String favorites = "";
    /**
     * Acceptance status, read only when the favourite marker is tapped and then passed to the
     * fragment.
     */
    String status = "";

    MySharedPreference mySharedPreference;
    /**
     * Held by reference, not copied. getItemCount and every click read this list directly at the
     * bound position.
     */
    ArrayList<AppointmentModelRes.XActivityListEntity> alApmtlist;
    AllFavoritesFragment allFavoritesFragment;

    public AllFavoritesAdapter(Context mContext, ArrayList<AppointmentModelRes.XActivityListEntity> alApmtlist,AllFavoritesFragment allFavoritesFragment) {
        this.mContext =mContext;
        this.alApmtlist =alApmtlist;
        this.allFavoritesFragment = allFavoritesFragment;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        v = LayoutInflater.from(mContext).inflate(R.layout.row_my_favorites_adapter, viewGroup, false);
        mySharedPreference = new MySharedPreference(mContext);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyHolder myHolder, final int position) {
        // Binding copies type, title, description, mobile, date, time and the favourite flag. Of
        // these, title, description, date and time are written to the row as text, unchanged.
        e_type = alApmtlist.get(position).getXTypeid();
        e_text = alApmtlist.get(position).getXTitle();
        e_desc = alApmtlist.get(position).getXDesc();
        e_number = alApmtlist.get(position).getXMobile();
        e_date = alApmtlist.get(position).getXDate();
        e_time = alApmtlist.get(position).getXTime();
        favorites = alApmtlist.get(position).getXFavsts();

        myHolder.tv_title.setText(e_text);
        myHolder.tv_desc.setText(e_desc);
        myHolder.tv_date.setText(e_date);
        myHolder.tv_time.setText(e_time);
        Log.d(TAG, "onBindViewHolder: favorites "+favorites);

        // "y" gives Yes with a filled red heart and "n" gives No with an outline heart. Any other
        // value, including upper case, leaves the marker as it already was.
        if(favorites.equals("y")){

            myHolder.tv_favorites.setText("Yes");
            Drawable img = mContext.getResources().getDrawable(R.drawable.ic_heart_fill_red);
            // setCompoundDrawables uses the drawable's bounds as set, so a fixed 35 by 35 pixel
            // box is given; without bounds the icon would not show.
            img.setBounds(0, 0, 35, 35);
            myHolder.tv_favorites.setCompoundDrawables(img, null, null, null);
        }else if(favorites.equals("n")){
            myHolder.tv_favorites.setText("No");
            Drawable img = mContext.getResources().getDrawable(R.drawable.ic_heart_outline);
            img.setBounds(0, 0, 35, 35);
            myHolder.tv_favorites.setCompoundDrawables(img, null, null, null);
        }

        myHolder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id is looked up here at click time, since binding never sets it. The editor
                // receives it under "e_id" with "act" set to "edit".
                e_id = alApmtlist.get(position).getXAid();
                mContext.startActivity(new Intent(mContext, EditAppointmentActivity.class)
                        .putExtra("e_id",e_id)
                        .putExtra("act","edit")

                );
            }
        });

        myHolder.tv_favorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the complete entry, notification time and status included, so the update
                // carries every field and not only the flag.
                e_id = alApmtlist.get(position).getXAid();
                e_type = alApmtlist.get(position).getXTypeid();
                e_text = alApmtlist.get(position).getXTitle();
                e_desc = alApmtlist.get(position).getXDesc();
                e_notif_time = alApmtlist.get(position).getxNotitime();
                e_number = alApmtlist.get(position).getXMobile();
                e_date = alApmtlist.get(position).getXDate();
                e_time = alApmtlist.get(position).getXTime();
                favorites = alApmtlist.get(position).getXFavsts();
                status = alApmtlist.get(position).getXAccsts();

                // Toggles the flag, for example "y" to "n"; any other value is forwarded
                // unchanged. Nothing is written back to the list here.
                if(favorites.equals("y")){

                    favorites = "n";
                }else if(favorites.equals("n")){
                    favorites = "y";
                }

                // Arguments go in the order id, type, title, description, mobile, date, time,
                // favourite, status, notification time.
                allFavoritesFragment.updateData(e_id,e_type,e_text,e_desc,e_number,e_date,e_time,favorites,status,e_notif_time);

            }
        });

        myHolder.iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                e_id = alApmtlist.get(position).getXAid();
                // Only the id is handed over; the fragment decides how the deletion proceeds.
                allFavoritesFragment.deleteData(e_id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return alApmtlist.size();
    }

    /**
     * Caches the row's views once per inflated layout so onBindViewHolder can set them without
     * further lookups.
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
