/*
 * Shows the signed-in user's profile, lets them edit it, and saves the changes to a remote web
 * service. When the view is built, setUpViews reads the user id, token and reminder time from
 * shared preferences, fills the reminder spinner, then getProfile fetches the profile and fills
 * the form. The submit button runs validateAllData, which builds hm_customer_profile and calls
 * updateProfileWS. If a gallery image was picked earlier (picturePath not empty), a successful
 * update continues into uploadProfileImage. Both paths end by reopening a fresh ProfileFragment
 * through DashboardActivity, after the cached name, email or image in shared preferences has been
 * updated.
 */
package com.raldetor.mycalender.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.raldetor.mycalender.Activity.DashboardActivity;
import com.raldetor.mycalender.Adapter.AssistantAdapter;
import com.raldetor.mycalender.Model.AsistantModelRes;
import com.raldetor.mycalender.Model.CommonSucessModel;
import com.raldetor.mycalender.Model.ProfileModelRes;
import com.raldetor.mycalender.R;
import com.raldetor.mycalender.Retrofit.ApiHelperClass;
import com.raldetor.mycalender.Retrofit.ApiWebservices;
import com.raldetor.mycalender.Utils.AllFileUploads;
import com.raldetor.mycalender.Utils.CustomNetwork;
import com.raldetor.mycalender.Utils.CustomProgress;
import com.raldetor.mycalender.Utils.CustomSnackBar;
import com.raldetor.mycalender.Utils.ImageUtil;
import com.raldetor.mycalender.Utils.MySharedPreference;
import com.raldetor.mycalender.Utils.SessionUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "ProfileFragment";
    /**
     * Request code for the gallery picker started from onClick; onActivityResult only processes a
     * picked image when the result carries this code.
     */
    private static final int REQUEST_CODE_PICK_FROM_GALLERY = 101;
    /**
     * Request code for the crop activity started by performCrop; its result carries the cropped
     * bitmap in the "data" extra.
     */
    private static final int REQUEST_CODE_CROP = 1001;
    /**
     * Request codes used by the camera and gallery options of selectImage's dialog.
     */
    private final int PICK_IMAGE_CAMERA = 1;
    private final int PICK_IMAGE_GALLERY = 2;
    /**
     * Formats a date chosen in showDatePickerDialog into the text of tv_dob or tv_doa.
     */
    private final SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyy");
    Context mContext;
    MySharedPreference mySharedPreference;
    LinearLayout ll_main, ll_assistant;
    RecyclerView rvData;
    Button btn_submit;
    EditText editTextName, editTextEmail;
    TextView editTextMobileNo, tv_dob, tv_doa;
    AssistantAdapter assistantAdapter;
    ImageView imageViewProfile;
    View view;
    TextView tvError;
    /**
     * Both values are read from shared preferences in setUpViews and sent with every profile
     * request as the caller's identity.
     */
    String userId = "", usertoken = "";
    String user_name = "", user_email = "", user_role = "", user_mobile = "", user_dob = "", user_doa = "", user_img = "";
    /**
     * picturePath and extension stay empty until a gallery image is picked. An empty picturePath
     * is what tells updateProfileWS to skip the image upload.
     */
    String picturePath = "", extension = "", msg = "";
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    /**
     * Minutes from the spinner, kept as the string shown in alMinutes and stored under
     * "remind_before_time".
     */
    String remind_time = "";
    private int request_code;
    private ProfileModelRes profileModelRes;
    private AsistantModelRes assistantModelRes;
    private CommonSucessModel profileupdateModelRes;
    private CommonSucessModel deleteModelRes;
    private Bitmap bitmap;
    private Spinner spin_time;
    ArrayList<AsistantModelRes.XSecretaryListEntity> alAssistantList = new ArrayList<>();
    ArrayList<String> alMinutes = new ArrayList<String>();
    /**
     * Form fields for the update call. validateAllData rebuilds this map on each valid submit,
     * just before updateProfileWS reads it.
     */
    private HashMap<String, String> hm_customer_profile = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout without attaching it to the container; the fragment manager attaches
        // the returned view itself.
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        mContext = getActivity();
        ButterKnife.bind(this, view);
        // Runs all view lookups and starts the profile request, so the returned view is already
        // wired up when it is shown.
        setUpViews(view);
        return view;
    }

    /**
     * setUpViews casts the host to DashboardActivity to set the toolbar title and the up arrow, so
     * this fragment can only be hosted by that activity.
     */
    private void setUpViews(View v) {
        ((DashboardActivity) getActivity()).getSupportActionBar().setTitle(mContext.getString(R.string.profile));
        ((DashboardActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Reads the saved credentials before getProfile runs, because the profile request needs
        // userId and usertoken.
        setHasOptionsMenu(true);
        mContext = getActivity();
        mySharedPreference = new MySharedPreference(mContext);
        userId = mySharedPreference.getMyString("UserId");
        usertoken = mySharedPreference.getMyString("user_token");
        remind_time = mySharedPreference.getMyString("remind_before_time");
        ll_main = v.findViewById(R.id.ll_main);
        ll_assistant = v.findViewById(R.id.ll_assistant);
        editTextName = v.findViewById(R.id.editTextName);
        editTextEmail = v.findViewById(R.id.editTextEmail);
        editTextMobileNo = v.findViewById(R.id.editTextMobileNo);
        tv_dob = v.findViewById(R.id.tv_dob);
        tv_doa = v.findViewById(R.id.tv_doa);
        imageViewProfile = v.findViewById(R.id.imageViewProfile);
        spin_time = v.findViewById(R.id.spin_time);
        btn_submit = v.findViewById(R.id.btn_submit);
        // The assistant section stays hidden for this screen whatever the profile response
        // contains.
        ll_assistant.setVisibility(View.GONE);
        imageViewProfile.setOnClickListener(this);
        tv_dob.setOnClickListener(this);
        tv_doa.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // The spinner is filled before the network call so the saved reminder time shows at once,
        // without waiting for the response.
        setSpindata();
        getProfile();
    }

    /**
     * Fills the reminder spinner with a "Select" placeholder at index 0 followed by the minute
     * choices, then selects the saved value.
     */
    private void setSpindata() {
        alMinutes = new ArrayList<String>();
        alMinutes.add("Select");
        alMinutes.add("5");
        alMinutes.add("10");
        alMinutes.add("15");
        alMinutes.add("20");
        alMinutes.add("30");
        alMinutes.add("45");
        alMinutes.add("60");

        spin_time.setAdapter(new ArrayAdapter(mContext, R.layout.simple_dropdown_item, alMinutes));
        spin_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 is the placeholder, so choosing it keeps the previous reminder; any
                // other index is saved to preferences right away.
                if (i > 0) {
                    remind_time = alMinutes.get(i);
                    mySharedPreference.insertString("remind_before_time", remind_time);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Restores the saved choice by comparing strings. A stored "15" matches index 3 and
        // selects it. A value not in the list leaves the spinner on "Select". Selecting an item
        // can fire onItemSelected, which only writes the same value back.
        if (remind_time != null && !remind_time.equals("")) {
            for (int i = 0; i < alMinutes.size(); i++) {
                if (alMinutes.get(i).equals(remind_time)) {
                    spin_time.setSelection(i);
                }
            }
        }

    }

    /**
     * Fetches the profile with the saved id and token. On HTTP 200 and status "1", it fills the
     * form and caches the name, email and image name in preferences. Other status values show the
     * server's message, and a non-200 code only hides the progress dialog.
     */
    private void getProfile() {
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            ApiWebservices apiInterface = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<ProfileModelRes> callProduct;
            callProduct = apiInterface.getProfileRes(userId, usertoken);

            callProduct.enqueue(new Callback<ProfileModelRes>() {
                @Override
                public void onResponse(@NonNull Call<ProfileModelRes> call, @NonNull Response<ProfileModelRes> response) {
                    CustomProgress.hideprogress();
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code "+request_code);
                    if (request_code == 200) {
                        profileModelRes = response.body();
                        if (profileModelRes != null) {
                            Log.d(TAG, "onResponse: "+profileModelRes.getXSts());
                            // The server reports success as the string "1" in the body, separate
                            // from the HTTP status code.
                            if (profileModelRes.getXSts().equals("1")) {
                                user_name = profileModelRes.getXUname();
                                user_email = profileModelRes.getXEmail();
                                user_mobile = profileModelRes.getXMobile();
                                user_role = profileModelRes.getXUrole();
                                user_dob = profileModelRes.getXDateofbirth();
                                user_doa = profileModelRes.getXAnnidate();
                                user_img = profileModelRes.getXUphoto();
                                editTextMobileNo.setText(user_mobile);
                                editTextName.setText(user_name);
                                editTextEmail.setText(user_email);
                                tv_dob.setText(user_dob);
                                tv_doa.setText(user_doa);
                                // The image is only loaded when the profile has a photo name; it
                                // is appended to the service's profile image path to form the URL.
                                if (user_img != null && !user_img.equals("")) {
                                    ImageUtil.LoadprofileImg(mContext, "http://api.mycalendar.example/profile/" + user_img, imageViewProfile);
                                }
                                // Caching these values lets DashboardActivity show the user's
                                // name, email and picture without another request.
                                mySharedPreference.insertString("user_name", user_name);
                                mySharedPreference.insertString("user_email", user_email);
                                mySharedPreference.insertString("user_image", user_img);
                            } else {
                                CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + profileModelRes.getXMsg());
                            }
                        }
                    }

                }

                @Override
                public void onFailure(@NonNull Call<ProfileModelRes> call, @NonNull Throwable t) {
                    CustomProgress.hideprogress();
                    // Stops before getString if the fragment has been detached while the request
                    // was in flight, since getString needs an attached fragment.
                    if (!isAdded()) return;
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.failed_to_fetch_data));

                }
            });

        } else {
            // No request was started, so hiding here only clears a dialog left from an earlier
            // call.
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.No_Internet));
        }
    }

    @Override
    public void onClick(View view) {

        // Routes clicks from the four views registered in setUpViews by their id.
        switch (view.getId()) {
            case R.id.tv_dob:
                // Each date field gets a fresh Calendar set to now, so the picker opens on today's
                // date, not on the date already shown.
                showDatePickerDialog(Calendar.getInstance(), tv_dob);
                break;
            case R.id.tv_doa:
                showDatePickerDialog(Calendar.getInstance(), tv_doa);
                break;
            case R.id.imageViewProfile:
                try {
                    // Opens the gallery in a chooser. The result comes back to onActivityResult
                    // under REQUEST_CODE_PICK_FROM_GALLERY.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(Intent.createChooser(intent, "Choose Picture.."), REQUEST_CODE_PICK_FROM_GALLERY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_submit:
                validateAllData();
                break;

        }
    }

    /**
     * Offers camera, gallery or cancel, but only when the camera permission is already granted; it
     * never asks for the permission.
     */
    private void selectImage() {
        try {
            PackageManager pm = mContext.getPackageManager();
            int hasPerm = pm.checkPermission(Manifest.permission.CAMERA, mContext.getPackageName());
            if (hasPerm == PackageManager.PERMISSION_GRANTED) {
                final CharSequence[] options = {"Take Photo", "Choose From Gallery", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Select Option");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Options are matched by their label text, so renaming an entry in options
                        // also needs the matching string changed here.
                        if (options[item].equals("Take Photo")) {
                            dialog.dismiss();
                            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, PICK_IMAGE_CAMERA);
                        } else if (options[item].equals("Choose From Gallery")) {
                            dialog.dismiss();
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, PICK_IMAGE_GALLERY);
                        } else if (options[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            } else {
                CustomSnackBar.showErrorSnackbar(ll_main, mContext, "Camera Permission error");
            }
        } catch (Exception e) {
            CustomSnackBar.showErrorSnackbar(ll_main, mContext, "Camera Permission error");
            e.printStackTrace();
        }
    }

    /**
     * Reads every form field, then checks them in order: mobile empty, mobile under 10 characters,
     * name empty, email empty, email format. The first failure sets an error on that field and
     * focuses it, and nothing is sent. For example "98765" fails the length check, so the name and
     * email are never checked.
     */
    private void validateAllData() {
        user_mobile = editTextMobileNo.getText().toString();
        user_name = editTextName.getText().toString();
        user_email = editTextEmail.getText().toString();
        // The date fields are never validated, so an empty birth or anniversary date is sent as an
        // empty string.
        user_dob = tv_dob.getText().toString();
        user_doa = tv_doa.getText().toString();

        if (user_mobile.equals("")) {
            editTextMobileNo.setError("" + getString(R.string.pleaseenternumber));
            editTextMobileNo.requestFocus();
        } else if (user_mobile.length() < 10) {
            editTextMobileNo.setError("" + getString(R.string.pleaseentervalidnumber));
            editTextMobileNo.requestFocus();
        } else if (user_name.equals("")) {
            editTextName.setError("" + getString(R.string.please_enter_name));
            editTextName.requestFocus();
        } else if (user_email.equals("")) {
            editTextEmail.setError("" + getString(R.string.please_enter_email));
            editTextEmail.requestFocus();
        } else if (!user_email.matches(emailPattern)) {
            editTextEmail.setError("" + getString(R.string.pleaseentervalidemail));
            editTextEmail.requestFocus();
        } else {
            Log.d(TAG, "validateAllData: user_id  "+userId);
            Log.d(TAG, "validateAllData: user_email  "+user_email);
            Log.d(TAG, "validateAllData: user_name  "+user_name);
            Log.d(TAG, "validateAllData: user_dob  "+user_dob);
            Log.d(TAG, "validateAllData: user_doa  "+user_doa);
            Log.d(TAG, "validateAllData: user_extension  "+extension);

            // The mobile number is only validated, not sent. P_EXT is empty unless a gallery image
            // was picked, which tells the server whether an image upload follows.
            hm_customer_profile = new HashMap<>();
            hm_customer_profile.put("P_UID", userId);
            hm_customer_profile.put("P_TOKEN", usertoken);
            hm_customer_profile.put("P_EMAIL", user_email);
            hm_customer_profile.put("P_FNAME", user_name);
            hm_customer_profile.put("P_DATEOFBIRTH", user_dob);
            hm_customer_profile.put("P_ANNIDATE", user_doa);
            hm_customer_profile.put("P_EXT", extension);
            updateProfileWS();
        }
    }

    /**
     * Sends hm_customer_profile to the update endpoint. On status "1" without a new picture, it
     * caches the name and email, clears the back stack, shows a fresh ProfileFragment and
     * refreshes the dashboard header; with a picture it hands off to uploadProfileImage.
     */
    private void updateProfileWS() {
        if (CustomNetwork.isNetworkAvailable(mContext)) {
            CustomProgress.showProgress(mContext);
            ApiWebservices apiInterface = ApiHelperClass.getClient().create(ApiWebservices.class);
            Call<CommonSucessModel> callProduct;
            callProduct = apiInterface.getUpdateRes(hm_customer_profile);

            callProduct.enqueue(new Callback<CommonSucessModel>() {
                @Override
                public void onResponse(@NonNull Call<CommonSucessModel> call, @NonNull Response<CommonSucessModel> response) {
                    CustomProgress.hideprogress();
                    // Returns when the fragment is no longer attached, which also prevents the
                    // getActivity casts below from running without a host.
                    if (!isAdded()) return;
                    request_code = response.code();
                    Log.d(TAG, "onResponse: request_code "+request_code);
                    if (request_code == 200) {
                        profileupdateModelRes = response.body();
                        if (profileupdateModelRes != null) {
                            Log.d(TAG, "onResponse: updateProfileWS msg " + profileupdateModelRes.getXmsg());
                            Log.d(TAG, "onResponse: updateProfileWS sts" + profileupdateModelRes.getXsts());

                            if (profileupdateModelRes.getXsts().equals("1")) {
                                // An empty picturePath means no image was chosen, so the update is
                                // already complete.
                                if (picturePath.equals("")) {
                                    CustomSnackBar.showSucessSnackbar(ll_main, mContext, getString(R.string.sucessupdateprofile));
                                    mySharedPreference.insertString("user_name", user_name);
                                    mySharedPreference.insertString("user_email", user_email);
                                    ((DashboardActivity) getActivity()).clearBackStack();
                                    ((DashboardActivity) getActivity()).changeFragment(new ProfileFragment(), ProfileFragment.TAG);
                                    ((DashboardActivity) getActivity()).setDasboardUserData();
                                } else {
                                    uploadProfileImage();
                                }
                            } else {
                                CustomSnackBar.showErrorSnackbar(ll_main, mContext, profileupdateModelRes.getXmsg());
                            }
                        }
                    }else {
                        // Non-200 codes are passed to SessionUtils, which decides what to show for
                        // that status code.
                        SessionUtils.statusCheck(ll_main,mContext,request_code);
                        Log.d(TAG, "onResponse: image delete "+request_code);
                    }

                }

                @Override
                public void onFailure(@NonNull Call<CommonSucessModel> call, @NonNull Throwable t) {
                    CustomProgress.hideprogress();
                    if (!isAdded()) return;
                    Log.d(TAG, "onFailure: " + t.toString());
                    CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.failedfetchdata));

                }
            });

        } else {
            CustomProgress.hideprogress();
            CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.NOINTERNET));
        }
    }

    /**
     * Uploads the picked file through AllFileUploads and uses the returned string. "Could not
     * upload" means failure; any other value is taken as the stored image name and saved under
     * "user_image".
     */
    private void uploadProfileImage() {
        Log.d(TAG, "uploadProfileImage: imageId "+userId);
        Log.d(TAG, "uploadProfileImage: imageId "+picturePath);
        // The upload call returns its result string directly, so the code below only runs after it
        // has finished.
        msg = new AllFileUploads().upload(picturePath, "profile", "http://api.mycalendar.example/", userId);
        Log.d(TAG, "uploadDriverProfileImage: " + msg);
        if (msg.equals("Could not upload")) {
            CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + getString(R.string.failedtoupdateprofile));
        } else {
            CustomSnackBar.showSucessSnackbar(ll_main, mContext, "" + getString(R.string.sucessupdateprofile));
            ((DashboardActivity) getActivity()).clearBackStack();
            ((DashboardActivity) getActivity()).changeFragment(new ProfileFragment(), ProfileFragment.TAG);
            // The new image name is saved before setDasboardUserData runs, so the dashboard header
            // reads the updated picture.
            mySharedPreference.insertString("user_image", msg);
            ((DashboardActivity) getActivity()).setDasboardUserData();

        }



    }

    /**
     * Opens a date picker seeded from calendar and writes the chosen date into textView. The same
     * Calendar is changed in place by the listener.
     */
    private void showDatePickerDialog(final Calendar calendar, final TextView textView) {
        final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // monthOfYear is zero-based, like Calendar.MONTH, so it can be set without
                // adjustment.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                textView.setText(sdfDate.format(calendar.getTime()));
            }
        };

        DatePickerDialog dialog = new DatePickerDialog(getContext(), datePickerListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Caps the picker at the current moment, so birth and anniversary dates cannot be in the
        // future.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PICK_FROM_GALLERY && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                Uri selectedFileUri = data.getData();
                String[] filePathColumn = {MediaStore.MediaColumns.DATA};
                // Asks the content resolver for the file path column of the picked image's URI;
                // that path is what gets uploaded later.
                Cursor cursor = getContext().getContentResolver().query(selectedFileUri, filePathColumn, null, null, null);
                Log.e("selectedFilePath ", " :" + filePathColumn);
                // Move to first row
                cursor.moveToFirst();
                // Sets picturePath, which makes the next successful submit go on to
                // uploadProfileImage.
                picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                File f = new File(picturePath);
                String strFileName = f.getName();
                // Takes everything from the last dot, then strips the dot. "/sdcard/DCIM/img.jpg"
                // gives ".jpg", then "jpg". A path with no dot throws here; the catch below
                // handles it, so picturePath is set while extension keeps its previous value.
                extension = picturePath.substring(picturePath.lastIndexOf("."));
                extension = extension.replace(".", "");
                Log.d(TAG, "onActivityResultonActivityResult: strFileName" + strFileName);
                Log.d(TAG, "onActivityResult: extenstion " + extension);
                Log.e("selectedFilePathNew ", " :" + picturePath);
                cursor.close();
                // Above API 23 the picked URI is shown directly. On API 23 and below the file is
                // sent to the crop activity and also loaded from its path.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    imageViewProfile.setImageURI(selectedFileUri);
                    AllFileUploads uploader = new AllFileUploads();
                    Log.e("picturePath", "=>" + picturePath);
                } else {
                    performCrop(picturePath);
                    ImageUtil.LoadprofileImg(getContext(), picturePath, imageViewProfile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The crop result only changes the preview; picturePath is unchanged, so a later upload
        // still reads the file chosen in the gallery.
        if (requestCode == REQUEST_CODE_CROP && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            // The crop intent asks for return-data, so the cropped image arrives as a Bitmap in
            // the "data" extra.
            Bitmap selectedBitmap = extras.getParcelable("data");
            imageViewProfile.setImageBitmap(selectedBitmap);
            AllFileUploads uploader = new AllFileUploads();
            Log.e("picturePath", "=>" + picturePath);
        }
    }

    /**
     * Starts the system crop action on the file at picUri, asking for a square 280 by 280 result
     * returned inline. The result is handled in onActivityResult under REQUEST_CODE_CROP.
     */
    private void performCrop(String picUri) {
        /*
         * Open image editor to crop
         */
        try {
            // Start Crop Activity
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            File f = new File(picUri);
            Log.e("XXXXXXXXXX_f ", " :" + f);
            // The crop intent needs a URI, so the file path is wrapped as a file URI.
            Uri contentUri = Uri.fromFile(f);
            cropIntent.setDataAndType(contentUri, "image/*");
            Log.e("XXXXXXXXXX_contentUri ", " :" + contentUri);
// set crop properties here
            cropIntent.putExtra("crop", "true");
            //  indicate aspect of desired crop

            cropIntent.putExtra("aspectX", 1);
            // Equal aspect values make the crop frame square.
            cropIntent.putExtra("aspectY", 1);
//indicate output X and Y
            cropIntent.putExtra("outputX", 280);
            // Sets the size of the returned bitmap in pixels.
            cropIntent.putExtra("outputY", 280);

//retrieve data on return
            cropIntent.putExtra("return-data", true);
//start the activity – we handle returning in onActivityResult

            startActivityForResult(cropIntent, REQUEST_CODE_CROP);
        }
// respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            // Shown when no installed activity handles the crop action; the picked image stays as
            // loaded by onActivityResult.
            CustomSnackBar.showErrorSnackbar(ll_main, mContext, "" + mContext.getString(R.string.error_crop_option));
        }
    }

}
