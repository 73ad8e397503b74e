/*
 * Shows a call that another screen placed and passed by its id in the CALL_ID extra. The call can
 * only be looked up once the SinchBase binding delivers the service, so setup happens in
 * onServiceConnected, not onCreate. On end, the duration goes into the my_logs.db row named by the
 * call_logs_id extra, and the screen closes.
 */
package com.dorbevik.calls;

import android.content.ComponentName;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorbevik.calls.app.App;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;

/**
 * The call in progress: whom it is with and its state. When it ends, its call_log row gets the
 * duration, and a charged call takes the minutes begun from the balance.
 */
public class CallScreenActivity extends SinchBase implements CallListener {

    TextView remoteUser, callState;
    Button hangupButton;
    Call call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_screen);
        remoteUser = findViewById(R.id.remoteUser);
        callState = findViewById(R.id.callState);
        hangupButton = findViewById(R.id.hangupButton);
        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the service connects there is no call to hang up, so the button just
                // closes the screen.
                if (call != null) {
                    call.hangup();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        super.onServiceConnected(componentName, iBinder);
        call = getSinchServiceInterface().getCall(getIntent().getStringExtra("CALL_ID"));
        // A client that has not started, or an unknown call id, yields null; with nothing to show,
        // the screen closes.
        if (call == null) {
            finish();
            return;
        }
        call.addCallListener(this);
        String name = getIntent().getStringExtra("full_oppo_name");
        // Falls back to the remote user id when no name came with the intent.
        remoteUser.setText(name == null || name.isEmpty() ? call.getRemoteUserId() : name);
        callState.setText(call.getState().toString());
    }

    @Override
    public void onCallEnded(Call endedCall) {
        int duration = endedCall.getDetails().getDuration();
        callState.setText(endedCall.getState().toString());
        // -1 marks an intent that carried no log row, so the update is skipped but the charge
        // below still applies.
        long callLogsId = getIntent().getLongExtra("call_logs_id", -1);
        if (callLogsId != -1) {
            SQLiteDatabase db = openOrCreateDatabase("my_logs.db", MODE_PRIVATE, null);
            ContentValues values = new ContentValues();
            values.put("duration", duration);
            db.update("call_log", values, "call_id = ?", new String[]{Long.toString(callLogsId)});
            db.close();
        }
        // Rounds up to whole minutes begun: 61 seconds give (61 + 59) / 60 = 2, 60 give 1, and 0
        // give 0, which skips the charge.
        int minutes = (duration + 59) / 60;
        // Charges only when the extra is exactly "yes"; PlaceCallActivity passes "no".
        if ("yes".equals(getIntent().getStringExtra("charge_karo")) && minutes > 0) {
            App.getInstance().payment(-minutes);
        }
        finish();
    }
}
