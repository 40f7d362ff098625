/*
 * Link row giving one user one role; it has no @Name or @Id field, so a row is known only by its
 * two ids.
 */
package io.v.nutz.sys.models;

import org.nutz.dao.entity.annotation.Table;

/**
 * 用户与角色
 */
@Table("sys_user_role")
public class Sys_user_role {

    private String userId;
    private String roleId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
