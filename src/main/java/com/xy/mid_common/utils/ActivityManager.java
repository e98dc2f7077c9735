/*
 * Keeps one process-wide list of activities. exitApp finishes every listed activity, empties the
 * list and then kills the current process.
 */
package com.xy.mid_common.utils;

import android.app.Activity;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录SDK打开过的Activity，退出游戏时全部关闭
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // The contains() check keeps an activity from being listed twice.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void exitApp() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // The list is emptied before the kill, so it no longer holds the finished activities.
        activities.clear();
        Process.killProcess(Process.myPid());
    }
}
