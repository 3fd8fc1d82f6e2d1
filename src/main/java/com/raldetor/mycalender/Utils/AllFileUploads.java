package com.raldetor.mycalender.Utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a file to the backend's upload.php as multipart form data (P_UID, folder, file). The
 * backend stores it and answers the stored file name.
 */
public class AllFileUploads {

    private static final String TAG = "AllFileUploads";
    public static final String FAILED = "Could not upload";

    /**
     * Waits for the answer, with the request itself on a worker thread (no network on the main
     * thread). Returns the stored file name, or FAILED.
     */
    public String upload(String path, String folder, String baseUrl, String userId) {
        final String[] result = {FAILED};
        final File file = new File(path);
        final Request request = new Request.Builder()
                .url(baseUrl + "upload.php")
                .post(new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("P_UID", userId)
                        .addFormDataPart("folder", folder)
                        .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                        .build())
                .build();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        result[0] = response.body().string().trim();
                    }
                } catch (IOException e) {
                    Log.d(TAG, "upload: " + e);
                }
            }
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }
}
