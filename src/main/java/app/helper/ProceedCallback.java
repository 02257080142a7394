/*
 * Carries one request's state through the settings-page round trip started by
 * PermissionRequestHandler. On acceptance it reports the original permissions as granted. On
 * rejection it asks the handler to show its settings dialog again.
 */
package app.helper;

import android.app.Activity;

import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.permission.RationaleCallback;

import java.util.List;

class ProceedCallback implements RationaleCallback {

    final PermissionRequestHandler handler;
    final PermissionCallback callback;
    final List<String> permissions;
    final Activity activity;

    ProceedCallback(PermissionRequestHandler handler, PermissionCallback callback, List<String> permissions, Activity activity) {
        this.handler = handler;
        this.callback = callback;
        this.permissions = permissions;
        this.activity = activity;
    }

    @Override
    public void onAccepted() {
        if (callback == null) {
            return;
        }

        // Reports the whole original list, with byCheckingSystem true, not only the permissions
        // that had been denied.
        callback.onGranted(permissions, true);
    }

    @Override
    public void onRejected() {
        // The denied list is computed again now, so permissions granted in settings in the
        // meantime are left out. The dialog can repeat until everything is granted.
        handler.showSettingsDialog(activity, permissions, PermissionHelper.getDenied(activity, permissions), callback);
    }
}
