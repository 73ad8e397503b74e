/*
 * Stand-in for the Sinch calling SDK (a cloud calling service that can't be had here):
 * a client started for a user id. Starting needs RECORD_AUDIO, as the real client does.
 */
package com.sinch.android.rtc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.sinch.android.rtc.calling.CallClient;

public class SinchClient {
    private final Context context;
    /** The user this client calls as; there is no cloud to register it with. */
    private final String userId;
    private final CallClient callClient;
    private boolean started;

    SinchClient(Context context, String userId) {
        this.context = context;
        this.userId = userId;
        this.callClient = new CallClient(this);
    }

    public void start() {
        checkRecordAudio();
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void terminate() {
        started = false;
    }

    public CallClient getCallClient() {
        return callClient;
    }

    public void checkRecordAudio() {
        if (context.checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            throw new MissingPermissionException(Manifest.permission.RECORD_AUDIO);
        }
    }
}
