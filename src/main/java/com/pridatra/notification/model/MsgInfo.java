/*
 * A message template bound from JSON by Gson, holding an id, a notification value and its list of
 * per-language contents.
 */
package com.pridatra.notification.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @Description: 消息内容对象
 */
public class MsgInfo {
    @SerializedName("id")
    public int id;
    @SerializedName("notification")
    public int notification;
    @SerializedName("contents")
    public List<MsgContent> contents;

}
