/*
 * Builds an untitled dialog whose content is a centred spinner followed by a message. The dialog
 * is only created, not shown, so the caller shows it and dismisses it.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DialogFactory {

    /**
     * 加载中对话框：转圈和提示文字
     */
    public static Dialog createDialog(Activity activity, String msg) {
        Dialog dialog = new Dialog(activity);
        // The no-title feature has to be requested before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        // This padding is given in raw pixels, not dp.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(activity));
        TextView message = new TextView(activity);
        message.setText(msg);
        layout.addView(message);
        dialog.setContentView(layout);
        return dialog;
    }
}
