package com.raldetor.mycalender.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * Loads a profile photo from a URL or a local file path off the main thread and shows it in
     * the view. A photo that can't be read leaves the view as it is.
     */
    public static void LoadprofileImg(Context context, final String source, final ImageView imageView) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try (InputStream in = source.startsWith("http") ? new URL(source).openStream() : new FileInputStream(source)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Log.d(TAG, "LoadprofileImg: " + e);
                    return;
                }
                if (bitmap != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }
}
