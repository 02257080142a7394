/*
 * Checks how MainActivity and the permission classes ask for the camera, for all-files access and
 * for media permissions, with the test acting as the system. The activity starts a request; a
 * helper takes the next started intent, changes granted state on the shadow application or
 * AppOpsManager, returns a result through receiveResult and idles the main looper so callbacks,
 * dialogs and toasts run. The camera is a runtime permission answered by the permission dialog.
 * All-files access is an app op granted on its own settings screen and reached through an in-app
 * rationale dialog. Helpers take started intents in order, so a check that nothing started only
 * holds after the expected intents were taken.
 */
package com.gallerex.cn.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.helper.PermissionRequestHandler;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.resid.ViewIds;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * All-files access and the permission steps of the camera and the album, answered as the system
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private MainActivity start(boolean camera, boolean allFiles) {
        // Permissions are granted after setup, so whatever the activity checked while starting saw
        // neither grant.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (camera) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        setAllFilesAccess(activity, allFiles);
        return activity;
    }

    private static void setAllFilesAccess(Activity activity, boolean granted) {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // All-files access is an app op keyed by uid and package, not a runtime permission;
        // MODE_ERRORED marks it as refused.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.getApplicationInfo().uid,
                activity.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static ShadowActivity.IntentForResult started(Activity activity) {
        // Removes the intent from the shadow's queue, so each call sees the next one, and null
        // once none are left.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The system's permission dialog answers, after the user granted or denied. */
    private static void answerPermissions(Activity activity, String permission, boolean grant) {
        // The activity must have asked through the system permission request intent before an
        // answer can be given.
        ShadowActivity.IntentForResult request = started(activity);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        if (grant) {
            // The grant is applied before the result arrives, so a check made inside the callback
            // agrees with the result arrays.
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        // The same extras the system dialog returns: parallel arrays of names and
        // PERMISSION_GRANTED or PERMISSION_DENIED results.
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user comes back from the all-files access settings screen. */
    private static void returnFromAllFilesSettings(Activity activity, boolean granted) {
        ShadowActivity.IntentForResult settings = started(activity);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        assertEquals("package:com.gallerex.cn.stock", settings.intent.getDataString());
        setAllFilesAccess(activity, granted);
        // The settings screen always returns RESULT_CANCELED with no data, so the activity has to
        // read the app op itself to learn the outcome.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must still be showing and have the expected title; a dismissed or different
        // dialog fails here.
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Button handlers may post work, such as starting the settings screen, so the looper is
        // run after the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraGranted() {
        // Camera not granted and all-files access already allowed, so only the camera request is
        // tested.
        MainActivity activity = start(false, true);
        Page.open(activity, "forexmaster://fdt/callCamera");
        answerPermissions(activity, Manifest.permission.CAMERA, true);
        assertEquals("获取相机权限成功", ShadowToast.getTextOfLatestToast());
        assertTrue(PermissionHelper.hasPermission(activity, Manifest.permission.CAMERA));
    }

    @Test
    public void cameraDenied() {
        MainActivity activity = start(false, true);
        // While the rationale flag is true, a denial counts as ordinary: a failure toast, and no
        // settings screen.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Page.open(activity, "forexmaster://fdt/callCamera");
        answerPermissions(activity, Manifest.permission.CAMERA, false);
        assertEquals("获取相机权限失败", ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));
    }

    @Test
    public void cameraDeniedForGoodOpensTheAppSettings() {
        MainActivity activity = start(false, true);
        Page.open(activity, "forexmaster://fdt/callCamera");
        // With the rationale flag left false, a denial is taken as permanent: a toast, then the
        // app details settings for this package.
        answerPermissions(activity, Manifest.permission.CAMERA, false);
        assertEquals("被永久拒绝授权，请手动授予相机权限", ShadowToast.getTextOfLatestToast());
        Intent settings = started(activity).intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.gallerex.cn.stock", settings.getDataString());
    }

    @Test
    public void cameraThenAllFilesAccessAreAskedOneCallAtATime() {
        // Camera is granted but files are not. The request stops at the in-app rationale dialog
        // and starts nothing until the dialog is answered.
        MainActivity activity = start(true, false);
        Page.open(activity, "forexmaster://fdt/callCamera");
        latestDialog("权限说明");
        assertNull(started(activity));
    }

    @Test
    public void allFilesAccessGrantedOnItsSettingsScreen() {
        MainActivity activity = start(true, false);
        Page.open(activity, "forexmaster://fdt/callAlbum");
        AlertDialog rationale = latestDialog("权限说明");
        assertEquals("文件访问权限：用于图像裁剪等业务", shadowOf(rationale).getMessage().toString());
        // The positive button opens the all-files settings screen; coming back with access allowed
        // gives the success toast.
        click(rationale, DialogInterface.BUTTON_POSITIVE);
        returnFromAllFilesSettings(activity, true);
        assertEquals("获取文件读写权限成功", ShadowToast.getTextOfLatestToast());

        // Once access is allowed, callAlbum goes straight to the album pick, request code 4, with
        // no dialog.
        Page.open(activity, "forexmaster://fdt/callAlbum");
        assertEquals(4, started(activity).requestCode);
    }

    @Test
    public void allFilesAccessCancelled() {
        MainActivity activity = start(true, false);
        Page.open(activity, "forexmaster://fdt/callAlbum");
        // The negative button ends the request with a failure toast and opens no settings screen.
        click(latestDialog("权限说明"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("获取文件读写权限失败", ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));
    }

    @Test
    public void allFilesAccessRefusedLeadsToSettingsUntilGranted() {
        MainActivity activity = start(true, false);
        Page.open(activity, "forexmaster://fdt/callAlbum");
        click(latestDialog("权限说明"), DialogInterface.BUTTON_POSITIVE);
        // Coming back still refused gives the permanent-refusal toast, opens the settings screen
        // again and shows a reminder dialog.
        returnFromAllFilesSettings(activity, false);
        assertEquals("被永久拒绝授权，请手动授予文件读写权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started(activity).intent.getAction());

        AlertDialog reminder = latestDialog("授权提醒");
        assertEquals("获取权限失败，请手动授予权限", shadowOf(reminder).getMessage().toString());
        // Each refused return brings the reminder back, and only a return with access allowed ends
        // the loop with the success toast.
        click(reminder, DialogInterface.BUTTON_POSITIVE);
        returnFromAllFilesSettings(activity, false);
        reminder = latestDialog("授权提醒");

        click(reminder, DialogInterface.BUTTON_POSITIVE);
        returnFromAllFilesSettings(activity, true);
        assertEquals("获取文件读写权限成功", ShadowToast.getTextOfLatestToast());
        assertTrue(PermissionHelper.hasPermission(activity, Manifest.permission.MANAGE_EXTERNAL_STORAGE));
    }

    /**
     * Looks through every view the window manager holds for the message text view, so it finds the
     * popup wherever it was attached. It returns null once the popup is removed.
     */
    private static View popupMessage(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View view : windows.getViews()) {
            View message = view.findViewById(ViewIds.messageTextId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void handlerShowsTheTopPopupWhileTheSystemDialogIsOpen() {
        MainActivity activity = start(false, true);
        final List<String> granted = new ArrayList<>();
        // The handler is used directly with its rationale text and a callback that records what
        // was granted.
        new PermissionRequestHandler("相机权限：用于拍照上传").requestPermissions(activity,
                Collections.singletonList(Manifest.permission.CAMERA), new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean byCheckingSystem) {
                        granted.addAll(permissions);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    }
                });
        // peek leaves the request in the queue for answerPermissions; the system request is
        // started before any delay runs.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        // The popup appears only after a delay that 300 ms of looper time covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView message = (TextView) popupMessage(activity);
        assertEquals("相机权限：用于拍照上传", message.getText().toString());

        // Answering removes the popup and reports exactly the requested permission as granted.
        answerPermissions(activity, Manifest.permission.CAMERA, true);
        assertNull(popupMessage(activity));
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), granted);
    }

    @Test
    public void checkerChainOfThisVersionDecidesMediaAndStorage() {
        Activity activity = start(false, true);
        // READ_MEDIA_IMAGES also counts as granted when only READ_MEDIA_VISUAL_USER_SELECTED is
        // granted.
        assertFalse(PermissionHelper.isGranted(activity, Manifest.permission.READ_MEDIA_IMAGES));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        assertTrue(PermissionHelper.isGranted(activity, Manifest.permission.READ_MEDIA_IMAGES));
        // With target SDK 33 or higher write is granted, and read follows the three media permissions.
        assertTrue(PermissionHelper.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(PermissionHelper.isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        assertTrue(PermissionHelper.isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE));
    }
}
