/*
 * Robolectric tests for the loading dialog that ActivityTracker shows over its static
 * currentActivity. The dialog must stay open while calls are pending, and the back key or 30 idle
 * seconds must also close it.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {
    /**
     * One empty PendingTask is queued each time; the interface declares no methods.
     */
    private final PendingTask task = new PendingTask() {
    };

    @Before
    public void setUp() {
        // The tracker's static currentActivity is set to a fresh activity before every test.
        ActivityTracker.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadingDialogStaysUntilEveryPendingCallEnds() {
        // Two queued calls need two endPending calls: after the first the dialog is still showing.
        ActivityTracker.enqueueAndShow(task);
        ActivityTracker.enqueueAndShow(task);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ActivityTracker.endPending();
        assertTrue(dialog.isShowing());
        ActivityTracker.endPending();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backKeyDismissesTheLoadingDialog() {
        ActivityTracker.enqueueAndShow(task);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void thirtySecondsIdleDismissesTheLoadingDialog() {
        ActivityTracker.enqueueAndShow(task);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 29 seconds leave the dialog open; one more second, 30 in total, closes it.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
    }
}
