/*
 * Shows a popup for one scheduled alarm. onCreate inflates the layout, and InitView reads the
 * alarm id and source from the launching intent, loads the cached message, and fills in the text,
 * artwork and localized button before logging a show event. Once the content has been laid out, a
 * posted task shrinks the window to the content height plus the top cutout inset and pins it to
 * the top of the screen. A tap on the content forwards the alarm to NotificationReceiver as a
 * click broadcast and logs it, while the close icon only finishes and back presses are ignored.
 */
package com.pridatra.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pridatra.notification.enums.AllLanguage;
import com.pridatra.notification.model.MsgInfo;
import com.pridatra.notification.receivers.NotificationReceiver;
import com.pridatra.notification.utils.SharedPreferencesUtils;
import com.pridatra.notification.utils.Utils;

import java.util.HashMap;

public class NotificationActivity extends Activity {
    /**
     * Message looked up from the cache by alarm id. When it is null the activity finishes before
     * any listener is set, so the click handler can read it without a null check.
     */
    private MsgInfo msg;
    private int alarmId;
    /**
     * Source of the alarm taken from the intent, defaulting to the native push source; it is
     * passed on to both analytics events and to the click broadcast.
     */
    private int from;
    /**
     * Analytics label chosen in InitView from the alarm id; ids other than 1, 2 and 3 keep the
     * value "other".
     */
    private String period;
    private ConstraintLayout mLayout;

    private void InitView() {
        Intent intent = getIntent();
        // -1 marks a missing extra and is rejected just below, together with a missing cached
        // message.
        alarmId = intent.getIntExtra(NotificationReceiver.EXTRA_ALARM_ID, -1);
        from = intent.getIntExtra(NotificationReceiver.EXTRA_ALARM_FROM, Constants.PUSH_FROM_NATIVE);
        msg = UnityNotificationCache.getInstance().getFullScreenMsgInfo(this, alarmId);
        if (alarmId == -1 || msg == null) {
            finish();
            // Returning here skips all view setup, so a popup that cannot be shown gets no
            // listeners, no sizing task and no show event.
            return;
        }

        ImageView ivBtnIcon = findViewById(R.id.iv_btn_icon);
        ImageView ivLightIcon = findViewById(R.id.iv_light_icon);
        ImageView ivNotifyingIcon = findViewById(R.id.iv_notify_icon);
        ImageView ivClose = findViewById(R.id.iv_close);
        TextView textView = findViewById(R.id.tv_notification_message);
        textView.setText(Utils.GetMsgContent(this, msg));
        period = "other";
        //Set content icon images according to alarm IDs
        if (alarmId == 1) {
            period = "morning";
            ivLightIcon.setVisibility(View.VISIBLE);
            ivNotifyingIcon.setImageResource(R.drawable.img_card5);
        } else if (alarmId == 2) {
            period = "noon";
            ivLightIcon.setVisibility(View.GONE);
            ivNotifyingIcon.setImageResource(R.drawable.img_card7);
        } else if (alarmId == 3) {
            period = "evening";
            ivLightIcon.setVisibility(View.GONE);
            ivNotifyingIcon.setImageResource(R.drawable.img_card6);
        }
        ivBtnIcon.setImageResource(getButtonIconId(alarmId));

        mLayout.setOnClickListener(view -> onViewClick());
        ivClose.setOnClickListener(v -> onCloseClick());

        //Size the window once the layout has been measured
        mLayout.post(() -> {
            initWindow(mLayout);
            // The margin is applied after the window is sized, so the content moves down by the
            // same inset that initWindow added to the window height.
            UpdateView(mLayout);
        });

        // The same four fields are sent with the click event in onViewClick, so the show and click
        // events can be matched by alarm and message.
        HashMap<String, Object> map = new HashMap<>();
        map.put("alarm_id", alarmId);
        map.put("msg_id", msg.id);
        map.put("from", Utils.formatFrom(from));
        map.put("period", period);
        FirebaseEvent.getInstance(this).logEvent(FirebaseEvent.EVENT_FULLSCREEN_PUSH_SHOW, map);
    }

    /**
     * Sets the content's top margin to the cutout inset, which pushes it below the cutout inside a
     * window that initWindow grew by the same amount. The cast requires the content's parent to be
     * a FrameLayout.
     */
    private void UpdateView(View view) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = getTopOffsetHeight();
        view.setLayoutParams(params);
    }

    /**
     * Picks the button artwork by alarm id (1 play now, 2 take a break, anything else start
     * training) in the stored language. A stored value that matches no AllLanguage constant name
     * makes valueOf throw, and the empty catch keeps English; languages without their own artwork
     * also fall to the English default. For example, a stored "Spanish" with alarm 2 returns
     * takeabreak_es.
     */
    private int getButtonIconId(int alarmId) {
        String language = SharedPreferencesUtils.getInstance(this).get(Constants.KEY_SDK_NOTIFICATION_LANGUAGE_CODE, AllLanguage.English.toString());
        AllLanguage languageEnum = AllLanguage.English;
        try {
            languageEnum = AllLanguage.valueOf(language);
        } catch (Exception e) {
        }
        if (alarmId == 1) {
            switch (languageEnum) {
                case English:
                    return R.drawable.playnow_en;
                case Spanish:
                    return R.drawable.playnow_es;
                case Portuguese:
                    return R.drawable.playnow_pt;
                default:
                    return R.drawable.playnow_en;
            }
        } else if (alarmId == 2) {
            switch (languageEnum) {
                case English:
                    return R.drawable.takeabreak_en;
                case Spanish:
                    return R.drawable.takeabreak_es;
                case Portuguese:
                    return R.drawable.takeabreak_pt;
                default:
                    return R.drawable.takeabreak_en;
            }
        } else {
            switch (languageEnum) {
                case English:
                    return R.drawable.starttraining_en;
                case Spanish:
                    return R.drawable.starttraining_es;
                case Portuguese:
                    return R.drawable.starttraining_pt;
                default:
                    return R.drawable.starttraining_en;
            }
        }
    }

    /**
     * Back presses are swallowed, so the popup leaves only through the close icon or a tap on the
     * content.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Returns the top safe inset of the display cutout, or 0 when there is none.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private int getTopOffsetHeight() {
        int offset = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Root insets are null while the decor view is not attached; both callers run from the
            // task posted after layout, once the view is attached.
            WindowInsets windowInset = getWindow().getDecorView().getRootWindowInsets();
            if (windowInset != null) {
                DisplayCutout displayCutout = windowInset.getDisplayCutout();
                if (displayCutout != null) {
                    offset = displayCutout.getSafeInsetTop();
                }
            }
        }
        return offset;
    }

    /**
     * Initialize window parameters
     */
    private void initWindow() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) window.setDecorFitsSystemWindows(false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private void onCloseClick() {
        finish();
    }

    private void onViewClick() {
        // Explicit broadcast to NotificationReceiver carrying the same request code, alarm,
        // message and source as the popup, with the fullscreen extra set to true.
        Intent broadInt = new Intent(this, NotificationReceiver.class);
        broadInt.setAction(NotificationReceiver.ACTION_CLICK_NOTIFICATION);
        broadInt.putExtra(NotificationReceiver.EXTRA_REQUEST_CODE, NotificationReceiver.REQUEST_CODE_NOTIFICATION);
        broadInt.putExtra(NotificationReceiver.EXTRA_ALARM_ID, alarmId);
        broadInt.putExtra(NotificationReceiver.EXTRA_MESSAGE_ID, msg.id);
        broadInt.putExtra(NotificationReceiver.EXTRA_ALARM_FROM, from);
        broadInt.putExtra(NotificationReceiver.EXTRA_ALARM_FULLSCREEN, true);
        getApplication().sendBroadcast(broadInt);

        HashMap<String, Object> map = new HashMap<>();
        map.put("alarm_id", alarmId);
        map.put("msg_id", msg.id);
        map.put("from", Utils.formatFrom(from));
        map.put("period", period);
        FirebaseEvent.getInstance(this).logEvent(FirebaseEvent.EVENT_FULLSCREEN_PUSH_CLICK, map);
        // Finishing after the broadcast and the log closes the popup once the click has been
        // handed off.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // mLayout must be set before InitView, which registers the click listener on it and posts
        // the window-sizing task to it.
        mLayout = findViewById(R.id.fl_content);
        InitView();
    }

    /**
     * Initialize the window size dynamically according to the window content
     */
    private void initWindow(@NonNull View view) {
        // Sizes the window from the measured content. Width is the screen width less 40 pixels,
        // and height is the content height plus the top cutout inset; for example, a 1080-pixel
        // screen, 300-pixel content and an 80-pixel cutout give a 1040 by 380 window.
        // NOT_TOUCH_MODAL lets touches outside the window reach whatever is behind it, and top
        // gravity with a transparent background pins the popup to the top.
        int statusBarHeight = getTopOffsetHeight();
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = view.getHeight() + statusBarHeight;
        int width = screenWidth - 40;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setLayout(width, height);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setAttributes(params);
    }

}
