/*
 * Checks the statistics figures and tables against one fixed set of rows built once for the class,
 * so both tests only read. data asserts the session totals, the served-user count and the first
 * union's user count for an optional year; tableChangeData is checked both as a per-doctor table
 * and as one doctor's appointments.
 */
package io.v.nutz;

import static io.v.nutz.TestApp.*;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.nutz.dao.Chain;
import org.nutz.lang.util.NutMap;

public class StatisticsTest {

    private static final String STATISTICS = "/platform/psychology/statistics/";

    /** 2031: two slots of admin booked by 张三 and a free slot of 李四; 2032: two slots of 李四 booked by 张三 and 李四 */
    @BeforeClass
    public static void rows2031And2032() throws Exception {
        // cleanDao returns the Dao, so the first doctor insert chains onto it.
        cleanDao().insert("psychology_doctor", Chain.make("id", "d1").add("userid", "admin"));
        dao.insert("psychology_doctor", Chain.make("id", "d2").add("userid", "user2"));
        slot("2031-03-01 09:00:00", "2031-03-01 10:00:00", "user2");
        // The array is filled first, creating the three slots, and then ZHANGSAN books each; LISI
        // books a fifth slot afterwards.
        for (String id : new String[]{slot("2031-03-02 09:00:00", "2031-03-02 10:00:00", "admin"),
                slot("2031-03-03 09:00:00", "2031-03-03 10:00:00", "admin"), slot("2032-03-01 09:00:00", "2032-03-01 10:00:00", "user2")}) {
            result(ZHANGSAN, "/platform/psychology/appointmentApply/doApply", "id", id);
        }
        result(LISI, "/platform/psychology/appointmentApply/doApply", "id", slot("2032-03-02 09:00:00", "2032-03-02 10:00:00", "user2"));
    }

    /** users: the distinct users served, in all and in the one union */
    private NutMap data(int total, int success, int users, String... year) throws Exception {
        // year is either empty, meaning every year, or the pair "year", value.
        NutMap data = result(ADMIN, STATISTICS + "getData", year).getAs("data", NutMap.class);
        // total counts slots and successNum the booked ones.
        assertEquals(total, data.getAs("numberSessionMap", NutMap.class).getInt("total"));
        assertEquals(success, data.getAs("numberSessionMap", NutMap.class).getInt("successNum"));
        assertEquals(users, data.getInt("serviceTeacherCount"));
        assertEquals(users, ((List<NutMap>) data.get("unionList")).get(0).getInt("userNum"));
        return data;
    }

    @Test
    public void figuresCountTheYearOrEveryYear() throws Exception {
        // 2031 has three slots, two booked, all by one user; both doctors are listed, admin first
        // with two served and user2 with none.
        List<NutMap> doctors = (List<NutMap>) data(3, 2, 1, "year", "2031").get("doctorList");
        assertEquals(2, doctors.size());
        assertEquals("管理员", doctors.get(0).getString("doctorUserName"));
        assertEquals(2, doctors.get(0).getInt("serviceNum"));
        assertEquals(0, doctors.get(1).getInt("serviceNum"));
        // 2032 has two slots, both booked, by two users, and only user2 has slots there.
        assertEquals(1, ((List<?>) data(2, 2, 2, "year", "2032").get("doctorList")).size());
        // Over every year: five slots, four booked, and two distinct bookers.
        data(5, 4, 2);
    }

    @Test
    public void tablesGiveDoctorsAndADoctorsAppointments() throws Exception {
        // tableIndex 1 gives one row per doctor; tableIndex 2 gives the appointments of the
        // doctorUser passed.
        List<NutMap> doctors = rows(ADMIN, STATISTICS + "tableChangeData", "year", "2031", "tableIndex", "1");
        assertEquals("admin", doctors.get(0).getString("userId"));
        assertEquals(0, doctors.get(1).getInt("serviceNum"));
        List<NutMap> appointments = rows(ADMIN, STATISTICS + "tableChangeData", "year", "2031", "tableIndex", "2", "doctorUser", "admin");
        assertEquals(2, appointments.size());
        // The applicant's name, unit and union are joined in; this class sets none of them.
        assertEquals("张三", appointments.get(0).getString("applyUserName"));
        assertEquals("第一中学", appointments.get(0).getString("unitName"));
        assertEquals("市教育工会", appointments.get(0).getString("unionName"));
        // user2's only 2031 slot is free, so it has no appointments that year; in 2032 both of its
        // slots are booked.
        assertEquals(0, rows(ADMIN, STATISTICS + "tableChangeData", "year", "2031", "tableIndex", "2", "doctorUser", "user2").size());
        assertEquals(2, rows(ADMIN, STATISTICS + "tableChangeData", "year", "2032", "tableIndex", "2", "doctorUser", "user2").size());
    }
}
