package com.xiaomi.mistatistic.sdk;

import android.content.Context;

/**
 * Stand-in for the analytics SDK, which no registry serves: it takes the calls TvApp makes and
 * records or uploads nothing.
 */
public class MiStatInterface {

    public static void initialize(Context context, String appId, String appKey, String channel) {
    }

    public static void setUploadPolicy(int policy, long interval) {
    }
}
