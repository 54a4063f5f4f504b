/*
 * Robolectric tests that drive the notification plugin's screens and check what they show, log and
 * start. A reminder reaches the user in one of two ways: as the full-screen NotificationActivity
 * card, or, when the popup flag is set and overlays are allowed, as a view added straight to the
 * window manager. Both take their text from the config given to the plugin singleton after
 * initNotification, and a tap on either opens the launcher. Other tests cover the settings flow,
 * which starts a system screen and half a second later a guide, plus the guide's animation,
 * drawable conversion and file-provider sharing. Logged events are matched as "name key=value"
 * lines with keys in alphabetical order, as the analytics stub writes them.
 */
package com.pridatra.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.PluginTestBase;
import com.pridatra.notification.guide.GuideActivity;
import com.pridatra.notification.guide.GuideAllowActivity;
import com.pridatra.notification.popup.OverlayPopupWindow;
import com.pridatra.notification.utils.Utils;
import com.pridatra.unity.tools.share.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationUiTest extends PluginTestBase {

    /**
     * The plugin's single instance, which every helper below configures, so each test sets
     * language and config before it opens a card or fires an alarm.
     */
    private final UnityNotification plugin = UnityNotification.getInstance();

    private NotificationActivity openCard(int alarmId, String language) {
        plugin.initNotification(app, "", 0, true, language);
        // Rewrites the config text "notification": 1 to the requested id, so alarmId 3 yields
        // "notification": 3 and the card finds a message for alarm 3. setup() then runs the
        // activity through create, start and resume.
        plugin.setNotificationConfig(app, CONFIG.replace("\"notification\": 1", "\"notification\": " + alarmId));
        Intent intent = new Intent(app, NotificationActivity.class).putExtra("EXTRA_ALARM_ID", alarmId);
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    /**
     * Compares by resource id rather than pixels, because the drawable's shadow remembers which
     * R.drawable it was inflated from.
     */
    private static int shownResource(Activity activity, int viewId) {
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fullScreenCardShowsTheMessageAndReportsATap() {
        declareLauncher();
        // Spanish picks the button image playnow_es for alarm 1, and the card image for alarm 1 is
        // img_card5.
        NotificationActivity card = openCard(1, "Spanish");
        assertEquals("Claim your morning bonus", ((TextView) card.findViewById(R.id.tv_notification_message)).getText().toString());
        assertEquals(R.drawable.playnow_es, shownResource(card, R.id.iv_btn_icon));
        assertEquals(R.drawable.img_card5, shownResource(card, R.id.iv_notify_icon));
        assertTrue(events().contains("FullScreen_Push_Show alarm_id=1 from=local msg_id=31 period=morning"));

        card.findViewById(R.id.fl_content).performClick();
        // Lets the work that the click posted on the main looper run before the checks.
        idle();
        assertTrue(card.isFinishing());
        assertTrue(events().contains("FullScreen_Push_Click alarm_id=1 from=local msg_id=31 period=morning"));
        // The receiver opened the game without logging the reminder's own click event.
        assertEquals(LAUNCHER, shadowOf(app).getNextStartedActivity().getComponent());
        assertFalse(events().toString().contains("Morning_Click"));
    }

    @Test
    public void cardButtonFallsBackByAlarmIdAndLanguage() {
        // "Klingon" matches no supported language, so the button falls back to the English image
        // starttraining_en for alarm 3, and alarm 3 gets its own card image, img_card6.
        NotificationActivity card = openCard(3, "Klingon");
        assertEquals(R.drawable.starttraining_en, shownResource(card, R.id.iv_btn_icon));
        assertEquals(R.drawable.img_card6, shownResource(card, R.id.iv_notify_icon));
        card.findViewById(R.id.iv_close).performClick();
        assertTrue(card.isFinishing());
        // A language with its own image is used as is: Portuguese on alarm 2 shows takeabreak_pt.
        assertEquals(R.drawable.takeabreak_pt, shownResource(openCard(2, "Portuguese"), R.id.iv_btn_icon));
    }

    @Test
    public void cardWithoutAlarmIdOrMessageFinishesAtOnce() {
        // CONFIG as given holds "notification": 1, the text openCard rewrites, so it is not
        // rewritten for alarm 2 here.
        plugin.setNotificationConfig(app, CONFIG);
        // With no EXTRA_ALARM_ID at all, the card is already finishing when setup returns.
        assertTrue(Robolectric.buildActivity(NotificationActivity.class).setup().get().isFinishing());
        Intent noMessage = new Intent(app, NotificationActivity.class).putExtra("EXTRA_ALARM_ID", 2);
        // Alarm 2 finds no message in the unmodified CONFIG, so this card finishes as well.
        assertTrue(Robolectric.buildActivity(NotificationActivity.class, noMessage).setup().get().isFinishing());
    }

    private List<View> overlays() {
        // The popup belongs to no activity; it lives among the views the shadow window manager
        // holds, and an empty list means no popup is on screen.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void fireReminderWithPopup() {
        plugin.initNotification(app, "", 0, true, "German");
        plugin.setNotificationConfig(app, CONFIG);
        // Turns on the popup path before the alarm fires. Overlay permission is left to each
        // caller, so a test decides whether the popup may appear.
        UnityNotification.updateHasPopup(app, true);
        sendAlarm(1, 4097);
    }

    @Test
    public void overlayPopupShowsTheReminderOverOtherApps() {
        declareLauncher();
        ShadowSettings.setCanDrawOverlays(true);
        fireReminderWithPopup();
        View popup = overlays().get(0);
        assertEquals("Claim your morning bonus", ((TextView) popup.findViewById(R.id.tv_notification_message)).getText().toString());
        // The button label follows the German language set at init, while the message text comes
        // from the config.
        assertEquals("Jetzt Beanspruchen", ((TextView) popup.findViewById(R.id.tv_btn_text)).getText().toString());
        assertTrue(events().contains("User_Popup_Show_Suc alarm_id=1 from=local msg_id=31 period=morning"));

        // A tap on the popup's root removes it from the window manager and opens the launcher, as
        // a tap on the card does.
        popup.performClick();
        idle();
        assertTrue(overlays().isEmpty());
        assertEquals(LAUNCHER, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void overlayPopupCloseIconRemovesItAndNothingShowsWithoutPermission() {
        fireReminderWithPopup();
        // Overlay permission was not granted here, so the alarm adds no view and logs no show
        // event.
        assertTrue(overlays().isEmpty());
        assertFalse(events().toString().contains("User_Popup_Show_Suc"));

        ShadowSettings.setCanDrawOverlays(true);
        // Shows the popup directly with the cached info for alarm 1, now that drawing over other
        // apps is allowed.
        new OverlayPopupWindow(app).showPopupWindow(UnityNotificationCache.getInstance().getAlarmInfo(app, 1), 2);
        // The close icon removes the overlay without launching anything, unlike a tap on the popup
        // body.
        overlays().get(0).findViewById(R.id.iv_close).performClick();
        assertTrue(overlays().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void settingsOpenTheSystemScreenThenTheGuide() {
        Activity game = Robolectric.setupActivity(Activity.class);
        // With the flag true, the system notification-settings screen starts at once and the guide
        // follows after a delay.
        UnityNotification.openSettings(game, true);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        // Moves the main-looper clock 500 ms ahead so the delayed guide start runs and its intent
        // joins the started queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent guide = shadowOf(game).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // guide_type 1 is the notification guide; the overlay flow below uses 2.
        assertEquals(1, guide.getIntExtra("guide_type", 0));

        UnityNotification.openOverlayPermissionSettings(game, true);
        // The overlay screen is opened for this app's own package through a package: URI.
        assertEquals(Uri.parse("package:" + app.getPackageName()), shadowOf(game).getNextStartedActivity().getData());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, shadowOf(game).getNextStartedActivity().getIntExtra("guide_type", 0));

        ShadowSettings.setCanDrawOverlays(true);
        UnityNotification.openOverlayPermissionSettings(game, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Once the permission is held, the call starts nothing at all: neither the settings screen
        // nor, after the delay, the guide.
        assertNull(shadowOf(game).getNextStartedActivity());

        // The game may hand in its application context instead of an activity.
        ShadowSettings.setCanDrawOverlays(false);
        // With the flag false and an application context, the settings intents still start; no
        // guide is checked on this path.
        UnityNotification.openSettings(app, false);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        UnityNotification.openOverlayPermissionSettings(app, false);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void guideShowsTheTitleForItsTypeAnimatesAndClosesOnTap() {
        // Frames run only as the test moves the clock, so the animation is still going at the tap.
        ShadowChoreographer.setPaused(true);
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class,
                new Intent(app, GuideActivity.class).putExtra("guide_type", 2)).setup();
        GuideActivity guide = controller.get();
        assertEquals("Allow display over other apps", ((TextView) guide.findViewById(R.id.tv_allow_title)).getText().toString());
        // Advancing the clock 750 ms runs enough frames for the animation to have set a tint on
        // the switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        assertNotNull(guide.findViewById(R.id.fl_switch).getBackgroundTintList());
        guide.findViewById(R.id.fl_guide).performClick();
        assertTrue(guide.isFinishing());
        // Two animators are still registered when the tap finishes the guide. Destroying the
        // activity stops them and leaves none.
        assertEquals(2, AnimationHandler.getAnimationCount());
        controller.pause().stop().destroy();
        assertEquals(0, AnimationHandler.getAnimationCount());

        // Without guide_type, the guide shows the notification title.
        guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals("Turn on notifications", ((TextView) guide.findViewById(R.id.tv_allow_title)).getText().toString());
        // Only proves that the allow screen can be created and resumed.
        assertNotNull(Robolectric.setupActivity(GuideAllowActivity.class));
    }

    @Test
    public void drawableWithoutASizeBecomesAOnePixelBitmap() {
        // A ColorDrawable has no intrinsic size (width and height report -1), so the conversion
        // falls back to a 1 by 1 bitmap.
        Bitmap bitmap = Utils.drawableToBitmap(new ColorDrawable(Color.RED));
        assertEquals(1, bitmap.getWidth());
        assertEquals(1, bitmap.getHeight());
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The shadow package manager then reports the package as installed, which the share helper
        // needs before it sends anything.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void imageIsSharedThroughTheFileProvider() throws Exception {
        Activity game = Robolectric.setupActivity(Activity.class);
        File image = new File(app.getCacheDir(), "shot.png");
        image.createNewFile();
        install("com.whatsapp");
        install("com.facebook.katana");

        assertTrue(ShareUtils.shareImageToApp(game, "com.whatsapp", "My score", image.getPath()));
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Uri.parse("content://com.pridatra.notification.fileprovider/cache/shot.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant is what lets the receiving app open the content URI.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        assertTrue(ShareUtils.shareImageToApp(game, "com.facebook.katana", "My score", image.getPath()));
        sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.facebook.katana", sent.getPackage());
        // The Facebook share also carries the text, as the photo's caption.
        assertEquals("My score", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://com.pridatra.notification.fileprovider/cache/shot.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // For an app that is not installed, nothing is sent and the result is false.
        assertFalse(ShareUtils.shareImageToApp(game, "com.not.installed", "My score", image.getPath()));
        try {
            // A path outside the provider's roots makes FileProvider throw
            // IllegalArgumentException, and the exception reaches the caller.
            ShareUtils.shareImageToApp(game, "com.whatsapp", "My score", "/elsewhere/shot.png");
            throw new AssertionError("an image outside the provider's paths is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
