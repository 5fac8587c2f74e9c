/*
 * Collects the numeric codes, version thresholds and session key strings shared by the protocol
 * classes, grouped by the comment above each block. Many groups reuse the same small numbers; 1 is
 * a role, a sex, a message type and a topic type. So a value has meaning only together with the
 * group its field belongs to. Only PARENT_RELATION_TYPE has a constructor, mapping each relation
 * to a byte.
 */
package com.obnolio.microschool.protocol;

public interface IConstant {
	/**
	 * VERSION is 1.0, below every feature threshold from 1.3 to 1.9 declared further down.
	 */
	public final static double VERSION = 1.0;// 版本号
	
	/**
	 * OFF is 1 and ON is 0, so a value of 1 means the SMS count limit is switched off.
	 */
	public final static int COMMITLIMIT_OFF= 1;//关闭短信数量限制
	public final static int COMMITLIMIT_ON= 0;//开启短信数量限制
	
	//下载渠道
	public final static byte CARDPROVIDER_CHINAMOBILE = 0;//中国移动：移动电信
	/**
	 * Provider codes are 0, 1 and 2, declared out of order; each code n pairs with the mask 1 << n
	 * below, so code 2 matches 0x04.
	 */
	public final static byte CARDPROVIDER_CHINATELECOM = 2;//中国电信：天翼空间
	public final static byte CARDPROVIDER_CHINAUNICOM = 1;//中国联通：中国沃
	//下载渠道mask
	public final static byte CARDPROVIDER_MASK_CHINAMOBILE = 0x01;//中国移动：移动电信
	/**
	 * Each mask is one bit, so providers can be combined with OR and tested with AND: 0x01 | 0x04
	 * = 0x05 marks codes 0 and 2.
	 */
	public final static byte CARDPROVIDER_MASK_CHINAUNICOM = 0x02;//中国联通：中国沃
	public final static byte CARDPROVIDER_MASK_CHINATELECOM = 0x04;//中国电信：天翼空间
	
	//用户角色
	public final static int USER_ROLE_ADMIN = 0;//管理员
	public final static int USER_ROLE_TEACHER = 1;//老师
	public final static int USER_ROLE_PARENT = 2;//学生家长
	public final static int USER_ROLE_CHILDREN = 3;//学生
	public final static int USER_ROLE_PUBACCOUNT = 4;//公众账号
	
	//性别
	public final static byte SEX_MALE = 1;//男
	public final static byte SEX_FEMALE = 2;//女
	
	//亲属类型
	public static enum PARENT_RELATION_TYPE {
		/**
		 * Each constant stores an explicit value from 0x01 to 0x07, one more than its ordinal, so
		 * FATHER has ordinal 0 but value 1; a relation must be written by its value, not by
		 * ordinal().
		 */
		FATHER(0x01), // 父亲
		MOTHER(0x02), // 母亲
		GRANFATHER(0x03), // 爷爷
		GRANDMOTHER(0x04),//奶奶
		GRANDPA(0x05),//外公
		GRANDMA(0x06),//外婆
		OTHERRELATIVE(0x07);//其他亲属
		
		public byte value;
		/**
		 * The int argument is narrowed to byte; all seven values fit, so none is truncated.
		 */
		private PARENT_RELATION_TYPE(int value) {
			this.value = (byte)value;
		}
	}
	
	// 会话
	public final static String	LXC_FORUM_TOPIC_VIDEO = "lxc_forum_topic_video";
	public final static String LXC_FORUM_TOPIC = "lxc_forum_topic";
	public final static String	LXC_FORUM_TOPIC_IMAGE = "lxc_forum_topic_image";
	public final static String LXC_FORUM_LIKE = "lxc_forum_like";
	public final static String LXC_FORUM_COMMENT = "lxc_forum_comment";
	public final static String LXC_FORUM_SHARE = "lxc_forum_share";

	public final static String LXC_SCHOOL_TOPIC_VIDEO = "lxc_school_topic_video";
	public final static String LXC_SCHOOL_TOPIC = "lxc_school_topic";
	public final static String LXC_SCHOOL_TOPIC_IMAGE = "lxc_school_topic_image";
	public final static String LXC_SCHOOL_LIKE = "lxc_school_like";
	public final static String LXC_SCHOOL_COMMENT = "lxc_school_comment";
	public final static String LXC_SCHOOL_SHARE = "lxc_school_share";
	
	public final static String LXC_MESSAGE_MT_HW_CONTENT = "lxc_message_mt_hw_content";
	public final static String LXC_MESSAGE_MT_HW_REMARK = "lxc_message_mt_hw_remark";
	
	//角色状态
	public final static byte USER_STATE_CHARGE = 0;//收费用户
	/**
	 * The two user states are 0 and 4, with nothing defined in between.
	 */
	public final static byte USER_STATE_FREE = 4;//其他
	
	//单聊
	public final static byte MESSAGE_SESSIONTYPE_PERSON = 0;
	//班级
	public final static byte MESSAGE_SESSIONTYPE_CLASS = 1;
	//群聊
	public final static byte MESSAGE_SESSIONTYPE_GROUP = 2;
	//小秘书
	public final static byte MESSAGE_SESSIONTYPE_XXT = 3;
	//名师课堂
	public final static byte MESSAGE_SESSIONTYPE_ROOM = 4;
	
	//消息的发送者和接收者
	public final static byte MESSAGE_USER_SENDER = 0;//发送者
	public final static byte MESSAGE_USER_RECEIVER = 1;//接收者
	
	//消息类型
	public final static int MESSAGE_TYPE_TEXT = 1;//文本
	public final static int MESSAGE_TYPE_PICTURE = 2;//图片
	public final static int MESSAGE_TYPE_SOUND = 4;//语音
	/**
	 * The other message types are single bits, so MULTIMEDIA is 4 | 2 = 6 and a type can be tested
	 * with AND: 6 & MESSAGE_TYPE_PICTURE gives 2. The NOTICE_CONTENT_TYPE codes further down run
	 * plainly from 1 to 4 instead, so there 4 means multimedia, not sound.
	 */
	public final static int MESSAGE_TYPE_MULTIMEDIA = MESSAGE_TYPE_SOUND | MESSAGE_TYPE_PICTURE;//多媒体
	public final static int MESSAGE_TYPE_SAFFLOWER = 8;//小红花等不可读内容
	public final static int MESSAGE_TYPE_MEDIA = 0x10;////媒体（视频）
	public final static int MESSAGE_TYPE_NEWS = 0x20;//新闻
	
	//作业
	public final static int HOMEWORK_TYPE_OTHERS = 0;//其他
	/**
	 * Subject codes are sparse and declared out of order (2, 3, 4, 12, 10, 9, 16, 14, 13), with 0
	 * for others, so they cannot serve as array indices.
	 */
	public final static int HOMEWORK_TYPE_MATH = 2;//数学
	public final static int HOMEWORK_TYPE_CHINESE = 3;//语文
	public final static int HOMEWORK_TYPE_ENGLISH = 4;//英语
	public final static int HOMEWORK_TYPE_PHYSICS = 12;//物理
	public final static int HOMEWORK_TYPE_CHEMISTRY = 10;//化学
	public static final int HOMEWORK_TYPE_BIOLOGY = 9;	//生物
	public final static int HOMEWORK_TYPE_GEOGRAPHY = 16;//地理
	public final static int HOMEWORK_TYPE_POLITICS = 14;//政治
	public final static int HOMEWORK_TYPE_HISTORY = 13;//历史
	
	//作业拉取标示的枚举
	public final static int HOMEWORK_TEACHER_PULL = 1;//老师端
	public final static int HOMEWORK_PARENT_PULL = 2;//家长端
	
	//消息接收者状态
	public final static int MESSAGE_SEND_STATE_INIT = 0;//已准备
	public final static int MESSAGE_SEND_STATE_SENDED = 1;//已发送
	public final static int MESSAGE_SEND_STATE_RECEIVED = 2;//已到达
	public final static int MESSAGE_SEND_STATE_ARREARS = 3;//不可发送
	
	//删除消息类型
	public final static byte MESSAGE_DELETEERROR_NONE = 0;//删除成功
	/**
	 * NONE (0) is the only success code; 1 to 4 each give a different reason the delete did not
	 * happen.
	 */
	public final static byte MESSAGE_DELETEERROR_FAIL = 1;//删除失败
	public final static byte MESSAGE_DELETEERROR_EXIST = 2;//本条消息不存在
	public final static byte MESSAGE_DELETEERROR_ALREADY = 3;//本条消息已经删除
	public final static byte MESSAGE_DELETEERROR_AUTHOR = 4;//无权删除
	
	//版本升级的类型
	public final static byte VERSION_UPGRADE_TYPE_FORCE = 1;//强制下载
	public final static byte VERSION_UPGRADE_TYPE_ADVICE = 2;//建议下载
	
	//版本号
	public final static double VERSION_MESSAFE_PULL_OPTIMIZING = 1.5;//消息拉取优化
	/**
	 * Feature thresholds are declared out of order; sorted, they are 1.3, 1.4, 1.5, 1.6 and 1.9.
	 * VERSION_FORUM_LIKE is the same double as the literal 1.6 in the pv tests of the forum
	 * publish protocols, so the two compare equal.
	 */
	public final static double VERSION_SCHOOL_MASTER=1.4; //名师课堂
	public final static double VERSION_FORUM_LIMIT = 1.3;//空间权限
	public final static double VERSION_FORUM_LIKE = 1.6;// 点赞
	public final static double VERSION_FORUM_CLASS = 1.9;// 班级相册
	
	/**
	 * SMS is 1, message 2 and red dot 3, declared out of numeric order.
	 */
	public final static int SEND_MSG_TYPE = 2;	//发消息
	public final static int SEND_RED_DOT_TYPE = 3;	//发红点
	public final static int SEND_SMS_TYPE = 1;		//发短信
	
	/************************************** 联系人相关内容 ******************************************/
	//通信录更新的类型
	//班级类型
	public final static int CONTACT_CLASS_TYPE = 1;//班级
	//分组类型
	public final static int CONTACT_TEACHER_GROUP_TYPE = 2;//用户的分组
	//数据提交
	public final static byte CONTACT_SYN_TYPE_ADD = 1;
	public final static byte CONTACT_SYN_TYPE_ALL = 2;
	//朋友类型
	public final static int CONTACT_FRIEND_NO = 4;
	//是否已经同步的标志
	public final static int CONTACT_SYNSTATE_YES = 1;//已经同步
	public final static int CONTACT_SYNSTATE_NO = 0;//未同步
	//邀请成为朋友的状态值
	public final static int CONTACT_FRIENDSTATE_NO = 0;//未邀请
	/**
	 * Friend states run 0 to 3, where 3 is an invitation sent by the system rather than by the
	 * user.
	 */
	public final static int CONTACT_FRIENDSTATE_YES = 1;//已发出邀请（对方未读）
	public final static int CONTACT_FRIENDSTATE_RES = 2;//已处理完邀请（未成功）
	public final static int CONTACT_FRIENDSTATE_NEW = 3;	//系统发送的新朋友邀请
	//是否是内置的联系人
	public final static int CONTACT_PRESET_NO = 0;//自己输入的
	public final static int CONTACT_PRESET_YES = 1;//内置的
	//改变联系人状态值
	//添加
	public final static int CONTACT_OPERASTATE_ADD = 0;
	//更新
	public final static int CONTACT_OPERASTATE_UPDATE = 1;
	//删除
	public final static int CONTACT_OPERASTATE_DELETE = 2;
	//通讯录查询类型
	//查询班级的联系人
	public final static int BROWSE_CLASS_PHONEBOOK = 2;
	//查询学校的联系人
	public final static int BROWSE_SCHOOL_PHONEBOOK = 1;
	/************************************** 联系人相关内容 ******************************************/
	
	public final static int PHONE_BOOK_ORDER_STATUS = 1;

	//充值类型
	public final static int RECHARGE_ORDER_RECORDS_SUCCESS = 1;//成功订单
	/**
	 * FAILED is 0, SUCCESS 1 and ALL 2, so ALL is a value of its own, not a bitwise mix of the
	 * other two.
	 */
	public final static int RECHARGE_ORDER_RECORDS_FAILED = 0;//失败订单
	public final static int RECHARGE_ORDER_RECORDS_ALL = 2;//所有订单
	
	//充值渠道
	public final static byte RECHARGECHANNEL_FREETRIAL = 0;//免费试用
	public final static byte RECHARGECHANNEL_OVERALL = 1;//全通道
	public final static byte RECHARGECHANNEL_CONTACTS = 2;//充值卡
	public final static byte RECHARGECHANNEL_SHENZHOUFU = 3;//神州付
	
	//收藏
	public final static byte FAVORITE_SYN_NONE = 0;
	public final static byte FAVORITE_SYN_ADD = 1;
	public final static byte FAVORITE_SYN_MODIFY = 2;
	public final static byte FAVORITE_SYN_DEL = 3;
	
	public final static int FAVORITE_OPEAR_OPEN = 1; //收藏打开
	public final static int FAVORITE_OPEAR_SYN = 2; //收藏同步下载
	public final static int FAVORITE_OPEAR_ADD = 3; //收藏栏添加
	public final static int FAVORITE_OPEAR_RENAME = 4; //收藏栏重命名
	public final static int FAVORITE_OPEAR_DEL = 5; //收藏删除
	public final static int FAVORITE_OPEAR_DETAIL_DEL = 7; //收藏删除条目
	public final static int FAVORITE_OPEAR_DETAIL_REALLOT = 8; //收藏栏调整顺序
	/**
	 * Operation codes cover 1 to 8 without gaps; DETAIL_ADD holds 6 although it is declared after
	 * 7 and 8.
	 */
	public final static int FAVORITE_OPEAR_DETAIL_ADD = 6; //收藏栏添加条目
	
	//忘记密码
	public final static byte LOGIN_OPERA_PWD_BACK_GET_VERIFYCODE = 1; //获取验证码
	public final static byte LOGIN_OPERA_PWD_BACK_CHECK_VERIFYCODE = 2; //验证验证码
	public final static byte LOGIN_OPERA_PWD_BACK_MODIFY = 3; //修改密码

	public final static byte MYACCOUNT_OPERA_PHONE_MODIFY_INPUT_PWD = 1; //输入密码
	public final static byte MYACCOUNT_OPERA_PHONE_MODIFY_GET_VERIFYCODE = 2; //获取手机号码和验证码
	public final static byte MYACCOUNT_OPERA_PHONE_MODIFY = 3; //修改手机号码

	/**
	 * Account operation codes run 1 to 7 without repeats, the password steps continuing from 4
	 * after the three phone-change steps; the LOGIN_OPERA codes above reuse 1 to 3.
	 */
	public final static byte MYACCOUNT_OPERA_PWD_MODIFY = 4;
	public final static byte MYACCOUNT_OPERA_PWD_BACK_GET_VERIFYCODE = 5;
	public final static byte MYACCOUNT_OPERA_PWD_BACK_CHECK_VERIFYCODE = 6;
	public final static byte MYACCOUNT_OPERA_PWD_BACK_MODIFY = 7;
	
	//活跃度操作
	public final static int ACTIVE_ON = 1;
	/**
	 * Here ON is 1 and OFF is 0, the reverse of the COMMITLIMIT pair near the top.
	 */
	public final static int ACTIVE_OFF = 0;

	//红点
	public final static int MARK_USER_LOGIN = 1021;	//登录
	/**
	 * Mark codes are consecutive from 1021 to 1025, far above the small codes used elsewhere here.
	 */
	public final static int MARK_USER_SEND_MSG = 1022;	//发消息
	public final static int MARK_PUBILSH_FORUM_TOPIC = 1023;	//发布一条说说
	public final static int MARK_USER_ADD_POST = 1024;	//被加入班级
	public final static int MARK_USER_ACTIVE = 1025;	//活跃
	
	/**
	 * NORMAL is 1, the same as the default type byte in ForumPublishTopicProtocol.
	 */
	public final static byte FORUM_TOPICTYPE_NORMAL = 1;
	public final static byte FORUM_TOPICTYPE_SAFFLOWER = 2;
	public final static byte FORUM_TOPICTYPE_VIDEO = 3;	//视频
	
	//学校空间
	public final static int FORUM_CLASS = 1;
	public final static int FORUM_SCHOOL = 2;
	
	public final static byte FEEDBACK_TYPE_ADVISE = 0;
	public final static byte FEEDBACK_TYPE_BUG = 1;

	public final static byte FEEDBACK_TYPE_FEEL = 2;

	public final static byte FEEDBACK_TYPE_BUSINESS =3;


	public final static byte TEACHINGINFO_TYPE_CLASS = 0;//班主任
	public final static byte TEACHINGINFO_TYPE_SUBJECT = 1;//科任老师
	public final static byte TEACHINGINFO_SCHOOL = 2;//所属学校
	
	//家长申请加入班级 提交内容的标示 编码key
	public final static byte CHILD_MODIFY_SUBMIT_NAME = 0x01;//姓名
	public final static byte CHILD_MODIFY_SUBMIT_SEX = 0x02;//性别
	public final static byte CHILD_MODIFY_SUBMIT_AGE = 0x03;//年龄
	public final static byte CHILD_MODIFY_SUBMIT_SCHOOL = 0x04;//学校
	public final static byte CHILD_MODIFY_SUBMIT_CLASS = 0x05;//班级
	public final static byte CHILD_MODIFY_SUBMIT_OTHER = 0x06;//其他

	//用户信息同步
	public static final int USER_TYPE = 2;
	public static final int USER_STATUS_NOTOPERATE = 0;	//未操作
	public static final int USER_STATUS_ORDER = 1; //已订购
	public static final int USER_STATUS_NOTORDERC = 2; //已退订
	/**
	 * USER_DELETE_FLAG is 0, the same number as USER_STATUS_NOTOPERATE, and USER_TYPE shares 2
	 * with USER_STATUS_NOTORDERC.
	 */
	public static final int USER_DELETE_FLAG = 0;	//用户删除

	//空间新权限
	public final static byte FORUM_ROLE_USER = 1;	//小卡
	public final static byte FORUM_ROLE_ADMIN = 2;	//班主任
	public final static byte FORUM_OPER_ADD = 1;//添加
	public final static byte FORUM_OPER_DEL = 2;//删除
	
	
	//用户信息更新的同步类型
	public final static int USER_INFO_UPDATE_AVATAR = 1;	//更新用户头像
	public final static int USER_INFO_UPDATE_NAME = 2;	//更新用户姓名
	public final static int USER_INFO_UPDATE_BIRTHDAY = 3;	//更新生日
	public final static int USER_INFO_UPDATE_SEX = 4; //更新性别
	public final static int USER_INFO_UPDATE_SIGNATURE = 5; //更新签名

	
	//通讯录收到的消息的分组
	//班级分组
	public final static int NOTICE_CONTACT_GROUP_CLASS = 1;
	//自建分组
	public final static int NOTICE_CONTACT_GROUP_CUSTOM = 2;
	
	//通知消息操作类型
	//获取最新的消息
	public final static byte NOTICE_MESSAGE_BROWSE_UPTODATE = 1;
	//获取下一页的消息
	public final static byte NOTICE_MESSAGE_BROWSE_NEXTPAGE = 2;	
	//获取未读的
	public final static byte NOTICE_MESSAGE_BROWSE_NOREADE = 3;
		
	//未读的
	public final static byte NOTICE_MESSAGE_REC_UNREAD = 0;
	//已读的
	public final static byte NOTICE_MESSAGE_REC_READ = 1;
	//删除
	public final static byte NOTICE_MESSAGE_REC_DEL = 2;
	//消息类型
	//通知
	public final static byte NOTICE_MESSAGE_TYPE_NOTICE = 1;
	//作业
	public final static byte NOTICE_MESSAGE_TYPE_HOMEWORK = 2;
	//分数
	public final static byte NOTICE_MESSAGE_TYPE_SCORE = 3;
	//评语
	public final static byte NOTICE_MESSAGE_TYPE_COMMENT = 4;

	//通知消息接收类型
	//文本
	public final static int NOTICE_CONTENT_TYPE_TEXT = 1;
	//图片
	public final static int NOTICE_CONTENT_TYPE_PICTURE = 2;
	//语音
	public final static int NOTICE_CONTENT_TYPE_SOUND = 3;
	//多媒体
	public final static int NOTICE_CONTENT_TYPE_MULTIMEDIA = 4;
	
	//聊天消息的类型
	//单聊
	public final static int CHATMESSAGE_RECEIVERTYPE_SINGLE = 0;
	//群聊
	public final static int CHATMESSAGE_RECEIVERTYPE_FLOCK = 1;
	
	//消息操作的类型
	//聊天消息类型
	public final static int CHATMESSAGE_OPERATION = 2;
	//评论消息类型
	public final static int CHATMESSAGE_COMMENT = 3;
	//系统消息类型
	public final static int CHATMESSAGE_NOTICE = 4;

	//班级和群的类型标志
	//班级类型
	public final static int CLASS_TYPE = 1;
	//群类型
	public final static int GROUP_TYPE_GROUP = 1;
	//自建分组类型
	public final static int GROUP_TYPE_CUSTOM = 2;
	//科任老师的全部老师分组
	public final static int GROUP_TYPE_ALL_TEACHER = 3;
	/**
	 * GROUP_TYPE_CLASS is 0 while CLASS_TYPE and GROUP_TYPE_GROUP are both 1, so 1 means a class
	 * under one constant and a group under the other.
	 */
	public final static int GROUP_TYPE_CLASS = 0;

	/**
	 * Shares its name with the int field in ForumPublishTopicProtocol, which is written as four
	 * bytes only when pv is at least 1.6.
	 */
	public final static int syncSchoolForum = 1;
}
