/*
 * Maps Android permission names to user-facing labels and joins labels into one phrase for
 * messages. Several permissions share a label, and each label is added only once, in the order
 * first seen. Permissions the switch doesn't list, or ones the running Android version doesn't
 * cover, produce no label.
 */
package app.helper;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionUtils {

    public static final String LABEL_STORAGE = "存储权限";
    public static final String LABEL_PHOTO_AND_VIDEO = "照片和视频权限";
    public static final String LABEL_ALL_FILES = "文件访问权限";

    /**
     * Joins labels with "、": [存储权限, 文件访问权限] gives "存储权限、文件访问权限". A null or empty list yields the
     * generic "权限". context is not read.
     */
    public static String describePermissions(Context context, List<String> permissionLabels) {
        if (permissionLabels == null || permissionLabels.isEmpty()) {
            return "权限";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (String label : permissionLabels) {
            if (stringBuilder.length() != 0) {
                stringBuilder.append("、");
            }

            stringBuilder.append(label);
        }
        return stringBuilder.toString();
    }

    public static List<String> toPermissionLabels(Context context, List<String> permissions) {
        List<String> permissionLabels = new ArrayList<>();
        // A null context or list gives an empty, mutable list instead of null, so callers can test
        // isEmpty directly.
        if (context == null) {
            return permissionLabels;
        }

        if (permissions == null) {
            return permissionLabels;
        }

        for (String permission : permissions) {
            String label;
            // A null entry in permissions throws NullPointerException in this string switch.
            switch (permission) {
                // Storage permissions
                case "android.permission.READ_EXTERNAL_STORAGE":
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                    label = LABEL_STORAGE;
                    // The contains check keeps one label per group, so READ and WRITE external
                    // storage together still add "存储权限" only once.
                    if (!permissionLabels.contains(label)) {
                        permissionLabels.add(label);
                    }
                    break;
                case "android.permission.READ_MEDIA_IMAGES":
                case "android.permission.READ_MEDIA_VIDEO":
                case "android.permission.READ_MEDIA_VISUAL_USER_SELECTED":
                    // Media permissions get a label only on Android 13 (API 33) and later. On
                    // older versions they add nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        label = LABEL_PHOTO_AND_VIDEO;
                        if (!permissionLabels.contains(label)) {
                            permissionLabels.add(label);
                        }
                    }
                    break;
                case "android.permission.MANAGE_EXTERNAL_STORAGE":
                    // All-files access gets a label only on Android 11 (API 30) and later, which
                    // matches the version check in PermissionRequestHandler.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        label = LABEL_ALL_FILES;
                        if (!permissionLabels.contains(label)) {
                            permissionLabels.add(label);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return permissionLabels;
    }
}
