/*
 * Row of psychology_doctor: profile fields for a doctor tied to a system user through userid,
 * which the tests fill with a sys_user id such as user1.
 */
package io.v.nutz.psychology.models;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 医生
 */
@Table("psychology_doctor")
public class PsychologyDoctor {

    /**
     * Filled from uuid() before insert.
     */
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    private String userid;
    private String specialty;
    private String introduce;
    private String sex;
    private String jobTitle;
    private String unitName;
    private String avatar;
    private String mobile;

    public String getUserid() {
        return userid;
    }
}
