// Stand-in for the Toaster toast library, which no registry here serves: only the members this app calls.
package com.hjq.toast;

import android.app.Application;
import android.widget.Toast;

public final class Toaster {

    private static Application application;

    private Toaster() {
    }

    public static void init(Application app) {
        application = app;
    }

    /**
     * Shows the params' text for their duration, in the look of their style.
     */
    public static void show(ToastParams params) {
        Toast toast = Toast.makeText(application, params.text, params.duration);
        // Unlike the Toaster library, which falls back to its global style when the params carry
        // none, this stub throws on a null style.
        toast.setView(params.style.createView(application, params.text));
        toast.show();
    }
}
