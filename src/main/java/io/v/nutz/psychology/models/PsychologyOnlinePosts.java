/*
 * Row of psychology_online_posts: a post's content, the id of the user who posted it, and the
 * posting time as text.
 */
package io.v.nutz.psychology.models;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 在线信箱
 */
@Table("psychology_online_posts")
public class PsychologyOnlinePosts {

    /**
     * Generated by uuid() before insert; replies point to it through postId.
     */
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    private String content;
    private String poster;
    private String postingTime;

    public String getId() {
        return id;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setPostingTime(String postingTime) {
        this.postingTime = postingTime;
    }
}
