/*
 * Checks that a message sent through the MessageHandler singleton reaches the registered listener
 * with the same what value.
 */
package com.xy.common.xysdk.util;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {
    private int received;

    @Test
    public void sentMessageReachesTheListener() {
        MessageHandler.getInstance().setListener(new MessageHandler.MessageListener() {
            @Override
            public void onMessage(Message msg) {
                received = msg.what;
            }
        });
        MessageHandler.getInstance().sendEmptyMessage(7);
        // Delivery is queued on the main looper, so the looper has to be idled before received is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(7, received);
    }
}
