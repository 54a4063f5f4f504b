/*
 * One localized title and message of a message template, mapped from JSON by Gson and tagged with
 * its language.
 */
package com.pridatra.notification.model;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: 消息模版对象
 */
public class MsgContent {
    @SerializedName("language")
    public String language; // 语言
    @SerializedName("title")
    public String title; // 标题
    @SerializedName("message")
    public String message; // 描述
}
