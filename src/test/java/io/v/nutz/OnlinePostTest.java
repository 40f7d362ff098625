/*
 * Tests the online mailbox: posting, owner-only edit and delete, replies written from both the
 * post board and the reply board, per-user and admin listing with reply and year filters, and the
 * reply board's masked names. Each test clears the job tables first; posts are found back by their
 * content, so contents must differ within one test.
 */
package io.v.nutz;

import static io.v.nutz.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.nutz.dao.Cnd;
import org.nutz.dao.entity.Record;
import org.nutz.lang.util.NutMap;

public class OnlinePostTest {

    private static final String POST = "/platform/psychology/onlinePost/", REPLY = "/platform/psychology/onlinePostReply/";
    /**
     * Posting and reply times are checked by their date prefix against this.
     */
    private static final String TODAY = LocalDate.now().toString();

    @Before
    public void clean() throws Exception {
        cleanDao();
    }

    /**
     * Adds through HTTP, then reads the new id back from the table by content.
     */
    private String post(String credentials, String content) throws Exception {
        result(credentials, POST + "doAdd", "content", content);
        return post(content).getString("id");
    }

    private Record post(String content) {
        return dao.fetch("psychology_online_posts", Cnd.where("content", "=", content));
    }

    @Test
    public void postIsAddedEditedAndDeleted() throws Exception {
        String id = post(ZHANGSAN, "睡不好");
        assertEquals("user1", post("睡不好").getString("poster"));
        assertTrue(post("睡不好").getString("postingTime").startsWith(TODAY));
        // LISI is not the poster, so this edit and the delete after it leave the post as it was.
        result(LISI, POST + "doEdit", "id", id, "content", "压力大");
        result(LISI, POST + "doDelete", "id", id);
        assertEquals("user1", post("睡不好").getString("poster"));
        result(ZHANGSAN, POST + "doEdit", "id", id, "content", "压力大");
        assertEquals("user1", post("压力大").getString("poster"));
        result(ZHANGSAN, POST + "doDelete", "id", id);
        assertNull(post("压力大"));
    }

    @Test
    public void repliesFromBothBoardsAreWrittenAsRowsOfThePost() throws Exception {
        String id = post(ZHANGSAN, "睡不好");
        // The post board's reply names the post as id, the reply board's as postId.
        result(ADMIN, POST + "doReply", "id", id, "replyContent", "早睡");
        result(LISI, REPLY + "doReply", "postId", id, "replyContent", "加油");
        // replyList on the listed post holds both replies, one from each board.
        assertEquals(2, ((List<?>) rows(ZHANGSAN, POST + "pageData", "isReply", "true").get(0).get("replyList")).size());
        assertEquals("admin", dao.fetch("psychology_online_posts_reply", Cnd.where("replyContent", "=", "早睡")).getString("replyUser"));
        Record reply = dao.fetch("psychology_online_posts_reply", Cnd.where("replyContent", "=", "加油"));
        assertEquals("user2", reply.getString("replyUser"));
        assertTrue(reply.getString("replyTime").startsWith(TODAY));
    }

    @Test
    public void listShowsOwnPostsToUsersAllToAdminAndFiltersByReply() throws Exception {
        String replied = post(ZHANGSAN, "睡不好");
        post(LISI, "压力大");
        result(ADMIN, REPLY + "doReply", "postId", replied, "replyContent", "早睡");
        // A user sees only their own posts, each with its replies attached.
        List<NutMap> own = rows(ZHANGSAN, POST + "pageData");
        assertEquals(1, own.size());
        assertEquals(1, ((List<?>) own.get(0).get("replyList")).size());
        assertEquals(2, rows(ADMIN, POST + "pageData").size());
        // isReply true keeps posts that have a reply, false those that have none.
        List<NutMap> withReply = rows(ADMIN, POST + "pageData", "isReply", "true");
        assertEquals(replied, withReply.get(0).getString("id"));
        assertEquals(1, withReply.size());
        List<NutMap> withoutReply = rows(ADMIN, POST + "pageData", "isReply", "false");
        assertEquals("李四", withoutReply.get(0).getString("posterUserName"));
        assertEquals(1, withoutReply.size());
        // No post was made in 2000, so the year filter returns nothing.
        assertEquals(0, rows(ADMIN, POST + "pageData", "year", "2000").size());
    }

    @Test
    public void replyBoardListsEveryPostWithNamesMasked() throws Exception {
        String replied = post(ZHANGSAN, "睡不好");
        post(LISI, "压力大");
        result(ADMIN, REPLY + "doReply", "postId", replied, "replyContent", "早睡");
        // Unlike the post board, the reply board lists every post to any user, here both posts to
        // LISI.
        assertEquals(2, rows(LISI, REPLY + "pageData").size());
        NutMap post = rows(LISI, REPLY + "pageData", "isReply", "true").get(0);
        // Names are masked to their first character followed by "**", for posters and repliers
        // alike.
        assertEquals("张**", post.getString("posterUserName"));
        // replyCount gives how many replies the post has.
        assertEquals(1, post.getInt("replyCount"));
        assertEquals("管**", ((List<NutMap>) post.get("replyList")).get(0).getString("replyUserName"));
        assertEquals("李**", rows(LISI, REPLY + "pageData", "isReply", "false").get(0).getString("posterUserName"));
        assertEquals(0, rows(LISI, REPLY + "pageData", "year", "2000").size());
    }
}
