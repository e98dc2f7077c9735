/*
 * Logged-in user data, carrying only the user id.
 */
package com.xy.mid_common.bean;

public class XYUserInfo {
    public String id;
}
