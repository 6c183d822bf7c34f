/*
 * Holds fixed settings for the app: a version string, terminal type codes, device search timeout
 * and retry count, and the HTTP, media proxy and DLNA ports, each given twice with the _ZQB suffix
 * marking the second variant. All fields are static final ints or strings, so they are
 * compile-time constants that callers copy in, and they need no setup.
 */
package com.cyvolio.timealbum.tv;

/**
 * 全局变量配置
 */
public class Config {

    
    /**
     * Kept as a dotted string, so any comparison with another version has to parse it. Since it is
     * a static final String constant, classes that read it keep their compiled copy until they are
     * rebuilt too.
     */
    public static final String    FW_VER                       = "5.000.0";                                       // 版本

    /**
     * 终搜换新
     */
    public static final int       TERMINAL_XZB                 = 1;

    /**
     * 终搜赚钱宝
     */
    public static final int       TERMIANL_ZQB                 = 2;

    /**
     * 组件型号
     */
    public static final int       COMPONENT                    = 0;
    
    /**
     * 搜索设备超时时间
     */
    public static final int       SEARCH_DEVICE_TIMEOUT        = 1000;
    
    /**
     * 搜索设备重试次数
     */
    public static final int       SEARCH_DEVICE_RETRYTIMES     = 3;

    /**
     * 终搜总盒子http端口
     */
    public static final int       HTTP_PORT                    = 80;

    /**
     * 赚钱宝http端口
     */
    public static final int       HTTP_PORT_ZQB                = 8000;

    /**
     * 盒子mediaproxy端口
     */
    public static final int       MPS_PORT                     = 81;

    /**
     * 赚钱宝mediaproxy端口
     */
    public static final int       MPS_PORT_ZQB                 = 8100;

    /**
     * 盒子dlna端口
     */
    public static final int       XCTL_PORT                    = 8200;

    /**
     * 赚钱宝dlna端口
     */
    public static final int       XCTL_PORT_ZQB                = 8200;

    /**
     * 高清影视播放器-查看宝盒
     */
    public static final int       TERMINAL_XZB_PRO             = 13;

}
