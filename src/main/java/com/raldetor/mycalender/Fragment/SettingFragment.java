/*
 * Builds a settings screen where the user picks a reminder lead time in minutes, enters birthday
 * and anniversary texts, and chooses a ringtone. When the view is created, it first reads cached
 * values from shared preferences, then overrides them with the settings row keyed "1" from the
 * local database and writes that row back into preferences. Submit updates that row if it exists
 * and inserts it otherwise, copies the texts into preferences, then clears the back stack and
 * shows the home fragment. The ringtone comes from the system picker; its URI returns through
 * onActivityResult, matched by request code, and is kept in preferences.
 */
package com.raldetor.mycalender.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.DbManager.SettingDB;
import com.raldetor.mycalender.Model.SettinModelRes;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Utils.CustomSnackBar;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "SettingFragment";
    /**
     * Request code that ties the picker's result to this fragment; onActivityResult ignores
     * results that carry any other code.
     */
    private static final int RING_CODE = 9998;
    Context mContext;
    View view;
    Spinner spin_time;
    Button btn_ringtone, btn_submit;
    TextView tv_tune, tv_tune_path;
    SettingDB settingDB;
    LinearLayout ll_main;
    EditText editTextanv, editTextbdate;
    private final SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyy");
    private MySharedPreference mySharedPreference;
    /**
     * remind_time holds the lead time as the spinner text, e.g. "15", and is shared by the spinner
     * listener, getSettingData and savaData; an empty string means no time has been chosen.
     */
    String userId = "", usertoken = "", remind_time = "";
    String bdate_text = "";
    String anv_text = "";


    /**
     * Index 0 is the "Select" placeholder; the rest are minute values kept as strings so they
     * compare directly with the stored remind_time.
     */
    ArrayList<String> alMinutes = new ArrayList<>();
    List<SettinModelRes> alList = new ArrayList<SettinModelRes>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_setting, container, false);
        mContext = getActivity();

        ButterKnife.bind(this, view);
        setUpViews(view);
        return view;
    }


    private void setUpViews(View view) {

        // The host activity is cast to DashboardActivity here and in savaData, so this fragment
        // must be hosted by that activity.
        mContext = getActivity();
        ((DashboardActivity) getActivity()).getSupportActionBar().setTitle(mContext.getString(R.string.settings));
        ((DashboardActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);

        mySharedPreference = new MySharedPreference(mContext);
        userId = mySharedPreference.getMyString("UserId");
        usertoken = mySharedPreference.getMyString("user_token");
        // The time is read from preferences first so the spinner can show the last choice even
        // when the database has no settings row yet.
        remind_time = mySharedPreference.getMyString("remind_before_time");

        settingDB = new SettingDB(mContext);
        ll_main = view.findViewById(R.id.ll_main);
        editTextanv = view.findViewById(R.id.editTextanv);
        editTextbdate = view.findViewById(R.id.editTextbdate);
        tv_tune = view.findViewById(R.id.tv_tune);
        tv_tune_path = view.findViewById(R.id.tv_tune_path);
        spin_time = view.findViewById(R.id.spin_time);
        btn_ringtone = view.findViewById(R.id.btn_ringtone);
        btn_submit = view.findViewById(R.id.btn_submit);
        btn_ringtone.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        alMinutes = new ArrayList<>();
        alMinutes.add("Select");
        alMinutes.add("0");
        alMinutes.add("5");
        alMinutes.add("10");
        alMinutes.add("15");
        alMinutes.add("20");
        alMinutes.add("30");
        alMinutes.add("45");
        alMinutes.add("60");


        ArrayAdapter<String> minuteAdapter = new ArrayAdapter<String>(mContext, R.layout.simple_dropdown_item, alMinutes);
        spin_time.setAdapter(minuteAdapter);

        spin_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so selecting it leaves remind_time and the stored
                // preference unchanged.
                if (position > 0) {
                    remind_time = alMinutes.get(position);
                    mySharedPreference.insertString("remind_before_time", remind_time );
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Preselects the entry equal to the stored time, e.g. "30" matches index 6; a value not in
        // the list, such as "25", leaves the spinner on "Select".
        if (remind_time != null && !remind_time.equals("")) {
            for (int i = 0; i < alMinutes.size(); i++) {
                if (alMinutes.get(i).equals(remind_time)) {
                    spin_time.setSelection(i);
                }
            }
        }

        // Runs after the preference lookup so the database row, when present, takes precedence
        // over the cached values.
        getSettingData();


    }

    private void getSettingData() {

        // All settings live in one row keyed "1"; an empty list means nothing has been saved yet,
        // and the fields then keep their preference values.
        alList = settingDB.getSelectedData("1");

        if (alList.size() > 0) {

            remind_time = alList.get(0).getX_P_TIME();
            bdate_text = alList.get(0).getX_P_BDATE();
            anv_text = alList.get(0).getX_P_ANV();

            // Copies the row into preferences so the preference keys match the stored row.
            mySharedPreference.insertString("remind_before_time", remind_time );
            mySharedPreference.insertString("birthday_text", bdate_text );
            mySharedPreference.insertString("anniversary_text", anv_text );

            editTextbdate.setText(bdate_text);
            editTextanv.setText(anv_text);

            // Same index lookup as above, now with the database time; a selection made here also
            // reaches the listener, which writes the same value back to preferences.
            for (int i = 0; i < alMinutes.size(); i++) {
                if (alMinutes.get(i).equals(remind_time)) {
                    spin_time.setSelection(i);
                }
            }

        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_ringtone:
                ringToneIntent();
                break;

            case R.id.btn_submit:
                savaData();
                break;
        }
    }


    private void savaData() {
        // remind_time is not read from the spinner here; it holds whatever the listener or the
        // loaders last set, and can still be "" if no time was ever chosen, which is saved as is.
        bdate_text = editTextbdate.getText().toString();
        anv_text = editTextanv.getText().toString();

        Log.d(TAG, "savaData:  ");


        // The row is queried again on each submit to choose between update and insert, so insert
        // runs only when no row keyed "1" exists.
        alList = settingDB.getSelectedData("1");

        if (alList.size() > 0) {

            // The third argument is always passed as an empty string.
            if (settingDB.updateData("1", remind_time, "",
                    bdate_text, anv_text)) {
                // Preferences are written only after the database call succeeds. The back stack is
                // then cleared before home is shown, so Back does not return to this screen.
                CustomSnackBar.showSucessSnackbar(ll_main, mContext, getString(R.string.setting_update_sucess));
                 mySharedPreference.insertString("birthday_text", bdate_text );
                 mySharedPreference.insertString("anniversary_text", anv_text );

                ((DashboardActivity) getActivity()).clearBackStack();
                ((DashboardActivity) getActivity()).changeFragment(new HomeFragment(), "HomeFragment");

            } else {
                // On failure the screen stays open with the user's input intact so they can retry.
                CustomSnackBar.showErrorSnackbar(ll_main, mContext, getString(R.string.setting_update_failed));

            }

        } else {

            if (settingDB.insertData("1", remind_time, "",
                    bdate_text, anv_text)) {

                CustomSnackBar.showSucessSnackbar(ll_main, mContext, getString(R.string.setting_add_sucess));
                mySharedPreference.insertString("birthday_text", bdate_text );
                mySharedPreference.insertString("anniversary_text", anv_text );

                ((DashboardActivity) getActivity()).clearBackStack();
                ((DashboardActivity) getActivity()).changeFragment(new HomeFragment(), "HomeFragment");
            } else {
                CustomSnackBar.showErrorSnackbar(ll_main, mContext, getString(R.string.setting_add_failed));
            }
        }
    }

    private void ringToneIntent() {

        // The tone picked before, or else the default ringtone, is passed as the existing URI so
        // the picker, which lists ringtones, opens with it highlighted.
        Uri ringSound = null;
        ringSound = RingtoneManager.getActualDefaultRingtoneUri(mContext,
                RingtoneManager.TYPE_RINGTONE);
        // An empty string means no tone has been stored; this key must match the one written in
        // onActivityResult.
        String savedTone = mySharedPreference.getMyString("Setting ring_tone");
        if (!savedTone.equals("")) {
            ringSound = Uri.parse(savedTone);
        }

        Intent intent_ringtone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent_ringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        intent_ringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
        intent_ringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringSound);
        // Silent is hidden and the default entry is offered, so the user can pick the default
        // ringtone, whose URI is then stored like any other.
        intent_ringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent_ringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        startActivityForResult(intent_ringtone, RING_CODE);


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or an unrelated request leaves the saved tone untouched.
        if (requestCode == RING_CODE && resultCode == Activity.RESULT_OK) {

            // The picker can return a null URI, for example when no tone is chosen; the tone
            // saved before is then kept.
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri == null) return;
            // The URI is stored as its string form and parsed back with Uri.parse the next time
            // the picker is opened.
            mySharedPreference.insertString("Setting ring_tone", "" + uri);
            Log.d(TAG, "onActivityResult: 1   " + uri.getPath());
            Log.d(TAG, "onActivityResult: 1   " + uri.getLastPathSegment());
            Log.d(TAG, "onActivityResult: 1   " + uri.getHost());
            Log.d(TAG, "onActivityResult: 1   " + uri.getFragment());
            Log.d(TAG, "onActivityResult: 1   " + uri.getQuery());
            Log.d(TAG, "onActivityResult: 1   " + uri.getUserInfo());

        }
    }
}
