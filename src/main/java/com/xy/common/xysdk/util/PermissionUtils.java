/*
 * Checks runtime permissions for the current process and asks the system for missing ones at most
 * once per 48-hour window. The start of that window is the answer time that PreferenceUtils
 * stores.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionUtils {
    /**
     * 玩家回应权限申请后，48小时内不再申请
     */
    private static final long REQUEST_INTERVAL = 48 * 60 * 60 * 1000L;

    public static boolean checkPermission(Activity activity, String permission) {
        return activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return 0 已全部授予；-1 48小时内已申请过，不再申请；1 已向系统申请，结果回到onRequestPermissionsResult
     */
    public static int requestPermissions(Activity activity, String[] permissions, int requestCode) {
        boolean granted = true;
        for (String permission : permissions) {
            // This short-circuits: once one permission is missing, the rest are not checked.
            granted = granted && checkPermission(activity, permission);
        }
        if (granted) {
            return 0;
        }
        // With no time stored the read gives 0, so the difference is huge and the request goes
        // ahead. A time stored 47 hours ago returns -1 instead.
        if (System.currentTimeMillis() - PreferenceUtils.getPermissionsWriteTime(activity) < REQUEST_INTERVAL) {
            Logger.debug("48小时内已申请过权限，不再申请");
            return -1;
        }
        activity.requestPermissions(permissions, requestCode);
        return 1;
    }
}
