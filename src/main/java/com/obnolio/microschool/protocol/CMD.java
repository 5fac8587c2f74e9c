package com.obnolio.microschool.protocol;

/**
 * Every field here is implicitly public static final. Command ids are signed 16-bit shorts, so
 * every value must stay at or below 0x7FFF. A larger value needs a cast and then reads back
 * negative: (short) 0x8001 is -32767.
 */
public interface CMD {
	/**
	 * Type codes are ints 0 to 4. They cannot be derived from the first hex digit of a command id:
	 * the USER_*_QJ ids use 0x2xxx like the IM message ids, and USER_REQ_CHOICENESS_CONTENT uses
	 * 0x61xx like the NOTICE ids.
	 */
	int CMD_TYPE_GATEWAY = 0; //网关
	int CMD_TYPE_USER = 1; //用户相关
	int CMD_TYPE_MESSAGE = 2; // IM消息
	int CMD_TYPE_PAY = 3;//沙棠果充值相关
	int CMD_TYPE_FORUM = 4; //论坛相关

	/**
	 * Error codes are shorts and form their own number space, separate from the command ids.
	 * ERROR_NONE (0) is the success value.
	 */
	short ERROR_NONE = 0;
	short ERROR_EXCEPTION = 1;
	short ERROR_INVALID_RECEIVER = 2;
	//token过期
	short ERROR_TOKEN_EXPIRE = 4;

	//不支持手机新老Token匹配
	short ERROR_TOKEN_MOBILE_MISMATCH = 5;

	short ERROR_19_CONGRESS = 19;

	/**
	 * Gateway ids use the 0x01xx range, below every other group in this interface.
	 */
	short GATEWAY_REQ_LOGIN = 0x0101;
	short GATEWAY_RES_LOGIN = 0x0102;
	short GATEWAY_REQ_BREAKOUT = 0x0103;
	short GATEWAY_RES_BREAKOUT = 0x0104;
	short GATEWAY_REQ_HEARTBEAT = 0x0105;
	short GATEWAY_RES_HEARTBEAT = 0x0106;
	short GATEWAY_CONNECTION_DROP = 0x0107;

	//用户中心协议
	short USER_REQ_STARTUP_CHECK_NEWVERSION = 0x1249;
	/**
	 * Response 0x1250 follows request 0x1249 as if the digits were decimal; 0x1249 + 1 in hex is
	 * 0x124A. Most pairs here follow that digit pattern, but some are hex plus one (0x127B/0x127C,
	 * 0x2109/0x210A). Look each pair up rather than computing it.
	 */
	short USER_RES_STARTUP_CHECK_NEWVERSION = 0x1250;

	short USER_REQ_PWD_BACK = 0x1247;
	short USER_RES_PWD_BACK = 0x1248;

	short USER_REQ_CHILD_MODIFY_SUBMIT = 0x1253;
	short USER_RES_CHILD_MODIFY_SUBMIT = 0x1254;

	short USER_REQ_IOS_TOKEN = 0x1257;
	short USER_RES_IOS_TOKEN = 0x1258;

	short USER_REQ_PARENT_MODIFY_SUBMIT = 0x1263;
	short USER_RES_PARENT_MODIFY_SUBMIT = 0x1264;

	// 绑定激活
	short USER_REQ_ACTIVE = 0x1201; // 绑定激活
	short USER_RES_ACTIVE = 0x1202; // 绑定激活

	short USER_REQ_TOKEN_ACTIVE = 0x127B; //Token激活
	short USER_RES_TOKEN_ACTIVE = 0x127C; //Token激活
	// 勤教版绑定激活
	short USER_REQ_ACTIVE_QJ = 0x2201; // 绑定激活
	short USER_RES_ACTIVE_QJ = 0x2202; // 绑定激活

	short USER_REQ_TOKEN_ACTIVE_QJ = 0x227B; //Token激活
	short USER_RES_TOKEN_ACTIVE_QJ = 0x227C; //Token激活

	// 登陆
	short USER_REQ_LOGIN = 0x1101; // 登陆
	short USER_RES_LOGIN = 0x1102; // 登陆

	short USER_REQ_TOKEN_LOGIN = 0x127D; //Token登陆
	short USER_RES_TOKEN_LOGIN = 0x127E; //Token登陆

	// 勤教版登陆激活
	short USER_REQ_LOGIN_QJ = 0x2011; // 登陆
	/**
	 * LOGIN_QJ (0x2011) does not follow the 0x1000 offset. 0x1101 + 0x1000 is 0x2101, which is
	 * already MSG_REQ_SEND_MSG.
	 */
	short USER_RES_LOGIN_QJ = 0x2012; // 登陆

	short USER_REQ_TOKEN_LOGIN_QJ = 0x227D; //Token登陆
	short USER_RES_TOKEN_LOGIN_QJ = 0x227E; //Token登陆

	// 登出
	short USER_REQ_LOGOUT = 0x1103; // 登出
	short USER_RES_LOGOUT = 0x1104; // 登出

	// 同步通知---------------------
	// 通知教师通信录更新,返回【TeacherRecordList】教师列表
	short USER_REQ_CONTACT_SYN_TEACHER = 0x1203; // 同步教师
	short USER_RES_CONTACT_SYN_TEACHER = 0x1204; // 教师
	// 同步通知家长返回父母列表
	short USER_REQ_CONTACT_SYN_FAMILY = 0x1211; // 同步家长
	short USER_RES_CONTACT_SYN_FAMILY = 0x1212; // 家长
	// 学生：同步通知更新学生列表
	short USER_REQ_CONTACT_SYN_STUDENT = 0x1273; //同步同学列表
	short USER_RES_CONTACT_SYN_STUDENT = 0x1274; //同步同学列表

	// 同步通知更新最近联系人
	short USER_REQ_CONTACT_SYN_RESULT = 0x1205; // 同步最近联系人
	short USER_RES_CONTACT_SYN_RESULT = 0x1206; // 同步最近联系人
	// 请求获取好友
	// 家长只能加同班家长，自动通知剩下的对成员
	short USER_REQ_CONTACT_ADD_REQEST = 0x1209; // 请求添加好友
	short USER_RES_CONTACT_ADD_REQEST = 0x1210; // 请求添加好友
	// 应答
	short USER_REQ_CONTACT_ADD_CONFIRM = 0x1213; // 确认好友请求 先 查询->请求->确认
	short USER_RES_CONTACT_ADD_CONFIRM = 0x1214; // 确认好友

	// 创建群组
	short USER_REQ_CONTACT_GROUP_CREATE = 0x1215; // 创建群组
	short USER_RES_CONTACT_GROUP_CREATE = 0x1216; // 创建成功返回群组信息中，群组ID 和群组名称

	// 群组分配
	short USER_REQ_CONTACT_GROUP_MEMBER_ALLOT = 0x1217; // 群组分配
	short USER_RES_CONTACT_GROUP_MEMBER_ALLOT = 0x1218; // 群组分配

	// 更新通信录信息 获取群组信息 最近联系人信息 教师信息 父母 学生信息
	short USER_REQ_INFO_UPDATE = 0x1219; // 更新信息
	short USER_RES_INFO_UPDATE = 0x1220; // 更新信息

	// 累计推送联系人信息
	short USER_REQ_CONTACT_PUSH_TEACHER = 0x1221; // 累计推送联系人信息
	short USER_RES_CONTACT_PUSH_TEACHER = 0x1222; // 累计推送联系人信息
	short USER_REQ_CONTACT_PUSH_FAMILY = 0x1223; // 累计推送联系人信息
	short USER_RES_CONTACT_PUSH_FAMILY = 0x1224; // 累计推送联系人信息
	short USER_REQ_CONTACT_PUSH_STUDENT = 0x1275; //累计推送同学信息
	short USER_RES_CONTACT_PUSH_STUDENT = 0x1276; //累计推送同学信息

	// 建立群组(快速创建)
	short USER_REQ_CONTACT_QUICK_GROUP_CREATE = 0x1225; //建立群组
	short USER_RES_CONTACT_QUICK_GROUP_CREATE = 0x1226; //建立群组

	//我的收藏
	short USER_REQ_FAVORITE = 0x1227;// 我的收藏
	short USER_RES_FAVORITE = 0x1228;// 我的收藏

	//我的账户
	short USER_REQ_MYACCOUNT = 0x1229;// 我的账户
	short USER_RES_MYACCOUNT = 0x1230;// 我的账户

	//意见反馈
	short USER_REQ_FEEDBACK = 0x1231;// 意见反馈
	short USER_RES_FEEDBACK = 0x1232;// 意见反馈
	//教学力量
	short USER_REQ_TEACHING = 0x1233;// 教学力量
	short USER_RES_TEACHING = 0x1234;// 教学力量
	//个人设置
	short USER_REQ_PRIVACY = 0x1235;// 个人设置
	short USER_RES_PRIVACY = 0x1236;// 个人设置

	short USER_REQ_INFO_GET = 0x1237;// 获取个人信息
	short USER_RES_INFO_GET = 0x1238;// 获取个人信息

	//自定义联系人分组接口
	short USER_REQ_CONTACT_CUSTOM_DEL = 0x1239;
	short USER_RES_CONTACT_CUSTOM_DEL = 0x1240;

	//接口 删除用户自定义联系人分组
	short USER_REQ_CONTACT_GROUP_DEL = 0x1241;
	short USER_RES_CONTACT_GROUP_DEL = 0x1242;

	//修改备注
	short USER_REQ_CONTACT_MODIFY_ALIAS = 0x1245;
	short USER_RES_CONTACT_MODIFY_ALIAS = 0x1246;


	//群组成员变更
	short USER_REQ_CONTACT_GROUP_MEMBER_CHANGE = 0x1243;
	short USER_RES_CONTACT_GROUP_MEMBER_CHANGE = 0x1244;

	//接口 检查手机版本更新
	short USER_REQ_STARTUP_CHECK_NEWVERSION_QJ = 0x2249; //启动检查
	short USER_RES_STARTUP_CHECK_NEWVERSION_QJ = 0x2250; //启动检查

	short USER_REQ_SETING_CHECK_NEWVERSION = 0x1251;
	short USER_RES_SETING_CHECK_NEWVERSION = 0x1252;

	short USER_REQ_SETING_CHECK_NEWVERSION_QJ = 0x2251;//检查版本
	short USER_RES_SETING_CHECK_NEWVERSION_QJ = 0x2252;//检查版本

	//接口 用户群组修改群名称
	short USER_REQ_CONTACT_GROUP_NAME_MODIFY = 0x1255;
	short USER_RES_CONTACT_GROUP_NAME_MODIFY = 0x1256;

	//同步班级教师，家长列表
	short USER_REQ_CONTACT_CLASS_PARENT = 0x1269; // 同步班级教师，家长列表
	short USER_RES_CONTACT_CLASS_PARENT = 0x1270; // 班级教师，家长

	//家长获取学校教师列表
	short USER_REQ_CONTACT_SCHOOL_TEACHER = 0x1267;// 家长获取学校教师列表
	short USER_RES_CONTACT_SCHOOL_TEACHER = 0x1268;// 家长获取学校教师列表

	//客户端获取学校二维码
	short USER_REQ_SCHOOL_EC_CODE = 0x1271;
	short USER_RES_SCHOOL_EC_CODE = 0x1272;

	//用户关注公众号
	short USER_REQ_PUBACCOUNT_ATTENTION = 0x1279; //用户关注公众号
	short USER_RES_PUBACCOUNT_ATTENTION = 0x127A; //用户关注公众号

	//用户取消关注公众号
	short USER_REQ_PUBACCOUNT_CANCEL_ATTENTION = 0x121A; //用户取消关注公众号
	/**
	 * 0x121A and 0x121B lie numerically between USER_REQ_INFO_UPDATE (0x1219) and
	 * USER_RES_INFO_UPDATE (0x1220). Check for reuse before assigning ids near them.
	 */
	short USER_RES_PUBACCOUNT_CANCEL_ATTENTION = 0x121B; //用户取消关注公众号

	//公众号搜索
	short USER_REQ_PUBACCOUNT_SEARCH = 0x1277; //公众号搜索
	short USER_RES_PUBACCOUNT_SEARCH = 0x1278; //公众号搜索

	//选入打包
	short USER_REQ_CHOICENESS_CONTENT = 0x6139;//首页微信端显示接口
	/**
	 * This pair sits in the 0x61xx range used by the NOTICE ids below; 0x6139 and 0x6140 are not
	 * assigned there.
	 */
	short USER_RES_CHOICENESS_CONTENT = 0x6140;

	//获取主页待办主页工作计数
	short USER_REQ_GET_HOMEPAGE_TOPIC_COUNT = 0x1259;
	short USER_RES_GET_HOMEPAGE_TOPIC_COUNT = 0x1260;

	//用户信息合一版
	short USER_REQ_INFO_UPDATE_NEW = 0x1261; // 新版用户信息更新（用户学校信息等，不涉及到通信录）
	short USER_RES_INFO_UPDATE_NEW = 0x1262; // 新版用户信息更新（用户学校信息等，不涉及到通信录）

	//IM消息相关协议ID
	short MSG_REQ_SEND_MSG = 0x2101;//请求发送消息
	short MSG_RES_SEND_MSG = 0x2102;//应答收到消息
	/**
	 * These three ids have no RES constant. The 0x2103 slot between 0x2102 and 0x2104 is
	 * MSG_PUSH_MSG below.
	 */
	short MSG_REQ_MSG_PUSHED = 0x2104;//请求已经推送给手机
	short MSG_REQ_NOTICE_MSG_SENT = 0x2105;//通知消息已推送给手机
	short MSG_REQ_MSG_RECEIVED = 0x2106;//消息已经被接收
	short MSG_REQ_PULL_MSG = 0x2107;//拉取服务器的消息
	short MSG_RES_PULL_MSG = 0x2108;//拉取服务器的消息
	short MSG_REQ_NOTICE_MSG_RECEIVED = 0x2109;//通知服务器消息已经被收
	short MSG_RES_NOTICE_MSG_RECEIVED = 0x210A;//通知服务器消息已经被收
	short MSG_REQ_QUERY_SAFFLOWER_COUNT = 0x210B;//查询沙棠果余额
	short MSG_RES_QUERY_SAFFLOWER_COUNT = 0x210C;//查询沙棠果余额
	short MSG_REQ_QUERY_SAFFLOWER_RECORD = 0x210D;//查询沙棠果记录
	short MSG_RES_QUERY_SAFFLOWER_RECORD = 0x210E;//查询沙棠果记录
	short MSG_REQ_MSG_REPLIED = 0x2118;//消息已回复
	short MSG_REQ_MSG_MASS_STATUS = 0x2119;//消息状态群发
	short MSG_RES_MSG_MASS_STATUS = 0x211A;//消息状态群发
	short MSG_REQ_MSG_DELETE_MSG = 0x211B;//删除消息
	short MSG_RES_MSG_DELETE_MSG = 0x211C;//删除消息
	short MSG_REQ_MSG_GET_NOTICETIME = 0x211D;//获取通知时间
	short MSG_RES_MSG_GET_NOTICETIME = 0x211E;//获取通知时间
	short MSG_REQ_MSG_SET_NOTICETIME = 0x2120;//设置通知时间
	short MSG_RES_MSG_SET_NOTICETIME = 0x2121;//设置通知时间
	short MSG_REQ_MSG_GET_SMARTSILENT = 0x2122;//获取智能静默
	short MSG_RES_MSG_GET_SMARTSILENT = 0x2123;//获取智能静默
	short MSG_REQ_MSG_SET_SMARTSILENT = 0x2124;//设置智能静默
	short MSG_RES_MSG_SET_SMARTSILENT = 0x2125;//设置智能静默
	short MSG_REQ_REPLY_MSG = 0x2116;//发送回复信息
	short MSG_RES_REPLY_MSG = 0x2117;//发送回复信息
	short MSG_REQ_PREVIEW_CLOUD_MESSAGE = 0x2114;//预览云消息
	short MSG_RES_PREVIEW_CLOUD_MESSAGE = 0x2115;//预览云消息
	short MSG_REQ_SYNC_CLOUD_MESSAGE = 0x2112;//同步云消息
	short MSG_RES_SYNC_CLOUD_MESSAGE = 0x2113;//同步云消息
	short MSG_REQ_SYNC_MESSAGE_SESSION = 0x2110;//同步消息会话
	short MSG_RES_SYNC_MESSAGE_SESSION = 0x2111;//同步消息会话
	short MSG_PUSH_MSG = 0x2103;//推送消息
	short MSG_PUSH_SYSTEM_MSG = 0x2126;//推送系统消息

	//IM聊天消息相关协议ID
	short CHAT_MSG_PUSH_MSG = 0x2107;//服务器推送给客户端的消息
	/**
	 * CHAT_MSG_PUSH_MSG above has the same value, 0x2107, as MSG_REQ_PULL_MSG. The id alone cannot
	 * tell them apart, and both cannot be case labels in one switch.
	 */
	short CHAT_MSG_REQ_SEND_MSG = 0x2128;//客户端请求通过服务器发送消息
	short CHAT_MSG_RES_SEND_MSG = 0x2129;//服务器应答消息

	//通讯录更新通知
	short MSG_REQ_CONTACT_UPDATE_NOTICE = 0x1265;
	/**
	 * These MSG_ ids use the user range 0x12xx, not the 0x21xx IM range.
	 */
	short MSG_RES_CONTACT_UPDATE_NOTICE = 0x1266;

	//通讯录相关协议
	short CONTACT_REQ_PARENT_CLASS_PHONEBOOK = 0x5101;//家长获取班级通讯录
	/**
	 * Contact ids follow the decimal-looking pattern: 0x5109 is followed by 0x5110, not 0x510A.
	 */
	short CONTACT_RES_PARENT_CLASS_PHONEBOOK = 0x5102;//家长获取班级通讯录
	short CONTACT_REQ_TEACHER_CLASS_PHONEBOOK = 0x5103;//教师获取班级通讯录
	short CONTACT_RES_TEACHER_CLASS_PHONEBOOK = 0x5104;//教师获取班级通讯录
	short CONTACT_REQ_TEACHER_SCHOOL_PHONEBOOK = 0x5105;//教师获取学校通讯录
	short CONTACT_RES_TEACHER_SCHOOL_PHONEBOOK = 0x5106;//教师获取学校通讯录
	short CONTACT_REQ_USER_INFO = 0x5107;//获取用户信息
	short CONTACT_RES_USER_INFO = 0x5108;//获取用户信息
	short CONTACT_REQ_PHONEBOOK_INVITE = 0x5109;//通讯录邀请
	short CONTACT_RES_PHONEBOOK_INVITE = 0x5110;//通讯录邀请

	//论坛相关协议
	short FORUM_REQ_LIST = 0x4101;
	short FORUM_RES_LIST = 0x4102;
	short FORUM_REQ_BROWSE = 0x4103;
	short FORUM_RES_BROWSE = 0x4104;
	short FORUM_REQ_PUBLISH_TOPIC = 0x4105;
	short FORUM_RES_PUBLISH_TOPIC = 0x4106;
	short FORUM_REQ_PUBLISH_COMMENT = 0x4107;
	short FORUM_RES_PUBLISH_COMMENT = 0x4108;
	short FORUM_REQ_PUBLISH_LIKE = 0x4109;
	short FORUM_RES_PUBLISH_LIKE = 0x4110;
	short FORUM_REQ_DEL_TOPIC = 0x4111;
	short FORUM_RES_DEL_TOPIC = 0x4112;
	short FORUM_REQ_DEL_COMMENT = 0x4113;
	short FORUM_RES_DEL_COMMENT = 0x4114;
	short FORUM_REQ_HOMEPAGE = 0x4115;
	short FORUM_RES_HOMEPAGE = 0x4116;
	short FORUM_REQ_CHANGE_BG_IMAGE = 0x4117;
	short FORUM_RES_CHANGE_BG_IMAGE = 0x4118;
	short FORUM_REQ_GET_TOPIC = 0x4121;
	short FORUM_RES_GET_TOPIC = 0x4122;
	short FORUM_REQ_GET_COMMENT = 0x4123;
	short FORUM_RES_GET_COMMENT = 0x4124;
	/**
	 * This request pairs with FORUM_RES_UPDATE_HOMEPAGE_BG_IMAGE by value (0x4125/0x4126), though
	 * the names differ.
	 */
	short FORUM_REQ_CHANGE_HOMEPAGE_BG_IMAGE = 0x4125;
	short FORUM_RES_UPDATE_HOMEPAGE_BG_IMAGE = 0x4126;
	/**
	 * The comment and topic notices have no RES constant; 0x4129/0x412A is the receipt pair.
	 */
	short FORUM_REQ_NOTICE_COMMENT = 0x4127;
	short FORUM_REQ_NOTICE_TOPIC = 0x4128;
	short FORUM_REQ_NOTICE_RECEIVED = 0x4129;
	short FORUM_RES_NOTICE_RECEIVED = 0x412A;
	short FORUM_REQ_PULL_NOTICE = 0x412B;
	short FORUM_RES_PULL_NOTICE = 0x412C;
	short FORUM_REQ_CANCEL_LIKE = 0x4131;
	short FORUM_RES_CANCEL_LIKE = 0x4132;
	short FORUM_REQ_HOT_TOPIC = 0x4133;
	short FORUM_RES_HOT_TOPIC = 0x4134;

	//电子家信息获取
	short PAY_REQ_EXPIRETIME = 0x3101;//获取到期时间
	short PAY_RES_EXPIRETIME = 0x3102;//获取到期时间
	short PAY_REQ_DENOMINATION = 0x3103;//获取充值档次
	short PAY_RES_DENOMINATION = 0x3104;//获取充值档次
	short PAY_REQ_RECHARGE = 0x3105;//充值
	short PAY_RES_RECHARGE = 0x3106;//充值
	short PAY_REQ_RECORDS = 0x3107;//获取记录
	short PAY_RES_RECORDS = 0x3108;//获取记录
	short PAY_REQ_SZF_RESULT_RECEIVED = 0x3109;//付费结果接收
	short PAY_RES_SZF_RESULT_RECEIVED = 0x310A;//付费结果接收
	short PAY_REQ_PULL_SZF_RESULT = 0x310B;//沙棠果拉取
	short PAY_RES_PULL_SZF_RESULT = 0x310C;//沙棠果拉取
	/**
	 * Record pull uses 0x310E/0x310F; 0x310D is not assigned.
	 */
	short PAY_REQ_PULL_RECORD_RESULT = 0x310E;//付费记录拉取
	short PAY_RES_PULL_RECORD_RESULT = 0x310F;//付费记录拉取

	//电子联系单信息获取
	short NOTICE_REQ_GET_MSG = 0x6105;//家长获取电子联系单
	short NOTICE_RES_GET_MSG = 0x6106;//家长获取电子联系单
	short NOTICE_REQ_SEND_MSG = 0x6103;//教师发送电子联系单
	short NOTICE_RES_SEND_MSG = 0x6104;//教师发送电子联系单
	short NOTICE_REQ_CONTACT = 0x6101;//教师电子联系单通讯录
	short NOTICE_RES_CONTACT = 0x6102;//教师电子联系单通讯录
	short NOTICE_REQ_MSG_PUSHED = 0x6108;//电子联系单确认接收
	short NOTICE_REQ_GET_SENDED_MSG = 0x6109;//教师获取已发送电子联系单
	short NOTICE_RES_GET_SENDED_MSG = 0x6110;//教师获取已发送电子联系单
	short NOTICE_REQ_GET_DETAILS_MSG = 0x6111;//教师获取已发送电子联系单详细内容
	short NOTICE_RES_GET_DETAILS_MSG = 0x6112;//教师获取已发送电子联系单详细内容
	short NOTICE_REQ_GET_DELETE_MSG = 0x6113;//eCommunication Notfication delete
	short NOTICE_RES_GET_DELETE_MSG = 0x6114;//eCommunication Notfication delete
	/**
	 * NOTICE_REQ_MSG_PUSHED (0x6108) is the confirmation that follows this push id.
	 */
	short NOTICE_PUSH_MSG = 0x6107;//新消息推送通知
	//老蒲公英电子电子联系单修改后的协议
	short NOTICE_REQ_HOMEWORK_LIST = 0x6127;//老师获取作业列表
	short NOTICE_RES_HOMEWORK_LIST = 0x6128;//老师获取作业列表
	short NOTICE_REQ_HOMEWORK_DETAIL = 0x6129;//获取作业详细内容
	short NOTICE_RES_HOMEWORK_DETAIL = 0x6130;//获取作业详细内容
	short NOTICE_REQ_PUBLIC_HOMEWORK = 0x6125;//教师发布作业
	short NOTICE_RES_PUBLIC_HOMEWORK = 0x6126;//教师发布作业
	short NOTICE_REQ_TIMER_SEND_MSG = 0x6123;//定时发送电子联系单
	short NOTICE_RES_TIMER_SEND_MSG = 0x6124;//定时发送电子联系单
	short NOTICE_REQ_DO_HOMEWORK = 0x6131;//家长发布已做完的作业
	short NOTICE_RES_DO_HOMEWORK = 0x6132;//家长发布已做完的作业
	short NOTICE_REQ_DO_HOMEWORK_DETAIL = 0x6133;//教师获取家长已完成的作业
	short NOTICE_RES_DO_HOMEWORK_DETAIL = 0x6134;//教师获取家长已完成的作业
	short NOTICE_REQ_REMARK_HOMEWORK = 0x6135;//教师批阅作业
	short NOTICE_RES_REMARK_HOMEWORK = 0x6136;//教师批阅作业

}
