package com.talviro.mobileclient.utils;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text files in the app's private storage; the data handlers keep their last server answers here.
 */
public class StorageUtil {

    private static String TAG = StorageUtil.class.getSimpleName();

    /**
     * Replaces the file's content. A failure is logged.
     */
    public static void writeToFile(String name, String data, Context context) {
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
    }

    /**
     * The file's content, or "" when it is missing or can't be read.
     */
    public static String readFromFile(String name, Context context) {
        try (InputStream in = context.openFileInput(name)) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                content.write(buffer, 0, n);
            return content.toString("UTF-8");
        } catch (IOException e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
            return "";
        }
    }
}
