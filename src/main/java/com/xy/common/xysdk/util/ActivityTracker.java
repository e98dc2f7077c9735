/*
 * Shows one non-cancelable loading dialog while tasks are pending, counting how many are
 * outstanding. enqueueAndShow finds the top activity and climbs to its outermost parent. It then
 * queues the task, raises the count, restarts a 30-second idle timer and shows the dialog. Each
 * endPending lowers the count and dismisses the dialog at zero. Pressing back moves the queued
 * tasks into restoredTasks and closes the dialog, and the idle timer forces the same close after
 * 30 seconds without a new task. All state is static.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.KeyEvent;

import java.util.ArrayList;

/**
 * 接口调用管理类
 */
public class ActivityTracker {
    /**
     * Prefers currentActivity unless it is finishing, otherwise the last element of activityStack,
     * and returns null when neither is available.
     */
    public static Activity getTopActivity() {
        Activity ctx = null;
        if (currentActivity != null && !currentActivity.isFinishing()) {
            ctx = currentActivity;
        } else if (activityStack != null && activityStack.size() > 0) {
            ctx = activityStack.get(activityStack.size() - 1);
        }
        return ctx;
    }

    public static void enqueueAndShow(PendingTask task) {
        Activity ctx = getTopActivity();
        if (ctx == null || ctx.isFinishing())
            return;
        Activity parent = null;
        // Climbs getParent to the outermost activity, which then owns the dialog.
        while ((parent = ctx.getParent()) != null)
            ctx = parent;
        // beginPending counts every call, even when addPending skips a null task.
        addPending(task);
        beginPending();
        showLoadingDialog(ctx);
    }
    public static Activity currentActivity = null;

    public static void showLoadingDialog(Activity activity) {
        try {
            // The dialog is created once and reused until endPending sets it to null. It cannot be
            // canceled, so the back key is handled only through backKeyListener.
            if (loadingDialog == null) {
                loadingDialog = DialogFactory.createDialog(activity, "");
                loadingDialog.setCancelable(false);
                loadingDialog.setOwnerActivity(activity);
                loadingDialog.setOnKeyListener(backKeyListener);
            }
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                Activity ownerActivity = loadingDialog.getOwnerActivity();
                // Shown only while its owner activity is not finishing; any exception from
                // creating or showing it is swallowed.
                if (ownerActivity != null && !ownerActivity.isFinishing()) {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    public static void addPending(PendingTask pt) {
        if (pendingTasks == null)
            pendingTasks = new ArrayList<PendingTask>();

        if (pt != null)
            pendingTasks.add(pt);
    }

    private static Dialog loadingDialog;
    private static ArrayList<Activity> activityStack;

    private static DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean handled = false;
            // Back copies the queued tasks into a cleared restoredTasks, resets the count and
            // drops the queue, which addPending recreates later. endPending then takes the count
            // to -1, clamps it to 0 and dismisses the dialog. Other keys return false and keep
            // their default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (restoredTasks == null)
                    restoredTasks = new ArrayList<PendingTask>();
                else
                    restoredTasks.clear();
                if (pendingTasks != null && pendingTasks.size() > 0) {
                    restoredTasks.addAll(pendingTasks);
                    pendingTasks.clear();
                }

                pendingCount = 0;
                pendingTasks = null;
                endPending();
                handled = true;
            }
            return handled;
        }
    };

    private static CountDownTimer dismissTimer;
    private static ArrayList<PendingTask> pendingTasks;
    private static ArrayList<PendingTask> restoredTasks;
    private static int pendingCount;
    private static CountDownTimer idleTimer;

    public static void resetIdleTimer() {
        // 取消闲置计时器
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
        // One-shot 30-second timer whose tick interval equals its length. Because each
        // beginPending restarts it, the timer runs from the last enqueue, and onFinish forces the
        // count to 0 and closes the dialog.
        idleTimer = new CountDownTimer(30000L, 30000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                pendingCount = 0;
                endPending();
            }
        };
        idleTimer.start();
    }

    private static void beginPending() {
        resetIdleTimer();
        pendingCount++;
    }

    private static void decrementPending() {
        pendingCount--;
    }

    public static void endPending() {
        decrementPending();
        // Clamping keeps extra endPending calls from driving the count negative and delaying a
        // later dismissal.
        if (pendingCount <= 0) {
            pendingCount = 0;
            try {
                if (loadingDialog != null) {
                    Activity ownerActivity = loadingDialog.getOwnerActivity();
                    if (ownerActivity != null && !ownerActivity.isFinishing()) {
                        loadingDialog.dismiss();
                    }
                }
                // The reference is cleared even when the owner is finishing, so the next show
                // creates a fresh dialog for the current activity.
                loadingDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
