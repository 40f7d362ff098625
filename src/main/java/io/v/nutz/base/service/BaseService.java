/*
 * Runs Nutz Sql objects as lists of NutMap rows; for paging it counts the whole query first, then
 * fetches one page of it into a Pagination.
 */
package io.v.nutz.base.service;

import io.v.nutz.base.page.Pagination;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

@IocBean
public class BaseService {

    @Inject
    private Dao dao;

    /**
     * 分页查询, 总数按整条语句(含 GROUP BY / HAVING)计算
     */
    public Pagination listPageMap(int pageNumber, int pageSize, Sql sql) {
        // The derived table needs an alias such as t on databases like MySQL; wrapping the full
        // statement makes a GROUP BY query count groups, not raw rows.
        Sql countSql = Sqls.fetchLong("SELECT COUNT(1) FROM (" + sql.getSourceSql() + ") t");
        // Copies variables and parameters so the count sees the same filters as the page query.
        sql.vars().keys().forEach(k -> countSql.vars().set(k, sql.vars().get(k)));
        sql.params().keys().forEach(k -> countSql.params().set(k, sql.params().get(k)));
        dao.execute(countSql);
        // The pager is set only after counting, so the count is not limited; e.g. page 2 of size
        // 10 over 25 rows gives total 25 and rows 11 to 20.
        sql.setPager(dao.createPager(pageNumber, pageSize));
        return new Pagination(pageNumber, pageSize, countSql.getLong(), listMap(sql));
    }

    public List<NutMap> listMap(Sql sql) {
        // Mutates the passed Sql: each row comes back as a NutMap keyed by column label.
        sql.setCallback(Sqls.callback.maps());
        dao.execute(sql);
        return sql.getList(NutMap.class);
    }
}
