/*
 * Wires the web app: Ioc beans come from js files under ioc/ and from annotations, views render
 * with Beetl, and a Shiro filter answers refused actions with 403 while failing actions give 500.
 * At startup init runs schema.sql through the Ioc's Dao before any request is served; destroy does
 * nothing.
 */
package io.v.nutz;

import org.beetl.ext.nutz.BeetlViewMaker;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.integration.shiro.ShiroActionFilter;
import org.nutz.lang.Files;
import org.nutz.mvc.NutConfig;
import org.nutz.mvc.Setup;
import org.nutz.mvc.annotation.By;
import org.nutz.mvc.annotation.ChainBy;
import org.nutz.mvc.annotation.Fail;
import org.nutz.mvc.annotation.Filters;
import org.nutz.mvc.annotation.IocBy;
import org.nutz.mvc.annotation.Modules;
import org.nutz.mvc.annotation.SetupBy;
import org.nutz.mvc.annotation.Views;
import org.nutz.mvc.ioc.provider.ComboIocProvider;

/**
 * 主模块: 扫描 io.v.nutz 下的控制器与 Ioc 对象, 启动时建表并写入初始数据
 */
@Modules(packages = "io.v.nutz")
@IocBy(type = ComboIocProvider.class, args = {"*js", "ioc/", "*anno", "io.v.nutz"})
@Views(BeetlViewMaker.class)
@Filters(@By(type = ShiroActionFilter.class, args = "http:403"))
@Fail("http:500")
@ChainBy(args = "chain.js")
@SetupBy(MainModule.class)
public class MainModule implements Setup {

    public void init(NutConfig nc) {
        Dao dao = nc.getIoc().get(Dao.class);
        // Splits only where a semicolon ends a line, e.g. "A;\nB;\n" gives "A", "B" and an empty
        // tail; a last statement with no newline after it keeps its semicolon.
        for (String statement : Files.read("schema.sql").split(";\\s*\n")) {
            // Skips the blank pieces the split leaves, such as the one after the final ";\n"; a
            // statement that fails throws out of init and the ones after it are not run.
            if (!statement.isBlank()) {
                dao.execute(Sqls.create(statement));
            }
        }
    }

    public void destroy(NutConfig nc) {
    }
}
