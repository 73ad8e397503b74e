/*
 * Keeps one Sinch client per service instance. Screens bind to get the binder, start the client
 * with a user id, then place or look up calls through it; the client is terminated when the
 * service is destroyed.
 */
package com.dorbevik.calls;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;

/**
 * Holds the Sinch client; the screens reach it through SinchServiceInterface.
 */
public class SinchService extends Service {

    private final SinchServiceInterface mSinchServiceInterface = new SinchServiceInterface();
    private SinchClient mSinchClient;

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding receives the same binder, so all bound screens share one client.
        return mSinchServiceInterface;
    }

    @Override
    public void onDestroy() {
        if (mSinchClient != null) {
            mSinchClient.terminate();
        }
        super.onDestroy();
    }

    public class SinchServiceInterface extends Binder {

        public void startClient(String userName) {
            // A second start is ignored while a client is running, even with a different user
            // name.
            if (!isStarted()) {
                mSinchClient = Sinch.getSinchClientBuilder().context(getApplicationContext()).userId(userName).build();
                mSinchClient.start();
            }
        }

        public boolean isStarted() {
            return mSinchClient != null && mSinchClient.isStarted();
        }

        public Call callUser(String userId) {
            // Each call method returns null until the client has started.
            return isStarted() ? mSinchClient.getCallClient().callUser(userId) : null;
        }

        public Call callUserVideo(String userId) {
            return isStarted() ? mSinchClient.getCallClient().callUserVideo(userId) : null;
        }

        public Call callPhoneNumber(String phoneNumber) {
            return isStarted() ? mSinchClient.getCallClient().callPhoneNumber(phoneNumber) : null;
        }

        public Call getCall(String callId) {
            return isStarted() ? mSinchClient.getCallClient().getCall(callId) : null;
        }
    }
}
