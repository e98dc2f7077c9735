/*
 * Base implementation of a mid-layer SDK interface that a game drives through lifecycle, account,
 * role and payment calls. Most methods are empty hooks, and a few carry default behaviour. init
 * registers the game activity with ActivityManager and keeps it. Role reporting picks one of two
 * XyUtil paths based on ChannelConfig.isXYPlat. exitApp shuts the app down through ActivityManager
 * once AppUtil.exit reports success.
 */
package com.xy.mid_common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.xy.mid_common.bean.XY2NewSettings;
import com.xy.mid_common.bean.XYUserInfo;
import com.xy.mid_common.callback.MidCallback;
import com.xy.mid_common.callback.UserListener;
import com.xy.mid_common.config.ChannelConfig;
import com.xy.mid_common.config.PayInfo;
import com.xy.mid_common.config.RoleInfo;
import com.xy.mid_common.ui.XYServiceNewActivity;
import com.xy.mid_common.ui.XYUserNewAgreementPrivacyActivity;
import com.xy.mid_common.utils.ActivityManager;
import com.xy.mid_common.utils.AppUtil;
import com.xy.mid_common.utils.LogUtil;
import com.xy.mid_common.utils.XyUtil;

public class XYSDKInterface {

    /**
     * Assigned only in init, so it stays null until init has run.
     */
    protected Activity mGameActivity;
    public XY2NewSettings settings;
    /**
     * The default listener ignores login success, failure and logout, so nothing is notified until
     * setUserListener installs a real one.
     */
    protected UserListener mUserListener = new UserListener() {

        @Override
        public void loginSuccess(XYUserInfo userInfo) {

        }

        @Override
        public void loginFail(int code, String msg) {

        }

        @Override
        public void logout() {

        }
    };

    public void setUserListener(UserListener userListener) {
        this.mUserListener = userListener;
    }

    public void initApplication(Application application) {
        XyUtil.initCommonParams(application);
    }

    public void attachBaseContext(Activity activity, Context context) {
    }

    public void attachBaseContext(Application application, Context context) {

    }

    /**
     * Public and stored before showCommonUserAgreement runs, so the agreement flow, which is
     * handed this instance, can read it.
     */
    public MidCallback commonUserAgreementCallback;

    public void onSplashShowUserAgreement(final Activity activity, MidCallback callback) {
        commonUserAgreementCallback = callback;
        // 展示通用的用户协议
        XyUtil.showCommonUserAgreement(activity, this);
    }

    public void checkUpdate(Activity activity, MidCallback callback) {
        // Reports through onFail with code -1 and the message "no update needed", and never calls
        // onSuccess.
        callback.onFail(-1, "无需更新");
    }


    public void onSplashCreate(Activity activity, Bundle savedInstanceState) {
        ActivityManager.getInstance().addActivity(activity);
    }


    /**
     * The callback is not invoked here.
     */
    public void init(Activity activity, MidCallback callback) {
        LogUtil.e("init");
        ActivityManager.getInstance().addActivity(activity);
        mGameActivity = activity;

        // init the params
        XyUtil.initSensitiveParams(activity);

    }

    public void onCreate(final Activity activity, Bundle savedInstanceState) {

    }


    public void login(Activity activity) {
    }

    /**
     * Not assigned in this class. createRoleInfo on the XY path, loadGameInfo, upgradeRoleInfo and
     * showHelpService read userInfo.id, so it must be non-null before those calls.
     */
    protected XYUserInfo userInfo;


    public void logout(Activity activity) {

    }

    /**
     * Both flags default to true, and setRequestImeiPermission always overwrites them together.
     */
    protected boolean isRequestImeiPermission = true;
    protected boolean isRequestWriteStoragePermission = true;

    public void setRequestImeiPermission(boolean isRequestImeiPermission, boolean isRequestWriteStoragePermission) {
        this.isRequestImeiPermission = isRequestImeiPermission;
        this.isRequestWriteStoragePermission = isRequestWriteStoragePermission;
    }

    public void onStart(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    public void onPause(Activity activity) {

    }

    public void onResume(Activity activity) {

    }

    public void onRestart(Activity activity) {

    }


    public void onDestroy(Activity activity) {

    }

    /**
     * Returning false reports the key as not handled.
     */
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    public void recharge(Activity activity, PayInfo payInfo, MidCallback callback) {

    }

    public void createRoleInfo(Activity activity, RoleInfo roleInfo) {
        // Off the XY platform the role's own uid is sent, and the numeric channel id is turned
        // into a string by concatenation, for example 12 becomes "12". On the XY platform
        // userInfo.id is used instead.
        if (!ChannelConfig.isXYPlat) {
            XyUtil.sendDanaCreateRole(roleInfo.uid, roleInfo.serverId, ChannelConfig.xyChannelId + "", ChannelConfig.channelFlag, roleInfo.roleId, roleInfo.roleName);
        } else {
            XyUtil.XYCreateRole(activity, userInfo.id, roleInfo.serverId, roleInfo.roleId, roleInfo.roleName);
        }
    }

    public void loadGameInfo(Activity activity, RoleInfo roleInfo) {
        // Off the XY platform one login event carries the channel data. On the XY platform a
        // game-login call comes first, then a play log with the role's name and level.
        if (!ChannelConfig.isXYPlat) {
            XyUtil.sendDanaGameLogin(userInfo.id, roleInfo.serverId, roleInfo.roleId, ChannelConfig.xyChannelId + "", ChannelConfig.channelFlag);
        } else {
            XyUtil.XYLoginGame(userInfo.id, roleInfo.serverId);
            XyUtil.XYPlayLog(activity, userInfo.id, roleInfo.serverId, roleInfo.roleId, roleInfo.roleName, roleInfo.level);
        }
    }

    public void upgradeRoleInfo(Activity activity, RoleInfo roleInfo) {
        // Runs without a platform branch, so both platforms use the same grade update.
        XyUtil.updateRoleGrade(activity, userInfo.id, roleInfo.serverId, roleInfo.level);
    }

    public void exitApp(Activity activity) {
        // The app exits only if AppUtil.exit calls onSuccess. onFail is empty, so a failure or
        // cancel leaves the app running.
        AppUtil.exit(activity, new MidCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                ActivityManager.getInstance().exitApp();
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    public void showUserAgrement(Activity activity) {
        activity.startActivity(new Intent(activity, XYUserNewAgreementPrivacyActivity.class));
    }

    public void showHelpService(String channelUid, String serverId, String roleName, String roleId, Activity activity) {
        // The extras use the keys xyUid, roleName, sid and roleId. xyUid comes from userInfo, not
        // from the channelUid argument.
        Intent intent = new Intent(activity, XYServiceNewActivity.class);
        intent.putExtra("xyUid", userInfo.id);
        intent.putExtra("roleName", roleName);
        intent.putExtra("sid", serverId);
        intent.putExtra("roleId", roleId);
        activity.startActivity(intent);
    }

    public void onConfigurationChanged(Activity activity, Configuration config) {

    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public void onNewIntent(Activity activity, Intent intent) {

    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

}
