/*
 * Wraps the Android Vibrator system service in static helpers that query its abilities and start
 * or stop vibration. Each method looks up the service from the given Context and returns quietly,
 * or returns false, when the service is missing. The vibrate helpers also return early when the
 * device reports no vibrator. The waveform helper picks a VibrationEffect on API 26 and up, and
 * otherwise falls back to the plain timing-pattern overload.
 */
package com.pridatra.unity.tools;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.RequiresApi;

public class VibratorTools {

    //取消震动
    public static void cancel(Context context) {
        // getSystemService can return null, so every helper checks the result before using it.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;
        vibrator.cancel();
    }

    //查看是否有振动器
    public static boolean hasVibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return false;
        return vibrator.hasVibrator();
    }

    //查看系统是否能够控制振动器的幅度
    public static boolean hasAmplitudeControl(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return false;
        // Vibrator.hasAmplitudeControl only exists from API 26, so older devices always report
        // false here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return vibrator.hasAmplitudeControl();
        }

        return false;
    }

    //震动milliseconds 毫秒
    public static void vibrator(Context context, long volume) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Here volume is a duration in milliseconds. For example, 200 buzzes once for 200 ms at
        // the default strength.
        if (vibrator == null || !vibrator.hasVibrator()) return;
        vibrator.vibrate(volume);
    }

    //震动milliseconds 毫秒
    //amplitude [1-255] 震动的强度。
    //仅兼容 API26及以上
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void vibrator(Context context, long volume, int amplitude) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) return;
        // createOneShot accepts an amplitude from 1 to 255 or VibrationEffect.DEFAULT_AMPLITUDE,
        // and throws IllegalArgumentException for other values.
        vibrator.vibrate(VibrationEffect.createOneShot(volume, amplitude));
    }

    //effectId 震动的效果 例如滴答声等
    //仅兼容 API29及以上
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void vibrator(Context context, int effectId) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) return;
        // effectId is expected to be one of the VibrationEffect.EFFECT_* constants, such as
        // EFFECT_CLICK.
        vibrator.vibrate(VibrationEffect.createPredefined(effectId));
    }

    //patter 一个震动 时间的数组 .
    //repeat 从数组哪里开始重复，从第几个开始。 -1  则没有重复
    public static void vibrator(Context context, long[] pattern, int repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) return;
        // The pattern starts with a delay, then alternates on and off durations. For example,
        // {0,100,50,100} with repeat -1 buzzes twice and stops, while repeat 0 loops until cancel
        // is called.
        vibrator.vibrate(pattern, repeat);
    }

    //leapsTime 震动的时间，
    //amplitudes 震动的强度
    //repeat 从数组哪里开始重复，从第几个开始。 -1  则没有重复
    public static void vibrator(Context context, long[] leapsTime, int[] amplitudes, int repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // amplitudes pairs with leapsTime index by index, so both arrays need the same length.
            // A 0 amplitude is an off segment.
            VibrationEffect vibrationEffect = VibrationEffect.createWaveform(leapsTime, amplitudes, repeat);
            vibrator.vibrate(vibrationEffect);
        } else {
            // Below API 26 the amplitudes are dropped, and only the timings play at the default
            // strength.
            vibrator(context, leapsTime, repeat);
        }
    }
}
