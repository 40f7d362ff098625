/*
 * Serves the replier's side of the online mailbox: the page lists every post whoever wrote it,
 * with its reply count and replies, and doReply records a new reply. Usernames of posters and
 * repliers are masked in SQL to their first character followed by two asterisks. pageData builds
 * one grouped query with optional year and reply filters and pages it through BaseService. It then
 * fills in each post's replies with one further query per row.
 */
package io.v.nutz.psychology.controller.onlinePost;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.page.Pagination;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.psychology.models.PsychologyOnlinePostsReply;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.List;

import org.apache.shiro.authz.annotation.RequiresPermissions;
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
@At("/platform/psychology/onlinePostReply")
public class PsychologyOnlinePostReplyController {

    @Inject
    private Dao dao;
    @Inject
    private BaseService baseService;

    /**
     * Renders the Beetl reply page instead of the class-wide JSON view and requires the
     * psychology.onlinepost.reply permission.
     */
    @At("")
    @Ok("beetl:/platform/psychology/onlinePost/reply.html")
    @RequiresPermissions("psychology.onlinepost.reply")
    public void index(){}

    /**
    * 在线信箱分页数据
    * @param page
    * @return
    */
    @ViReturn
    @At
    public Object pageData(PageForm page, Integer year, String isReply){
        // There is no poster filter here, and replyCount is returned as a number rather than a
        // flag. A name such as "abc" comes back as "a**".
        Sql sql = Sqls.create(
                "SELECT\n" +
                "\tpop.*,\n" +
                "\tCONCAT(LEFT(poster.username,1),'**') AS posterUserName,\n" +
                "\tcount( popr.id ) AS replyCount\n" +
                "FROM\n" +
                "\tpsychology_online_posts pop\n" +
                "\tLEFT JOIN sys_user poster ON poster.id = pop.poster\n" +
                "\tLEFT JOIN psychology_online_posts_reply popr ON popr.postId = pop.id\n" +
                "$condition\n"
        );
        Cnd cnd = Cnd.NEW();
        // With a null year andEX adds nothing, so posts of all years match.
        cnd.andEX("YEAR(pop.postingTime)", "=", year);
        cnd.groupBy("pop.id");
        // a missing reply filter means no HAVING clause
        switch (String.valueOf(isReply)){
            // A null isReply becomes the string "null" and matches neither case, leaving the list
            // unfiltered by replies.
            case "true":
                cnd.having(Cnd.where("count(popr.id)", ">", 0));
                break;
            case "false":
                cnd.having(Cnd.where("count(popr.id)", "=", 0));
                break;
        }
        sql.setCondition(cnd);
        // listPageMap returns the requested page of grouped rows, read back as NutMaps so
        // replyList can be added to each.
        Pagination pagination = baseService.listPageMap(page.getPageNumber(), page.getPageSize(), sql);
        List<NutMap> list = pagination.getList(NutMap.class);
        // One extra query per listed post loads its replies into replyList, masking the replier
        // name the same way.
        list.forEach(v->{
            String postId = v.getString("id");
            Sql replySql = Sqls.create(
                    "SELECT\n" +
                    "\tpopr.*,\n" +
                    "\tCONCAT(LEFT(u.username,1),'**') AS replyUserName\n" +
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
        pagination.setList(list);
        return pagination;
    }

    /**
     * 回复在线信箱
     * @param postId
     * @param replyContent
     * @return
     */
    @At
    @ViReturn
    public Object doReply(String postId, String replyContent){
        // Post id, time, content and the replying user's id from the session are set field by
        // field before the insert.
        PsychologyOnlinePostsReply postsReply = new PsychologyOnlinePostsReply();
        postsReply.setPostId(postId);
        postsReply.setReplyTime(DateUtil.getDateTime());
        postsReply.setReplyContent(replyContent);
        postsReply.setReplyUser((String)ShiroUtil.getPrincipalProperty("id"));
        dao.insert(postsReply);
        return null;
    }
}
