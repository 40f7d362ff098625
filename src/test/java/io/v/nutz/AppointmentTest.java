/*
 * Exercises slot scheduling, booking, cancelling and listing over HTTP, then reads
 * psychology_appointment_info directly to check the rows. Each test starts from empty job tables
 * through cleanDao, builds slots with TestApp.slot and acts as ADMIN, ZHANGSAN or LISI, whose user
 * ids show up in the assertions as admin, user1 and user2.
 */
package io.v.nutz;

import static io.v.nutz.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.v.nutz.base.utils.DateUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.entity.Record;
import org.nutz.lang.util.NutMap;

public class AppointmentTest {

    /**
     * Both end in "/" so action names append directly.
     */
    private static final String SET = "/platform/psychology/appointmentSet/", LIST = "/platform/psychology/appointment/applyList/";

    @Before
    public void clean() throws Exception {
        cleanDao();
    }

    private Record row(String id) {
        return dao.fetch("psychology_appointment_info", Cnd.where("id", "=", id));
    }

    /**
     * Asks for the 24 hours from the day's local midnight: "2030-01-10" gives start =
     * formatDate("2030-01-10 00:00:00") and end = start + 86400000.
     */
    private List<NutMap> day(String action, String day, String keyWord) throws Exception {
        long start = DateUtil.formatDate(day + " 00:00:00");
        return rows(ADMIN, SET + action, "startTimeTs", "" + start, "endTimeTs", "" + (start + 86400000L), "keyWord", keyWord);
    }

    /**
     * The credentials string doubles as the note, so a row shows which login booked it.
     */
    private NutMap apply(String credentials, String id) throws Exception {
        return result(credentials, "/platform/psychology/appointmentApply/doApply", "id", id, "appointmentUserNote", credentials);
    }

    @Test
    public void slotsAreAddedListedByDayAndDeleted() throws Exception {
        // Two slots on the 10th and one on the 11th, so the day query must leave out the 11th.
        String id = slot("2030-01-10 09:00:00", "2030-01-10 10:00:00", "user1");
        slot("2030-01-10 10:00:00", "2030-01-10 11:00:00", "");
        slot("2030-01-11 09:00:00", "2030-01-11 10:00:00", "");
        // endTimeTs is derived on add from the endTime text.
        assertEquals(DateUtil.formatDate("2030-01-10 10:00:00"), row(id).getLong("endTimeTs"));
        List<NutMap> slots = day("getAppointmentInfo", "2030-01-10", "");
        assertEquals(2, slots.size());
        // doctorUserName is joined from the doctor's user row; only the first slot has a doctor.
        assertTrue(slots.stream().anyMatch(s -> "张三".equals(s.getString("doctorUserName"))));
        result(ADMIN, SET + "doDelete", "id", id);
        assertEquals(1, day("getAppointmentInfo", "2030-01-10", "").size());
    }

    @Test
    public void freeDoctorsExcludeThoseWithASlotInTheSpanAndKeepKeywordMatches() throws Exception {
        dao.insert("psychology_doctor", Chain.make("id", "d1").add("userid", "user1"));
        dao.insert("psychology_doctor", Chain.make("id", "d2").add("userid", "user2"));
        // user1 is busy on the 12th, so only user2 is free that day; on the 13th both are, and the
        // keyword narrows the list to user1.
        slot("2030-01-12 09:00:00", "2030-01-12 10:00:00", "user1");
        List<NutMap> free = day("selectQueryDoctorUser", "2030-01-12", "");
        assertEquals("user2", free.get(0).getString("id"));
        assertEquals(1, free.size());
        assertEquals(2, day("selectQueryDoctorUser", "2030-01-13", "").size());
        free = day("selectQueryDoctorUser", "2030-01-13", "张");
        assertEquals("user1", free.get(0).getString("id"));
        assertEquals(1, free.size());
    }

    @Test
    public void bookingTakesAFreeSlotAndRefusesABookedOne() throws Exception {
        String id = slot("2030-01-14 09:00:00", "2030-01-14 10:00:00", "");
        assertEquals("预约成功!", apply(ZHANGSAN, id).getString("msg"));
        // The slot is already taken, so the second booking gets code 2 and the row keeps what the
        // first booking wrote.
        assertEquals(2, apply(LISI, id).getInt("code"));
        assertEquals(ZHANGSAN, row(id).getString("appointmentUserNote"));
        assertEquals(2300, row(id).getInt("stateId"));
    }

    @Test
    public void listShowsOwnBookingsToUsersAndAllToAdmin() throws Exception {
        apply(ZHANGSAN, slot("2030-01-15 09:00:00", "2030-01-15 10:00:00", ""));
        apply(LISI, slot("2030-01-16 09:00:00", "2030-01-16 10:00:00", ""));
        // LISI's second booking is in 2029 and the 17th's slot is never booked, so ADMIN sees
        // three booked rows and the 2030 filter two.
        apply(LISI, slot("2029-01-16 09:00:00", "2029-01-16 10:00:00", ""));
        slot("2030-01-17 09:00:00", "2030-01-17 10:00:00", "");
        List<NutMap> own = rows(ZHANGSAN, LIST + "pageData");
        assertEquals(1, own.size());
        assertEquals("张三", own.get(0).getString("appointmentUserName"));
        assertEquals(3, rows(ADMIN, LIST + "pageData").size());
        List<NutMap> year = rows(ADMIN, LIST + "pageData", "year", "2030", "stateId", "2300");
        assertEquals(2, year.size());
        // The later slot comes first, so rows run from the latest start time down.
        assertEquals("2030-01-16 09:00:00", year.get(0).getString("startTime"));
        assertEquals(0, rows(ADMIN, LIST + "pageData", "stateId", "1").size());
    }

    @Test
    public void userCancelsOnlyTheirOwnBooking() throws Exception {
        String id = slot("2030-01-18 09:00:00", "2030-01-18 10:00:00", "");
        apply(ZHANGSAN, id);
        // A non-owner's cancel leaves the row alone; the owner's cancel clears both the user and
        // the state.
        result(LISI, LIST + "doCancel", "id", id);
        assertEquals("user1", row(id).getString("appointmentUser"));
        result(ZHANGSAN, LIST + "doCancel", "id", id);
        assertNull(row(id).get("appointmentUser"));
        assertNull(row(id).get("stateId"));
    }

    @Test
    public void settingADoctorMarksOnlyABookedSlot() throws Exception {
        String free = slot("2030-01-19 09:00:00", "2030-01-19 10:00:00", "");
        String booked = slot("2030-01-19 10:00:00", "2030-01-19 11:00:00", "");
        // Marks the slot booked straight in the table, without the apply action.
        dao.update("psychology_appointment_info", Chain.make("appointmentUser", "user1"), Cnd.where("id", "=", booked));
        result(ADMIN, SET + "doSetDoctor", "id", free, "doctorUser", "user2");
        result(ADMIN, SET + "doSetDoctor", "id", booked, "doctorUser", "user2");
        assertEquals("user2", row(free).getString("doctorUser"));
        assertNull(row(free).get("stateId"));
        // Only the booked slot gets the state; the free one just gets the doctor.
        assertEquals(2300, row(booked).getInt("stateId"));
    }
}
