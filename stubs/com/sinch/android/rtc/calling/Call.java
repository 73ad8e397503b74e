/*
 * Stand-in for the Sinch calling SDK (a cloud calling service that can't be had here):
 * one call. It is established when placed and ends on hangup, telling its listeners.
 */
package com.sinch.android.rtc.calling;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Call {
    private final String callId = UUID.randomUUID().toString();
    private final String remoteUserId;
    private final CallDetails details;
    private final List<CallListener> listeners = new ArrayList<>();
    private CallState state = CallState.ESTABLISHED;

    Call(String remoteUserId, boolean video) {
        this.remoteUserId = remoteUserId;
        this.details = new CallDetails(video, SystemClock.elapsedRealtime());
    }

    public String getCallId() {
        return callId;
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    public CallState getState() {
        return state;
    }

    public CallDetails getDetails() {
        return details;
    }

    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }

    public void hangup() {
        if (state == CallState.ENDED) {
            return;
        }
        state = CallState.ENDED;
        details.end(SystemClock.elapsedRealtime());
        for (CallListener listener : new ArrayList<>(listeners)) {
            listener.onCallEnded(this);
        }
    }
}
