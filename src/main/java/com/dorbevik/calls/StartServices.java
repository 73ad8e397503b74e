package com.dorbevik.calls;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

import com.dorbevik.calls.app.App;
import com.sinch.android.rtc.MissingPermissionException;

/**
 * Starts the Sinch client as the signed-in account, then opens the main screen.
 */
public class StartServices extends SinchBase {

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        super.onServiceConnected(componentName, iBinder);
        // started, not only bound: the client outlives the screens that bind it
        startService(new Intent(this, SinchService.class));
        try {
            getSinchServiceInterface().startClient(App.getInstance().getUsernameSinch());
        } catch (MissingPermissionException e) {
            ActivityCompat.requestPermissions(this, new String[]{e.getRequiredPermission()}, 0);
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
