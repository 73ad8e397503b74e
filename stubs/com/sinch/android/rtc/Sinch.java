/*
 * Stand-in for the Sinch calling SDK (a cloud calling service that can't be had here):
 * builds a client for one user id.
 */
package com.sinch.android.rtc;

import android.content.Context;

public class Sinch {

    public static SinchClientBuilder getSinchClientBuilder() {
        return new SinchClientBuilder();
    }

    public static class SinchClientBuilder {
        private Context context;
        private String userId;

        public SinchClientBuilder context(Context context) {
            this.context = context;
            return this;
        }

        public SinchClientBuilder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public SinchClient build() {
            return new SinchClient(context, userId);
        }
    }
}
