/*
 * Gson model of the queryQrcode reply. Code 0 means success, and data is the string to render as a
 * QR code, for example through Encoder.createQRImage.
 */
package com.cyvolio.timealbum.tv.net.response.rope;

import com.google.gson.annotations.Expose;

/**
 * queryQrcode返回：{"code":0,"data":"二维码内容"}
 */
public class GetDeviceUrlResponse {

    @Expose
    private int code;

    @Expose
    private String data;

    /**
     * 0 成功
     */
    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GetDeviceUrlResponse{code=" + code + ", data=" + data + "}";
    }
}
