/*
 * Stand-in for the Sinch calling SDK (a cloud calling service that can't be had here):
 * places calls for the client's user. There is nobody to ring, so a call is established at once.
 */
package com.sinch.android.rtc.calling;

import com.sinch.android.rtc.SinchClient;

import java.util.HashMap;
import java.util.Map;

public class CallClient {
    private final SinchClient client;
    private final Map<String, Call> calls = new HashMap<>();

    public CallClient(SinchClient client) {
        this.client = client;
    }

    public Call callUser(String remoteUserId) {
        return place(remoteUserId, false);
    }

    public Call callUserVideo(String remoteUserId) {
        return place(remoteUserId, true);
    }

    public Call callPhoneNumber(String phoneNumber) {
        client.checkRecordAudio();
        return place(phoneNumber, false);
    }

    public Call getCall(String callId) {
        return calls.get(callId);
    }

    private Call place(String remoteUserId, boolean video) {
        Call call = new Call(remoteUserId, video);
        calls.put(call.getCallId(), call);
        return call;
    }
}
