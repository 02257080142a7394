/*
 * Runs one request inside a fragment with no view. launch fills in the list, listener and
 * callback. The fragment then asks the system dialog once and opens one settings screen per
 * remaining special permission, and each answer re-enters requestNext until nothing is left.
 * openSettings fills settingsCallback instead, opens one screen and reports only whether
 * everything is now granted. Fields are set before the fragment is added and are never saved.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A headless fragment that asks the system for permissions, or opens a settings screen, and
 * receives the answer on behalf of the activity it is added to.
 */
public final class PermissionRequests extends Fragment {

    /**
     * One code serves both the dialog and the settings screens; results are told apart by
     * settingsCallback, dialogAsked and the remaining specials, not by this code.
     */
    private static final int REQUEST_CODE = 1025;

    private List<String> permissions;
    private PermissionListener listener;
    private PermissionCallback callback;
    private RationaleCallback settingsCallback;
    private final List<String> specials = new ArrayList<>();
    /**
     * Keeps the dialog to one showing, so a requestNext re-entered from a result goes on to the
     * specials instead of asking again.
     */
    private boolean dialogAsked;

    /**
     * Asks for the permissions not yet granted: ordinary ones in the system dialog, then each
     * special one on its settings screen. The listener then hears what was granted, what was
     * denied, and that the request has ended.
     */
    public static void launch(Activity activity, List<String> permissions, PermissionListener listener,
                              PermissionCallback callback) {
        PermissionRequests fragment = new PermissionRequests();
        fragment.permissions = permissions;
        fragment.listener = listener;
        fragment.callback = callback;
        // The synchronous commit attaches the fragment, and so starts the request, before launch
        // returns.
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitNowAllowingStateLoss();
    }

    static void openSettings(Activity activity, List<String> permissions, RationaleCallback callback) {
        PermissionRequests fragment = new PermissionRequests();
        fragment.permissions = permissions;
        fragment.settingsCallback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitNowAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (permissions == null) {
            // Restored by the system after the app's process was gone: no caller waits for it.
            finish(getActivity());
        } else if (settingsCallback != null) {
            startActivityForResult(PermissionHelper.getSettingsIntent(getActivity(), permissions), REQUEST_CODE);
        } else {
            requestNext();
        }
    }

    private void requestNext() {
        Activity activity = getActivity();
        if (!dialogAsked) {
            dialogAsked = true;
            List<String> ordinary = new ArrayList<>();
            for (String permission : PermissionHelper.getDenied(activity, permissions)) {
                if (!PermissionHelper.isSpecial(permission)) {
                    ordinary.add(permission);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    specials.add(permission);
                } else {
                    // Before Android 11 all-files access is asked as the two storage permissions.
                    ordinary.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    ordinary.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            if (!ordinary.isEmpty()) {
                requestPermissions(ordinary.toArray(new String[0]), REQUEST_CODE);
                return;
            }
        }
        if (!specials.isEmpty()) {
            // Example: with camera and all-files access both denied on Android 11, the dialog asks
            // for the camera. Its result re-enters here and opens the all-files screen, and that
            // screen's return re-enters once more to finish.
            List<String> special = Collections.singletonList(specials.remove(0));
            startActivityForResult(PermissionHelper.getSettingsIntent(activity, special), REQUEST_CODE);
            return;
        }
        // Granted and denied are read afresh against the original list, so all-files access counts
        // once even when it was asked as two storage permissions.
        finish(activity);
        List<String> denied = PermissionHelper.getDenied(activity, permissions);
        List<String> granted = new ArrayList<>(permissions);
        granted.removeAll(denied);
        if (!granted.isEmpty()) {
            listener.onPermissionGranted(activity, permissions, granted, denied.isEmpty(), callback);
        }
        if (!denied.isEmpty()) {
            listener.onPermissionDenied(activity, permissions, denied,
                    PermissionHelper.isPermanentlyDenied(activity, denied), callback);
        }
        // Passes whether the activity is finishing at the moment the request ends.
        listener.onPermissionDismissed(activity, permissions, activity.isFinishing(), callback);
    }

    private void finish(Activity activity) {
        activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        requestNext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A fragment started by launch treats the settings return as one more step; only
        // openSettings reaches the check below.
        if (settingsCallback == null) {
            requestNext();
            return;
        }
        Activity activity = getActivity();
        finish(activity);
        if (PermissionHelper.getDenied(activity, permissions).isEmpty()) {
            settingsCallback.onAccepted();
        } else {
            settingsCallback.onRejected();
        }
    }
}
