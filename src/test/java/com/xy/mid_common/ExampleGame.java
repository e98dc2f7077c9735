/*
 * GameActivity chains the SDK calls through callbacks. An accepted agreement leads to init and
 * login, and a login success leads to role reports, both web screens, the update check and the
 * exit dialog. The play test acts as the player: it clicks dialog buttons, opens each screen the
 * game started and prints its URL, then confirms the exit. Printer prints every answer instead of
 * asserting it.
 */
package com.xy.mid_common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.xy.mid_common.bean.XYUserInfo;
import com.xy.mid_common.callback.MidCallback;
import com.xy.mid_common.callback.UserListener;
import com.xy.mid_common.config.RoleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import xystub.StubChannelSDK;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: a small game that calls the SDK as a game does, against the stubs server at the address that
 * xy_channel.properties names. Not in the test run; run it with: mvn -B -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    public static class GameActivity extends Activity {
        /**
         * The game talks to StubChannelSDK only through the XYSDKInterface type.
         */
        private final XYSDKInterface sdk = new StubChannelSDK();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Application-level setup comes before the splash and agreement calls.
            sdk.initApplication(getApplication());
            sdk.onSplashCreate(this, savedInstanceState);
            // startGame runs only once the agreement is accepted; refusal just prints onFail.
            sdk.onSplashShowUserAgreement(this, new Printer("onSplashShowUserAgreement") {
                @Override
                public void onSuccess(Bundle bundle) {
                    super.onSuccess(bundle);
                    startGame();
                }
            });
        }

        private void startGame() {
            sdk.init(this, new Printer("init"));
            // The listener is set before login, so the login answer has somewhere to go.
            sdk.setUserListener(new UserListener() {
                @Override
                public void loginSuccess(XYUserInfo userInfo) {
                    System.out.println("loginSuccess: " + userInfo.id);
                    // The role calls run only after a loginSuccess.
                    play();
                }

                @Override
                public void loginFail(int code, String msg) {
                    System.out.println("loginFail: " + code + " " + msg);
                }

                @Override
                public void logout() {
                    System.out.println("logout");
                }
            });
            sdk.login(this);
        }

        private void play() {
            // One RoleInfo is reused: level becomes 2 after the create and load reports, so the
            // upgrade carries the new level.
            RoleInfo role = new RoleInfo();
            role.uid = "channel_uid_1";
            role.serverId = "s1";
            role.roleId = "r1001";
            role.roleName = "勇者";
            role.level = "1";
            sdk.createRoleInfo(this, role);
            sdk.loadGameInfo(this, role);
            role.level = "2";
            sdk.upgradeRoleInfo(this, role);
            // Starts the service screen with the role's uid, server, name and id.
            sdk.showHelpService(role.uid, role.serverId, role.roleName, role.roleId, this);
            sdk.showUserAgrement(this);
            sdk.checkUpdate(this, new Printer("checkUpdate"));
            // exitApp only shows the confirmation dialog; the test presses its button.
            sdk.exitApp(this);
        }
    }

    /**
     * Prints each MidCallback answer together with the name of the call it belongs to.
     */
    static class Printer implements MidCallback {
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            System.out.println(name + ": onSuccess");
        }

        @Override
        public void onFail(int code, String msg) {
            System.out.println(name + ": onFail " + code + " " + msg);
        }
    }

    @Test
    public void play() throws Exception {
        // setup() runs onCreate, which ends with the agreement dialog on screen.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        System.out.println("player presses 同意");
        // Accepting runs startGame, and the looper idle inside clickLatestDialog lets posted work
        // finish.
        clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        Intent intent;
        // getNextStartedActivity hands back each recorded Intent once and then null, so the loop
        // opens every screen that play started, in order.
        while ((intent = shadowOf(game).getNextStartedActivity()) != null) {
            // Building the screen with its Intent keeps the extras for its getIntent().
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Both SDK screens set a WebView as their only content, so it is the first child of
            // android.R.id.content.
            WebView webView = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("screen " + screen.getClass().getSimpleName() + ": " + shadowOf(webView).getLastLoadedUrl());
        }
        System.out.println("player presses 确定 on the exit dialog");
        // The exit confirmation was the last dialog shown, so it is now the latest.
        clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        // Under Robolectric the process kill is only recorded, so the run goes on to print this.
        System.out.println("exitApp: game finishing = " + game.isFinishing());
        // The reports go out on their own threads: give them time to reach the server.
        Thread.sleep(2000);
    }

    /**
     * Clicks a button of the newest dialog, then idles the main looper so work posted by the click
     * runs.
     */
    private static void clickLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
