/*
 * Builds yearly statistics for the psychology appointment service. getData runs four independent
 * queries, each narrowed to the given year only when a year is supplied, and returns their results
 * together in one map. These are appointment totals, the number of distinct appointment users with
 * stateId 2300, a per-union user count and a per-doctor service count. tableChangeData reloads one
 * table of the page, chosen by tableIndex. It returns either the per-doctor list or one doctor's
 * stateId 2300 appointments.
 */
package io.v.nutz.psychology.controller.statistics;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.BaseService;

import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@Ok("json:full")
@IocBean
@At("/platform/psychology/statistics")
public class PsychologyStatisticsController {

    @Inject
    private Dao dao;
    @Inject
    private BaseService baseService;

    @At("")
    @Ok("beetl:/platform/psychology/statistics/apply.html")
    @RequiresPermissions("psychology.statistics")
    public void index(){}

    @At
    @ViReturn
    public Object getData(Integer year){
        // 获取预约总数和成功咨询次数
        Sql sql = Sqls.create(
                "SELECT\n" +
                "\tcount( 1 ) AS total,\n" +
                "\tcount( CASE stateId WHEN 2300 THEN 1 END ) AS successNum\n" +
                "FROM\n" +
                "\tpsychology_appointment_info\n" +
                "$condition\n"
        );
        // count(1) counts every appointment in the year. The CASE yields 1 only for stateId 2300
        // and NULL otherwise, so successNum counts just those rows. For example, 10 rows of which
        // 4 have 2300 give total 10 and successNum 4.
        sql.setCondition(Cnd.NEW().andEX("YEAR(startTime)", "=", year));

        // The map callback returns the single aggregate row as a NutMap.
        sql.setCallback(Sqls.callback.map());
        dao.execute(sql);
        NutMap numberSessionMap = (NutMap) sql.getResult();

        // 服务教师总数
        Sql serviceTeacherSql = Sqls.create(
                "SELECT\n" +
                "\tCOUNT(DISTINCT pai.appointmentUser)\n" +
                "FROM\n" +
                "\tpsychology_appointment_info pai\n" +
                "$condition\n"
        );
        serviceTeacherSql.setCondition(Cnd.NEW().andEX("pai.stateId", "=", 2300).andEX("YEAR(pai.startTime)", "=", year));
        // longValue reads the single COUNT column, which the cast below unboxes into a primitive
        // long.
        serviceTeacherSql.setCallback(Sqls.callback.longValue());
        dao.execute(serviceTeacherSql);
        long serviceTeacherCount = (long) serviceTeacherSql.getResult();

        // 查询工会列表
        Sql unionSql = Sqls.create(
                "SELECT\n" +
                "\tgh.id,\n" +
                "\tgh.unionname AS unionName,\n" +
                "\tgh.unioncode AS unionCode,\n" +
                "\tcount( DISTINCT pai.appointmentUser ) AS userNum\n" +
                "FROM\n" +
                "\tsys_union gh\n" +
                "\tLEFT JOIN `user` u ON u.unionid = gh.id\n" +
                "\tLEFT JOIN psychology_appointment_info pai ON pai.appointmentUser = u.id\n" +
                "$condition\n"
        );
        // The stateId and year clauses sit in WHERE on the left-joined appointment columns, so
        // unions without a matching appointment produce no row. Each remaining union counts its
        // distinct appointment users, and rows are ordered by union code.
        unionSql.setCondition(Cnd.NEW().andEX("pai.stateId", "=", 2300).andEX("YEAR(pai.startTime)", "=", year).groupBy("gh.id").asc("gh.unioncode"));
        List unionList = baseService.listMap(unionSql);

        // 查询老师列表
        Sql doctorSql = Sqls.create(
                "SELECT\n" +
                "    pd.userId,\n" +
                "\tu.username AS doctorUserName,\n" +
                "\tpd.sex,\n" +
                "\tpd.jobTitle,\n" +
                "\tcount( CASE pai.stateId WHEN 2300 THEN 1 END ) AS serviceNum\n" +
                "FROM\n" +
                "\tpsychology_doctor pd\n" +
                "\tLEFT JOIN sys_user u ON u.id = pd.userid\n" +
                "\tLEFT JOIN psychology_appointment_info pai ON pai.doctorUser = pd.userid\n" +
                "$condition\n"
        );
        // Only appointments with stateId 2300 add to serviceNum. When year is given, doctors with
        // no appointment in that year drop out through the WHERE clause. Rows are sorted by
        // serviceNum, highest first.
        doctorSql.setCondition(Cnd.NEW().andEX("YEAR(pai.startTime)", "=", year).groupBy("pd.userid").desc("serviceNum"));
        List doctorList = baseService.listMap(doctorSql);

        // Map.of builds an immutable map and rejects null values, so each of the four results must
        // be non-null here.
        return Map.of("numberSessionMap", numberSessionMap, "unionList", unionList, "doctorList", doctorList, "serviceTeacherCount", serviceTeacherCount);
    }

    @At
    @ViReturn
    public Object tableChangeData(Integer year, Integer tableIndex, String doctorUser){
        Sql sql = null;
        // tableIndex 1 repeats getData's per-doctor query, so that table can be refreshed for
        // another year on its own.
        if(tableIndex == 1){
            sql = Sqls.create(
                    "    SELECT\n" +
                    "        pd.userId,\n" +
                    "        u.username AS doctorUserName,\n" +
                    "        pd.sex,\n" +
                    "        pd.jobTitle,\n" +
                    "        count( CASE pai.stateId WHEN 2300 THEN 1 END ) AS serviceNum\n" +
                    "    FROM\n" +
                    "        psychology_doctor pd\n" +
                    "        LEFT JOIN sys_user u ON u.id = pd.userid\n" +
                    "        LEFT JOIN psychology_appointment_info pai ON pai.doctorUser = pd.userid\n" +
                    "    $condition\n"
            );
            sql.setCondition(Cnd.NEW().andEX("YEAR(pai.startTime)", "=", year).groupBy("pd.userid").desc("serviceNum"));
        }else if(tableIndex == 2){
            sql = Sqls.create(
                    "SELECT\n" +
                    "\tai.*,\n" +
                    "\tu.username AS applyUserName,\n" +
                    "\tu.sex,\n" +
                    "\tus.username AS doctorUserName,\n" +
                    "\tunit.`name` as unitName,\n" +
                    "\tsu.unionname as unionName\n" +
                    "FROM\n" +
                    "\tpsychology_appointment_info ai\n" +
                    "\tLEFT JOIN sys_user u ON u.id = ai.appointmentUser\n" +
                    "\tLEFT JOIN sys_user us ON us.id = ai.doctorUser\n" +
                    "\tLEFT JOIN sys_unit unit ON unit.id = u.unitid\n" +
                    "\tLEFT JOIN sys_union su ON su.id = unit.unionid\n" +
                    "\t$condition\n"
            );
            // tableIndex 2 lists appointment rows with stateId 2300, joined to applicant, doctor,
            // unit and union names. andEX skips the doctorUser and year clauses when they are null
            // or empty, which widens the list to all doctors or all years.
            sql.setCondition(Cnd.NEW().andEX("ai.stateId", "=", 2300).andEX("ai.doctorUser", "=", doctorUser).andEX("YEAR(ai.startTime)", "=", year));
        }
        // The query built by the chosen branch goes to listMap, which returns its rows as a list
        // of maps.
        return baseService.listMap(sql);
    }
}
