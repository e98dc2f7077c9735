/*
 * Shows the agreement and privacy page in a full-screen WebView.
 */
package com.xy.mid_common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.xy.mid_common.config.ChannelConfig;

/**
 * 用户协议与隐私政策页面
 */
public class XYUserNewAgreementPrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // xyUrl is read only when the screen is created, so a value set before the screen opens is
        // the one used.
        webView.loadUrl(ChannelConfig.xyUrl + "/agreement");
    }
}
