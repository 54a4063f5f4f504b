package com.pridatra.unity.tools;

/**
 * 占位类
 */
public abstract class ToolsPlaceholderB {

}
