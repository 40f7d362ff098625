/*
 * Serves the poster's side of the online mailbox: index renders the page, pageData lists posts
 * with a reply flag and their replies, and the do* methods add, edit, delete and reply. Visibility
 * follows the Shiro principal. Unless the user holds the sysadmin role, listing, editing and
 * deleting are limited to posts whose poster equals the current user's id. Poster, posting time,
 * reply user and reply time are filled from the session and the clock.
 */
package io.v.nutz.psychology.controller.onlinePost;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.page.Pagination;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.psychology.models.PsychologyOnlinePosts;
import io.v.nutz.psychology.models.PsychologyOnlinePostsReply;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.List;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@Ok("json:full")
@IocBean
@At("/platform/psychology/onlinePost")
public class PsychologyOnlinePostController {

    @Inject
    private Dao dao;
    @Inject
    private BaseService baseService;

    /**
     * Overrides the class-wide JSON view with a Beetl template for the page itself and requires
     * the psychology.onlinepost permission.
     */
    @At("")
    @Ok("beetl:/platform/psychology/onlinePost/post.html")
    @RequiresPermissions("psychology.onlinepost")
    public void index(){}

    /**
    * 在线信箱分页数据
    * @param page
    * @return
    */
    @ViReturn
    @At
    public Object pageData(PageForm page, Integer year, String isReply){
        // Posts are left-joined to their replies and grouped per post, so count(popr.id) is that
        // post's reply count. IF turns it into isReply: 0 replies gives false and 3 gives true.
        // $condition receives the WHERE, GROUP BY and HAVING parts built in cnd below.
        Sql sql = Sqls.create(
                "SELECT\n" +
                "\tpop.*,\n" +
                "\tposter.username AS posterUserName,\n" +
                "\tposter.loginname AS posterLoginName,\n" +
                "\tIF( count( popr.id ) = 0, false, true ) AS isReply\n" +
                "FROM\n" +
                "\tpsychology_online_posts pop\n" +
                "LEFT JOIN sys_user poster on poster.id = pop.poster\n" +
                "LEFT JOIN psychology_online_posts_reply popr on popr.postId = pop.id\n" +
                "$condition\n"
        );
        Cnd cnd = Cnd.NEW();
        if(!ShiroUtil.hasRole("sysadmin")) cnd.and("poster", "=", ShiroUtil.getPrincipalProperty("id"));
        // andEX adds no clause when year is null, so a request without a year lists posts from
        // every year.
        cnd.andEX("YEAR(pop.postingTime)", "=", year);
        cnd.groupBy("pop.id");
        // a missing reply filter means no HAVING clause
        switch (String.valueOf(isReply)){
            // String.valueOf turns a null isReply into the string "null", so the switch does not
            // throw. Only the exact strings true and false add a HAVING filter on the reply count.
            case "true":
                cnd.having(Cnd.where("count(popr.id)", ">", 0));
                break;
            case "false":
                cnd.having(Cnd.where("count(popr.id)", "=", 0));
                break;
        }
        sql.setCondition(cnd);
        // listPageMap runs the grouped query for the requested page; its rows are read back as
        // NutMaps so extra keys can be attached to each one.
        Pagination pagination = baseService.listPageMap(page.getPageNumber(), page.getPageSize(), sql);
        List<NutMap> list = pagination.getList(NutMap.class);
        // Each post on the page costs one more query, which loads its replies with the replier's
        // full username and stores them under replyList.
        list.forEach(v->{
            String postId = v.getString("id");
            Sql replySql = Sqls.create(
                    "SELECT\n" +
                    "\tpopr.*,\n" +
                    "\tu.username AS replyUserName\n" +
                    "FROM\n" +
                    "\tpsychology_online_posts_reply popr\n" +
                    "\tLEFT JOIN sys_user u ON u.id = popr.replyUser\n" +
                    "WHERE\n" +
                    "\tpostId = @postId\n"
            ).setParam("postId", postId);
            replySql.setCallback(Sqls.callback.maps());
            dao.execute(replySql);
            List<NutMap> replyList = replySql.getList(NutMap.class);
            v.setv("replyList", replyList);
        });
        // The enriched maps are written back so that every row in the JSON response carries its
        // replyList.
        pagination.setList(list);
        return pagination;
    }

    /**
     * 添加问题信箱
     * @param posts
     * @return
     */
    @At
    @ViReturn
    public Object doAdd(PsychologyOnlinePosts posts){
        // Poster and posting time are overwritten from the session and the server clock, so any
        // values the client sent for them are replaced.
        posts.setPoster((String) ShiroUtil.getPrincipalProperty("id"));
        posts.setPostingTime(DateUtil.getDateTime());
        dao.insert(posts);
        return null;
    }
    /**
     * 修改在线信箱
     * @param posts
     * @return
     */
    @At
    @ViReturn
    public Object doEdit(PsychologyOnlinePosts posts){
        // 非管理员只能修改自己的信箱
        if(ShiroUtil.hasRole("sysadmin") || dao.count(PsychologyOnlinePosts.class, Cnd.where("id", "=", posts.getId()).and("poster", "=", ShiroUtil.getPrincipalProperty("id"))) > 0)
            dao.updateIgnoreNull(posts);
        // If neither the admin role nor ownership matches, nothing is updated and the caller still
        // gets null. updateIgnoreNull leaves columns whose fields are null untouched.
        return null;
    }

    /**
     * 删除在线信箱
     * @param id
     * @return
     */
    @At
    @ViReturn
    public Object doDelete(String id){
        Cnd cnd = Cnd.where("id", "=", id);
        // 非管理员只能删除自己的信箱
        if(!ShiroUtil.hasRole("sysadmin")) cnd.and("poster", "=", ShiroUtil.getPrincipalProperty("id"));
        // For a non-admin, the extra poster clause makes the delete match no row when the post
        // belongs to someone else.
        dao.clear(PsychologyOnlinePosts.class, cnd);
        return null;
    }

    /**
     * 回复在线信箱
     * @param id
     * @param replyContent
     * @return
     */
    @At
    @ViReturn
    public Object doReply(String id, String replyContent){
        // The Chain collects column values and toObject maps them onto a reply entity before the
        // insert; replyUser is the current principal's id.
        Chain chain = Chain.make("replyContent", replyContent);
        chain.add("replyTime", DateUtil.getDateTime());
        chain.add("replyUser", ShiroUtil.getPrincipalProperty("id"));
        dao.insert(chain.add("postId", id).toObject(PsychologyOnlinePostsReply.class));
        return null;
    }
}
