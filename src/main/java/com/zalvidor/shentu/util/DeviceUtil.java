package com.zalvidor.shentu.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size of the device, read again by init on every configuration change.
 */
public class DeviceUtil {
    /**
     * Both stay 0 until init runs, so anything sized before then gets 0.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}
