/*
 * Stand-in for the Sinch calling SDK (a cloud calling service that can't be had here):
 * thrown while the app lacks a permission that calling needs.
 */
package com.sinch.android.rtc;

public class MissingPermissionException extends RuntimeException {
    private final String requiredPermission;

    public MissingPermissionException(String requiredPermission) {
        super("Missing permission " + requiredPermission);
        this.requiredPermission = requiredPermission;
    }

    public String getRequiredPermission() {
        return requiredPermission;
    }
}
