/*
 * Process-wide static holder: final server endpoint strings, mutable login and session values,
 * XMPP connection state, storage paths and two shared contact lists. Most endpoints are WEB_URL
 * plus a path, so changing WEB_URL moves them all together. The non-final fields start empty, -1
 * or null and hold whatever other code later assigns; being static, each value is shared by every
 * class and lasts until the process ends.
 */
package com.elnemex.huibao.bean;

import android.os.Environment;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;

public class Constants {
    public static String APP_NAME = "yunzhixin";
    /**
     * Written out in full, yet it equals WEB_URL + "/version/getNewVersion", the same string as
     * MEETING_VERSION.
     */
    public static final String APP_UPDATE = "https://app.example:81/version/getNewVersion";//更新新版本
    public static final String WEB_URL = "https://app.example:81";

    public static final String WEB_SERVICE = "https://web.example:81/html/yzx/terms.html";
    public static final String WEB_HELP_URL = "https://web.example:9001/Hb/hb.html";
    public static final String WEB_HELP = "https://web.example:81/html/yzx/index.html";
    /**
     * Final String fields built only from constants are compile-time constants, so classes that
     * use them embed the value when compiled and must be rebuilt after a change here.
     */
    public static final String LOGIN = WEB_URL + "/user/login";//登录
    public static final String FINDPASSWORD = WEB_URL + "/user/findPassword";//忘记密码
    public static final String ISREG = WEB_URL + "/user/isreg";//判断是否注册
    public static final String CHANGE_DEVICE = WEB_URL + "/user/changeDevice";//更换设备
    public static final String GROUP_OPER = WEB_URL + "/contact/operContact";//	添加到通讯录
    public static final String MEETING_LOGOUT = WEB_URL + "/user/logout";//签退
    public static final String MEETING_PROFILE = WEB_URL + "/user/editPersonalProfile";//修改用户信息
    public static final String MEETING_ADD = WEB_URL + "/friend/add";//添加好友
    public static final String MEETING_DETAIL = WEB_URL + "/friend/detail";//获取好友信息
    public static final String MEETING_CLEAR = WEB_URL + "/friend/delete";//删除好友 添加黑名单
    public static final String MEETING_INVITA = WEB_URL + "/friend/invite";//邀请好友
    public static final String MEETING_NEW_LIST = WEB_URL + "/friend/newlist";//好友请求列表
    public static final String MEETING_AGREE = WEB_URL + "/friend/agree";//确认添加
    public static final String MEETING_FRIEND_LIST = WEB_URL + "/friend/list";//好友列表
    public static final String MEETING_SEARCH = WEB_URL + "/friend/search";//好友搜索
    public static final String MEETING_MODMEMO = WEB_URL + "/friend/modMemo";//修改好友备注
    public static final String GROUP_CREATE = WEB_URL + "/contact/addNewGroup";//创建群
    public static final String GROUP_UPDATA = WEB_URL + "/contact/updateGroup";//更新群信息
    public static final String GROUP_INFO = WEB_URL + "/contact/getGroupList";//获取群信息
    public static final String COMPANY_GROUP_LIST = WEB_URL + "/contact/getCompanyGroupList";
    public static final String MEETING_ACCOUNTINFOMATION = WEB_URL + "/account/myAccountInfomation";//获取余额信息
    public static final String MEETING_RECHARGE = WEB_URL + "/account/recharge";//充值
    public static final String MEETING_BILL = WEB_URL + "/account/bill";//提现
    public static final String MEETING_CHARGELIST = WEB_URL + "/account/chargeList";//获取全部充值记录
    public static final String MEETING_CONSUMELIST = WEB_URL + "/account/consumeList";//获取全部消费记录
    public static final String MEETING_SETMEALLIST = WEB_URL + "/account/setMealList";//获取套餐列表
    public static final String ZENG_CONTACT = WEB_URL + "/account/giveCharge";//通讯币余额转赠
    public static final String MEETING_RECEIPT = WEB_URL + "/receipt/list";//发票管理列表
    public static final String MEETING_MAV = WEB_URL + "/receipt/max";//发票最大金额
    public static final String MEETING_INVOION = WEB_URL + "/receipt/apply";//申请发票
    public static final String MEETING_RESHOW = WEB_URL + "/receipt/ReShow";//申请发票
    public static final String MEETING_CLOCK = WEB_URL + "/attendance/clock";//打卡记录列表
    public static final String MEETING_SUGGESTIONTYPES = WEB_URL + "/user/suggestionTypes";//获取投诉建议 条件列表
    public static final String MEETING_LISTDATAIL = WEB_URL + "/meeting/getMeetingListDetail";//获取会议控制类
    public static final String MEETING_LIST = WEB_URL + "/meeting/getMeetingList";//会议列表
    public static final String MEETING_REMARK = WEB_URL + "/meeting/upLoadMeetingRemark";//会议前备注 上传备注
    public static final String MEETING_START = WEB_URL + "/meeting/meetingStart";//开始、结束、签到会议
    public static final String MEETING_EXIT = WEB_URL + "/meeting/meetingExit";// 退出会议(创建人释放会议)
    public static final String MEETING_OPER = WEB_URL + "/meeting/meetingOper";// 会议操作(发言、取消、提问、中止考试)
    public static final String MEETING_AGAIN = WEB_URL + "/meeting/meetingAgain";// 重开会议
    public static final String MEETING_STATE = WEB_URL + "/meeting/meetingState";// 轮询会议状态
    public static final String MEETING_VERSION = WEB_URL + "/version/getNewVersion";// 提交版本信息
    public static final String MEETING_SEND = WEB_URL + "/mail/send";// 发送邮件
    /**
     * Mutable statics: an assignment from any class is seen by all others, with no synchronisation
     * around reads or writes.
     */
    public static String PHONE = "";  //手机号
    public static String COMPANY_PHONE = "";  //公司电话
    public static String SESSION = "";  //sessionid
    public static String USER_ID = "";  //user_id
    public static String USER_NAME = "";  //登陆
    public static String USER_PWD = "";  //登陆密码
    public static String REAL_NAME = ""; //真名
    public static String PIC_URL = "";
    public static String DISPLAYNAME = "";
    public static String IDCARD = "";
    public static String XMPP_IP = ""; //XMPP IP
    /**
     * -1 lies outside the valid 0 to 65535 port range, so it marks a port that has not been set;
     * PORT uses the same start value.
     */
    public static int XMPP_PORT = -1; //XMPP 的端口号
    public static String Meeting_Id = "";
    public static String SEX = "";
    public static Boolean isXMPP = true;
    public static int meetstate = 0;//当前会议室状态
    /**
     * null until some code assigns a connection; readers have to handle the null case.
     */
    public static XMPPConnection connection;
    public static String HOST = "";
    public static int PORT = -1;

    public static boolean isD = true;
    public static final String appName = "CloudLetter.apk";
    /**
     * Evaluated once when the class is first loaded; concatenation turns the returned File into
     * its path string, then appends "/cloudLetter".
     */
    public static String path = android.os.Environment.getExternalStorageDirectory() + "/cloudLetter";
    public static String pathCache = android.os.Environment.getExternalStorageDirectory() + "/cloudLetter" + "/cache";
    /**
     * Static initialisers run in textual order, so path is already set here; wuliudan copies its
     * value, and reassigning path later does not change wuliudan.
     */
    public static String wuliudan = path + "/logistical";
    public static String wuliudone = "https://app.example:8866/xswl";

    /**
     * ArrayList is not synchronised, so use from several threads needs outside locking; the two
     * lists are separate instances that start empty.
     */
    public static ArrayList<LocalContact> marrSortList = new ArrayList<LocalContact>();//记录通讯录分类后的数据
    public static ArrayList<LocalContact> marrSortListTwoActivity = new ArrayList<LocalContact>();//记录通讯录分类后的数据
}
