/*
 * Stand-in for XUpdate's helpers (XUpdate is not served by any registry here).
 */
package com.xuexiang.xupdate.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class UpdateUtils {
    private UpdateUtils() {
    }

    /** The app's version code from its package info, or -1 when the package is not found. */
    public static int getVersionCode(Context context) {
        try {
            return (int) context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
