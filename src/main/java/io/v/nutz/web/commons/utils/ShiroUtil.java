/*
 * Static helpers over the current Shiro subject: a column of the logged-in sys_user row, and a
 * role check.
 */
package io.v.nutz.web.commons.utils;

import java.util.Map;

import org.apache.shiro.SecurityUtils;

public class ShiroUtil {

    /**
     * 当前登录用户(sys_user 的行)的属性
     */
    public static Object getPrincipalProperty(String property) {
        // With nobody logged in the principal is null and this throws NullPointerException.
        return ((Map<?, ?>) SecurityUtils.getSubject().getPrincipal()).get(property);
    }

    public static boolean hasRole(String role) {
        return SecurityUtils.getSubject().hasRole(role);
    }
}
