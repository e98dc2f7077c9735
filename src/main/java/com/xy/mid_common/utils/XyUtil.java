/*
 * Builds a set of common report fields once, then sends role events as form POSTs on background
 * threads to either the XY platform address or the Dana address. initCommonParams and
 * initSensitiveParams fill one shared static map. Each report method adds its own fields and hands
 * them to post, which copies the map before the request starts. Base addresses are read from
 * ChannelConfig at call time. The class also shows the agreement dialog, which answers through the
 * SDK's current callback.
 */
package com.xy.mid_common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.xy.mid_common.XYSDKInterface;
import com.xy.mid_common.config.ChannelConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 公共参数、角色数据上报(XY平台和大数据Dana)和用户协议
 */
public class XyUtil {
    /**
     * 每次上报都带的公共参数
     */
    private static final Map<String, String> commonParams = new LinkedHashMap<String, String>();

    /**
     * Fills in package, version, OS version and model. If the version lookup fails, appVersion is
     * simply left out of later reports.
     */
    public static void initCommonParams(Application application) {
        commonParams.put("package", application.getPackageName());
        try {
            commonParams.put("appVersion", application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("读取版本号失败: " + e);
        }
        commonParams.put("osVersion", Build.VERSION.RELEASE);
        commonParams.put("model", Build.MODEL);
    }

    public static void initSensitiveParams(Activity activity) {
        // deviceId is added only when this separate step runs; reports sent before it lack that
        // field.
        commonParams.put("deviceId", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static void sendDanaCreateRole(String uid, String serverId, String channelId, String channelFlag, String roleId, String roleName) {
        // Dana reports take channel id and flag as arguments, while the XY reports below carry
        // neither.
        post(ChannelConfig.danaUrl + "/createRole", "uid", uid, "serverId", serverId, "channelId", channelId,
                "channelFlag", channelFlag, "roleId", roleId, "roleName", roleName);
    }

    public static void sendDanaGameLogin(String uid, String serverId, String roleId, String channelId, String channelFlag) {
        post(ChannelConfig.danaUrl + "/gameLogin", "uid", uid, "serverId", serverId, "roleId", roleId,
                "channelId", channelId, "channelFlag", channelFlag);
    }

    public static void XYCreateRole(Activity activity, String uid, String serverId, String roleId, String roleName) {
        post(ChannelConfig.xyUrl + "/createRole", "uid", uid, "serverId", serverId, "roleId", roleId, "roleName", roleName);
    }

    public static void XYLoginGame(String uid, String serverId) {
        post(ChannelConfig.xyUrl + "/loginGame", "uid", uid, "serverId", serverId);
    }

    public static void XYPlayLog(Activity activity, String uid, String serverId, String roleId, String roleName, String level) {
        post(ChannelConfig.xyUrl + "/playLog", "uid", uid, "serverId", serverId, "roleId", roleId,
                "roleName", roleName, "level", level);
    }

    public static void updateRoleGrade(Activity activity, String uid, String serverId, String level) {
        post(ChannelConfig.xyUrl + "/roleGrade", "uid", uid, "serverId", serverId, "level", level);
    }

    /**
     * 在子线程以表单POST上报，失败只记日志
     */
    private static void post(final String url, String... keyValues) {
        // The map is copied on the caller's thread, so fields added to commonParams later do not
        // change this request. Call fields follow the common ones, and a repeated key replaces the
        // value but keeps its first position.
        final Map<String, String> params = new LinkedHashMap<String, String>(commonParams);
        // keyValues holds name, value pairs: ("uid", "u1", "serverId", "s1") puts uid=u1 and
        // serverId=s1. An odd count throws ArrayIndexOutOfBoundsException here, before any thread
        // starts.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // Android does not allow network calls on the main thread, so each report gets its own
        // thread; nothing waits for it or retries it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        // A null value is sent as an empty field, such as level=, not as the text
                        // null.
                        String value = param.getValue() == null ? "" : param.getValue();
                        // Keys and values are form-encoded as UTF-8: a space becomes + and 勇者
                        // becomes its percent-encoded bytes.
                        body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // With ten-second limits, a server that never answers ends the thread with a
                    // logged SocketTimeoutException.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // Asking for the response code is what completes the request once the body has
                    // been written.
                    int code = connection.getResponseCode();
                    // Any status other than 200 is only logged, and the response body is never
                    // read.
                    if (code != HttpURLConnection.HTTP_OK) {
                        LogUtil.e("上报失败: " + url + " 返回 " + code);
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    // The caller never hears of any failure. If the base address is null the URL
                    // becomes null/... and fails here as a MalformedURLException.
                    LogUtil.e("上报失败: " + url + " " + e);
                }
            }
        }).start();
    }

    /**
     * 通用用户协议弹框；点击时才读取sdk.commonUserAgreementCallback，回调最新的一个
     */
    public static void showCommonUserAgreement(Activity activity, final XYSDKInterface sdk) {
        // The dialog is not cancelable, so each one closes only through a button and gives at most
        // one answer.
        new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage("请阅读并同意《用户协议》和《隐私政策》后开始游戏")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sdk.commonUserAgreementCallback.onSuccess(new Bundle());
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusal answers -1 with a message, while consent answers an empty
                        // Bundle.
                        sdk.commonUserAgreementCallback.onFail(-1, "不同意用户协议");
                    }
                })
                .show();
    }
}
