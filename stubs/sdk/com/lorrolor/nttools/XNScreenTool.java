// Stand-in for the maker's SDK: sets a display density from a design width, and restores it.
package com.lorrolor.nttools;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

public class XNScreenTool {
    private static final float DESIGN_WIDTH_DP = 360f;
    private static float systemDensity;
    private static int systemDensityDpi;

    public static void setCustomDensity(Activity activity, Application application) {
        DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        if (systemDensity == 0) {
            systemDensity = appMetrics.density;
            systemDensityDpi = appMetrics.densityDpi;
        }
        float density = appMetrics.widthPixels / DESIGN_WIDTH_DP;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.density = density;
        metrics.scaledDensity = density;
        metrics.densityDpi = (int) (160 * density);
    }

    public static void restore(Activity activity) {
        if (systemDensity == 0) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.density = systemDensity;
        metrics.scaledDensity = systemDensity;
        metrics.densityDpi = systemDensityDpi;
    }
}
