/*
 * Keeps backend addresses as public constants, split into host, context path and endpoint path.
 * Context and endpoint paths start with a slash and the hosts end without one, so joining a host,
 * CRASH_PATH and an endpoint in that order gives one slash per boundary; for example, CRASH_HOST +
 * CRASH_PATH + GETCODE ends in school-server/user/gcode.
 */
package com.peldenix.teacher.utils;

/**
 * Holds only constants, with no methods or state; every field is public static final and readable
 * without an instance.
 */
public class UriHelper {

    //业务服务器域名地址
    public static final String CRASH_HOST = "https://api.schoolapp.example";
    /**
     * This share host has no context path and no trailing slash, matching the host part of
     * strShareUrl in ServiceUrlUtil without its school-share/ suffix.
     */
    public static final String CRASH_HOST_SHARE = "https://share.schoolapp.example";
    /**
     * Starts with a slash and ends without one, the inverse of the school-server/ part of
     * ServiceUrlUtil's prefix, so it must sit between a host here and an endpoint constant.
     */
    public static final String CRASH_PATH = "/school-server";
    //发送验证码
    public static final String GETCODE = "/user/gcode";
    //手机登录注册
    public static final String MOBILELOGIN = "/user/mobileLogin";
    //返回用户信息
    public static final String GETAPPUSERINFO = "/user/getAppuserInfoById";
    //修改用户名称
    public static final String USERNICKNAME = "/userinfo/changeUserEmail";
    //修改用户姓名
    public static final String USERNAME = "/userinfo/changeUserName";
    //设置用户性别
    public static final String USERSEX = "/userinfo/changeUserSex";
    //获取学校信息
    public static final String GETSEARCHSCHOOLLIST = "/school/getSearchSchoolList";
    //获取学校所有拼音字母
    public static final String GETPYSCHOOLLIST = "/school/getPySchoolList";
    //获取学校介绍
    public static final String GETSCHOOLINTRODUCE = "/school/getSchoolInfo";
    //设置默认学校
    public static final String DEFAULTSCHOOL = "/school/setDefaultSchool";
    //找到用户绑定的所有学校
    public static final String FINDUSERSCHOOL = "/mailList/findUserSchool";
    //找到学校所有分组
    public static final String FINDTSCHOOLGROUPF = "/mailList/findTSchoolGroup";
    //找到学校分组的所有老师
    public static final String FINDTSCHOOLGROUPTEACHER = "/mailList/findTSchoolGroupTeacher";
    //找到班主任所有班级
    public static final String FINDTTEACHERCLAS = "/mailList/findTTeacherClass";
    //找到班级所有家长
    public static final String FINDTCLASSPARENT = "/mailList/findTClassParent";
    //找到班级所有学生
    public static final String  FINDTCLASSSTUDENT = "/mailList/findTClassStudent";
    //设置推送表示
    public static final String SETPUSHTOKEN = "/userSysSet/setPushToken";
    //根据学校找老师
    public static final String FINDTSCHOOLGROUPALLTEACHER = "/mailList/findTSchoolGroupAllTeacher";
    //重置密码
    public static final String RESETPASSWORD = "/myidentity/resetCMSPassWord";
    //修改绑定手机号码
    public static final String CHANGEUSERTEL = "/userinfo/changeUserTel";

    //推送拉去
    public static final String FINDNOTICEREMIND = "/noticeRemind/findNoticeRemind";

    //推送未读数量
    public static final String FINDNOTICEREMINDSUM = "/noticeRemind/findNoticeRemindSum";



}
