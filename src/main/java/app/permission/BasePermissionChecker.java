/*
 * Holds the permission rules used on every Android version: whether a permission is granted, which
 * settings screen can grant it, and whether only that screen still can. All-files access gets its
 * own branches keyed on Android 11. From that level it is read from the storage manager state and
 * granted on its own screen. Below it, it counts as granted only when both external-storage
 * permissions are, and it falls back to the app's details screen. Every other permission goes
 * straight to the system's own check.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

/**
 * The rules that hold on every Android version: what is granted, which settings screen grants a
 * permission, and when only that screen can.
 */
class BasePermissionChecker {

    public boolean isPermissionGranted(Context context, String permission) {
        if (PermissionUtils.equalsPermission(permission, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            // Before Android 11 all-files access amounts to the two storage permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The same as Environment.isExternalStorageManager(), which reads that directory.
                return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
            }
            return PermissionUtils.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    PermissionUtils.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return PermissionUtils.checkSelfPermission(context, permission);
    }

    public Intent getPermissionSettingsIntent(Context context, String permission) {
        if (PermissionUtils.equalsPermission(permission, Manifest.permission.MANAGE_EXTERNAL_STORAGE) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return PermissionSettingsIntents.getAllFilesAccessIntent(context);
        }
        return PermissionSettingsIntents.getApplicationDetailsIntent(context);
    }

    /**
     * A special permission not granted can only be granted on its settings screen. Another one is
     * denied for good when the system would show no rationale for it any more.
     */
    public boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        if (PermissionHelper.isSpecial(permission)) {
            return !isPermissionGranted(activity, permission);
        }
        // Example: a permission denied after the user chose not to be asked again is not granted
        // and gets no rationale, so this gives true; a permission denied once still gets a
        // rationale, so this gives false.
        return !PermissionUtils.checkSelfPermission(activity, permission) &&
                !PermissionUtils.shouldShowRequestPermissionRationale(activity, permission);
    }
}
