/*
 * Wraps the AndroidX runtime-permission calls for an Activity. checkPermission reduces a set of
 * permissions to a single state, requestPermission opens the system request with a request code,
 * and validatePermission checks the grant results returned for that request.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evlazo.android.fokusonlibrary.model.PermissionType;

public class PermissionManager {

    private static final String TAG = PermissionManager.class.getSimpleName();

    public PermissionManager() {
    }

    // returns GRANTED if all permissions are granted,
    // otherwise whether a rationale or a plain request is needed.
    public PermissionType checkPermission(Activity activity, String[] permissions) {
        PermissionType permissionType = PermissionType.GRANTED;

        boolean requestPermissionRationale = false;
        boolean requestPermission = false;

        // Each permission not yet granted is sorted into needing a rationale or needing a plain
        // request; granted ones change nothing.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    requestPermissionRationale = true;
                } else {
                    requestPermission = true;
                }
            }
        }

        // A rationale wins over a plain request, so one permission needing a rationale and another
        // needing only a request gives REQUEST_PERMISSION_RATIONALE.
        if (requestPermissionRationale) {
            permissionType = PermissionType.REQUEST_PERMISSION_RATIONALE;
        } else {
            if (requestPermission) {
                permissionType = PermissionType.REQUEST_PERMISSION;
            }
        }

        return permissionType;
    }

    // requests the permissions of the specified array.
    public void requestPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    // validates if the permissions for the specified array are granted.
    public boolean validatePermission(int[] grantResults, String[] permissions) {
        // An empty result array counts as not granted; otherwise a single PERMISSION_DENIED entry
        // makes the whole set fail.
        if (grantResults.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }
}
