/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.pridatra.notification.utils;

public abstract class BaseUtils {

}
