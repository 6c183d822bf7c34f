/*
 * Holds feature switches and texts for the album app: a mutable NEW_BACKUP flag, the upgrade-check
 * switch, a DEBUG group of boolean flags that are all false, a protocol version threshold, user
 * limit switches and Toast error messages. Fields declared in the nested interfaces are implicitly
 * public static final, so the DEBUG flags and ToastErr strings are compile-time constants that
 * readers copy in.
 */
package com.cyvolio.timealbum.tv.common;

/**
 * 该类记录一些关于时光相册的一些配置，要区分活动配置
 */
public class TimeAlbumConfig {
    // 复测
    public static boolean NEW_BACKUP = true;

    /**
     * SharedPreferenceUtil 对象的名字
     */
    public interface SpecialFileNameMap {

    }

    /**
     * 是否开启检测升级
     */
    public static final boolean UPDATE_NEW_VERSION = true;

    /**
     * Each flag here is a constant: changing one needs a rebuild of every class that reads it, and
     * per the DEBUG_ALL note it only takes effect while the listed flags stay false.
     */
    public interface DEBUG {
        
        /**
         * 是否打开所有本地相册功能，下面列出的变量一律为false时才会生效
         * false -
         * 该模式下，用户只允许使用备份和远程下载同名的新功能，以及一些旧的功能，供线上测试时使用
         */
        boolean DEBUG_ALL = false;

        /**
         * 是否显示测试升级的按钮,见dialog_setting中的btn_setting_upgrade_test
         * false -
         * btn_setting_upgrade_test变为不显示，而btn_setting_upgrade_default则显示，即使用默认情况的升级模式
         */
        boolean DEBUG_MANUAL_UPDATE = false;
        /**
         * 是否使用线下测试环境url进行网络请求 false使用线上环境
         */
        boolean DEBUG_INNER_TEST_URL = false;
        /**
         * debug模式关闭crash handler true - 关闭crash handler false - 开启crash handler
         */
        boolean DEBUG_CLOSE_CRASH_HANDLER = false;
        
        /**
         * 使用线下环境的更新服务器
         */
        boolean DEBUG_UPDATE_TEST_SERVER = false;
        
        /**
         * 新图片备份流程:主要是统一pad/手机的相册备份到盒子的选择方案
         * false使用旧版本,不显示 ImportAlbumFragment 和 ImageHelper 类用旧版本的
         * true使用新版本
         */
        boolean NEW_MY_PHOTO = false;
        
        /**使用 ImageViwerActivity**/
        boolean DEBUG_IMAGE_VIWER_ACTIVITY = false;
        
        /**false，表示不是Buck Exo**/
        boolean BUCK_EXO = false;
        /**设置该标志为true,会关闭升级功能**/
        boolean DEBUG_UPGRADE = false;
        /**清除上次备份历史文件夹**/
        boolean DEBUG_CLEAR_LAST_BACKUP_FOLDER_ID_RECORD = false;
        /**重构原始视频文件**/
        boolean DBUG_REECONSTRUCT_REAL_VIDEO = false;
        /**设置了网络协议操作**/
        boolean DEBUG_PROTOCOL_BTN = false;
        /**使用新版图片协议**/
        boolean DEBUG_NEW_IMAGE_PROTOCOL = false;
        /**测试上传 按钮**/
        boolean DEBUG_TEST_UPLOAD_BTN = false;
    }

    /**
     * local_url|parent_id
     */
    public static class DebugTmpEvent {
        
    }

    /**
     * 切换底层所需要的版本号
     * `>=`
     */
    public static final int NEW_IMAGE_PROTOCOAL_FROM_VER_CODE_EXCLUDE = 182;
    
    /**试用钻石用户,功能限制**/
    public static final boolean isLimitedDiamondUser = true;
    /**
     * Like isLimitedDiamondUser, this is a constant true, so any branch that tests it always takes
     * the true side.
     */
    public static final boolean isLimitVideo = true;

    /**
     * 网络请求时Toast提示，需要前缀一下，因为底层容易跟小猫混淆，提示体验不好，so it is it.
     */
    public interface ToastErr {
        /**
         * These are the exact texts users see in Toasts, so editing a value changes the on-screen
         * message directly.
         */
        public static final String ERR_REQUEST_FAIL = "网络请求失败";

        public static final String ERR_REQUEST_ERR = "网络请求错误";

        public static final String ERR_DEV_OFFLINE = "设备离线，未能发起请求";

        /**
         * SET_SUCCESS and SET_FAIL are a pair for reporting the result of a settings change, next
         * to the request error texts above.
         */
        public static final String SET_SUCCESS = "设置成功";
        public static final String SET_FAIL = "设置失败";

    }
}
