/*
 * Holds server addresses and builds the endpoint URLs from them. The base URLs are mutable static
 * fields; setDeviceMgrBaseUrl and setRemoteDownloadBaseUrl store a new base and at once rebuild
 * the matching URL_* fields, so each endpoint stays in step with its base. Endpoint fields have no
 * initial value and stay null until initUrl or one of those setters runs, so that call must come
 * before any request reads them. Nested interfaces group fixed timeouts, transit priorities, ports
 * and request type codes.
 */
package com.cyvolio.timealbum.tv.common;

/**
 * 存储应用中使用的URL
 */
public class UrlConstants {
	
	/**
	 * 本地测试网络时候变换用置的，走的是测试服环境
	 */
	public static final String DEBUG_BASE_URL_DEVICEMANAGER = "http://203.0.113.10";
	/**
	 * The debug remote download base carries port 8182, the same port as the online one.
	 */
	public static final String DEBUG_BASE_URL_REMOTEDOWNLOAD = "http://203.0.113.10:8182";
	/**
	 * The debug and online transit URLs hold the same value, so changing environment leaves the
	 * transit address as it was.
	 */
	public static final String DEBUG_TRANSIT_SERVER_URL = "http://dt.boxservice.example";
	
	
	public static final String ONLINE_BASE_URL_DEVICEMANAGER = "http://dm.boxservice.example";
	public static final String ONLINE_BASE_URL_REMOTEDOWNLOAD = "http://yc.boxservice.example:8182";
	public static final String ONLINE_TRANSIT_SERVER_URL = "http://dt.boxservice.example";
	
	/**
	 * The default error code is a string, so callers compare it as text.
	 */
	public static final String DEFALUT_ERROR_CODE = "-101";

    /**
     * 更新上线地址
     */
    public static String UPGRADE_FORMAL_URL = "http://upgrade.boxservice.example";
    
    /**
     * Unlike UPGRADE_FORMAL_URL, which setUpdateUrl can replace, this address is final.
     */
    public static final String UPGRADE_DEBUG_URL = "http://203.0.113.20";

    /**
     * 上面心跳扫码后的硬件码
     */
    public static String URL_DEVICEHARDCODE_STARTWITH = "http://boxservice.example/g?";
    
	/**
	 * Starts equal to ONLINE_BASE_URL_DEVICEMANAGER, but the URL_* fields below are only filled
	 * when initDeviceMgrUrl runs.
	 */
	public static String BASE_URL_DEVICEMANAGER = "http://dm.boxservice.example";
	public static String URL_BINDDEVICE;
	public static String URL_UNBINDDEVICE;
	public static String URL_QUERYDEVICE;
	public static String URL_UPDATEDEVICE;
	public static String URL_SUBSTITUTEUSER;
	public static String URL_QUERYWHITELIST;
	public static String URL_QUERYACCOUNT;
	public static String URL_UNBINDSLAVE;
	public static String URL_UPDATEDEVICEALIAS;
	/**
	 * Built with the query resettype=0 already appended in initDeviceMgrUrl.
	 */
	public static String URL_RESETDEVICE; //重置设备：恢复出厂设置，第一个恢复出厂设置，第二个系统休眠
	public static String URL_QUERYBOXSTATUS;
	/**
	 * 预留中转端口：9292
	 */
	public static  String TRANSIT_SERVER_DOMAIN = "dt.boxservice.example";
	/**
	 * Changed only by setDataTransitBaseUrl; no endpoint in this class is built from it, so
	 * changing it needs no rebuild.
	 */
	public static String TRANSIT_SERVER_URL = "http://dt.boxservice.example";
	
	/**
	 * 反馈
	 */
	public static String URL_STAT_FEEDBACK;
	/**
	 * 诊断解决方案的url
	 */
	// 没有绑定用户 需要提醒用户绑定的验证码
	public static String DIAGNOSE_SOLUTION_BINDDEVICEERROR = "http://boxservice.example/help/app/v1.0/binddeviceerror.html";
	// 当前没有连接盒子
	public static String DIAGNOSE_SOLUTION_DEVICENOTLOCAL = "http://boxservice.example/help/app/v1.0/devicenotlocal.html";
	// 当前连接的是其他盒子
	public static String DIAGNOSE_SOLUTION_DEVICEOFFLINE = "http://boxservice.example/help/app/v1.0/deviceoffline.html";
	// 未社区 绑定帐号
	public static String DIAGNOSE_SOLUTION_NOTCONNECTDISK = "http://boxservice.example/help/app/v1.0/notconnectdisk.html";
	// 设备授权和状态
	public static String DIAGNOSE_SOLUTION_REMOTESTATUSERROR = "http://boxservice.example/help/app/v1.0/remotestatuserror.html";
	// 远程下载
	public static String DIAGNOSE_SOLUTION_REMOTEDEVICEOFFLINE = "http://boxservice.example/help/app/v1.0/remotedeviceoffline.html";
	// 设备被绑定
	public static String DIAGNOSE_SOLUTION_BINDADMINERROR = "http://boxservice.example/help/app/v1.0/bindadminerror.html";
	
	/***************
	 * 以下是远程下载的api
	 */
	public static String BASE_URL_REMOTEDOWNLOAD = "";
	/**
	 * 统一处理规范化操作 链接地址可以接受多种形式的输入内容如（快下地址、磁力链接、Tracker信息、订阅地址等），
	 * 接受由盒子到第三方的传递。
	 */
	public static String URL_REMOTEDOWNLOAD_RULRESOLVE;
	/**
	 * BitTorrent种子的有效性检查，接受由盒子到第三方的传递。
	 */
	public static String URL_REMOTEDOWNLOAD_BTCHECK;
	/**
	 * 对于一个本地主动发起任务后允许设备做远程下载端点获取
	 */
	public static String URL_REMOTEDOWNLOAD_LISTPEER;
	/**
	 * 用于查询任务的属性信息和状态，接受由产品到第三方的传递。
	 */
	public static String URL_REMOTEDOWNLOAD_LIST;
	/**
	 * 用户通过盒子对于远程产品发起远程下载任务，接受由盒子到第三方的传递，
	 * 客户在第三方是否可以生效仅作记录或者相应扩展。此接口的请求参数体可能包括BT种子的种子内容，请关注。
	 */
	public static String URL_REMOTEDOWNLOAD_CREATETASK;
	/**
	 * 提交BT种子文件或者BT种子文件内容
	 */
	public static String URL_REMOTEDOWNLOAD_CREATEBTTASK;
	/**
	 * 暂停未完成的任务，接受由产品到第三方的传递。
	 */
	public static String URL_REMOTEDOWNLOAD_PAUSE;
	/**
	 * 重新开启暂停中的任务，接受由产品到第三方的传递。命令一旦发向远程设备，即生效。
	 */
	public static String URL_REMOTEDOWNLOAD_START;
	/**
	 * 删除对应任务，接受由产品到第三方的传递。命令一旦发向远程设备，即生效
	 */
	public static String URL_REMOTEDOWNLOAD_DELETE;
	/**
	 * BitTorrent种子文件内容中的子任务列表，特指BT任务类型。
	 */
	public static String URL_REMOTEDOWNLOAD_GETBTSUBLIST;
	/**
	 * 绑定一对远程下载设备，接口由第三方暴露，接受由产品到第三方的传递，
	 * 该操作完成后之前所有的任务信息将被作废而且无法恢复（盒子的远程下载任务不作清理）。
	 * 设备在发出绑定请求之前需要接受绑定权限信息（bind auth或者bind skey），由vas完成。
	 */
	public static String URL_REMOTEDOWNLOAD_BIND;
	/**
	 * Filled in initRemoteDownloadUrl from the remote download base, like the other
	 * URL_REMOTEDOWNLOAD_* fields.
	 */
	public static String URL_REMOTEDOWNLOAD_GETREMOTEUSERID;
	/**
	 * 取消绑定
	 */
	public static String URL_REMOTEDOWNLOAD_UNBIND;
	/**
	 * 对于远程产品商定的配置或者设置需要下发远程设备/从远程设备获取，接受由产品到第三方的传递。
	 */
	public static String URL_REMOTEDOWNLOAD_SETTING;
	
	/**
	 * 设置绑定权限，接受由盒子到第三方的传递。该接口支持密码认证模式（认证密码为3～16个字符，最小为3），
	 * 受受绑定的设备可以设置两种不同的密码，第二个密码被用户维护以避免极端情况下用户遗忘第一次设置的密码，
	 * #号前的为超级密码，#号后为认证密码。
	 */
	public static String URL_REMOTEDOWNLOAD_SETBINDAUTH;
	/**
	 * 绑定方请求绑定结构，接受由盒子到第三方的传递。
	 */
	public static String URL_REMOTEDOWNLOAD_BINDPEER;
	/**
	 * Built as base plus /getbindauth; its partner URL_REMOTEDOWNLOAD_SETBINDAUTH is filled in the
	 * same step.
	 */
	public static String URL_REMOTEDOWNLOAD_GETBINDAUTH;
	/**
	 * A loopback address that stays mutable; nothing in this class reads or changes it.
	 */
	public static String SERVER_FAKE_IP="127.0.0.1";
	
	
	/**
	 * 超时时间
	 */
	public interface TIMEOUT_LEVEL {
		/**
		 * Levels rise from 5000 to 120000, so TIMEOUT_MAXLONG is 24 times TIMEOUT_SHORT.
		 */
		public static final int TIMEOUT_SHORT = 5000;

		public static final int TIMEOUT_MIDDLE = 10000;

		public static final int TIMEOUT_LONG = 30000;

		public static final int TIMEOUT_MAXLONG = 120000;

	}
	
	/**
	 * 中转服务的优先级
	 */
	public interface TRANSIT_PRIORITY {
		/**
		 * Values run from 0 for TOP to 4 for BOTTOM, so a smaller number marks a higher priority.
		 */
		public static final int TOP = 0;

		public static final int BELLOW_TOP = 1;

		public static final int MIDDLE = 2;

		public static final int ABOVE_BOTTOM = 3;

		public static final int BOTTOM = 4;
	}

	/**
	 * 备份端口
	 */
	public interface BACKUP_PORT {
		/**
		 * Integer.valueOf on a string is not a constant expression, so these values are set when
		 * the interface loads rather than copied into callers; they match TRANSIT_PORT 9292 and
		 * DIRECT_PROTOCOL 81 below.
		 */
		public static final int REMOTE_BACKUP_PORT = Integer.valueOf("9292");
		public static final int LAN_BACKUP_PORT = Integer.valueOf("81");
	}

	/**
	 * socket网络请求端口
	 */
	public interface REQUEST_PORT {
		/**
		 * Ports here are strings, unlike BACKUP_PORT, and several request kinds share one: DLNA
		 * and thumbnails both use 8200, while protocol, factory reset and disk unmount all use 81.
		 */
		public static final String TRANSIT_PORT = "9292";

		public static final String DIRECT_DLNA = "8200";

		public static final String DIRECT_PROTOCOL = "81";

		public static final String DIRECT_THUMBNAIL_IMAGE = "8200";

		public static final String DIRECT_DOWNLOAD_URL = "80";

		public static final String DIRECT_FACTORY_RESET = "81";

		public static final String DIRECT_UMOUNT_DISK = "81";

		public static final String DIRECT_GET_SYSINFO_PORT = "9000";
	}

	/**
	 * socket网络请求类型
	 */
	public interface REQUEST_TYPE {
		/**
		 * 设备DLNA请求
		 */
		public static final int REQUEST_DLNA = 1;
		/**
		 * 设备私有协议请求
		 */
		public static final int REQUEST_PROTOCOL = 2;
		/**
		 * 设备外网升级下载链接
		 */
		public static final int REQUEST_DOWNLOAD_URL = 3;
		/**
		 * 设备系统信息
		 */
		public static final int REQUEST_GET_SYSINFO = 4;
		/**
		 * 设备http请求
		 */
		public static final int REQUEST_LIST_PEER = 5;
		/**
		 * 恢复出厂设置，系统休眠
		 */
		public static final int REQUEST_FACTORY_RESET = 6;
		/**
		 * 安全移除硬盘
		 */
		public static final int REQUEST_UMOUNT_DISK = 7;
		/**
		 * 获取到缩略图，并显示
		 */
		public static final int REQUEST_THUMBNAIL_IMAGE = 8;
	}
	
	/**
	 * 设置服务器前缀url，每个方法的url都在这个url的基础上
	 * deviceMgrBaseUrl - 设备管理服务器
	 * data_transit - 数据中转服务器
	 * remote_base - 远程下载 base url
	 */
	public static void initUrl() {
		setDeviceMgrBaseUrl(ONLINE_BASE_URL_DEVICEMANAGER);
		setRemoteDownloadBaseUrl(ONLINE_BASE_URL_REMOTEDOWNLOAD);
		setDataTransitBaseUrl(ONLINE_TRANSIT_SERVER_URL);
		initDeviceMgrUrl();
		initRemoteDownloadUrl();
	}
	
	/**
	 * 设置设备管理服务器URL
	 * 
	 * @param newUrl
	 */
	public static void setDeviceMgrBaseUrl(String newUrl) {
		// The base must be assigned before the rebuild, because initDeviceMgrUrl reads the field
		// to build every endpoint.
		BASE_URL_DEVICEMANAGER = newUrl;
		initDeviceMgrUrl();
	}
	
	public static void setRemoteDownloadBaseUrl(String newUrl) {
		BASE_URL_REMOTEDOWNLOAD = newUrl;
		initRemoteDownloadUrl();
	}
	
	/**
	 * 设置中转设备URL
	 * 
	 * @param newUrl
	 */
	public static void setDataTransitBaseUrl(String newUrl) {
		// Only stores the value; nothing here is derived from the transit URL.
		TRANSIT_SERVER_URL = newUrl;
	}
	
	/**
	 * 设置升级地址
	 * @param url
	 */
	public static void setUpdateUrl(String url) {
		// Replaces the formal upgrade address; no other field depends on it.
		UPGRADE_FORMAL_URL = url;
	}
	/**
	 * 设置中转设备domain,[域名]
	 * 
	 */
	public static void setTransitServerDomain(String newurl) {
		// The domain is kept apart from TRANSIT_SERVER_URL, and setting one leaves the other
		// unchanged.
		TRANSIT_SERVER_DOMAIN = newurl;
	}
	
	private static void initDeviceMgrUrl() {
		// Each endpoint is the base with a fixed path added, and is rebuilt whenever
		// setDeviceMgrBaseUrl runs.
		URL_BINDDEVICE = BASE_URL_DEVICEMANAGER + "/xiazaibao/user/bind";
		URL_UNBINDDEVICE = BASE_URL_DEVICEMANAGER + "/xiazaibao/user/unbind";
		URL_QUERYDEVICE = BASE_URL_DEVICEMANAGER + "/xiazaibao/user/querydevice";
		URL_UPDATEDEVICE = BASE_URL_DEVICEMANAGER + "/xiazaibao/user/updatedevice";
		URL_SUBSTITUTEUSER = BASE_URL_DEVICEMANAGER + "/xiazaibao/user/substitute";
		URL_QUERYWHITELIST = BASE_URL_DEVICEMANAGER + "/xiazaibao/user/querywhitelist";
		URL_QUERYACCOUNT = BASE_URL_DEVICEMANAGER + "/xiazaibao/user/queryaccount";
		URL_UNBINDSLAVE = BASE_URL_DEVICEMANAGER + "/xiazaibao/user/unbind_slaveid";
		URL_UPDATEDEVICEALIAS = BASE_URL_DEVICEMANAGER + "/xiazaibao/user/updatedevicealias";
		URL_STAT_FEEDBACK = BASE_URL_DEVICEMANAGER + ":9001/diagnostic/userfeedback";
		URL_RESETDEVICE = BASE_URL_DEVICEMANAGER + "/xiazaibao/user/reset?resettype=0";
		URL_QUERYBOXSTATUS = BASE_URL_DEVICEMANAGER + "/xiazaibao/user/queryboxstatus";
	}

	private static void initRemoteDownloadUrl() {
		URL_REMOTEDOWNLOAD_RULRESOLVE = BASE_URL_REMOTEDOWNLOAD + "/urlResolve";
		URL_REMOTEDOWNLOAD_BTCHECK = BASE_URL_REMOTEDOWNLOAD + "/btCheck";
		URL_REMOTEDOWNLOAD_LISTPEER = BASE_URL_REMOTEDOWNLOAD + "/listPeer";
		URL_REMOTEDOWNLOAD_LIST = BASE_URL_REMOTEDOWNLOAD + "/list";
		URL_REMOTEDOWNLOAD_CREATETASK = BASE_URL_REMOTEDOWNLOAD + "/createTask";
		URL_REMOTEDOWNLOAD_CREATEBTTASK = BASE_URL_REMOTEDOWNLOAD + "/createBtTask";
		URL_REMOTEDOWNLOAD_PAUSE = BASE_URL_REMOTEDOWNLOAD + "/pause";
		URL_REMOTEDOWNLOAD_START = BASE_URL_REMOTEDOWNLOAD + "/start";
		URL_REMOTEDOWNLOAD_DELETE = BASE_URL_REMOTEDOWNLOAD + "/del";
		URL_REMOTEDOWNLOAD_GETBTSUBLIST = BASE_URL_REMOTEDOWNLOAD + "/getBtSubList";
		URL_REMOTEDOWNLOAD_BIND = BASE_URL_REMOTEDOWNLOAD + "/bind";
		URL_REMOTEDOWNLOAD_UNBIND = BASE_URL_REMOTEDOWNLOAD + "/unbind";
		URL_REMOTEDOWNLOAD_SETTING = BASE_URL_REMOTEDOWNLOAD + "/settings";
		URL_REMOTEDOWNLOAD_GETREMOTEUSERID = BASE_URL_REMOTEDOWNLOAD + "/getremoteuserid";

		// Unlike the other remote download paths, this one has an extra /2 segment before the
		// action name.
		URL_REMOTEDOWNLOAD_BINDPEER = BASE_URL_REMOTEDOWNLOAD + "/2/bindPeer";
		URL_REMOTEDOWNLOAD_GETBINDAUTH = BASE_URL_REMOTEDOWNLOAD + "/getbindauth";
		URL_REMOTEDOWNLOAD_SETBINDAUTH = BASE_URL_REMOTEDOWNLOAD + "/setbindauth";
	}

	/**
	 * A mutable key string, not a URL, placed with the other shared static values.
	 */
	public static String DEFAULT_PLAYER_KEY = "default_player_key";

    
}
