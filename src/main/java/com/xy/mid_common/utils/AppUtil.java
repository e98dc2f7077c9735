/*
 * Shows an exit confirmation and turns the player's button choice into a MidCallback answer.
 * Actually quitting is left to the callback.
 */
package com.xy.mid_common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.xy.mid_common.callback.MidCallback;

public class AppUtil {

    /**
     * 退出确认框：确定回调onSuccess，取消回调onFail
     */
    public static void exit(Activity activity, final MidCallback callback) {
        // setCancelable(false) stops the back key and outside taps from closing the dialog, so it
        // closes only through one of its buttons.
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Bundle is empty; only which method gets called carries meaning.
                        callback.onSuccess(new Bundle());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Code -1 with this message marks the player's cancel.
                        callback.onFail(-1, "取消退出");
                    }
                })
                .show();
    }
}
