/*
 * Manages the list of psychology doctors. doAdd registers a user as a doctor once and grants a
 * fixed role in the same transaction. doEdit updates only the submitted fields, and pageData pages
 * doctors joined to their user account with an optional fuzzy filter. doDelete removes the doctor
 * row and that same role link together.
 */
package io.v.nutz.psychology.controller;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.psychology.models.PsychologyDoctor;
import io.v.nutz.sys.models.Sys_user_role;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.trans.Trans;

/**
 * 医生管理
 */
@IocBean
@At("/platform/psychology/doctorManager")
@Ok("json:full")
public class PsychologyDoctorManageController {

    @Inject
    private Dao dao;

    @Inject
    private BaseService baseService;

    @At("")
    @Ok("beetl:/platform/psychology/doctorManager.html")
    @RequiresPermissions("psychology.doctor.manage")
    public void index() {

    }

    /**
     * 新增医生
     * @param psychologyDoctor
     * @return
     */
    @At
    @ViReturn
    public Object doAdd(PsychologyDoctor psychologyDoctor) {
        // Duplicate check on userid: a second doctor record for the same user is refused with
        // error code 2 and nothing is inserted.
        if(dao.count(PsychologyDoctor.class,Cnd.where("userid","=",psychologyDoctor.getUserid())) > 0){
            return Result.error(2,"不能重复录入！");
        }

        // The doctor row and the role link are written in one transaction, so if either insert
        // fails neither is kept; doDelete removes the same role id.
        Trans.exec(() -> {
            dao.insert(psychologyDoctor);
            Sys_user_role sysUserRole = new Sys_user_role();
            sysUserRole.setUserId(psychologyDoctor.getUserid());
            sysUserRole.setRoleId("1063009510c747b8ad81c0441cd5713b");
            dao.insert(sysUserRole);
        });
        return null;
    }


    /**
     * 编辑医生
     * @param psychologyDoctor
     * @return
     */
    @At
    @ViReturn
    public Object doEdit(PsychologyDoctor psychologyDoctor) {
        Trans.exec(() -> {
            // updateIgnoreNull writes only non-null fields, so fields left out of the form keep
            // their stored values.
            dao.updateIgnoreNull(psychologyDoctor);
        });
        return null;
    }


    /**
     * 模糊查询
     * @param pageForm
     * @return
     */
    @At
    @ViReturn
    public Object pageData(PageForm pageForm){
        Cnd cnd = Cnd.NEW();
        // searchName is used as a column name, so it is accepted only when it is made of word
        // characters and dots, such as pd.unitName; otherwise no filter is added and every doctor
        // is listed.
        if (StrUtil.isNotBlank(pageForm.getSearchName()) && pageForm.getSearchName().matches("[\\w.]+")) {
            cnd.and(Cnd.likeEX(pageForm.getSearchName(), pageForm.getSearchKeyword()));
        }
        Sql sql = Sqls.create("SELECT\n" +
                "\tpd.*,\n" +
                "\tu.username,\n" +
                "\tu.loginname\n" +
                "FROM\n" +
                "\tpsychology_doctor pd\n" +
                "\tleft join `user` u on u.id = pd.userid\n" +
                "$condition\n" +
                "");
        sql.setCondition(cnd);
        return baseService.listPageMap(
                pageForm.getPageNumber(),
                pageForm.getPageSize(),
                sql
        );
    }


    /**
     * 删除医生
     * @param id
     * @return
     */
    @At
    @ViReturn
    public Object doDelete(String id) {
        Trans.exec(() -> {
            // The role link is found through the doctor's userid, so the doctor row is read before
            // either delete.
            PsychologyDoctor psychologyDoctor = dao.fetch(PsychologyDoctor.class, id);
            dao.clear(Sys_user_role.class, Cnd.where("userid", "=", psychologyDoctor.getUserid()).and("roleid", "=", "1063009510c747b8ad81c0441cd5713b"));
            dao.clear(PsychologyDoctor.class, Cnd.where("id", "=", id));
        });
        return null;
    }
}
