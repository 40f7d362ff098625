/*
 * Row of psychology_online_posts_reply: one reply linked by postId to a post's id, with the
 * replying user's id, the reply time as text and the reply text.
 */
package io.v.nutz.psychology.models;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 在线信箱回复
 */
@Table("psychology_online_posts_reply")
public class PsychologyOnlinePostsReply {

    /**
     * Set from uuid() before insert, so callers fill only the fields behind the setters below.
     */
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    private String postId;
    private String replyUser;
    private String replyTime;
    private String replyContent;

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setReplyUser(String replyUser) {
        this.replyUser = replyUser;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }
}
