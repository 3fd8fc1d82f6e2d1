/*
 * Shows appointment entries in a list, one row each, with title, description, date, time and a
 * favorite marker. Tapping a row opens EditAppointmentActivity for that entry. Tapping the marker
 * flips its "y"/"n" flag and passes the whole record to the fragment's updateData, and tapping the
 * menu icon passes the entry's id to deleteData. The adapter never edits the list itself; the
 * fragment does. The e_* fields are scratch state shared by all rows, and every bind and click
 * overwrites them.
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
import com.raldetor.mycalender.Fragment.MyFavoritesFragment;
import com.raldetor.mycalender.Model.AppointmentModelRes;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.util.ArrayList;

public class MyFavoritesAdapter extends RecyclerView.Adapter<MyFavoritesAdapter.MyHolder> {

    private static final String TAG = "TAG";
    Context mContext;
    /**
     * Rows are read from this list by position on every bind and click, so the fragment must keep
     * it in step with what the adapter has been told to show.
     */
    ArrayList<AppointmentModelRes.XActivityListEntity> alApmtlist;
    MyFavoritesFragment favoritesFragment;
    MySharedPreference mySharedPreference;
    /**
     * Shared by all rows, so a value here belongs to whichever row was bound or clicked last;
     * click handlers reload every field they pass on rather than trust what binding left.
     */
    String e_id="",e_type="",e_text="",e_desc ="",e_notif_time="",e_number="",e_date="",e_time="",favorites="",status="";

    public MyFavoritesAdapter(Context mContext, ArrayList<AppointmentModelRes.XActivityListEntity> alApmtlist, MyFavoritesFragment favoritesFragment) {
        this.mContext = mContext;
        this.alApmtlist = alApmtlist;
        this.favoritesFragment=favoritesFragment;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_my_favorites_adapter, parent, false);
        // A new preference helper is built each time a row view is created, using the adapter's
        // context.
        mySharedPreference = new MySharedPreference(mContext);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        e_type=alApmtlist.get(position).getXTypeid();
        e_text=alApmtlist.get(position).getXTitle();
        e_desc=alApmtlist.get(position).getXDesc();
        e_number=alApmtlist.get(position).getXMobile();
        e_date=alApmtlist.get(position).getXDate();
        e_time=alApmtlist.get(position).getXTime();
        favorites=alApmtlist.get(position).getXFavsts();

        holder.tv_title.setText(e_text);
        holder.tv_desc.setText(e_desc);
        holder.tv_date.setText(e_date);
        holder.tv_time.setText(e_time);

        Log.d(TAG, "onBindViewHolder:  favorites "+favorites);
        // The flag is compared as exact lowercase text: "y" shows Yes with a filled heart, "n"
        // shows No with an outline heart, and any other value (or a different case) matches
        // neither branch, so the text and icon are not set here.
        if (favorites.equals("y")) {
            holder.tv_favorites.setText("Yes");
            Drawable img = mContext.getResources().getDrawable(R.drawable.ic_heart_fill_red);
            // setCompoundDrawables draws the icon at the bounds already on it, so without this 35
            // by 35 pixel box the heart would not appear.
            img.setBounds(0, 0, 35, 35);
            holder.tv_favorites.setCompoundDrawables(img, null, null, null);
        } else if (favorites.equals("n")) {
            holder.tv_favorites.setText("No");
            Drawable img =  mContext.getResources().getDrawable(R.drawable.ic_heart_outline);
            img.setBounds(0, 0, 35, 35);
            holder.tv_favorites.setCompoundDrawables(img, null, null, null);
        }

        // The position captured when the row was bound picks the entry whose id is sent, together
        // with the "edit" mode, to the edit screen.
        holder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                e_id = alApmtlist.get(position).getXAid();
                mContext.startActivity(new Intent(mContext, EditAppointmentActivity.class).putExtra("e_id",e_id).putExtra("act","edit"));
            }
        });

        holder.tv_favorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field is read again from the list because the shared fields may hold
                // another row's values.
                e_id=alApmtlist.get(position).getXAid();
                e_type=alApmtlist.get(position).getXTypeid();
                e_text=alApmtlist.get(position).getXTitle();
                e_desc=alApmtlist.get(position).getXDesc();
                e_notif_time=alApmtlist.get(position).getxNotitime();
                e_number=alApmtlist.get(position).getXMobile();
                e_date=alApmtlist.get(position).getXDate();
                e_time=alApmtlist.get(position).getXTime();
                favorites=alApmtlist.get(position).getXFavsts();
                status = alApmtlist.get(position).getXAccsts();

                // Only the flag is inverted, "y" to "n" and "n" to "y"; any other value is sent on
                // unchanged, while every other field goes out as stored.
                if (favorites.equals("y")) {
                    favorites="n";
                }else if(favorites.equals("n")) {
                    favorites="y";
                }
                favoritesFragment.updateData(e_id, e_type, e_text, e_desc, e_number, e_date, e_time, favorites, status,e_notif_time);
            }
        });

        holder.iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                e_id=alApmtlist.get(position).getXAid();
                // Only the id is passed; the fragment decides what deleting means.
                favoritesFragment.deleteData(e_id);
            }
        });

    }
    @Override
    public int getItemCount() {
        return alApmtlist.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        ImageView iv_menu;
        TextView tv_title,tv_desc,tv_favorites,tv_date,tv_time;
        LinearLayout ll_main;

        public MyHolder(View view){
            super(view);
            ll_main = view.findViewById(R.id.ll_main);
            iv_menu = view.findViewById(R.id.iv_menu);
            tv_title = view.findViewById(R.id.tv_title);
            tv_desc = view.findViewById(R.id.tv_desc);
            tv_favorites = view.findViewById(R.id.tv_favorites);
            tv_date = view.findViewById(R.id.tv_date);
            tv_time = view.findViewById(R.id.tv_time);
        }
    }
}
