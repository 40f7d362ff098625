/*
 * Lists and withdraws booked appointment slots. pageData joins each slot to the booking user, the
 * doctor profile, the doctor's account and its audit state. It keeps only rows that have a booking
 * user, narrows non-admins to their own bookings, and pages the result with the latest start time
 * first. doCancel clears a slot's booking fields so it can be booked again.
 */
package io.v.nutz.psychology.controller;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.psychology.models.PsychologyAppointmentInfo;
import io.v.nutz.web.commons.utils.ShiroUtil;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * 预约申请列表
 */
@IocBean
@At("/platform/psychology/appointment/applyList")
@Ok("json:full")
public class PsychologyAppointmentApplyList {

    @Inject
    private Dao dao;

    @Inject
    private BaseService baseService;

    @At("")
    @Ok("beetl:/platform/psychology/applyList.html")
    @RequiresPermissions("psychology.appointment.applyList")
    public void index() {

    }

    @At
    @ViReturn
    public Object pageData(PageForm page, Integer year, Integer stateId) {

        // The $condition placeholder is replaced by the Cnd built below, so the WHERE and ORDER BY
        // clauses come entirely from it.
        Sql sql = Sqls.create("" +
                "SELECT\n" +
                "\tpai.*,\n" +
                "\tau.username AS appointmentUserName,\n" +
                "\tau.loginname AS appointmentLoginName,\n" +
                "\tau.unitname AS appointmentUnitName,\n" +
                "\tau.mobile AS appointmentMobile,\n" +
                "\tau.sex AS appointmentSex,\n" +
                "\tpd.specialty AS doctorSpecialty,\n" +
                "\tpd.introduce AS doctorIntroduce,\n" +
                "\tpd.sex AS doctorSex,\n" +
                "\tpd.jobTitle AS doctorJobTitle,\n" +
                "\tpd.unitName AS doctorUnitName,\n" +
                "\tpd.avatar AS doctorAvatar,\n" +
                "\tpd.mobile AS doctorMobile,\n" +
                "\tdoctor.username AS doctorUserName,\n" +
                "\tstate.stateName,\n" +
                "\tstate.stateColor\n" +
                "FROM\n" +
                "\t`psychology_appointment_info` pai\n" +
                "\tLEFT JOIN `user` au ON au.id = pai.appointmentUser\n" +
                "\tLEFT JOIN psychology_doctor pd ON pd.userid = pai.doctorUser\n" +
                "\tLEFT JOIN sys_user doctor ON doctor.id = pai.doctorUser\n" +
                "\tLEFT JOIN audit_state state ON state.stateId = pai.stateId\n" +
                "$condition\n" +
                "");

        Cnd cnd = Cnd.NEW();
        // Slots nobody has booked are excluded, so unbooked schedule entries never appear in this
        // list.
        cnd.and("pai.appointmentUser", "IS NOT", null);
        // 非管理员只能查看自己的预约
        if (!ShiroUtil.hasRole("sysadmin")) {
            cnd.and("pai.appointmentUser", "=", ShiroUtil.getPrincipalProperty("id"));
        }
        // andEX skips the clause when its value is null, so leaving out year or stateId means no
        // filter on that column.
        cnd.andEX("YEAR(pai.startTime)", "=", year);
        cnd.andEX("pai.stateId", "=", stateId);
        cnd.desc("pai.startTime");
        sql.setCondition(cnd);
        return baseService.listPageMap(
                page.getPageNumber(),
                page.getPageSize(),
                sql
        );
    }

    /**
     * 撤销预约申请
     * @param id
     * @return
     */
    @At
    @ViReturn
    public Object doCancel(String id) {
        // Setting appointmentUser, the note and stateId back to null returns the slot to the
        // unbooked state that doApply checks before accepting a booking.
        Chain cancelChain = Chain.make("appointmentUser", null);
        cancelChain.add("appointmentUserNote", null);
        cancelChain.add("stateId", null);
        Cnd cnd = Cnd.where("id", "=", id);
        // 非管理员只能撤销自己的预约
        if (!ShiroUtil.hasRole("sysadmin")) {
            // For non-admins the extra owner match makes the update touch zero rows when the slot
            // belongs to someone else; the method returns null either way.
            cnd.and("appointmentUser", "=", ShiroUtil.getPrincipalProperty("id"));
        }
        dao.update(PsychologyAppointmentInfo.class, cancelChain, cnd);
        return null;
    }
}
