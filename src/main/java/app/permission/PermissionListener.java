/*
 * Hooks that PermissionRequests calls in order: requestPermissions starts the request, then
 * onPermissionGranted runs if anything is granted, onPermissionDenied if anything is denied, and
 * onPermissionDismissed always runs last. Both result hooks may run for one request.
 */
package app.permission;

import android.app.Activity;

import java.util.List;

/**
 * Steps of a permission request. The defaults ask the system straight away and hand its answer to
 * the callback; an interceptor overrides them to add its own dialogs.
 */
public interface PermissionListener {

    default void requestPermissions(Activity activity, List<String> permissions, PermissionCallback callback) {
        PermissionRequests.launch(activity, permissions, this, callback);
    }

    default void onPermissionGranted(Activity activity, List<String> permissions, List<String> allGranted,
                                     boolean byCheckingSystem, PermissionCallback callback) {
        // A null callback is allowed; the result is then dropped.
        if (callback != null) {
            callback.onGranted(allGranted, byCheckingSystem);
        }
    }

    default void onPermissionDenied(Activity activity, List<String> permissions, List<String> denied,
                                    boolean shouldOpenSystemSettings, PermissionCallback callback) {
        if (callback != null) {
            // shouldOpenSystemSettings carries whether any denied permission can now be granted
            // only on a settings screen.
            callback.onDenied(denied, shouldOpenSystemSettings);
        }
    }

    /**
     * Called last, once the request has ended.
     */
    default void onPermissionDismissed(Activity activity, List<String> permissions, boolean finish,
                                       PermissionCallback callback) {
    }
}
