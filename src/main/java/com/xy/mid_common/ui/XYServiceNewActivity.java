/*
 * Opens the customer service web page in a WebView that fills the screen. The player details it
 * receives as Intent extras go into the page's query string.
 */
package com.xy.mid_common.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.xy.mid_common.config.ChannelConfig;

/**
 * 客服页面，带上玩家的uid、角色和区服
 */
public class XYServiceNewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Uri.Builder percent-encodes each value, so a role name such as 勇者 arrives intact. The
        // /service path is appended to ChannelConfig.xyUrl as it stands when the screen opens.
        String url = Uri.parse(ChannelConfig.xyUrl + "/service").buildUpon()
                .appendQueryParameter("xyUid", intent.getStringExtra("xyUid"))
                .appendQueryParameter("roleName", intent.getStringExtra("roleName"))
                .appendQueryParameter("sid", intent.getStringExtra("sid"))
                .appendQueryParameter("roleId", intent.getStringExtra("roleId"))
                .build().toString();
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(url);
    }
}
