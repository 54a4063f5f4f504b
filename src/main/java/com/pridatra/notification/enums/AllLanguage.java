package com.pridatra.notification.enums;

/**
 * @Description: 语言/区域
 */
public enum AllLanguage {
    // 英语
    English(),
    // 西班牙语
    Spanish(),
    // 葡萄牙语
    Portuguese(),
    // 印度尼西亚语(bahasa Indonesia)
    Indonesian(),
    // 法语
    French(),
    // 越南语
    Vietnamese(),
    // 马来西亚语
    Malaysia(),
    // 土耳其语
    Turkish(),
    // 俄语
    Russian(),
    // 泰语
    Thai(),
    // 波兰语
    Polish(),
    // 乌克兰语
    Ukrainian(),
    // 德语
    German(),
    // 罗马尼亚语
    Romanian(),
    // 保加利亚语
    Bulgarian(),
    // 意大利语
    Italian(),
    // 日语
    Japanese(),
    // 韩语
    Korean(),
    // 中国-简体中文
    SimplifiedChinese(),
    // 中国-繁体中文
    TraditionalChinese(),
    ;

}
