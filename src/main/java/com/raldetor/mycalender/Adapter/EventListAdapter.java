/*
 * Shows event entries (name, email, birth date, anniversary date, mobile number) as list rows and
 * sends each row's taps to an action. A row tap stores the entry's id under "Event_id" in
 * MySharedPreference and has DashboardActivity clear its back stack and show UpdateEventFragment.
 * The menu icon asks EventFragment to delete the entry, and the call text opens the phone dialer.
 * The WhatsApp and message texts open a Birthday/Anniversary dialog whose choice goes to
 * EventFragment. Every row shares the string fields, so each click handler first reads its own row
 * again from the list by the captured position.
 */
package com.raldetor.mycalender.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Fragment.EventFragment;
import com.raldetor.mycalender.Fragment.UpdateEventFragment;
import com.raldetor.mycalender.Model.EventModelRes;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Utils.CustomSnackBar;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.util.ArrayList;

public class EventListAdapter extends  RecyclerView.Adapter<EventListAdapter.MyHolder> {
    Context mContext;
    ArrayList<EventModelRes.XEventListEntity> alAlllist;
    /**
     * These fields are shared by every row, not kept per row: they hold whichever row was last
     * bound or clicked, and are reassigned before each use.
     */
    String id = "", name = "", email = "", bdate = "", anniversary = "", call = "";
    /**
     * Assigned in onCreateViewHolder, so it is null until the first holder is created; row taps
     * only happen after that.
     */
    MySharedPreference mySharedPreference;
    /**
     * Receives delete, WhatsApp and SMS requests; this adapter only collects the row's values and
     * chooses the wish type.
     */
    EventFragment eventFragment;
    private static final String TAG = "TAG";


    /**
     * The list is kept by reference and getItemCount reads its size on each call, so whoever
     * changes the list must also notify the adapter.
     */
    public EventListAdapter(Context mContext, ArrayList<EventModelRes.XEventListEntity> alAlllist, EventFragment eventFragment) {
        this.mContext = mContext;
        this.alAlllist = alAlllist;
        this.eventFragment = eventFragment;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.row_event_list_adapter, parent, false);
        // A new MySharedPreference replaces the field each time a row view is inflated; every
        // instance is built from the same context.
        mySharedPreference=new MySharedPreference(mContext);

        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, final int position) {

        // The fields are filled here only to set the row's text; the click handlers below do not
        // depend on these values.
        id = alAlllist.get(position).getxEid();
        name = alAlllist.get(position).getxName();
        email = alAlllist.get(position).getxEmail();
        bdate = alAlllist.get(position).getxBirth();
        anniversary = alAlllist.get(position).getxAnnidate();
        call = alAlllist.get(position).getxMobile();

        holder.tv_name.setText(name);
        holder.tv_email.setText(email);
        holder.tv_anv.setText(anniversary);
        holder.tv_date.setText(bdate);
        holder.tv_call.setText(call);


        holder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again at click time, because by now the shared field may hold the id of a
                // row bound later.
                id=alAlllist.get(position).getxEid();
                // The tap does nothing unless the adapter was built with a DashboardActivity as
                // its context.
                if(mContext instanceof DashboardActivity){
                        // The id is saved before the switch because UpdateEventFragment is created
                        // with no arguments; in this code the stored "Event_id" key is the only
                        // way the id is handed over.
                        mySharedPreference.insertString("Event_id",id);
                        ((DashboardActivity)mContext).clearBackStack();
                        ((DashboardActivity)mContext).changeFragment(new UpdateEventFragment(),"UpdateEventFragment");
                }
            }
        });

        holder.iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                id=alAlllist.get(position).getxEid();
                // Deleting and refreshing the list are left entirely to the fragment.
                eventFragment.deleteData(id);
            }
        });

        holder.tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call = alAlllist.get(position).getxMobile();
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in and does
                // not place the call; for example, mobile "9876543210" becomes "tel:9876543210".
                Uri uri = Uri.parse("tel:" + call);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);

                // A SecurityException from starting the dialer shows an error snackbar anchored on
                // this row instead of ending the app.
                try {
                    mContext.startActivity(intent);
                } catch (SecurityException e) {
                    CustomSnackBar.showErrorSnackbar(holder.ll_main, mContext, "An error occurred");
                }
            }
        });

        holder.tv_whatsap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four values are read again because the dialog buttons pass them on, and the
                // shared fields may have been overwritten since binding.
                name = alAlllist.get(position).getxName();
                bdate = alAlllist.get(position).getxBirth();
                anniversary = alAlllist.get(position).getxAnnidate();
                call = alAlllist.get(position).getxMobile();

                Log.d(TAG, "onClick: call " + call);

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Send wish on whats app");
                builder.setMessage("Dou you want to send Birthday wish / Anniversary wish")
                        .setCancelable(true)
                        .setPositiveButton("Birthday",
                                new DialogInterface.OnClickListener() {
                                    // Inside these dialog callbacks, id is the clicked button's
                                    // int and hides the adapter's id field.
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int id) {

                                        dialog.cancel();
                                        // The wish type is passed as the plain string "Birthday"
                                        // or "Anniversary"; the fragment composes and sends the
                                        // message.
                                        eventFragment.whatsappMessage(name, bdate, anniversary, call, "Birthday");
                                    }
                                })
                        .setNegativeButton("Anniversary",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int id) {

                                        dialog.cancel();
                                        eventFragment.whatsappMessage(name, bdate, anniversary, call, "Anniversary");
                                    }
                                })
                        .setNeutralButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                });

                // The dialog must be created and shown before getButton, because AlertDialog
                // creates its buttons only when shown and returns null before that.
                final AlertDialog alert = builder.create();
                alert.show();

                // An entry with no anniversary date still opens the dialog, but the Anniversary
                // (negative) button is greyed out, leaving only Birthday and Cancel.
                if (anniversary.equals("")) {

                    Button b = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    b.setEnabled(false);

                }
            }
        });

        // Same dialog and button rule as the WhatsApp handler above, but the choice goes to
        // checkSMSandSend.
        holder.tv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = alAlllist.get(position).getxName();
                bdate = alAlllist.get(position).getxBirth();
                anniversary = alAlllist.get(position).getxAnnidate();
                call = alAlllist.get(position).getxMobile();

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Send wish on message");
                builder.setMessage("Dou you want to send Birthday wish / Anniversary wish")
                        .setCancelable(true)
                        .setPositiveButton("Birthday",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int id) {

                                        dialog.cancel();
                                        eventFragment.checkSMSandSend(name, bdate, anniversary, call, "Birthday");
                                    }
                                })
                        .setNegativeButton("Anniversary",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int id) {

                                        dialog.cancel();
                                        eventFragment.checkSMSandSend(name, bdate, anniversary, call, "Anniversary");
                                    }
                                })
                        .setNeutralButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                });

                final AlertDialog alert = builder.create();
                alert.show();

                // As above: with an empty anniversary, only a birthday wish can be sent by SMS.
                if (anniversary.equals("")) {

                    Button b = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    b.setEnabled(false);

                }
            }
        });
    }

    @Override
    public int getItemCount() {

        // The count is the list's size at call time, so rows follow whatever the shared list
        // holds.
        return alAlllist.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding a recycled row only sets text and
     * listeners.
     */
    public class MyHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_main;
        TextView tv_name, tv_email, tv_anv, tv_date, tv_call, tv_message, tv_whatsap;
        ImageView iv_menu;

        public MyHolder(@NonNull View itemView) {
            super(itemView);

            ll_main = itemView.findViewById(R.id.ll_main);
            iv_menu = itemView.findViewById(R.id.iv_menu);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_email = itemView.findViewById(R.id.tv_email);
            tv_anv = itemView.findViewById(R.id.tv_anv);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_call = itemView.findViewById(R.id.tv_call);
            tv_message = itemView.findViewById(R.id.tv_message);
            tv_whatsap = itemView.findViewById(R.id.tv_whatsap);
        }
    }
}
