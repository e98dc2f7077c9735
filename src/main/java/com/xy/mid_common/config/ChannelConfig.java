/*
 * Loads channel settings once, when the class is first used, into public static fields. The rest
 * of the SDK reads these fields, and tests overwrite them.
 */
package com.xy.mid_common.config;

import com.xy.mid_common.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 渠道配置，启动时从 xy_channel.properties 读取一次
 */
public class ChannelConfig {
    public static boolean isXYPlat;
    public static int xyChannelId;
    public static String channelFlag;
    /**
     * XY平台和大数据(Dana)上报的服务器地址
     */
    public static String xyUrl;
    public static String danaUrl;

    static {
        Properties properties = new Properties();
        try {
            InputStream in = ChannelConfig.class.getResourceAsStream("/xy_channel.properties");
            properties.load(in);
            in.close();
        } catch (IOException e) {
            LogUtil.e("读取渠道配置失败: " + e);
        }
        // A missing isXYPlat parses as false, and a missing xyChannelId falls back to 0.
        isXYPlat = Boolean.parseBoolean(properties.getProperty("isXYPlat"));
        xyChannelId = Integer.parseInt(properties.getProperty("xyChannelId", "0"));
        channelFlag = properties.getProperty("channelFlag", "");
        // xyUrl and danaUrl have no default and stay null when they are absent.
        xyUrl = properties.getProperty("xyUrl");
        danaUrl = properties.getProperty("danaUrl");
    }
}
