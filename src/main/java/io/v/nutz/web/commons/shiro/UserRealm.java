/*
 * Shiro realm for username and password logins. doGetAuthenticationInfo finds the sys_user row
 * whose loginname and SHA-256 password both match, and that row becomes the principal;
 * doGetAuthorizationInfo later reads that principal's id and loads role codes and permission
 * strings through sys_user_role. Both queries go through the Dao the base realm provides.
 */
package io.v.nutz.web.commons.shiro;

import java.util.List;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.subject.PrincipalCollection;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.integration.shiro.AbstractSimpleAuthorizingRealm;
import org.nutz.lang.Lang;

/**
 * 按登录名与密码(SHA-256)读取 sys_user, 经 sys_user_role 读取角色与权限
 */
public class UserRealm extends AbstractSimpleAuthorizingRealm {

    public UserRealm() {
        // Only UsernamePasswordToken is accepted, which the cast in doGetAuthenticationInfo relies
        // on.
        setAuthenticationTokenClass(UsernamePasswordToken.class);
    }

    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
        UsernamePasswordToken upToken = (UsernamePasswordToken) token;
        // The password is hashed before the query, so the match happens in the database, and a
        // wrong password looks the same as an unknown login.
        Record user = dao().fetch("sys_user", Cnd.where("loginname", "=", upToken.getUsername())
                .and("password", "=", Lang.sha256(new String(upToken.getPassword()))));
        // No matching row gives null; otherwise the principal is the whole sys_user Record, which
        // ShiroUtil and doGetAuthorizationInfo read back by column name.
        return user == null ? null : new SimpleAuthenticationInfo(user, upToken.getPassword(), getName());
    }

    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        // The principal is the Record stored at login.
        Object userId = ((Record) principals.getPrimaryPrincipal()).get("id");
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        info.addRoles(query("SELECT r.code FROM sys_role r JOIN sys_user_role ur ON ur.roleid = r.id WHERE ur.userid = @userId", userId));
        info.addStringPermissions(query("SELECT p.permission FROM sys_role_permission p JOIN sys_user_role ur ON ur.roleid = p.roleid WHERE ur.userid = @userId", userId));
        return info;
    }

    private List<String> query(String source, Object userId) {
        Sql sql = Sqls.queryString(source).setParam("userId", userId);
        dao().execute(sql);
        return sql.getList(String.class);
    }
}
