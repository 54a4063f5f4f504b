/*
 * Robolectric tests for the Unity tool helpers. They cover vibration calls checked against the
 * shadow vibrator; text sharing to a named app, the chooser, email and SMS; saving an image with
 * its result reported back; forwarding of lifecycle events; and reading the advertising id. Saving
 * and the advertising id finish on a worker thread, so those tests wait, either by idling the main
 * looper until the posted result lands or with a latch. The advertising id comes from a stub that
 * stores a random UUID in shared preferences, so repeated reads match.
 */
package com.pridatra.unity.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.vibrator.PrebakedSegment;

import androidx.lifecycle.LifecycleOwner;

import com.pridatra.PluginTestBase;
import com.pridatra.gaid.helper.GAIDReader;
import com.pridatra.unity.tools.callbacks.AppDefaultLifecycleObserver;
import com.pridatra.unity.tools.callbacks.AppLifecycleObserver;
import com.pridatra.unity.tools.share.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UnityToolsTest extends PluginTestBase {

    /** Runs the main looper until the worker thread's result has come back to it. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Makes at most 200 rounds of a 10 ms sleep, about two seconds in all. Each round idles
        // the main looper so that work posted from the worker runs on the test thread.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails the test if the result never arrived within that time.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void everyVibrationForm() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(VibratorTools.hasVibrator(app));
        // Set before the amplitude calls so that the helper's amplitude check returns true.
        shadowOf(vibrator).setHasAmplitudeControl(true);
        assertTrue(VibratorTools.hasAmplitudeControl(app));
        VibratorTools.vibrator(app, 300L);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        VibratorTools.vibrator(app, 200L, 128);
        // The shadow keeps only the duration, so the amplitude 128 is not checked.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        // On SDK 35 the shadow keeps a predefined effect only as the segment it was played as.
        VibratorTools.vibrator(app, VibrationEffect.EFFECT_HEAVY_CLICK);
        // The shadow's list of played segments is a private static field, so it is read by
        // reflection.
        List<?> played = ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
        assertEquals(VibrationEffect.EFFECT_HEAVY_CLICK, ((PrebakedSegment) played.get(0)).getEffectId());
        // A repeat index of -1 plays the pattern once.
        VibratorTools.vibrator(app, new long[]{0, 100, 200, 300}, -1);
        assertArrayEquals(new long[]{0, 100, 200, 300}, shadowOf(vibrator).getPattern());
        // Timings and amplitudes pair up by index, and repeat index 1 restarts the pattern from
        // its second entry.
        VibratorTools.vibrator(app, new long[]{0, 50, 0, 70}, new int[]{0, 255, 0, 128}, 1);
        assertArrayEquals(new long[]{0, 50, 0, 70}, shadowOf(vibrator).getPattern());
        assertEquals(1, shadowOf(vibrator).getRepeat());
        VibratorTools.cancel(app);
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void deviceWithoutVibratorIsLeftAlone() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // With no vibrator the helpers do nothing, so the duration stays 0 and no pattern is
        // recorded.
        shadowOf(vibrator).setHasVibrator(false);
        assertFalse(VibratorTools.hasVibrator(app));
        VibratorTools.vibrator(app, 300L);
        VibratorTools.vibrator(app, new long[]{0, 100}, -1);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertEquals(null, shadowOf(vibrator).getPattern());
    }

    @Test
    public void textIsSharedToANamedAppTheChooserEmailAndSms() {
        Activity game = Robolectric.setupActivity(Activity.class);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(info);

        assertTrue(ShareUtils.shareToApp(game, "com.whatsapp", "Beat my score"));
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("Beat my score", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(ShareUtils.shareToApp(game, "com.not.installed", "Beat my score"));

        // An empty package name wraps the send intent in a chooser instead of targeting one app,
        // and the text rides inside EXTRA_INTENT.
        assertTrue(ShareUtils.shareToApp(game, "", "Beat my score"));
        sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        assertEquals("Beat my score", sent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        ShareUtils.shareToEmail(game, "Beat my score");
        // The email intent carries the type "plain/text", as the helper sets it.
        assertEquals("plain/text", shadowOf(game).getNextStartedActivity().getType());
        ShareUtils.shareToSMS(game, "Beat my score");
        sent = shadowOf(game).getNextStartedActivity();
        // SMS goes through the smsto: scheme, with the text in the sms_body extra.
        assertEquals("smsto:", sent.getDataString());
        assertEquals("Beat my score", sent.getStringExtra("sms_body"));
    }

    @Test
    public void savedImageIsReportedToTheCallbackAndByToast() throws Exception {
        Activity game = Robolectric.setupActivity(Activity.class);
        File image = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 8 by 8 PNG is written so the save step has an image it can decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> results = new ArrayList<>();
        // The callback gets the success flag and the tag "saveImage", joined here as "true
        // saveImage".
        ShareUtils.saveImage(game, image.getPath(), (success, tag) -> results.add(success + " " + tag));
        idleUntil(() -> results.size() == 1);
        assertEquals("true saveImage", results.get(0));

        // Without a callback, the result is shown as a toast instead.
        ShareUtils.saveImage(game, image.getPath());
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Succeed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleEventsReachTheGamesObserverInOrder() {
        Activity game = Robolectric.setupActivity(Activity.class);
        // LifecycleOwner has a single method, so a lambda makes an owner; only its identity is
        // checked, in onDestroy.
        LifecycleOwner owner = () -> null;
        List<String> seen = new ArrayList<>();
        AppLifecycleObserver observer = new AppLifecycleObserver() {
            public void onCreate(LifecycleOwner o) { seen.add("create"); }
            public void onStart(LifecycleOwner o) { seen.add("start"); }
            public void onResume(LifecycleOwner o) { seen.add("resume"); }
            public void onPause(LifecycleOwner o) { seen.add("pause"); }
            public void onStop(LifecycleOwner o) { seen.add("stop"); }
            public void onDestroy(LifecycleOwner o) { seen.add(o == owner ? "destroy" : "wrong owner"); }
        };
        AppDefaultLifecycleObserver forwarder = new AppDefaultLifecycleObserver(game, observer);
        forwarder.onCreate(owner);
        forwarder.onStart(owner);
        forwarder.onResume(owner);
        forwarder.onPause(owner);
        forwarder.onStop(owner);
        forwarder.onDestroy(owner);
        assertEquals(List.of("create", "start", "resume", "pause", "stop", "destroy"), seen);

        // With no activity, the forwarder does not pass onStart on, so the list keeps its six
        // entries.
        new AppDefaultLifecycleObserver(null, observer).onStart(owner);
        assertEquals(6, seen.size());
    }

    @Test
    public void advertisingIdIsReadOnAWorkerThreadAndKept() throws Exception {
        String[] ids = new String[2];
        Thread[] callbackThread = new Thread[1];
        // Counts down once for each of the two nested reads, and the await below waits up to five
        // seconds for both.
        CountDownLatch done = new CountDownLatch(2);
        GAIDReader.getGAID(app, (gaid, limited) -> {
            // The stub never limits ad tracking, so the id is kept.
            ids[0] = limited ? null : gaid;
            callbackThread[0] = Thread.currentThread();
            done.countDown();
            // A second read from inside the first callback returns the same id, because the stub
            // stores the id after first use.
            GAIDReader.getGAID(app, (again, limitedAgain) -> {
                ids[1] = again;
                done.countDown();
            });
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // 36 is the length of a UUID in its text form, which the stub produces.
        assertEquals(36, ids[0].length());
        assertEquals(ids[0], ids[1]);
        // The callback ran on a thread other than the test thread.
        assertNotEquals(Thread.currentThread(), callbackThread[0]);
    }
}
