/*
 * Reads the target SDK level recorded in the app's application info.
 */
package app.permission;

import android.content.Context;

final class AndroidVersion {

    private AndroidVersion() {
    }

    static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
