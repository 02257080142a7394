/*
 * Initializes the toast library once, when the application process starts.
 */
package com.gallerex.cn.stock;

import android.app.Application;

import com.hjq.toast.Toaster;

public class FDTApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Toaster.init(this);
    }
}
