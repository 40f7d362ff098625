/*
 * Lets the signed-in user book one appointment slot. index only renders the page. doApply loads
 * the slot and refuses one that is missing or already booked. It then stamps the caller's Shiro
 * id, the note and state 2300 onto the slot and saves it through a conditional update.
 */
package io.v.nutz.psychology.controller;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.psychology.models.PsychologyAppointmentInfo;
import io.v.nutz.web.commons.utils.ShiroUtil;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * 预约申请
 */
@IocBean
@At("/platform/psychology/appointmentApply")
@Ok("json:full")
public class PsychologyAppointmentApplyController {

    @Inject
    private Dao dao;

    @Inject
    private BaseService baseService;

    @At("")
    @Ok("beetl:/platform/psychology/appointmentApply.html")
    @RequiresPermissions("psychology.appointmentApply")
    public void index() {

    }

    /**
     * 执行预约动作
     * @param id        预约时段id
     * @param appointmentUserNote   预约备注
     * @return
     */
    @At
    @ViReturn
    public Object doApply(String id, String appointmentUserNote) {
        PsychologyAppointmentInfo info = dao.fetch(PsychologyAppointmentInfo.class, id);
        if (info == null) {
            return Result.error(2, "该时段已不存在！");
        }
        // Rejects early when the fetched copy already shows an owner; the conditional update below
        // still guards the gap between this read and the write.
        if (StrUtil.isNotBlank(info.getAppointmentUser())) {
            return Result.error(2, "该时段刚刚已经被人预约过了喔！");
        }
        info.setAppointmentUserNote(appointmentUserNote);
        info.setAppointmentUser((String) ShiroUtil.getPrincipalProperty("id"));
        info.setStateId(2300);
        // 只在无人预约时写入, 同时预约的只有一人成功
        if (dao.update(info, Cnd.where("appointmentUser", "is", null)) == 0) {
            // Zero rows updated means another request set appointmentUser after the fetch, so the
            // same message as the early check is returned.
            return Result.error(2, "该时段刚刚已经被人预约过了喔！");
        }
        return Result.success().addMsg("预约成功!");
    }
}
