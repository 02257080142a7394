package app.permission;

import java.util.List;

/**
 * Receives the outcome of a permission request.
 */
public interface PermissionCallback {

    /**
     * @param byCheckingSystem true when every permission asked for is granted
     */
    void onGranted(List<String> permissions, boolean byCheckingSystem);

    /**
     * @param doNotAskAgain true when only the settings screen can still grant a denied permission
     */
    void onDenied(List<String> permissions, boolean doNotAskAgain);
}
