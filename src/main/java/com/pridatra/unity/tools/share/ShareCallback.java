package com.pridatra.unity.tools.share;

/**
 * What ShareUtils reports a finished share action to; the game implements it.
 */
public interface ShareCallback {
    void onFinished(boolean success, String tag);
}
