/*
 * Adds the partial, user-selected visual media grant on top of the legacy checks, so image or
 * video access counts as granted when only user-selected media were allowed. Every other case, and
 * permanent denial of anything but the user-selected permission, falls back to
 * LegacyPermissionChecker.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

class VisualSelectionPermissionChecker extends LegacyPermissionChecker {

    @Override
    public boolean isPermissionGranted(Context context, String permission) {
        if (PermissionUtils.equalsPermission(permission, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
            return PermissionUtils.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        } else if (PermissionUtils.equalsPermission(permission, Manifest.permission.READ_MEDIA_IMAGES) &&
                   !PermissionUtils.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES)) {
            // Full image access is checked first; only when it is missing does the user-selected
            // grant decide, so a partial grant reports images as granted.
            return PermissionUtils.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        } else if (PermissionUtils.equalsPermission(permission, Manifest.permission.READ_MEDIA_VIDEO)) {
            if (!PermissionUtils.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO)) {
                // Video works the same way; when full video access is held, the call falls through
                // to the superclass, which checks it again.
                return PermissionUtils.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
            }
        }
        return super.isPermissionGranted(context, permission);
    }

    @Override
    public boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        if (PermissionUtils.equalsPermission(permission, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
            return !PermissionUtils.checkSelfPermission(activity, permission)
                    && !PermissionUtils.shouldShowRequestPermissionRationale(activity, permission);
        }
        return super.isPermissionPermanentlyDenied(activity, permission);
    }
}
