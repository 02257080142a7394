/*
 * Prints a trace to standard output instead of asserting, so a run fails only on an exception. The
 * activity lives through the whole run, and each link's report reads the state that the link left
 * behind in the shadows and preferences.
 */
package com.gallerex.cn.stock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host, Robolectric: launches MainActivity as Android does, then follows
 * each link of -Dlinks (separated by spaces) through the WebView's own client and prints what the
 * app did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume before any link is opened.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("loaded: " + Page.lastUrl(activity));
        String links = System.getProperty("links", "").trim();
        // An unset or blank property gives no links, and runs of whitespace separate them.
        for (String link : links.isEmpty() ? new String[0] : links.split("\\s+")) {
            Page.open(activity, link);
            System.out.println("link: " + link);
            System.out.println("  loaded: " + Page.lastUrl(activity));
            // Robolectric returns and drops the oldest pending start, so only that one is printed.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                Intent intent = started.intent;
                System.out.println("  started: " + intent.getAction() + " " + intent.getData()
                        + " request " + started.requestCode);
            }
            // Draining the queue keeps this link's remaining starts out of the next link's report.
            while (shadowOf(activity).getNextStartedActivityForResult() != null) {
                // older starts of the same link
            }
            // Prints every stored entry of the preferences file named setting.
            System.out.println("  setting: " + activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getAll());
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null) {
                ShadowAlertDialog shadow = shadowOf(dialog);
                System.out.println("  dialog: " + shadow.getTitle() + " / " + shadow.getMessage());
            }
        }
    }
}
