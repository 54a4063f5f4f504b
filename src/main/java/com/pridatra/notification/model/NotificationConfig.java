package com.pridatra.notification.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @Description: 消息模板配置类
 */
public class NotificationConfig {
    // 本地提醒消息
    @SerializedName("notifications")
    public List<AlarmInfo> infos;
    // 带界面消息
    @SerializedName("messages")
    public List<MsgInfo> messages;
    // 全屏消息
    @SerializedName("fullscreen")
    public List<MsgInfo> fullscreen;

}
