/*
 * Stand-in for com.karan.churi's PermissionManager (not served here): asks for every permission
 * of the manifest that is not granted yet.
 */
package com.karan.churi.PermissionManager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    private static final int REQUEST_CODE = 99;

    public boolean checkAndRequestPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        try {
            String[] requested = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (String permission : requested == null ? new String[0] : requested) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
        return missing.isEmpty();
    }

    /** Called when asked permissions were refused and can be asked again; the app overrides it. */
    public void ifCancelledAndCanRequest(Activity activity) {
    }

    /** Called when asked permissions were refused for good; the app overrides it. */
    public void ifCancelledAndCannotRequest(Activity activity) {
    }
}
