/*
 * Describes a backup source by id and brand, and derives from them a display name and two kinds of
 * check.
 */
package com.cyvolio.timealbum.tv.net.entities;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

public class XLBackupDevice {

    @Expose
    private String id;
    @Expose
    private String brand;

    public XLBackupDevice() {
    }

    public XLBackupDevice(String id, String brand) {
        this.id = id;
        this.brand = brand;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * A null or empty brand returns false before id is checked. Otherwise a null id throws
     * IllegalArgumentException, and the result is whether id contains the fixed substring.
     */
    public boolean isSdDev() {
        if(TextUtils.isEmpty(brand)) {
            return false;
        }
        if(id == null) {
            throw new IllegalArgumentException("id is null");
        }
        return id.contains("112233445566");
    }

    public boolean isIphone() {
        // The match ignores case, so "iPhone 12" qualifies, while a null or empty brand gives
        // false.
        return !TextUtils.isEmpty(brand) && brand.toLowerCase().contains("iphone");
    }

    public String getShowName() {
        // This passes on any exception from isSdDev. Otherwise the brand is joined with a fixed
        // suffix, so brand "Pixel" gives "Pixel备份".
        if(isSdDev()) {
            return "SD卡备份";
        } else {
            return brand + "备份";
        }
    }
}
