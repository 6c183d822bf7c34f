/*
 * Gson model of the queryDeviceBind reply. The fields are private and filled by reflection, and
 * the getters expose the status code and the binding records.
 */
package com.cyvolio.timealbum.tv.net.response.rope;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * queryDeviceBind返回：{"code":0,"data":[绑定记录...]}，data为空表示未绑定
 */
public class GetDeviceBindResponse {

    @Expose
    private int code;

    /**
     * An absent data field leaves this null rather than empty, so callers checking "not bound"
     * have to treat both the same.
     */
    @Expose
    private List<DataBean> data;

    /**
     * 0 成功
     */
    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    @Override
    public String toString() {
        // Each record prints through DataBean.toString.
        return "GetDeviceBindResponse{code=" + code + ", data=" + data + "}";
    }

    /**
     * 一条绑定记录
     */
    public static class DataBean {
        /**
         * Identifies the bound device; together with userId it forms one binding.
         */
        @Expose
        public String deviceId;

        @Expose
        public String userId;

        @Override
        public String toString() {
            return "DataBean{deviceId=" + deviceId + ", userId=" + userId + "}";
        }
    }
}
