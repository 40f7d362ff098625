/*
 * End-to-end checks through TestApp of login and permissions: a logged-in user gets a JSON Result
 * from the statistics data action, callers with no or wrong credentials get 401, and each page
 * opens for a user who holds its permission.
 */
package io.v.nutz;

import static io.v.nutz.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.nutz.lang.util.NutMap;

public class AppTest {

    private static final String STATISTICS = "/platform/psychology/statistics";

    @Test
    public void loggedInUserGetsAResultAndOthersAreRefused() throws Exception {
        NutMap result = result(ZHANGSAN, STATISTICS + "/getData");
        assertEquals(0, result.getInt("code"));
        assertTrue(result.getAs("data", NutMap.class).containsKey("numberSessionMap"));
        assertEquals(401, status(null, STATISTICS + "/getData"));
        assertEquals(401, status("zhangsan:wrong", STATISTICS + "/getData"));
    }

    @Test
    public void pagesOpenOnlyWithTheirPermission() throws Exception {
        // Pairs of page path and expected title text; the loop steps by two.
        String[] pages = {"appointmentApply", "预约申请", "appointment/applyList", "预约申请列表", "appointmentSet", "排期管理",
                "doctorManager", "医生管理", "onlinePost", "在线信箱", "onlinePostReply", "在线信箱回复", "statistics", "统计"};
        for (int i = 0; i < pages.length; i += 2) {
            assertTrue(pages[i], get(ADMIN, "/platform/psychology/" + pages[i]).contains("<title>" + pages[i + 1] + "</title>"));
        }
        // The 403 is what the ShiroActionFilter set up in MainModule answers when the permission
        // is missing.
        assertEquals(403, status(ZHANGSAN, STATISTICS));
    }
}
