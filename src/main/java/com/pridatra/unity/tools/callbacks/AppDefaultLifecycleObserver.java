package com.pridatra.unity.tools.callbacks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Report lifecycleState of Activity
 */
public class AppDefaultLifecycleObserver implements DefaultLifecycleObserver {

    /**
     * Forwards each lifecycle event to an AppLifecycleObserver on the activity's UI thread. A null
     * activity drops every event. A null observer is checked only when the forwarded action runs.
     */
    private Activity mActivity;
    private AppLifecycleObserver mObserver;

    public AppDefaultLifecycleObserver(Activity activity, AppLifecycleObserver observer) {
        mActivity = activity;
        mObserver = observer;
    }

    /**
     * The callback will be executed at the UiThread when the event is successfully triggered
     *
     * @param owner
     */
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {

        DefaultLifecycleObserver.super.onCreate(owner);
        if (mActivity != null) {
            // runOnUiThread runs the action inline when called on the UI thread, where lifecycle
            // events normally arrive, so forwarding keeps event order. From another thread it is
            // posted and runs later.
            mActivity.runOnUiThread(() -> {
                if (mObserver != null) {
                    // The owner passed on is the one that raised the event, not necessarily
                    // mActivity.
                    mObserver.onCreate(owner);
                }
            });
        }
    }

    /**
     * The callback will be executed at the UiThread when the event is successfully triggered
     *
     * @param owner
     */
    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                if (mObserver != null) {
                    mObserver.onDestroy(owner);
                }
            });
        }
    }

    /**
     * The callback will be executed at the UiThread when the event is successfully triggered
     *
     * @param owner
     */
    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                if (mObserver != null) {
                    mObserver.onPause(owner);
                }
            });
        }
    }

    /**
     * The callback will be executed at the UiThread when the event is successfully triggered
     *
     * @param owner
     */
    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                if (mObserver != null) {
                    mObserver.onResume(owner);
                }
            });
        }
    }

    /**
     * The callback will be executed at the UiThread when the event is successfully triggered
     *
     * @param owner
     */
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                if (mObserver != null) {
                    mObserver.onStart(owner);
                }
            });
        }
    }

    /**
     * The callback will be executed at the UiThread when the event is successfully triggered
     *
     * @param owner
     */
    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                if (mObserver != null) {
                    mObserver.onStop(owner);
                }
            });
        }
    }
}
