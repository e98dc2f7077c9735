/*
 * Public string constants shared by the SDK utilities.
 */
package com.xy.common.xysdk.util;

public class StringUtils {
    /**
     * 帐号文件的AES密钥(16位)
     */
    public static final String AES_KEY = "xyAccountData16K";
}
