/*
 * Builds absolute URLs for the school backend by joining one shared prefix, made of host and
 * context path, with fixed relative endpoint paths. The prefix ends in a slash and every relative
 * path starts without one, so plain concatenation puts exactly one separator between them. Each
 * public static getter returns one such join and changes no state, so the getters can be called in
 * any order and from any thread and give the same string every time. The share address is the one
 * value not joined to the prefix: its getter returns it whole.
 */
package com.peldenix.teacher.utils;

/**
 * All members are static and the class keeps no per-object state, so callers use the getters
 * directly without creating an instance.
 */
public class ServiceUrlUtil {
    /**
     * The trailing slash is required. In getNewsList, for example, the prefix ending in
     * school-server/ plus article/list gives school-server/article/list, while dropping the slash
     * would fuse them into school-serverarticle/list.
     */
    private static final String strHostUrl = "https://api.schoolapp.example/"+"school-server/";
    //新闻资讯文章
    private static final String strCategory = "catalog/getSchoolCatalog";
    /**
     * Every path in this block and below is relative, with no leading slash; adding one would give
     * a doubled slash once joined to the prefix.
     */
    private static final String strNewsList = "article/list";
    private static final String strBannerList = "article/listnav";
    private static final String strPhotoNews = "article/infot";
    private static final String strFirstCommentList = "comment/allCommentList";
    private static final String strNewsContent = "article/info";
    //我的
    private static final String strGetSchool = "school/getSchoolInfo";
    private static final String strUploadIcon = "user/changeUserHeadUrl";
    private static final String strCommentAgree = "comment/addOrDeleteMyProudList";
    private static final String strPostComment = "comment/addCommentList";
    private static final String strDeleteComment = "comment/deleteCommentList";
    private static final String strCollectNews = "articlecol/addSchoolArticlecol";
    private static final String strDeleteCollect = "articlecol/delMyArticlecol";
    private static final String strMyCollect = "articlecol/myArticlecol";
    private static final String strMyAttention = "attention/myAttention";
    private static final String strDelAttention = "attention/delMyAttention";
    private static final String strMyComment = "comment/myComentList";
    private static final String strMySchool = "school/mySchool";
    /**
     * UriHelper's DEFAULTSCHOOL holds this same path, and several mailList paths below also match
     * UriHelper's FIND constants, so changing one of these endpoints means updating both classes.
     */
    private static final String strDefaultSchool = "school/setDefaultSchool";
    private static final String strFindSchool = "mailList/findUserSchool";
    private static final String strFindTeacherGroup = "mailList/findTSchoolGroup";
    private static final String strTeacherIdentity = "myidentity/getTeacherIdentity";
    private static final String strStudentIdentity = "myidentity/getStudentIdentity";
    private static final String strDeleteIdentity = "myidentity/deleteIdentity";
    private static final String strFindClassGroup = "mailList/findTTeacherClass";
    private static final String strFindTeacherContacts = "mailList/findTSchoolGroupTeacher";
    private static final String strFindClassParent = "mailList/findTClassParent";
    private static final String strFindClassStudent = "mailList/findTClassStudent";
    private static final String strFindStudentClass = "mailList/findPStudentClass";
    private static final String strSendLeave = "leave/sendLeaveMessages";
    private static final String strApproveLeave = "leave/approveLeaveMessages";//批准请假
    private static final String strMySendLeave = "leave/mySendLeaveMessages";
    private static final String strMyHandleLeave = "leave/myHandleLeaveMessages";
    private static final String strLeaveDatail = "leave/myLeaveContentMessages";
    private static final String strRevokeLeave = "leave/revokeLeaveMessages";
    private static final String strSendNotice = "notice/teacherSendNotice";
    private static final String strFindMyNotice = "notice/findMyNotice";
    private static final String strFindMySendNotice = "notice/findMySendNotice";
    private static final String strNoticeDatail = "notice/findMyOneNotice";
    private static final String strSendNoticeDatail = "notice/findMySendOneNotice";
    private static final String strConfirmNotice = "notice/confirmMyNotice";
    private static final String strRevokeNotice = "notice/revokeMySendOneNotice";
    private static final String strConfirmNoticeList = "notice/findConfirmNotice";
    private static final String strPublicPhone = "userSysSet/setIsShowTel";
    private static final String strCheckUpdate = "userSysSet/isGrade";
    private static final String strAddFeedback = "userSysSet/addFeedback";
    private static final String strFindPClassTeacher = "mailList/findPClassTeacher";
    private static final String strFindSStudentTeacher = "mailList/findSStudentTeacher";
    private static final String strAddSchoolAttention = "attention/addSchoolAttention";
    private static final String strGetSchoolInfoBySchoolId = "school/getSchoolInfoBySchoolId";
    /**
     * Unlike every other constant, this is a complete base on a separate share host rather than a
     * path. It ends in a slash so a page path can be appended, and no getter joins it to
     * strHostUrl.
     */
    private static final String strShareUrl = "https://share.schoolapp.example/"+"school-share/";
    private static final String strNewestPageCommentList = "comment/newestPageCommentList";
    private static final String strFindNoticeRemindSum = "noticeRemind/findNoticeRemindSum";
    private static final String strFindOneNoticeRemind = "noticeRemind/findOneNoticeRemind";


    //get
    public static String getSchoolCategory() {
        // Both operands are static final constants, so this getter and every one below return an
        // identical string on each call; only the relative part differs between getters.
        return strHostUrl + strCategory;
    }
    public static String getNewsList(){
        return strHostUrl + strNewsList;
    }
    public static String getBannerList(){
        return strHostUrl + strBannerList;
    }
    public static String getPhotoNews(){
        return strHostUrl + strPhotoNews;
    }
    public static String getFirstCommentList(){
        return strHostUrl + strFirstCommentList;
    }
    public static String getNewsContent(){
        return strHostUrl + strNewsContent;
    }
    public static String getUploadIcon() {
        return strHostUrl + strUploadIcon;
    }
    public static String getCommentAgree() {
        return strHostUrl + strCommentAgree;
    }
    public static String getPostComment() {
        return strHostUrl + strPostComment;
    }
    public static String getDeleteComment() {
        return strHostUrl + strDeleteComment;
    }
    public static String getCollectNews() {
        return strHostUrl + strCollectNews;
    }
    public static String getDeleteCollect() {
        return strHostUrl + strDeleteCollect;
    }
    public static String getMyCollect() {
        return strHostUrl + strMyCollect;
    }
    public static String getMyAttention() {
        return strHostUrl + strMyAttention;
    }
    public static String getDelAttention() {
        return strHostUrl + strDelAttention;
    }
    public static String getMyComment() {
        return strHostUrl + strMyComment;
    }
    public static String getMySchool() {//获取我的学校
        return strHostUrl + strMySchool;
    }
    public static String getDefaultSchool() {
        return strHostUrl + strDefaultSchool;
    }
    public static String getFindSchool() {
        return strHostUrl + strFindSchool;
    }
    public static String getFindTeacherGroup() {
        return strHostUrl + strFindTeacherGroup;
    }
    /**
     * The getter name and the field name differ: this returns the school/getSchoolInfo endpoint
     * held in strGetSchool, while the by-id variant is getGetSchoolInfoBySchoolId.
     */
    public static String getSchoolIntroduce() {
        return strHostUrl + strGetSchool;
    }
    public static String getTeacherIdentity() {
        return strHostUrl + strTeacherIdentity;
    }
    public static String getStudentIdentity() {
        return strHostUrl + strStudentIdentity;
    }
    /**
     * This is the only reader of strDeleteIdentity; the method name and the field name do not
     * match, so search by the field when tracing this endpoint.
     */
    public static String getDeleStuIdentity() {
        return strHostUrl + strDeleteIdentity;
    }
    public static String getFindClassGroup() {
        return strHostUrl + strFindClassGroup;
    }
    public static String getFindTeacherContacts() {
        return strHostUrl + strFindTeacherContacts;
    }
    public static String getFindClassParent() {
        return strHostUrl + strFindClassParent;
    }
    public static String getFindClassStudent() {
        return strHostUrl + strFindClassStudent;
    }
    /**
     * The teacher send-notice endpoint, for notices with or without pictures.
     */
    public static String getSendNotice() {
        return strHostUrl + strSendNotice;
    }
    public static String getFindStudentClass() {
        return strHostUrl + strFindStudentClass;
    }
    public static String getMySendLeave() {
        return strHostUrl + strMySendLeave;
    }
    public static String getMyHandleLeave() {
        return strHostUrl + strMyHandleLeave;
    }
    public static String getLeaveDatail() {
        return strHostUrl + strLeaveDatail;
    }
    public static String getRevokeLeave() {
        return strHostUrl + strRevokeLeave;
    }
    public static String getFindMyNotice() {
        return strHostUrl + strFindMyNotice;
    }
    public static String getFindMySendNotice() {
        return strHostUrl + strFindMySendNotice;
    }
    public static String getSendLeave() {
        return strHostUrl + strSendLeave;
    }
    public static String getApproveLeave() {
        return strHostUrl + strApproveLeave;
    }
    public static String getNoticeDatail() {
        return strHostUrl + strNoticeDatail;
    }
    public static String getSendNoticeDatail() {
        return strHostUrl + strSendNoticeDatail;
    }
    public static String getConfirmNotice() {
        return strHostUrl + strConfirmNotice;
    }
    public static String getRevokeNotice() {
        return strHostUrl + strRevokeNotice;
    }
    public static String getConfirmNoticeList() {
        return strHostUrl + strConfirmNoticeList;
    }
    public static String getPublicPhone() {
        return strHostUrl + strPublicPhone;
    }
    public static String getAddFeedback() {
        return strHostUrl + strAddFeedback;
    }
    public static String getFindPClassTeacher() {
        return strHostUrl + strFindPClassTeacher;
    }
    public static String getFindSStudentTeacher() {
        return strHostUrl + strFindSStudentTeacher;
    }
    public static String getAddSchoolAttention() {
        return strHostUrl + strAddSchoolAttention;
    }
    /**
     * Named as get plus the field's own suffix, which gives a doubled Get; it returns
     * school/getSchoolInfoBySchoolId, a different path from the one getSchoolIntroduce returns.
     */
    public static String getGetSchoolInfoBySchoolId() {
        return strHostUrl + strGetSchoolInfoBySchoolId;
    }
    /**
     * Returns the share base on its own, without strHostUrl, so callers must append whatever page
     * path they need after its trailing slash.
     */
    public static String getShareUrl() {
        return strShareUrl;
    }
    public static String getNewestPageCommentList() {
        return strHostUrl + strNewestPageCommentList;
    }
    /**
     * This is the same relative path as FINDNOTICEREMINDSUM in UriHelper, which carries a leading
     * slash and relies on that class's separate host and context constants instead of this prefix.
     */
    public static String getFindNoticeRemindSum() {
        return strHostUrl + strFindNoticeRemindSum;
    }
    /**
     * The full URL; the field above holds only the relative path.
     */
    public static String getFindOneNoticeRemind() {
        return strHostUrl + strFindOneNoticeRemind;
    }
    /**
     * strCheckUpdate is declared among the userSysSet paths above; this getter sits last but joins
     * it to the same prefix as the rest.
     */
    public static String getCheckUpdate() {
        return strHostUrl + strCheckUpdate;
    }
}
