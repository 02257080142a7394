/*
 * Answers permission-status questions for permissions that need special handling, and passes every
 * other permission to BasePermissionChecker. Background body sensors count only together with
 * foreground body sensors. The notification, nearby Wi-Fi and media-type permissions are checked
 * as themselves. When the app targets Tiramisu or later, the old storage permissions are mapped
 * onto the three media-type permissions. Permanent denial follows the same grouping: a permission
 * counts as permanently denied when it is not granted and the system would not show a rationale
 * for it.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.content.Intent;

class LegacyPermissionChecker extends BasePermissionChecker {

    @Override
    public boolean isPermissionGranted(Context context, String permission) {
        // Both the foreground and background body sensor permissions must be held, so holding only
        // the background one reports false.
        if (PermissionUtils.equalsPermission(permission, Manifest.permission.BODY_SENSORS_BACKGROUND)) {
            return PermissionUtils.checkSelfPermission(context, Manifest.permission.BODY_SENSORS) &&
                    PermissionUtils.checkSelfPermission(context, Manifest.permission.BODY_SENSORS_BACKGROUND);
        } else if (PermissionUtils.equalsPermission(permission, Manifest.permission.POST_NOTIFICATIONS) ||
                PermissionUtils.equalsPermission(permission, Manifest.permission.NEARBY_WIFI_DEVICES) ||
                PermissionUtils.equalsPermission(permission, Manifest.permission.READ_MEDIA_IMAGES) ||
                PermissionUtils.equalsPermission(permission, Manifest.permission.READ_MEDIA_VIDEO) ||
                PermissionUtils.equalsPermission(permission, Manifest.permission.READ_MEDIA_AUDIO)) {
            // These permissions are always checked directly and never reach the superclass,
            // whatever the target SDK.
            return PermissionUtils.checkSelfPermission(context, permission);
        } else if (AndroidVersion.getTargetSdkVersion(context) >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionUtils.equalsPermission(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Under such a target, write access to external storage is reported as granted
                // without any check.
                return true;
            } else if (PermissionUtils.equalsPermission(permission, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Read access counts as granted only when all three media types are held; images
                // and video granted but audio denied gives false.
                return PermissionUtils.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) &&
                        PermissionUtils.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) &&
                        PermissionUtils.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO);
            }
        }
        return super.isPermissionGranted(context, permission);
    }

    @Override
    public Intent getPermissionSettingsIntent(Context context, String permission) {
        if (PermissionUtils.equalsPermission(permission, Manifest.permission.POST_NOTIFICATIONS)) {
            return PermissionSettingsIntents.getNotificationSettingsIntent(context);
        }
        return super.getPermissionSettingsIntent(context, permission);
    }

    @Override
    public boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        if (PermissionUtils.equalsPermission(permission, Manifest.permission.BODY_SENSORS_BACKGROUND)) {
            // While foreground sensors are not granted, only the foreground permission's rationale
            // flag decides; the background permission's own state is checked only once foreground
            // is held.
            if (!PermissionUtils.checkSelfPermission(activity, Manifest.permission.BODY_SENSORS)) {
                return !PermissionUtils.shouldShowRequestPermissionRationale(activity, Manifest.permission.BODY_SENSORS);
            } else {
                return !PermissionUtils.checkSelfPermission(activity, permission) &&
                        !PermissionUtils.shouldShowRequestPermissionRationale(activity, permission);
            }
        } else if (PermissionUtils.equalsPermission(permission, Manifest.permission.POST_NOTIFICATIONS) ||
                PermissionUtils.equalsPermission(permission, Manifest.permission.NEARBY_WIFI_DEVICES) ||
                PermissionUtils.equalsPermission(permission, Manifest.permission.READ_MEDIA_IMAGES) ||
                PermissionUtils.equalsPermission(permission, Manifest.permission.READ_MEDIA_VIDEO) ||
                PermissionUtils.equalsPermission(permission, Manifest.permission.READ_MEDIA_AUDIO)) {
            // Each of these is permanently denied only when it is not granted and no rationale
            // would be shown for it.
            return !PermissionUtils.checkSelfPermission(activity, permission) &&
                    !PermissionUtils.shouldShowRequestPermissionRationale(activity, permission);
        } else if (AndroidVersion.getTargetSdkVersion(activity) >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionUtils.equalsPermission(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Under a Tiramisu or later target, write storage is never reported as permanently
                // denied, in line with its granted status above.
                return false;
            } else if (PermissionUtils.equalsPermission(permission, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Read storage is permanently denied only when every one of the three media
                // permissions is both ungranted and without a rationale; one media type still
                // granted or still askable makes this false.
                return !PermissionUtils.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) &&
                        !PermissionUtils.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES) &&
                        !PermissionUtils.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) &&
                        !PermissionUtils.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_VIDEO) &&
                        !PermissionUtils.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) &&
                        !PermissionUtils.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_AUDIO);
            }
        }
        // Everything else, including both storage permissions under older targets, uses the base
        // rules.
        return super.isPermissionPermanentlyDenied(activity, permission);
    }
}
