/*
 * Draws a reminder card over other apps through WindowManager. showPopupWindow is the entry point:
 * it needs overlay permission, no card already showing and a non-null alarm, and it loads the
 * alarm's full-screen message from UnityNotificationCache. It then sets a period label, builds and
 * fills the card, attaches it at the top of the screen, wires the click handlers and logs a show
 * event. Tapping the card broadcasts a click to NotificationReceiver and removes it; the close
 * icon only removes it.
 */
package com.pridatra.notification.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.notification.FirebaseEvent;
import com.pridatra.notification.R;
import com.pridatra.notification.UnityNotificationCache;
import com.pridatra.notification.enums.AllLanguage;
import com.pridatra.notification.model.AlarmInfo;
import com.pridatra.notification.model.MsgInfo;
import com.pridatra.notification.receivers.NotificationReceiver;
import com.pridatra.notification.utils.Utils;

import java.util.HashMap;

/**
 * @Description: 悬浮窗
 */
public class OverlayPopupWindow {

    private Context mCtx;
    private WindowManager mWindowManager;
    /**
     * Set when the card is built and cleared by dismiss; while it is non-null, showPopupWindow
     * refuses to show another card.
     */
    private View mFloatView;
    private AlarmInfo mAlarm;//闹钟
    private MsgInfo mInfo;//消息
    private int mFrom; //0-闹钟；1-通知栏；2-外部PUSH
    private String mPeriod;//1-morning；2-noon；3-evening

    /**
     * The WindowManager is fetched once from the given context and used both to add and to remove
     * the card.
     */
    public OverlayPopupWindow(Context context) {
        this.mCtx = context;
        mWindowManager = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Must run after mAlarm and mInfo are set: the message text comes from mInfo, the button text
     * and icons from mAlarm.id. The view is inflated without a parent because the WindowManager is
     * its container.
     */
    private void createPopupView() {
        mFloatView = LayoutInflater.from(mCtx).inflate(R.layout.overlay_window, null);
        ImageView iv_btn = mFloatView.findViewById(R.id.iv_btn);
        ImageView iv_light_icon = mFloatView.findViewById(R.id.iv_light_icon);
        ImageView iv_notify_icon = mFloatView.findViewById(R.id.iv_notify_icon);
        TextView tv_btn_text = mFloatView.findViewById(R.id.tv_btn_text);
        TextView tv_notification_message = mFloatView.findViewById(R.id.tv_notification_message);

        tv_notification_message.setText(Utils.GetMsgContent(mCtx, mInfo));

        tv_btn_text.setText(getButtonText());

        // 按钮文字区域高度占按钮图片高度的比例
        float buttonRatio = 0.84745765f;
        // Sizes are only known after layout, so the text is sized in a posted task; with a 200 px
        // tall button image the text area becomes (int)(200 × 0.84745765) = 169 px high and as
        // wide as the image.
        iv_btn.post(() -> {
            int btn_height = (int) (iv_btn.getHeight() * buttonRatio);
            tv_btn_text.setWidth(iv_btn.getWidth());
            tv_btn_text.setHeight(btn_height);
        });

        // Id 1 shows the extra light icon with card 7, ids 2 and 3 hide it and use cards 5 and 6,
        // and any other id keeps the layout's defaults.
        if (mAlarm != null) {
            if (mAlarm.id == 1) {
                iv_light_icon.setVisibility(View.VISIBLE);
                iv_notify_icon.setImageResource(R.drawable.img_card7);
            } else if (mAlarm.id == 2) {
                iv_light_icon.setVisibility(View.GONE);
                iv_notify_icon.setImageResource(R.drawable.img_card5);
            } else if (mAlarm.id == 3) {
                iv_light_icon.setVisibility(View.GONE);
                iv_notify_icon.setImageResource(R.drawable.img_card6);
            }
        }
    }

    /**
     * Returns early once the card is gone, so a second tap does not remove the view again;
     * clearing mFloatView lets the next showPopupWindow call proceed.
     */
    private void dismiss() {
        if (mFloatView == null) {
            return;
        }
        mWindowManager.removeView(mFloatView);
        mFloatView = null;
    }

    /**
     * Id 2 gets the play-now text, id 3 the free-boosters text, and id 1 or any other id the claim
     * text; the id 1 branch only repeats the period that initData already set. Relies on mAlarm
     * being non-null, which showPopupWindow checks.
     */
    private String getButtonText() {
        if (mAlarm.id == 1) {
            mPeriod = "morning";
        } else if (mAlarm.id == 2) {
            return getPlayNow();
        } else if (mAlarm.id == 3) {
            return getFreeProps();
        }
        return getClaimNow();
    }

    /**
     * The language comes from Utils.getLanguage; default shares its branch with English and a few
     * other languages, so those and any language without its own case get the English text.
     */
    private String getClaimNow() {
        AllLanguage lang = Utils.getLanguage(mCtx);
        switch (lang) {
            case Bulgarian:
            case Polish:
            case English:
            default:
                return "Claim Now";
            case Spanish:
                return "Reclamar Ahora";
            case Portuguese:
                return "Reclamar Agora";
            case Indonesian:
                return "Klaim Sekarang";
            case French:
                return "Réclamer";
            case Vietnamese:
                return "Chạm Để Thu Thập";
            case Malaysia:
                return "Tuntut Sekarang";
            case Turkish:
                return "\u0130ddi\u0307a Et";
            case Russian:
                return "Требовать";
            case Thai:
                return "รับเลย";
            case German:
                return "Jetzt Beanspruchen";
            case Italian:
                return "Reclama Ora";
            case Ukrainian:
                return "Претензія";
            case Japanese:
                return "タップして集める";
            case Korean:
                return "누르면 수집하다";
            case SimplifiedChinese:
                return "立即领取";
            case TraditionalChinese:
                return "立即領取";
        }
    }


    /**
     * As in getClaimNow, the languages grouped with default, and any without a case, get the
     * English text.
     */
    private String getFreeProps() {
        AllLanguage lang = Utils.getLanguage(mCtx);
        switch (lang) {
            case Romanian:
            case Polish:
            case Bulgarian:
            case English:
            default:
                return "Get Free Boosters!";
            case Spanish:
                return "¡Obtén Potenciadores Gratis!";
            case Portuguese:
                return "Ganhe Impulsionadores Grátis!";
            case Indonesian:
                return "Dapatkan Booster Gratis!";
            case French:
                return "Obtenez des Boosters Gratuits !";
            case Vietnamese:
                return "Nhận Vật Phẩm Miễn Phí!";
            case Malaysia:
                return "Dapatkan Penggalak Percuma!";
            case Turkish:
                return "Ücretsiz Güçlendiriciler Al!";
            case Russian:
                return "Получите Бесплатные Ускорители!";
            case Thai:
                return "รับบูสเตอร์ฟรี!";
            case German:
                return "Hol dir kostenlose Booster!";
            case Italian:
                return "Ottieni Potenziatori Gratuiti!";
            case Ukrainian:
                return "Отримайте Безкоштовні Бустери!";
            case Japanese:
                return "無料ブースターをゲット！";
            case Korean:
                return "프리 부스터 획득!";
            case SimplifiedChinese:
                return "免费获取道具！";
            case TraditionalChinese:
                return "免費領取道具！";

        }
    }


    /**
     * Same fallback as the other label switches: unlisted languages get the English text.
     */
    private String getPlayNow() {
        AllLanguage lang = Utils.getLanguage(mCtx);
        switch (lang) {
            case Romanian:
            case Polish:
            case Bulgarian:
            case English:
            default:
                return "Play Now";
            case Spanish:
                return "Jugar Ahora";
            case Portuguese:
                return "Jogar Agora";
            case Indonesian:
                return "Main Sekarang";
            case Vietnamese:
                return "Chơi Ngay";
            case Malaysia:
                return "Main Sekarang";
            case Turkish:
                return "Şimdi Oyna";
            case Russian:
                return "Играть";
            case French:
                return "Jouer";
            case Thai:
                return "เล่นเลย";
            case German:
                return "Jetzt Spielen";
            case Italian:
                return "Gioca Ora";
            case Ukrainian:
                return "Грати зараз";
            case Japanese:
                return "プレイ";
            case Korean:
                return "시작!";
            case SimplifiedChinese:
                return "立即开始";
            case TraditionalChinese:
                return "立即遊戲";
        }

    }

    /**
     * Sets the period label reported with the events: ids 1, 2 and 3 map to morning, noon and
     * evening, and any other id stays other.
     */
    private void initData() {
        mPeriod = "other";
        if (mAlarm != null) {
            if (mAlarm.id == 1) {
                mPeriod = "morning";
            } else if (mAlarm.id == 2) {
                mPeriod = "noon";
            } else if (mAlarm.id == 3) {
                mPeriod = "evening";
            }
        }
    }


    /**
     * Needs mFloatView to exist, so it runs after the card is built; the close icon is a child
     * with its own handler, so its tap is handled there and does not reach the card's click
     * handler.
     */
    private void initListener() {
        ImageView iv_close = mFloatView.findViewById(R.id.iv_close);
        //点击整个悬浮窗去调用app打开
        mFloatView.setOnClickListener(v -> {
            onViewClick();
        });
        //上面有个叉，可以点击取消悬浮窗
        iv_close.setOnClickListener(v -> dismiss());
    }

    /**
     * The broadcast carries the alarm id, the message id and the source, and is flagged as full
     * screen; the card is removed only after the broadcast is sent.
     */
    private void onViewClick() {
        Intent intent = new Intent(mCtx, NotificationReceiver.class);
        intent.setAction(NotificationReceiver.ACTION_CLICK_NOTIFICATION);
        intent.putExtra(NotificationReceiver.EXTRA_REQUEST_CODE, NotificationReceiver.REQUEST_CODE_NOTIFICATION);
        intent.putExtra(NotificationReceiver.EXTRA_ALARM_ID, mAlarm.id);
        intent.putExtra(NotificationReceiver.EXTRA_MESSAGE_ID, mInfo.id);
        intent.putExtra(NotificationReceiver.EXTRA_ALARM_FROM, mFrom);
        intent.putExtra(NotificationReceiver.EXTRA_ALARM_FULLSCREEN, true);
        mCtx.getApplicationContext().sendBroadcast(intent);

        HashMap<String, Object> params = new HashMap<>();
        params.put("alarm_id", mAlarm.id);
        params.put("msg_id", mInfo.id);
        params.put("from", Utils.formatFrom(mFrom));
        params.put("period", mPeriod);

        dismiss();
    }

    public void showPopupWindow(AlarmInfo alarm, int from) {
        // The guards run in order: no overlay permission, a card already showing or a null alarm
        // all return before any field is changed.
        if (!Settings.canDrawOverlays(mCtx)) {
            return;
        }
        if (mFloatView != null) {
            return;
        }

        if (alarm == null) {
            return;
        }

        mAlarm = alarm;
        // The fields are assigned before the message is checked, so when no full-screen message
        // exists for the id, mAlarm and mInfo are replaced but nothing is drawn.
        mInfo = UnityNotificationCache.getInstance().getFullScreenMsgInfo(mCtx, mAlarm.id);
        mFrom = from;

        if (mInfo == null) {
            return;
        }
        initData();
        createPopupView();

        //层级设置
        int type;
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = type;
        //FLAG_WATCH_OUTSIDE_TOUCH：监听用户在边框以外的点击事件（只是监听，Touch事件还是会传递给下部的Window）
        //FLAG_NOT_TOUCH_MODAL：当前窗口以外的区域才是可触摸区域
        wmParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.gravity = Gravity.TOP;
        //宽度铺满，高度自适应
        wmParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The card is attached before the listeners are set and before the show event is logged,
        // so the event is logged only after addView returns.
        mWindowManager.addView(mFloatView, wmParams);

        initListener();

        // The show event reports the alarm id, the message id, the source formatted by
        // Utils.formatFrom and the period label.
        HashMap<String, Object> params = new HashMap<>();
        params.put("alarm_id", mAlarm.id);
        params.put("msg_id", mInfo.id);
        params.put("from", Utils.formatFrom(mFrom));
        params.put("period", mPeriod);
        FirebaseEvent.getInstance(mCtx.getApplicationContext()).logEvent(FirebaseEvent.EVENT_USER_POPUP_SHOW_SUC, params);
    }

}
