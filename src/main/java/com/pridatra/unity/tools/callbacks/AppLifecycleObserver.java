package com.pridatra.unity.tools.callbacks;

import androidx.lifecycle.LifecycleOwner;

/**
 * The game's lifecycle listener, which AppDefaultLifecycleObserver forwards each event to.
 */
public interface AppLifecycleObserver {
    void onCreate(LifecycleOwner owner);

    void onStart(LifecycleOwner owner);

    void onResume(LifecycleOwner owner);

    void onPause(LifecycleOwner owner);

    void onStop(LifecycleOwner owner);

    void onDestroy(LifecycleOwner owner);
}
