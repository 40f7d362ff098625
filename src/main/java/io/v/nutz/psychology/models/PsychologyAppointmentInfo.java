/*
 * Row of psychology_appointment_info: one time slot with its doctor and, once booked, the booking
 * user, note and state. Times are kept both as text and as epoch milliseconds, and the tests
 * expect endTimeTs to equal DateUtil.formatDate(endTime).
 */
package io.v.nutz.psychology.models;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 预约时段
 */
@Table("psychology_appointment_info")
public class PsychologyAppointmentInfo {

    /**
     * Nutz evaluates uuid() before insert, so a new slot needs no id set.
     */
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    private String startTime;
    private String endTime;
    private Long startTimeTs;
    private Long endTimeTs;
    private String doctorUser;
    /**
     * Null while the slot is free; AppointmentTest expects a cancel to null it again.
     */
    private String appointmentUser;
    private String appointmentUserNote;
    /**
     * Null on a free slot; AppointmentTest expects 2300 after a booking, or after a doctor is set
     * on a slot that is already booked.
     */
    private Integer stateId;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setStartTimeTs(Long startTimeTs) {
        this.startTimeTs = startTimeTs;
    }

    public void setEndTimeTs(Long endTimeTs) {
        this.endTimeTs = endTimeTs;
    }

    public String getAppointmentUser() {
        return appointmentUser;
    }

    public void setAppointmentUser(String appointmentUser) {
        this.appointmentUser = appointmentUser;
    }

    public void setAppointmentUserNote(String appointmentUserNote) {
        this.appointmentUserNote = appointmentUserNote;
    }

    public void setStateId(Integer stateId) {
        this.stateId = stateId;
    }
}
