/*
 * Builds intents for system settings screens. The app's details screen and the all-files access
 * screen are aimed at this app by a package URI, while the notification screen names the app
 * through an extra.
 */
package app.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intents of the settings screens where a permission can be granted by hand.
 */
final class PermissionSettingsIntents {

    private PermissionSettingsIntents() {
    }

    static Uri getPackageUri(Context context) {
        // Gives a URI of the form package:<the app's package name>, with no fragment.
        return Uri.fromParts("package", context.getPackageName(), null);
    }

    static Intent getApplicationDetailsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, getPackageUri(context));
    }

    static Intent getAllFilesAccessIntent(Context context) {
        return new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, getPackageUri(context));
    }

    static Intent getNotificationSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        return intent;
    }
}
