package com.pridatra.notification;

/**
 * Resource ids used by this package's layouts, views and drawables.
 */
public final class R {
    private R() {}

    public static final class raw {
        public static int sound_notify = 2131623945;

        private raw() {}
    }

    /**
     * NotificationActivity picks the playnow, takeabreak and starttraining icons by alarm id and
     * language. Every language needs an entry for each alarm.
     */
    public static final class drawable {
        public static int bg1 = 2131165335;
        public static int bg2 = 2131165336;
        public static int board_popup = 2131165337;
        public static int hand = 2131165392;
        public static int ic_close = 2131165399;
        public static int ic_close1 = 2131165400;
        public static int img_card1 = 2131165410;
        public static int img_card2 = 2131165411;
        public static int img_card3 = 2131165412;
        public static int img_card4 = 2131165413;
        public static int img_card5 = 2131165414;
        public static int img_card6 = 2131165415;
        public static int img_card7 = 2131165416;
        public static int img_guide_bg = 2131165417;
        public static int img_icon = 2131165418;
        public static int img_light = 2131165419;
        public static int notify_icon = 2131165589;
        public static int play_en1 = 2131165593;
        public static int play_en2 = 2131165594;
        public static int play_es1 = 2131165595;
        public static int play_es2 = 2131165596;
        public static int play_pt1 = 2131165597;
        public static int play_pt2 = 2131165598;
        public static int playnow_en = 2131165599;
        public static int playnow_es = 2131165600;
        public static int playnow_pt = 2131165601;
        public static int shape_guide_bg = 2131165602;
        public static int shape_guide_content_bottom = 2131165603;
        public static int shape_guide_content_top = 2131165604;
        public static int starttraining_en = 2131165605;
        public static int starttraining_es = 2131165606;
        public static int starttraining_pt = 2131165607;
        public static int switch_1 = 2131165608;
        public static int switch_2 = 2131165609;
        public static int takeabreak_en = 2131165610;
        public static int takeabreak_es = 2131165611;
        public static int takeabreak_pt = 2131165612;

        private drawable() {}
    }

    public static final class string {
        public static int text_allow = 2131689686;
        public static int text_allow_pop_title = 2131689687;
        public static int text_allow_title = 2131689688;

        private string() {}
    }

    public static final class layout {
        public static int activity_guide = 2131427356;
        public static int activity_notification = 2131427357;
        public static int overlay_window = 2131427457;
        public static int view_notification = 2131427463;
        public static int view_notification_big = 2131427464;

        private layout() {}
    }

    public static final class style {
        public static int Transparent = 2131755299;
        public static int app_translucent = 2131755378;
        public static int full_dialog = 2131755414;

        private style() {}
    }

    /**
     * NotificationActivity looks up fl_content, iv_btn_icon, iv_light_icon, iv_notify_icon,
     * iv_close and tv_notification_message in activity_notification.
     */
    public static final class id {
        public static int fl_content = 2131230934;
        public static int fl_dot = 2131230935;
        public static int fl_guide = 2131230936;
        public static int fl_item = 2131230937;
        public static int fl_switch = 2131230938;
        public static int iv_background = 2131230973;
        public static int iv_btn = 2131230974;
        public static int iv_btn_icon = 2131230975;
        public static int iv_close = 2131230976;
        public static int iv_hand = 2131230977;
        public static int iv_light_icon = 2131230978;
        public static int iv_notification_icon = 2131230979;
        public static int iv_notify_icon = 2131230980;
        public static int tv_allow_title = 2131231333;
        public static int tv_btn_text = 2131231334;
        public static int tv_notification_message = 2131231335;
        public static int tv_notification_title = 2131231336;

        private id() {}
    }
}
