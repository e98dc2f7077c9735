/*
 * Stores and reads the time of the player's last answer to a permission request, in a preference
 * file that is private to the app.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    private static final String NAME = "xy_sdk_prefs";
    private static final String PERMISSIONS_WRITE_TIME = "permissions_write_time";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 记录玩家回应权限申请的时间
     */
    public static void setPermissionsWriteTime(Context context) {
        // apply() updates the value in memory at once and writes it to disk in the background.
        getPreferences(context).edit().putLong(PERMISSIONS_WRITE_TIME, System.currentTimeMillis()).apply();
    }

    public static long getPermissionsWriteTime(Context context) {
        // Gives 0 when no time has been stored yet.
        return getPreferences(context).getLong(PERMISSIONS_WRITE_TIME, 0L);
    }
}
