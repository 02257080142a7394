/*
 * Answers PermissionHelper.startPermissionPage once the settings screen returns.
 */
package app.permission;

/**
 * Told, after the settings screen closes, whether the permissions it was opened for are granted.
 */
public interface RationaleCallback {

    void onAccepted();

    void onRejected();
}
