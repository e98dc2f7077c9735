/*
 * Declares ResultCallback, answered either with a result string or with a failure code and
 * message.
 */
package com.xy.common.xysdk;

public class Interface {

    public interface ResultCallback {
        void onSuccess(String result);

        void onFailure(int code, String msg);
    }
}
