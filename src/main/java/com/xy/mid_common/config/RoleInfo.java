/*
 * Role data handed to the SDK; every field, level included, is a String.
 */
package com.xy.mid_common.config;

public class RoleInfo {
    public String uid;
    public String serverId;
    public String roleId;
    public String roleName;
    public String level;
}
