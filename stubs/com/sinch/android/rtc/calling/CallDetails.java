/*
 * Stand-in for the Sinch calling SDK (a cloud calling service that can't be had here):
 * what is known of a call: video or not, and its duration once it has ended.
 */
package com.sinch.android.rtc.calling;

public class CallDetails {
    private final boolean videoOffered;
    private final long establishedAt;
    private int duration;

    CallDetails(boolean videoOffered, long establishedAt) {
        this.videoOffered = videoOffered;
        this.establishedAt = establishedAt;
    }

    void end(long endedAt) {
        duration = (int) ((endedAt - establishedAt) / 1000);
    }

    public boolean isVideoOffered() {
        return videoOffered;
    }

    /** Seconds from establishment to the end; 0 while the call lasts. */
    public int getDuration() {
        return duration;
    }
}
