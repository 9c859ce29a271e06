/*
 * Static helpers the screens call for connectivity checks and the shared error dialog, synchronous
 * preference writes, returning to Intro, time and date reformatting, and building a student id
 * string.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jalvidor.slpck.kwangwoon.DismissListener;
import jalvidor.slpck.kwangwoon.Intro;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Static helpers shared by the screens.
 */
public final class AppUtil {

    /** True when the active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and the null check
        // turns that into false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows the network error dialog; its one button only dismisses. */
    public static void showNetworkError(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("네트워크 연결 상태를 확인해 주세요.")
                .setPositiveButton("확인", new DismissListener())
                .show();
    }

    public static void putString(SharedPreferences pref, String key, String value) {
        // commit writes synchronously, and its success flag is dropped.
        pref.edit().putString(key, value).commit();
    }

    public static void putBoolean(SharedPreferences pref, String key, boolean value) {
        pref.edit().putBoolean(key, value).commit();
    }

    /** Goes back to Intro, clearing the task, and closes the activity. */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, Intro.class);
        // CLEAR_TOP finishes every activity above an existing Intro instance, and finish() also
        // closes the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** "HHmm" to "HH:mm"; returns the input when it does not parse. */
    public static String formatTime(Context context, String time) {
        // context is unused; for example, "0930" becomes "09:30".
        return changeDateFormat(time, "HHmm", "HH:mm");
    }

    /** Re-formats a date or time string; the input when it does not parse. */
    public static String changeDateFormat(String value, String fromPattern, String toPattern) {
        try {
            // SimpleDateFormat is lenient by default, so "2530" in HHmm rolls over to the next day
            // and becomes "01:30" instead of being returned unchanged.
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }

    /** The identity code followed by the id, as plain text. */
    public static String makeStudentId(String id, String typeCode) {
        // For example, id "123" with code "S" gives "S123".
        return typeCode + id;
    }
}
