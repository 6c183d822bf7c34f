/*
 * Gson model of the upgrade server's answer about the newest version. The two flags are private
 * and are read through hasUpdate and isForce; the version text, md5, version code and download URL
 * are public fields.
 */
package com.cyvolio.timealbum.tv.net.response;

import com.google.gson.annotations.Expose;

/**
 * 升级服务器返回的最新版本信息
 */
public class QueryUpdateResponse {

    @Expose
    private boolean hasUpdate;
    @Expose
    private boolean force;

    /**
     * 版本说明
     */
    @Expose
    public String versionInfo;
    @Expose
    public String versionName;
    /**
     * 安装包的md5
     */
    @Expose
    public String ETag;
    /**
     * 服务器版本号(versionCode)，也用在本地安装包的文件名里
     */
    @Expose
    public String softVersion;
    /**
     * 安装包下载地址
     */
    @Expose
    public String url;

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public boolean isForce() {
        return force;
    }

    /**
     * Converts softVersion to an int: " 13 " gives 13. A null value throws NullPointerException
     * and non-numeric text throws NumberFormatException; both are caught, so the result is 0.
     */
    public int getSoftVerCode() {
        try {
            return Integer.parseInt(softVersion.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "QueryUpdateResponse{hasUpdate=" + hasUpdate + ", force=" + force + ", softVersion=" + softVersion
                + ", versionName=" + versionName + ", ETag=" + ETag + ", url=" + url + "}";
    }
}
