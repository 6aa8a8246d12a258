/*
 * Application subclass that stores the display's pixel size in SC_W and SC_H for other classes,
 * reached through the static getInstance, and starts the statistics SDK at launch.
 */
package com.vallaria.tv;

import android.app.Application;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class TvApp extends Application {

    private static TvApp instance = null;
    public int SC_W = 1920;
    public int SC_H = 1080;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Until this runs, SC_W and SC_H keep their 1920 x 1080 defaults.
        SC_W = getResources().getDisplayMetrics().widthPixels;
        SC_H = getResources().getDisplayMetrics().heightPixels;
        MiStatInterface.initialize(this, "YOUR_APP_ID", "YOUR_APP_KEY", "xiaomi_tv_store");
        MiStatInterface.setUploadPolicy(0, 0L);
    }

    public static TvApp getInstance() {
        if (instance == null) instance = new TvApp();
        return instance;
    }
}
