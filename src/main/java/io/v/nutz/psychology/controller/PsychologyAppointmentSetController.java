/*
 * Schedule management for appointment slots. getAppointmentInfo returns the slots inside a
 * timestamp range with booking user, doctor and state details. doAdd creates a slot after deriving
 * its numeric timestamps, and doDelete removes one. selectQueryDoctorUser offers up to ten doctors
 * with no slot in a range, and doSetDoctor assigns a doctor to a slot.
 */
package io.v.nutz.psychology.controller;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.page.Pagination;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.psychology.models.PsychologyAppointmentInfo;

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
 * 排期管理
 */
@IocBean
@At("/platform/psychology/appointmentSet")
@Ok("json:full")
public class PsychologyAppointmentSetController {

    @Inject
    private Dao dao;

    @Inject
    private BaseService baseService;

    @At("")
    @Ok("beetl:/platform/psychology/appointmentSet.html")
    @RequiresPermissions("psychology.appointmentSet")
    public void index() {

    }

    /**
     * 点击某一天放号查询
     * @param startTimeTs
     * @param endTimeTs
     * @return
     */
    @At
    @ViReturn
    public Object getAppointmentInfo(Long startTimeTs, Long endTimeTs) {
        // Both bounds are inclusive but apply to different columns: a slot is returned only if it
        // starts at or after startTimeTs and ends at or before endTimeTs, so slots straddling
        // either edge are left out.
        Cnd cnd = Cnd.NEW();
        cnd.and("startTimeTs", ">=", startTimeTs);
        cnd.and("endTimeTs", "<=", endTimeTs);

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
        sql.setCondition(cnd);
        return baseService.listMap(sql);
    }


    /**
     * 排期管理-新增预约时段
     * @param appointmentInfo
     * @return
     */
    @At
    @ViReturn
    public Object doAdd(PsychologyAppointmentInfo appointmentInfo) {
        // The numeric copies must be set before insert because getAppointmentInfo and
        // selectQueryDoctorUser filter on startTimeTs and endTimeTs rather than on the date
        // fields.
        long startTimeTs = DateUtil.formatDate(appointmentInfo.getStartTime());
        long endTimeTs = DateUtil.formatDate(appointmentInfo.getEndTime());
        appointmentInfo.setStartTimeTs(startTimeTs);
        appointmentInfo.setEndTimeTs(endTimeTs);
        dao.insert(appointmentInfo);
        return null;
    }


    /**
     * 删除时间段
     * @param id
     * @return
     */
    @At
    @ViReturn
    public Object doDelete(String id) {
        // Deletes by condition whether or not the slot has a booking user; an unknown id simply
        // deletes nothing.
        dao.clear(PsychologyAppointmentInfo.class, Cnd.where("id", "=", id));
        return null;
    }

    /**
     * 指派医生根据时间查找可用的医生
     * @param startTimeTs
     * @param endTimeTs
     * @return
     */
    @At
    @ViReturn
    public Object selectQueryDoctorUser(String keyWord, long startTimeTs, long endTimeTs) {
        // A doctor counts as free when none of their slots lies wholly inside the range, using the
        // same containment rule as getAppointmentInfo, so a slot that only overlaps an edge does
        // not exclude the doctor. The doctorUser IS NOT NULL filter matters because NOT IN against
        // a subquery that yields a NULL matches no rows.
        Sql doctorSql = Sqls.create("" +
                "SELECT\n" +
                "\tpd.userid AS id,\n" +
                "\tu.username AS doctorUserName\n" +
                "FROM\n" +
                "\tpsychology_doctor pd\n" +
                "\tLEFT JOIN sys_user u ON u.id = pd.userid\n" +
                "WHERE\n" +
                "\tpd.userid NOT IN\n" +
                "\t(\n" +
                "\t    SELECT doctorUser FROM psychology_appointment_info\n" +
                "\t    WHERE startTimeTs >= @startTimeTs AND endTimeTs <= @endTimeTs\n" +
                "\t    AND doctorUser IS NOT NULL\n" +
                "\t )\n" +
                "\tAND u.username LIKE @keyWord\n" +
                "");

        doctorSql.setParam("startTimeTs", startTimeTs);
        doctorSql.setParam("endTimeTs", endTimeTs);
        // A null keyword becomes an empty string, giving the pattern %% that matches any username;
        // otherwise the name filter is a substring match.
        doctorSql.setParam("keyWord", "%" + StrUtil.nullToEmpty(keyWord) + "%");
        // Fixed to page 1 with size 10, so at most ten candidates come back, and only the list is
        // returned, without paging totals.
        Pagination pagination = baseService.listPageMap(1, 10, doctorSql);
        return pagination.getList();
    }

    /**
     * 执行更新
     * @param id
     * @param doctorUser
     * @return
     */
    @At
    @ViReturn
    public Object doSetDoctor(String id, String doctorUser) {
        Chain chain = Chain.make("doctorUser", doctorUser);
        PsychologyAppointmentInfo appointmentInfo =dao.fetch(PsychologyAppointmentInfo.class,Cnd.where("id","=",id));
        if(appointmentInfo == null){
            return Result.error(2,"该时段已不存在！");
        }
        // 如果已经有人预约了，同时更新状态
        if(StrUtil.isNotBlank(appointmentInfo.getAppointmentUser())){
            chain.add("stateId",2300);
        }
        dao.update(PsychologyAppointmentInfo.class, chain, Cnd.where("id","=",id));
        return null;
    }

}
