/*
 * Runs once the SinchService binding arrives. It starts the client as the caller, places the call,
 * inserts a call_log row in my_logs.db, and passes the call id and row id to CallScreenActivity,
 * which fills in the duration when the call ends. The activity has no layout and finishes right
 * after.
 */
package com.dorbevik.calls;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.calling.Call;

/**
 * Places the app call its extras describe: to setting_id, as getting_id, video when video_call
 * is 1. The call is logged in call_log and shown on CallScreenActivity.
 */
public class PlaceCallActivity extends SinchBase {

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        super.onServiceConnected(componentName, iBinder);
        String callee = getIntent().getStringExtra("setting_id");
        // Any value other than 1, including a missing extra (default 0), places an audio call.
        boolean video = getIntent().getIntExtra("video_call", 0) == 1;
        try {
            // startClient does nothing when a client is already running, so an earlier user id
            // stays in effect.
            getSinchServiceInterface().startClient(getIntent().getStringExtra("getting_id"));
        } catch (MissingPermissionException e) {
            // Returns without placing a call, writing a log row or opening the call screen.
            ActivityCompat.requestPermissions(this, new String[]{e.getRequiredPermission()}, 0);
            return;
        }
        Call call = video ? getSinchServiceInterface().callUserVideo(callee) : getSinchServiceInterface().callUser(callee);
        String name = getIntent().getStringExtra("full_oppo_name");

        SQLiteDatabase db = openOrCreateDatabase("my_logs.db", MODE_PRIVATE, null);
        // Created here if absent, so the first outgoing call also creates the table that
        // CallScreenActivity later updates.
        db.execSQL("CREATE TABLE IF NOT EXISTS call_log (call_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,name Text,number Text,time DATETIME DEFAULT (datetime('now','localtime')),status INT,audio INT,video INT,app INT,local INT,duration BIGINT)");
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", callee);
        values.put("status", 2);
        values.put("audio", video ? 0 : 1);
        values.put("video", video ? 1 : 0);
        values.put("app", 1);
        values.put("local", 0);
        // Starts at 0 and is overwritten by CallScreenActivity, keyed by the row id returned
        // below.
        values.put("duration", 0);
        // insert returns the new call_id, or -1 on failure, which CallScreenActivity treats as no
        // row to update.
        long callLogsId = db.insert("call_log", null, values);
        db.close();

        Intent callScreen = new Intent(this, CallScreenActivity.class);
        callScreen.putExtra("CALL_ID", call.getCallId());
        callScreen.putExtra("call_logs_id", callLogsId);
        callScreen.putExtra("full_oppo_name", name);
        // With "no", CallScreenActivity never takes minutes from the balance for this call.
        callScreen.putExtra("charge_karo", "no");
        callScreen.putExtra("from", "outgoing");
        startActivity(callScreen);
        finish();
    }
}
