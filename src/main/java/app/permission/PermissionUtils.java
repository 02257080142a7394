/*
 * Thin wrappers over the framework's permission calls, so checkers and requests share one way to
 * compare names and test grants.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

final class PermissionUtils {

    private PermissionUtils() {
    }

    static boolean equalsPermission(String permission, String other) {
        // TextUtils.equals treats two nulls as equal and otherwise compares contents.
        return TextUtils.equals(permission, other);
    }

    static boolean checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
