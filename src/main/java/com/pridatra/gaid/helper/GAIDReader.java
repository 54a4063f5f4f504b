/*
 * Reads the advertising ID and the limit-ad-tracking flag on a new background thread and hands
 * both to the callback. If the lookup throws, the callback gets null and false. The callback runs
 * on that worker thread, not on the caller's thread.
 */
package com.pridatra.gaid.helper;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GAIDReader {

    private static final String TAG = "GAIDReader";

    public interface ReaderCallback{
        void onResult(String gaid, boolean isLimitAdTrackingEnabled);
    }

    /**
     * getAdvertisingIdInfo blocks and cannot be called on the main thread, which is why the work
     * runs in the Runnable started at the end.
     */
    public static void getGAID(final Context context, final ReaderCallback callback){
        Runnable r = () -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                String id = info.getId();
                boolean isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
                Log.i(TAG,"GAID: " + id + " | LimitAdTracking: " + isLimitAdTrackingEnabled);
                if(null != callback){
                    callback.onResult(id,isLimitAdTrackingEnabled);
                }
            } catch (Exception e) {
                Log.i(TAG,"get GAID failed,",e);
                if(null != callback){
                    callback.onResult(null,false);
                }
            }
        };
        new Thread(r).start();
    }
}
