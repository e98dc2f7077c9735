/*
 * Stand-in for a sign-in channel's SDK (the XYSDKInterface subclass a channel ships), for the tests and the
 * example only: login makes a user id and reports loginSuccess, logout clears it. No sign-in service is reached.
 */
package xystub;

import android.app.Activity;

import com.xy.mid_common.XYSDKInterface;
import com.xy.mid_common.bean.XYUserInfo;

public class StubChannelSDK extends XYSDKInterface {
    private static int nextId = 1;

    @Override
    public void login(Activity activity) {
        userInfo = new XYUserInfo();
        userInfo.id = "stub_user_" + nextId++;
        mUserListener.loginSuccess(userInfo);
    }

    @Override
    public void logout(Activity activity) {
        userInfo = null;
        mUserListener.logout();
    }
}
