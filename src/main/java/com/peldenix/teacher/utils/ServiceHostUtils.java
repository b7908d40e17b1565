/*
 * Builds the full web addresses the app calls by joining a fixed host string with fixed endpoint
 * paths. Each public static getter concatenates CRASH_HOST, or CRASH_HOST_SHARE in the sharing
 * case, with one path constant and returns the result. There is no mutable state and no call order
 * to respect. Every piece is a compile-time constant, so each getter returns the same string on
 * every call. Changing CRASH_HOST moves every endpoint at once, while editing a path constant
 * affects only the getters that read it.
 */
package com.peldenix.teacher.utils;

/**
 * 域名接口
 *
 */
public class ServiceHostUtils {
    /**
     * Has no trailing slash, and every path joined to it here starts with "/", so each join gives
     * exactly one slash between host and path. Adding a trailing slash to this value would put a
     * double slash into every endpoint address built below.
     */
    public static final String CRASH_HOST = "https://api.campus-news.example";
    /**
     * Only getShareHost reads this host, and every other getter joins its path to CRASH_HOST, so
     * changing this value moves only the sharing address and none of the API endpoints.
     */
    public static final String CRASH_HOST_SHARE = "https://share.campus-news.example";


    // 分享widowview 域名
    private static final String strShareHost = "/bfmxjy-share/";

    //图片七牛地址
    public static final String IMG_QINIU_HOST = "http://images.campus-news.example/";

    //视频上传七牛地址
    public static final String VIDEO_QINIU_HOST = "http://videos.campus-news.example/";

    // 分类
    private static final String strCategory = "/bfmxjy-server/catalog/getSchoolCatalog";

    /**
     * Returns CRASH_HOST followed by the catalog path. getSchoolCategory further down joins the
     * same host to the same strCategory constant, so the two getters always return equal strings,
     * and editing strCategory changes both.
     */
    public static String getCategoryUrl() {
        return CRASH_HOST + strCategory;
    }

    // 新闻列表
    private static final String strNewsList = "/bfmxjy-server/article/list";

    /**
     * Returns the bare address with no query string. The getter takes no arguments, so nothing
     * about the request except its address is decided here.
     */
    public static String getNewsListUrl() {
        return CRASH_HOST + strNewsList;
    }

    // 轮播图列表
    private static final String strBannerList = "/bfmxjy-server/article/listnav";

    public static String getBannerListUrl() {
        return CRASH_HOST + strBannerList;
    }

    // 新闻详情
    private static final String strNewsContent = "/bfmxjy-server/article/info";

    /**
     * The path differs from the one used by getPhotoNews only by a trailing letter in its last
     * segment ("info" against "infot"), so swapping the two getters silently selects the other
     * endpoint.
     */
    public static String getNewsContent() {
        return CRASH_HOST + strNewsContent;
    }

    // 学校简介
    private static final String strGetSchoolInfoBySchoolId = "/bfmxjy-server/school/getSchoolInfoBySchoolId";

    /**
     * Both this getter and getSchoolIntroduce carry the same label in their source comments, but
     * they read different path constants and reach different endpoints.
     */
    public static String getGetSchoolInfoBySchoolId() {
        return CRASH_HOST + strGetSchoolInfoBySchoolId;
    }

    // 详情_相册_图片新闻
    private static final String strPhotoNews = "/bfmxjy-server/article/infot";

    public static String getPhotoNews() {
        return CRASH_HOST + strPhotoNews;
    }

    // 添加评论
    private static final String strAddComment = "/bfmxjy-server/comment/addCommentList";

    public static String getAddComment() {
        return CRASH_HOST + strAddComment;
    }

    // 帐号密码登录
    private static final String strPwdLogin = "/bfmxjy-server/user/pwdLogin";

    public static String getPwdLogin() {
        return CRASH_HOST + strPwdLogin;
    }

    // 手机短信登录
    private static final String strMobileLogin = "/bfmxjy-server/user/mobileLogin";

    public static String getMobileLogin() {
        return CRASH_HOST + strMobileLogin;
    }

    // 获取手机验证码
    private static final String strPhoneCode = "/bfmxjy-server/user/gcode";

    /**
     * getPhoneCode and getStrPhoneCode read two separate constants, strPhoneCode and GETCODE, that
     * currently hold the same path. They return equal strings only while both constants are kept
     * in step, because editing one changes only its own getter.
     */
    public static String getPhoneCode() {
        return CRASH_HOST + strPhoneCode;
    }

    // 修改用户密码
    private static final String strChangePassWord = "/bfmxjy-server/userinfo/changePassWord";

    /**
     * The path here ends in changePassWord, while updateUsercPwd reads UPDATEPASSWORD, which ends
     * in updatePassWord. The two password getters therefore reach different endpoints.
     */
    public static String getChangePassWord() {
        return CRASH_HOST + strChangePassWord;
    }

    // 收藏详情新闻
    private static final String strCollectNews = "/bfmxjy-server/articlecol/addSchoolArticlecol";

    public static String getCollectNews() {
        return CRASH_HOST + strCollectNews;
    }

    // 取消收藏详情新闻
    private static final String strDeleteCollect = "/bfmxjy-server/articlecol/delMyArticlecol";

    /**
     * getDeleteCollect and getDeleteCollectNews read strDeleteCollect and strDeleteCollectNews,
     * which hold the same path. Their results match only as long as both constants are changed
     * together.
     */
    public static String getDeleteCollect() {
        return CRASH_HOST + strDeleteCollect;
    }

    // 文章点赞
    private static final String strArticlePraise = "/bfmxjy-server/article/articlePraise";

    public static String getArticlePraise() {
        return CRASH_HOST + strArticlePraise;
    }

    // 关键词搜索
    private static final String strSearchSchool = "/bfmxjy-server/school/getAreaAndTypeSearch";

    public static String getSearchSchool() {
        return CRASH_HOST + strSearchSchool;
    }

    // 搜索热词
    private static final String strHotSchool = "/bfmxjy-server/school/getHotSearch";

    public static String getHotSchool() {
        return CRASH_HOST + strHotSchool;
    }

    // 老师用户获取列表
    private static final String strTeacherTasks = "/bfmxjy-server/taskjob/tlist";

    /**
     * The teacher and non-teacher list getters differ only in the last path segment, tlist against
     * plist. Neither getter looks at the current user, so choosing between them is left to the
     * calling code.
     */
    public static String getTeacherTasks() {
        return CRASH_HOST + strTeacherTasks;
    }

    // 非老师用户获取列表
    private static final String strOtherTasks = "/bfmxjy-server/taskjob/plist";

    public static String getOtherTasks() {
        return CRASH_HOST + strOtherTasks;
    }

    // 老师用户获取详情
    private static final String strTeacherTaskDetails = "/bfmxjy-server/taskjob/tinfo";

    /**
     * Pairs with getOtherTaskDetails in the same way the list getters pair, tinfo against pinfo.
     * Again, no role check happens here.
     */
    public static String getTeacherTaskDetails() {
        return CRASH_HOST + strTeacherTaskDetails;
    }

    // 非老师用户获取详情
    private static final String strOtherTaskDetails = "/bfmxjy-server/taskjob/pinfo";

    public static String getOtherTaskDetails() {
        return CRASH_HOST + strOtherTaskDetails;
    }

    // 我的收藏 列表
    private static final String strCollectNewsList = "/bfmxjy-server/articlecol/myArticlecol";

    public static String getCollectNewsList() {
        return CRASH_HOST + strCollectNewsList;
    }

    // 删除我的收藏
    private static final String strDeleteCollectNews = "/bfmxjy-server/articlecol/delMyArticlecol";

    public static String getDeleteCollectNews() {
        return CRASH_HOST + strDeleteCollectNews;
    }

    // 我的关注学校
    private static final String strMyAttentionSchool = "/bfmxjy-server/attention/myAttention";

    public static String getMyAttentionSchool() {
        return CRASH_HOST + strMyAttentionSchool;
    }

    // 删除我关注的学校
    private static final String strDelMyAttention = "/bfmxjy-server/attention/delMyAttention";

    public static String getDelMyAttention() {
        return CRASH_HOST + strDelMyAttention;
    }


    // 查询我的评论
    private static final String strMyComment = "/bfmxjy-server/comment/myComentList";

    public static String getMyComment() {
        return CRASH_HOST + strMyComment;
    }

    // 删除评论
    private static final String strDeleteComment = "/bfmxjy-server/comment/deleteCommentList";

    public static String getDeleteComment() {
        return CRASH_HOST + strDeleteComment;
    }

    // 添加关注学校
    private static final String strAddSchoolAttention = "/bfmxjy-server/attention/addSchoolAttention";

    public static String getAddSchoolAttention() {
        return CRASH_HOST + strAddSchoolAttention;
    }

    //分享
    public static String getShareHost() {
        // strShareHost starts and ends with "/", so the result ends in a slash and a relative page
        // path can be appended directly. The API getters, by contrast, return addresses that
        // already end at an endpoint name.
        return CRASH_HOST_SHARE + strShareHost;
    }

    //文章分享
    private static final String strArticleShare = "/bfmxjy-server/article/articleShare";

    public static String getArticleShare() {
        return CRASH_HOST + strArticleShare;
    }
    //最新的评论列表

    private static final String strNewestPageCommentList = "/bfmxjy-server/comment/newestPageCommentList";

    public static String getNewstPageCommentList() {
        return CRASH_HOST + strNewestPageCommentList;
    }
    //第一次评论列表

    private static final String strFirstCommentList = "/bfmxjy-server/comment/allCommentList";

    public static String getFirstCommentList() {
        return CRASH_HOST + strFirstCommentList;
    }

    //评论点赞或取消点赞
    private static final String strCommentAgree = "/bfmxjy-server/comment/addOrDeleteMyProudList";

    public static String getCommentAgree() {
        return CRASH_HOST + strCommentAgree;
    }

    //获取七牛token
    private static final String strQiniuToken = "/bfmxjy-server/article/gettoken2";

    /**
     * IMG_QINIU_HOST and VIDEO_QINIU_HOST at the top end with "/" and, unlike CRASH_HOST, are
     * joined by no getter here. They are public constants read directly, and a name appended to
     * them needs no leading slash.
     */
    public static String getQiniuToken() {
        return CRASH_HOST + strQiniuToken;
    }

    //发布文章
    private static final String strSendArticle = "/bfmxjy-server/article/sendArticle";

    public static String getSendArticle() {
        return CRASH_HOST + strSendArticle;
    }

    //发布视频
    private static final String strSendVideo = "/bfmxjy-server/article/sendVideo";

    public static String getSendVideo() {
        return CRASH_HOST + strSendVideo;
    }

    //打赏列表
    private static final String strFlowerList = "/bfmxjy-server/payvirtualcommodity/list";

    public static String getFlowerList() {
        return CRASH_HOST + strFlowerList;
    }

    //打赏
    private static final String strSendFlower = "/bfmxjy-server/payvirtualaccount/givegifts";

    public static String getSendFlower() {
        return CRASH_HOST + strSendFlower;
    }

    //推荐作品列表
    private static final String strRecommendTaskopus = "/bfmxjy-server/taskjob/recommendTaskopus";

    public static String getRecommendTaskopus() {
        return CRASH_HOST + strRecommendTaskopus;
    }

    //获取任务对应安排人的数据
    private static final String strTaskConfirmList = "/bfmxjy-server/taskjob/peoples";

    /**
     * Like every getter in this class, builds the address only. The endpoint receives no task
     * identifier from this method.
     */
    public static String getTaskConfirmList() {
        return CRASH_HOST + strTaskConfirmList;
    }

    //教师交发任务时，选择班级
    private static final String strChooseSender = "/bfmxjy-server/taskgroup/listSendTaskGroup";

    public static String getChooseSender() {
        return CRASH_HOST + strChooseSender;
    }

    //发送任务书
    private static final String strSendTaskJob = "/bfmxjy-server/taskjob/sendTaskjob";

    public static String getSendTaskJob() {
        return CRASH_HOST + strSendTaskJob;
    }

    //任务反馈
    private static final String strTaskFeedback = "/bfmxjy-server/taskjob/sendTasksubmit";

    public static String getTaskFeedback() {
        return CRASH_HOST + strTaskFeedback;
    }

    //任务评价
    private static final String strTaskEvaluate = "/bfmxjy-server/taskjob/sendTaskevaluate";

    public static String getTaskEvaluate() {
        return CRASH_HOST + strTaskEvaluate;
    }

    //发送任务作品
    private static final String strSendTaskWork = "/bfmxjy-server/taskjob/sendTaskopus";

    public static String getSendTaskWork() {
        return CRASH_HOST + strSendTaskWork;
    }

    //我的班级
    private static final String strGroupUserSchool = "/bfmxjy-server/taskgroup/groupuserschool";

    public static String getGroupUserSchool() {
        return CRASH_HOST + strGroupUserSchool;
    }

    //班级列表
    private static final String strTaskClassList = "/bfmxjy-server/taskgroup/listTaskGroup";

    public static String getTaskClassList() {
        return CRASH_HOST + strTaskClassList;
    }

    //班级成员
    private static final String strTaskClassMember = "/bfmxjy-server/taskgroup/listTaskGroupUser";

    public static String getTaskClassMember() {
        return CRASH_HOST + strTaskClassMember;
    }

    //推送班级
    private static final String strClassSendPush = "/bfmxjy-server/taskgroup/sendPush";

    public static String getClassSendPush() {
        return CRASH_HOST + strClassSendPush;
    }

    //添加班级成员
    private static final String strAddMember = "/bfmxjy-server/taskgroup/addTaskGroupMember";

    public static String getAddMember() {
        return CRASH_HOST + strAddMember;
    }

    //修改班级名
    private static final String strChangeClassName = "/bfmxjy-server/taskgroup/updTaskGrouprName";

    public static String getChangeClassName() {
        return CRASH_HOST + strChangeClassName;
    }

    //修改班级人备注
    private static final String strChangeClassUserName = "/bfmxjy-server/taskgroup/updTaskGroupMemberName";

    public static String getChangeClassUserName() {
        return CRASH_HOST + strChangeClassUserName;
    }

    //删除班级成员
    private static final String strTaskClassDeleteUser = "/bfmxjy-server/taskgroup/delTaskGroupMember";

    public static String getTaskClassDeleteUser() {
        return CRASH_HOST + strTaskClassDeleteUser;
    }

    //删除班级
    private static final String strDelTaskGroup = "/bfmxjy-server/taskgroup/delTaskGroup";

    public static String getDelTaskGroup() {
        return CRASH_HOST + strDelTaskGroup;
    }

    //退出班级
    private static final String strExitTaskGroup = "/bfmxjy-server/taskgroup/exitTaskGroup";

    public static String getExitTaskGroup() {
        return CRASH_HOST + strExitTaskGroup;
    }

    //修改班级对应学校
    private static final String strUpdGroupSchool = "/bfmxjy-server/taskgroup/updGroupSchool";

    /**
     * Marking a static method final only stops a subclass from declaring a static method with the
     * same signature. The address is built exactly as in the non-final getters, and the same holds
     * for the two final getters below it.
     */
    public static final String getUpdGroupSchool() {
        return CRASH_HOST + strUpdGroupSchool;
    }

    //班级创建
    private static final String strAddClassGroup = "/bfmxjy-server/taskgroup/addTaskGroup";

    public static final String getAddClassGroup() {
        return CRASH_HOST + strAddClassGroup;
    }

    //设置默认学校
    private static final String strSetDeflautSchool = "/bfmxjy-server/userinfo/setDeflautSchool";

    /**
     * getSetDeflautSchool and updateUsercSchool read strSetDeflautSchool and SETDEFAULTSCHOOL,
     * which hold the same path. The two getters return equal strings until one constant is edited
     * without the other.
     */
    public static final String getSetDeflautSchool() {
        return CRASH_HOST + strSetDeflautSchool;
    }

    public static String getServerRoot() {
        // Writes the "/bfmxjy-server/" prefix inline instead of using a constant, and the result
        // ends with "/". For example, appending "article/list" gives CRASH_HOST followed by
        // "/bfmxjy-server/article/list", the same string getNewsListUrl returns.
        return CRASH_HOST + "/bfmxjy-server/";
    }

    // 申请考试
    private static final String strSendExamSchool = "/bfmxjy-server/examSchool/sendExamSchool";

    public static String getSendExamSchool() {
        return CRASH_HOST + strSendExamSchool;
    }

    // 获取考试
    private static final String strExamSchool = "/bfmxjy-server/examSchool/findExamSchool";

    public static String getExamSchool() {
        return CRASH_HOST + strExamSchool;
    }

    // 删除投稿记录
    private static final String strDelSendArticle = "/bfmxjy-server/article/delSendArticle";

    public static String getDelSendArticle() {
        return CRASH_HOST + strDelSendArticle;
    }

    // 我的发布记录
    private static final String strMysendArticle = "/bfmxjy-server/article/mysendArticle";

    public static String getMysendArticle() {
        return CRASH_HOST + strMysendArticle;
    }

    // 学校分类
    public static String getSchoolCategory() {
        // Returns the same string as getCategoryUrl because it joins the same two constants. Keep
        // that in mind before repointing either getter to a different path.
        return CRASH_HOST + strCategory;
    }

    // 文章验证
    private static final String strExamArticle = "/bfmxjy-server/article/examArticle";

    public static String getExamArticle() {
        return CRASH_HOST + strExamArticle;
    }

    // 文章文件列表获取
    private static final String strFindExamArticleList = "/bfmxjy-server/article/findExamArticleList";

    public static String getFindExamArticleList() {
        return CRASH_HOST + strFindExamArticleList;
    }

    // 评论文件列表获取
    private static final String strFindExamCommentList = "/bfmxjy-server/article/findExamCommentList";

    public static String getFindExamCommentList() {
        return CRASH_HOST + strFindExamCommentList;
    }

    /**
     * Declared above its label comment, unlike most fields here. It differs from strExamAllComment
     * only by the trailing "s" of its last segment, so each of the two getters must keep reading
     * its own constant.
     */
    private static final String strExamComment = "/bfmxjy-server/article/examComment";

    // 回复文件评论
    public static String getExamComment() {
        return CRASH_HOST + strExamComment;
    }

    private static final String strExamAllComment = "/bfmxjy-server/article/examComments";

    // 获取文件评论
    public static String getExamAllComment() {
        return CRASH_HOST + strExamAllComment;
    }

    // 学校简介
    private static final String strGetSchool = "/bfmxjy-server/school/getSchoolInfo";

    /**
     * Reads the getSchoolInfo path, not the getSchoolInfoBySchoolId path used by
     * getGetSchoolInfoBySchoolId, even though both carry the same label.
     */
    public static String getSchoolIntroduce() {
        return CRASH_HOST + strGetSchool;
    }

    // 添加意见反馈
    private static final String strAddFeedback = "/bfmxjy-server/userSysSet/addFeedback";

    public static String getAddFeedback() {
        return CRASH_HOST + strAddFeedback;
    }

    // App是否更新
    private static final String strCheckUpdate = "/bfmxjy-server/userSysSet/isGrade";

    public static String getCheckUpdate() {
        return CRASH_HOST + strCheckUpdate;
    }

    //更改头像
    private static final String strUploadIcon = "/bfmxjy-server/user/changeUserHeadUrl";

    public static String getUploadIcon() {
        return CRASH_HOST + strUploadIcon;
    }

    //更改用户名
    public static final String USERNAME = "/bfmxjy-server/userinfo/changeUserName";

    /**
     * USERNAME, USERSEX, USEREMAIL, SETDEFAULTSCHOOL, UPDATEPASSWORD, GETCODE and CHANGEUSERTEL
     * are public and hold only the path. Code that reads one of them directly gets no host; the
     * full address comes from the matching getter.
     */
    public static String updateUsername() {
        return CRASH_HOST + USERNAME;
    }

    //更改用户性别
    public static final String USERSEX = "/bfmxjy-server/userinfo/changeUserSex";

    public static String updateUserSex() {
        return CRASH_HOST + USERSEX;
    }

    //更改用户邮箱
    public static final String USEREMAIL = "/bfmxjy-server/userinfo/changeUserEmail";

    public static String updateUserEmail() {
        return CRASH_HOST + USEREMAIL;
    }

    //更改默认学校
    public static final String SETDEFAULTSCHOOL = "/bfmxjy-server/userinfo/setDeflautSchool";

    public static String updateUsercSchool() {
        return CRASH_HOST + SETDEFAULTSCHOOL;
    }

    //更改密码
    public static final String UPDATEPASSWORD = "/bfmxjy-server/userinfo/updatePassWord";

    public static String updateUsercPwd() {
        return CRASH_HOST + UPDATEPASSWORD;
    }

    //签到
    private static final String strSingin = "/bfmxjy-server/user/sign";

    public static String getSingin() {
        return CRASH_HOST + strSingin;
    }

    //修改手机验证码
    public static final String GETCODE = "/bfmxjy-server/user/gcode";

    public static String getStrPhoneCode() {
        return CRASH_HOST + GETCODE;
    }

    //修改手机号
    public static final String CHANGEUSERTEL = "/bfmxjy-server/userinfo/changeUserTel";

    public static String updateTel() {
        return CRASH_HOST + CHANGEUSERTEL;
    }


    //地址列表
    private static final String strGetMyAddresslist = "/bfmxjy-server/addressList/getmyaddresslist";

    public static String getMyAddresslist() {
        return CRASH_HOST + strGetMyAddresslist;
    }

    //获取聊天信息
    private static final String strGetChatAppuserinfo = "/bfmxjy-server/user/getAppuserinfo";

    public static String getChatAppuserinfo() {
        return CRASH_HOST + strGetChatAppuserinfo;
    }

    //地区列表
    private static final String strAreaLists = "/bfmxjy-server/school/areaLists";

    public static String getAreaLists() {
        return CRASH_HOST + strAreaLists;
    }

    //广告
    private static final String strAdvertisement = "/bfmxjy-server/advertisement/getadvertisement";

    public static String getAdvertisement() {
        return CRASH_HOST + strAdvertisement;
    }

    //设置推送的token
    private static final String strSetPushToken = "/bfmxjy-server/userSysSet/setPushToken";

    public static String getSetPushToken() {
        return CRASH_HOST + strSetPushToken;
    }

    //获取用户是否参加考试
    private static final String strSysUserIsExam = "/bfmxjy-server/user/getSysUserIsExam";

    public static String getSysUserIsExam() {
        return CRASH_HOST + strSysUserIsExam;
    }

    //发送梦想树任务
    private static final String strSendTaskDreamTree = "/bfmxjy-server/web/dream/sendTaskDreamTree";

    /**
     * The three dream getters use paths under "/bfmxjy-server/web/" rather than directly under the
     * server prefix. They are still joined to CRASH_HOST like the API endpoints, not to
     * CRASH_HOST_SHARE.
     */
    public static String getSendTaskDreamTree() {
        return CRASH_HOST + strSendTaskDreamTree;
    }

    //梦想森林
    private static final String strDreamForest = "/bfmxjy-server/web/dream/dreamForest";

    public static String getDreamForest() {
        return CRASH_HOST + strDreamForest;
    }

    //梦想森林首页
    private static final String strDreamIndex = "/bfmxjy-server/web/dream/index";

    public static String getDreamIndex() {
        return CRASH_HOST + strDreamIndex;
    }

    //判断有没有登录呀
    private static final String strIsLogined = "/bfmxjy-server/public/isLogined";

    /**
     * Builds the address only. Whether a user counts as logged in is decided by the code that
     * sends a request to it and reads the response.
     */
    public static String getIsLogined() {
        return CRASH_HOST + strIsLogined;
    }

}
