/*
 * Dashboard home screen: two tabs backed by a ViewPager that hosts the appointment and favorites
 * fragments, plus a version check when the screen is created. onCreateView binds ButterKnife and
 * calls setUpViews, which sets up the action bar, reads userId, starts getVersion and links the
 * tabs and the pager in both directions. getVersion compares the server's version string with the
 * installed versionName and, when they differ, calls VersionBox. VersionBox's cancelability and
 * store link depend on the server key and the app_links string.
 */
package com.raldetor.mycalender.Fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Model.VersionModel;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Retrofit.ApiHelperClass;
import com.raldetor.mycalender.Retrofit.ApiWebservices;
import com.raldetor.mycalender.Utils.CustomNetwork;
import com.raldetor.mycalender.Utils.CustomProgress;
import com.raldetor.mycalender.Utils.CustomSnackBar;
import com.raldetor.mycalender.Utils.MySharedPreference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    private Context mContext;
    private View view;
    @Nullable
    @BindView(R.id.ll_main)
    LinearLayout llMain;

    String userId, userToken;
    MySharedPreference mySharedPreference;

    private int request_code;

    private VersionModel versionModelRes;
    int versionNumber;
    String versionName = "";
    String ver2 = "";
    String app_name = "";
    /**
     * Server flag read by VersionBox: "y" makes the update dialog non-cancelable and "n" makes it
     * cancelable; any other value keeps the dialog's default.
     */
    String key = "";
    public static final String TAG = "HomeFragment";


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        mContext = getActivity();
        // Binding happens before setUpViews, so llMain is already set when the offline branch of
        // getVersion runs synchronously.
        ButterKnife.bind(this, view);
        setUpViews(view);
        return view;
    }

    private void setUpViews(View view) {
        ((DashboardActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name));
        ((DashboardActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
        mContext = getActivity();
        mySharedPreference = new MySharedPreference(mContext);
        userId = mySharedPreference.getMyString("UserId");

        // The request is asynchronous, so its callback runs after the rest of setUpViews has
        // finished.
        getVersion(getString(R.string.app_name));

        llMain = view.findViewById(R.id.ll_main);
        final TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.appointment)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.favorites)));
        final ViewPager viewPager = view.findViewById(R.id.pager);
        // The tab count, two here, is passed in, so the pager only asks for positions 0 and 1.
        final PagerAdapter adapter = new PagerAdapter
                (getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Page swipes move the selected tab here, and the listener below moves the page when a tab
        // is tapped, which keeps the two in sync both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    /**
     * Fetches the published version without showing progress. A 200 response with a body triggers
     * the comparison; other codes are only logged.
     */
    private void getVersion(String app_name) {
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            ApiWebservices apiService = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<VersionModel> aptCall = apiService.getVersionRes();
            aptCall.enqueue(new Callback<VersionModel>() {
                @Override
                public void onResponse(Call<VersionModel> call, Response<VersionModel> response) {
                    CustomProgress.hideprogress();
                    if (!isAdded()) return;
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code " + request_code);
                    if (request_code == 200) {
                        versionModelRes = response.body();
                        if (versionModelRes != null) {
                            Log.d(TAG, "onResponse: " + versionModelRes.getVersion());
                            Log.d(TAG, "onResponse: " + versionModelRes.getKey());
                            ver2 = versionModelRes.getVersion();
                            key = versionModelRes.getKey();
                            PackageInfo pInfo = null;
                            try {
                                pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            versionNumber = pInfo.versionCode;
                            versionName = pInfo.versionName;
                            // Exact string comparison, so for example installed "1.2" against
                            // server "1.2.0" counts as different and shows the dialog.
                            if (!versionName.equals(ver2)) {
                                VersionBox();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<VersionModel> call, Throwable t) {
                    CustomProgress.hideprogress();
                    if (!isAdded()) return;
                    Log.d(TAG, "onFailure: version " + t.toString());
                    CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.failed_to_fetch_data));
                }
            });
        } else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(llMain, mContext, "" + getString(R.string.No_Internet));
        }
    }


    /**
     * FragmentStatePagerAdapter creates page fragments on demand through getItem. It runs on the
     * child fragment manager, so the pages belong to this fragment.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        View view;

        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    MyAppointmentFragment myAppointmentFragment = new MyAppointmentFragment();
                    return myAppointmentFragment;
                case 1:
                    MyFavoritesFragment myFavoritesFragment = new MyFavoritesFragment();
                    return myFavoritesFragment;
                // Positions past 1 are never requested while getCount returns 2.
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }


    /**
     * Inflates the custom update layout into a themed dialog. button1 only dismisses it; button2
     * opens the store page and then dismisses it.
     */
    private void VersionBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.update_application_popup, null);
        builder.setView(dialoglayout);

        TextView mButton1 = dialoglayout.findViewById(R.id.button1);
        TextView mTVName = dialoglayout.findViewById(R.id.text);
        TextView mTVDesc = dialoglayout.findViewById(R.id.text1);
        Button mButton2 = dialoglayout.findViewById(R.id.button2);

        mTVName.setText("Update " + getString(R.string.app_name));
        mTVDesc.setText(getString(R.string.app_name) + " " + getString(R.string.updateapp_text));

        final AlertDialog dialog = builder.create();
        dialog.show();

        // setCancelable is applied after show; it controls back-press and outside-touch dismissal
        // for the already visible dialog.
        if (key.equals("y")) {
            dialog.setCancelable(false);
        } else if (key.equals("n")) {
            dialog.setCancelable(true);
        }

        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the store app on the id in app_links; without a store app the catch
                    // opens the same page on the web.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.app_links))));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.app_links))));
                }
                // Dismisses the dialog after either launch attempt, so it does not remain behind
                // the store screen.
                dialog.dismiss();
            }
        });

    }


}
