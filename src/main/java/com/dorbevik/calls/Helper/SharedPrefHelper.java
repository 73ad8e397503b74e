/*
 * Static accessors over one private preferences file whose name comes from a string resource.
 * Every method reopens the file through prefs and writes with apply, which updates memory at once
 * and writes to disk asynchronously, so later reads in this process see the value immediately.
 */
package com.dorbevik.calls.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbevik.calls.R;

/**
 * The sign-in and contacts state kept in the app's preferences.
 */
public class SharedPrefHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.settings_file), Context.MODE_PRIVATE);
    }

    public static String getAreaCode(Context context) {
        // Empty string until saveAreaCode has run.
        return prefs(context).getString("area_code", "");
    }

    public static void saveAreaCode(Context context, String areaCode) {
        prefs(context).edit().putString("area_code", areaCode).apply();
    }

    /** 0 while the contacts were never fetched, 1 once they are in contacts.db. */
    public static int getContacts(Context context) {
        return prefs(context).getInt("contacts", 0);
    }

    public static void saveContacts(Context context, int state) {
        prefs(context).edit().putInt("contacts", state).apply();
    }

    public static void saveVPState(Context context, boolean verified) {
        prefs(context).edit().putBoolean("verified_phone", verified).apply();
    }

    public static void saveAskedName(Context context, boolean asked) {
        prefs(context).edit().putBoolean("asked_name", asked).apply();
    }

    public static boolean getLoginState(Context context) {
        // Defaults to false, so a fresh install is routed to VerifyNumber by AppActivity;
        // SignupActivity sets it true once the name is saved.
        return prefs(context).getBoolean("login_state", false);
    }

    public static void saveLoginState(Context context, boolean signedIn) {
        prefs(context).edit().putBoolean("login_state", signedIn).apply();
    }

    public static void saveSPhone(Context context, String phone) {
        prefs(context).edit().putString("signed_phone", phone).apply();
    }
}
