/*
 * One local reminder as read from JSON by Gson, each field bound to its serialized name;
 * OverlayPopupWindow uses the id to pick the popup icon, button text and period label.
 */
package com.pridatra.notification.model;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: 本地提醒 info
 */
public class AlarmInfo {
    @SerializedName("id")
    // 1-morning; 2-noon; 3-evening;
    public int id;
    @SerializedName("hour")
    // 0～23
    public int hour;
    @SerializedName("minute")
    // 0～59
    public int minute;
    @SerializedName("loop")
    // 每天循环
    public boolean loop;
    @SerializedName("clickEvent")
    // 点击事件
    public String clickEvent;
    @SerializedName("sendEvent")
    // 发送事件
    public String sendEvent;
    @SerializedName("supportFullScreen")
    // 是否支持全屏弹窗
    public boolean supportFullScreen;
}
