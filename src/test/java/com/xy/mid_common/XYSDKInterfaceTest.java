package com.xy.mid_common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.xy.mid_common.bean.XYUserInfo;
import com.xy.mid_common.callback.MidCallback;
import com.xy.mid_common.callback.UserListener;
import com.xy.mid_common.config.ChannelConfig;
import com.xy.mid_common.config.RoleInfo;
import com.xy.mid_common.ui.XYServiceNewActivity;
import com.xy.mid_common.ui.XYUserNewAgreementPrivacyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import xystub.StubChannelSDK;
import xystub.XyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests for the SDK through StubChannelSDK, sending its reports to a local XyServer.
 * Every test starts a server on a free port and points ChannelConfig at it. The tests check the
 * agreement answers, the update check, which report path and fields each role call produces on the
 * Dana and XY sides, the exit flow, and the URLs the two web screens load.
 */
@RunWith(RobolectricTestRunner.class)
public class XYSDKInterfaceTest {
    private XyServer server;
    private String baseUrl;
    private Activity activity;
    private StubChannelSDK sdk;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; port() returns the one chosen.
        server = new XyServer(0);
        baseUrl = "http://127.0.0.1:" + server.port();
        // ChannelConfig's fields are static, so setUp sets all three before every test. This
        // includes switching isXYPlat back off, because the reports test turns it on.
        ChannelConfig.xyUrl = baseUrl + "/xy";
        ChannelConfig.danaUrl = baseUrl + "/dana";
        ChannelConfig.isXYPlat = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new StubChannelSDK();
        sdk.initApplication(activity.getApplication());
        // init runs here, so every test starts with the SDK already set up.
        sdk.init(activity, new Answers());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void agreementAnswersTheLatestCallbackAndCheckUpdateSaysNoUpdate() {
        Answers first = new Answers();
        Answers latest = new Answers();
        sdk.onSplashShowUserAgreement(activity, first);
        // The second request makes latest the callback that both dialogs answer.
        sdk.onSplashShowUserAgreement(activity, latest);
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Accepting the older dialog and refusing the newer one must both reach latest, in click
        // order, while first gets nothing.
        click((AlertDialog) dialogs.get(dialogs.size() - 2), AlertDialog.BUTTON_POSITIVE);
        click((AlertDialog) dialogs.get(dialogs.size() - 1), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[onSuccess, onFail -1 不同意用户协议]", latest.toString());
        assertEquals("[]", first.toString());

        Answers update = new Answers();
        sdk.checkUpdate(activity, update);
        // With nothing to update, checkUpdate answers onFail -1 无需更新.
        assertEquals("[onFail -1 无需更新]", update.toString());
    }

    @Test
    public void roleReportsReachTheServerWithTheirValues() throws Exception {
        RoleInfo role = role();
        // With isXYPlat off, createRoleInfo must report to the Dana path with the role's own uid,
        // the configured channel id and the common fields.
        sdk.createRoleInfo(activity, role);
        // Reports are posted from background threads, so their fields are read through
        // server.await rather than straight after the call.
        Map<String, String> report = server.await("/dana/createRole");
        assertEquals("channel_uid", report.get("uid"));
        assertEquals("s1", report.get("serverId"));
        assertEquals("r1", report.get("roleId"));
        assertEquals("勇者", report.get("roleName"));
        assertEquals(ChannelConfig.xyChannelId + "", report.get("channelId"));
        assertEquals(activity.getPackageName(), report.get("package"));
        // deviceId is present, which shows the sensitive fields were filled during setup.
        assertTrue(report.containsKey("deviceId"));

        String uid = login();
        sdk.loadGameInfo(activity, role);
        // After login, the Dana game-login report carries the login uid rather than the role's
        // uid.
        assertEquals(uid, server.await("/dana/gameLogin").get("uid"));

        ChannelConfig.isXYPlat = true;
        // Once isXYPlat is on, the same calls must hit the /xy paths and carry the login uid.
        sdk.createRoleInfo(activity, role);
        assertEquals(uid, server.await("/xy/createRole").get("uid"));
        sdk.loadGameInfo(activity, role);
        // A single loadGameInfo produces both the loginGame and the playLog reports.
        assertEquals("s1", server.await("/xy/loginGame").get("serverId"));
        assertEquals("12", server.await("/xy/playLog").get("level"));
        role.level = "13";
        // The upgrade report must carry the level as it stands at call time: 12 changed to 13.
        sdk.upgradeRoleInfo(activity, role);
        report = server.await("/xy/roleGrade");
        assertEquals(uid, report.get("uid"));
        assertEquals("13", report.get("level"));
    }

    @Test
    public void exitAppCancelKeepsRunningAndConfirmFinishesRegisteredActivities() {
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing splash to onSplashCreate registers it, so confirming the exit must finish it as
        // well.
        sdk.onSplashCreate(splash, null);
        sdk.exitApp(activity);
        click(lastAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Cancelling must leave both activities running and the process alive.
        assertFalse(splash.isFinishing() || activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        sdk.exitApp(activity);
        click(lastAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing() && activity.isFinishing());
        // ShadowProcess records the kill instead of performing it, so the test survives to check
        // it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void agreementAndServiceScreensLoadTheirPages() {
        sdk.showUserAgrement(activity);
        // The agreement screen loads ChannelConfig.xyUrl plus /agreement, which is the address the
        // test server serves.
        assertEquals(baseUrl + "/xy/agreement", loadedUrl(XYUserNewAgreementPrivacyActivity.class));

        String uid = login();
        // The first argument is the channel uid, yet the page must receive the login uid as xyUid.
        sdk.showHelpService("channel_uid", "s1", "勇者", "r1", activity);
        Uri url = Uri.parse(loadedUrl(XYServiceNewActivity.class));
        assertEquals("/xy/service", url.getPath());
        assertEquals(uid, url.getQueryParameter("xyUid"));
        assertEquals("勇者", url.getQueryParameter("roleName"));
        assertEquals("s1", url.getQueryParameter("sid"));
        assertEquals("r1", url.getQueryParameter("roleId"));
    }

    private String loadedUrl(Class<? extends Activity> screen) {
        // Takes the next Intent the test activity started and checks which screen class it names.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building the screen with its Intent keeps the extras for its getIntent().
        Activity started = Robolectric.buildActivity(screen, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) started.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    private String login() {
        // A one-element array lets the anonymous listener write back a value, since it can only
        // capture final locals.
        final String[] id = new String[1];
        sdk.setUserListener(new UserListener() {
            @Override
            public void loginSuccess(XYUserInfo userInfo) {
                id[0] = userInfo.id;
            }

            @Override
            public void loginFail(int code, String msg) {
            }

            @Override
            public void logout() {
            }
        });
        sdk.login(activity);
        // id[0] is read as soon as login returns, so this only sees a uid reported before then;
        // otherwise it returns null.
        return id[0];
    }

    private static RoleInfo role() {
        RoleInfo role = new RoleInfo();
        role.uid = "channel_uid";
        role.serverId = "s1";
        role.roleId = "r1";
        role.roleName = "勇者";
        // level starts at 12, which the playLog assertion expects.
        role.level = "12";
        return role;
    }

    private static AlertDialog lastAlertDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs any work the click posted.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Records each answer a MidCallback gets.
     */
    static class Answers implements MidCallback {
        /**
         * Answers are kept in arrival order, so toString shows exactly what the callback received.
         */
        private final List<String> answers = new ArrayList<String>();

        @Override
        public void onSuccess(Bundle bundle) {
            answers.add("onSuccess");
        }

        @Override
        public void onFail(int code, String msg) {
            answers.add("onFail " + code + " " + msg);
        }

        @Override
        public String toString() {
            return answers.toString();
        }
    }
}
