package com.caldedex.meditation.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * App-wide helpers: the application context, the preferences file's name, asset loading, the
 * network check and the storage permission.
 */
public class Utility {
    /** Set by ApplicationBinaural before any activity is created. */
    public static Context CONTEXT;
    /** The private preferences file of SharedPreferenceHelper. */
    public static final String FILE_NAME = "meditation_preferences";

    /** Decodes an image of the assets folder; null when it cannot be read. */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        try (InputStream is = context.getAssets().open(filePath)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The songs asset: a JSON array of songs, each with its category "type". */
    public static String loadJSONFromAsset(Context context) {
        return loadAsset(context, "songs.json");
    }

    /** The apps asset: a JSON array of promoted apps. */
    public static String loadAppsJSONFromAsset(Context context) {
        return loadAsset(context, "apps.json");
    }

    private static String loadAsset(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = is.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** True when the storage permission is granted; else asks for it and returns false. */
    public static boolean checkPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }
}
