/*
 * Stand-in for the Sinch calling SDK (a cloud calling service that can't be had here).
 */
package com.sinch.android.rtc.calling;

public enum CallState {
    ESTABLISHED,
    ENDED
}
