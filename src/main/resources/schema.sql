-- 每次启动执行, 重复执行无副作用
CREATE TABLE IF NOT EXISTS sys_union (id VARCHAR(32) PRIMARY KEY, unionname VARCHAR(100), unioncode VARCHAR(50));
CREATE TABLE IF NOT EXISTS sys_unit (id VARCHAR(32) PRIMARY KEY, name VARCHAR(100), unionid VARCHAR(32));
CREATE TABLE IF NOT EXISTS sys_user (id VARCHAR(32) PRIMARY KEY, loginname VARCHAR(50) UNIQUE, password VARCHAR(64), username VARCHAR(50), sex VARCHAR(10), mobile VARCHAR(20), unitid VARCHAR(32));
CREATE OR REPLACE VIEW `user` AS SELECT u.id, u.username, u.loginname, unit.name AS unitname, u.mobile, u.sex, unit.unionid FROM sys_user u LEFT JOIN sys_unit unit ON unit.id = u.unitid;
CREATE TABLE IF NOT EXISTS sys_role (id VARCHAR(32) PRIMARY KEY, code VARCHAR(50), name VARCHAR(50));
CREATE TABLE IF NOT EXISTS sys_user_role (userid VARCHAR(32), roleid VARCHAR(32), PRIMARY KEY (userid, roleid));
CREATE TABLE IF NOT EXISTS sys_role_permission (roleid VARCHAR(32), permission VARCHAR(100), PRIMARY KEY (roleid, permission));
CREATE TABLE IF NOT EXISTS audit_state (stateId INT PRIMARY KEY, stateName VARCHAR(50), stateColor VARCHAR(20));
CREATE TABLE IF NOT EXISTS psychology_appointment_info (id VARCHAR(32) PRIMARY KEY, startTime DATETIME, endTime DATETIME, startTimeTs BIGINT, endTimeTs BIGINT, doctorUser VARCHAR(32), appointmentUser VARCHAR(32), appointmentUserNote VARCHAR(500), stateId INT);
CREATE TABLE IF NOT EXISTS psychology_doctor (id VARCHAR(32) PRIMARY KEY, userid VARCHAR(32), specialty VARCHAR(200), introduce TEXT, sex VARCHAR(10), jobTitle VARCHAR(50), unitName VARCHAR(100), avatar VARCHAR(200), mobile VARCHAR(20));
CREATE TABLE IF NOT EXISTS psychology_online_posts (id VARCHAR(32) PRIMARY KEY, content TEXT, poster VARCHAR(32), postingTime DATETIME);
CREATE TABLE IF NOT EXISTS psychology_online_posts_reply (id VARCHAR(32) PRIMARY KEY, postId VARCHAR(32), replyUser VARCHAR(32), replyTime DATETIME, replyContent TEXT);

INSERT IGNORE INTO audit_state VALUES (2300, '已预约', '#1E9FFF');
INSERT IGNORE INTO sys_union VALUES ('union1', '市教育工会', '001');
INSERT IGNORE INTO sys_unit VALUES ('unit1', '第一中学', 'union1');
INSERT IGNORE INTO sys_user VALUES
    ('admin', 'admin', SHA2('admin123', 256), '管理员', '男', '13800000000', 'unit1'),
    ('user1', 'zhangsan', SHA2('123456', 256), '张三', '男', '13800000001', 'unit1'),
    ('user2', 'lisi', SHA2('123456', 256), '李四', '女', '13800000002', 'unit1');
INSERT IGNORE INTO sys_role VALUES
    ('sysadmin', 'sysadmin', '系统管理员'),
    ('1063009510c747b8ad81c0441cd5713b', 'doctor', '医生'),
    ('user', 'user', '普通用户');
INSERT IGNORE INTO sys_user_role VALUES ('admin', 'sysadmin'), ('user1', 'user'), ('user2', 'user');
INSERT IGNORE INTO sys_role_permission VALUES
    ('sysadmin', 'psychology.appointmentApply'), ('sysadmin', 'psychology.appointment.applyList'),
    ('sysadmin', 'psychology.appointmentSet'), ('sysadmin', 'psychology.doctor.manage'),
    ('sysadmin', 'psychology.onlinepost'), ('sysadmin', 'psychology.onlinepost.reply'),
    ('sysadmin', 'psychology.statistics'),
    ('1063009510c747b8ad81c0441cd5713b', 'psychology.onlinepost.reply'),
    ('user', 'psychology.appointmentApply'), ('user', 'psychology.appointment.applyList'),
    ('user', 'psychology.onlinepost');
