/*
 * Checks doctor management over HTTP as ADMIN: adding grants the doctor role in sys_user_role,
 * editing changes only the fields sent, listing filters by keyword and joins the user's login, and
 * deleting removes the doctor and only that user's role link. cleanDao runs before each test, so
 * doctors and doctor-role links start empty.
 */
package io.v.nutz;

import static io.v.nutz.TestApp.*;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.nutz.dao.Cnd;
import org.nutz.dao.entity.Record;
import org.nutz.lang.util.NutMap;

public class DoctorTest {

    private static final String DOCTOR = "/platform/psychology/doctorManager/";

    @Before
    public void clean() throws Exception {
        cleanDao();
    }

    /**
     * mobile is sent on every add so the edit test can check that it changes.
     */
    private NutMap add(String userid, String specialty) throws Exception {
        return result(ADMIN, DOCTOR + "doAdd", "userid", userid, "specialty", specialty, "mobile", "139");
    }

    private Record doctor(String userid) {
        return dao.fetch("psychology_doctor", Cnd.where("userid", "=", userid));
    }

    /**
     * Counts links to the doctor role only, so other roles the user holds are not counted.
     */
    private int roles(String userid) {
        return dao.count("sys_user_role", Cnd.where("userid", "=", userid).and("roleid", "=", DOCTOR_ROLE));
    }

    @Test
    public void addGivesTheDoctorRoleAndRefusesTheSameUserAgain() throws Exception {
        assertEquals(0, add("user1", "睡眠").getInt("code"));
        assertEquals(1, roles("user1"));
        // A second add for the same user answers code 2, and no second doctor row is written.
        assertEquals(2, add("user1", "焦虑").getInt("code"));
        assertEquals(1, dao.count("psychology_doctor"));
    }

    @Test
    public void editChangesOnlyTheGivenFields() throws Exception {
        add("user1", "睡眠");
        result(ADMIN, DOCTOR + "doEdit", "id", doctor("user1").getString("id"), "mobile", "138");
        assertEquals("138", doctor("user1").getString("mobile"));
        assertEquals("睡眠", doctor("user1").getString("specialty"));
    }

    @Test
    public void pageDataKeepsKeywordMatches() throws Exception {
        add("user1", "睡眠障碍");
        add("user2", "情绪管理");
        assertEquals(2, rows(ADMIN, DOCTOR + "pageData").size());
        // searchName names the column and searchKeyword the text; the keyword is only part of the
        // stored specialty, so a substring match is enough.
        List<NutMap> found = rows(ADMIN, DOCTOR + "pageData", "searchName", "specialty", "searchKeyword", "睡眠");
        // loginname comes from the joined sys_user row of user1.
        assertEquals("zhangsan", found.get(0).getString("loginname"));
        assertEquals(1, found.size());
    }

    @Test
    public void deleteRemovesTheDoctorAndTheRole() throws Exception {
        add("user1", "睡眠");
        add("user2", "情绪");
        result(ADMIN, DOCTOR + "doDelete", "id", doctor("user1").getString("id"));
        assertEquals(null, doctor("user1"));
        assertEquals(0, roles("user1"));
        assertEquals(1, roles("user2"));
    }
}
