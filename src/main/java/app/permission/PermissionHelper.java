/*
 * Entry point of the permission package. A fluent builder collects permissions and an optional
 * interceptor, and request hands them to a PermissionListener whose default steps run
 * PermissionRequests. The static methods answer checks through one checker, chosen at class load
 * by the running Android version. PermissionRequests calls these static methods to split denied
 * from granted, to decide permanent denial and to pick a settings screen.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a permission request, and answers every permission check through the checker of this
 * Android version.
 */
public final class PermissionHelper {

    /**
     * Chosen once for the process: one checker for API 34 and up, another for API 33, else the
     * base rules. The running version never changes, so every static check shares this checker.
     */
    private static final BasePermissionChecker checker = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            ? new VisualSelectionPermissionChecker()
            : Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new LegacyPermissionChecker() : new BasePermissionChecker();

    private final Context context;
    /**
     * Kept in the order added, duplicates included; the default listener passes this same list,
     * not a copy, to PermissionRequests.
     */
    private final List<String> permissions = new ArrayList<>();
    private PermissionListener interceptor;

    private PermissionHelper(Context context) {
        this.context = context;
    }

    public static PermissionHelper with(Context context) {
        return new PermissionHelper(context);
    }

    public PermissionHelper permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public PermissionHelper interceptor(PermissionListener interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /**
     * Without an interceptor the request goes straight to the system. The context must be an
     * Activity.
     */
    public void request(PermissionCallback callback) {
        // An empty anonymous listener takes every default step, so the request goes to
        // PermissionRequests.launch and results reach callback unchanged.
        PermissionListener listener = interceptor != null ? interceptor : new PermissionListener() {
        };
        listener.requestPermissions((Activity) context, permissions, callback);
    }

    public static boolean hasPermission(Context context, String permission) {
        return isGranted(context, permission);
    }

    public static boolean isGranted(Context context, String permission) {
        return checker.isPermissionGranted(context, permission);
    }

    /**
     * Keeps the input order and any duplicates; an empty input gives an empty list.
     */
    public static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * True as soon as one permission is denied for good, so a single such permission is enough.
     */
    static boolean isPermanentlyDenied(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (checker.isPermissionPermanentlyDenied(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Granted on a settings screen rather than by the system dialog.
     */
    public static boolean isSpecial(String permission) {
        return PermissionUtils.equalsPermission(permission, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /**
     * The settings screen of a single permission, else the app's details screen.
     */
    static Intent getSettingsIntent(Context context, List<String> permissions) {
        // A lone permission may have its own screen, such as all-files access on Android 11 and
        // up; no permissions or several share the app's details screen.
        if (permissions.size() == 1) {
            return checker.getPermissionSettingsIntent(context, permissions.get(0));
        }
        return PermissionSettingsIntents.getApplicationDetailsIntent(context);
    }

    public static void openPermissionSettings(Context context, List<String> permissions) {
        Intent intent = getSettingsIntent(context, permissions);
        // The system requires a new task for a start from a context that is not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the settings screen for permissions; on return, callback hears whether all are granted.
     */
    public static void startPermissionPage(Activity activity, List<String> permissions, RationaleCallback callback) {
        PermissionRequests.openSettings(activity, permissions, callback);
    }
}
