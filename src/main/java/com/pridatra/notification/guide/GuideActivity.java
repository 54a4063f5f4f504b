/*
 * Shows a one-screen guide with an allow-style title chosen from the guide type in the intent,
 * plus a looping animation of a switch dot sliding across while the switch tint changes colour.
 * Tapping the guide area closes the screen. The animators start only after the first layout pass
 * and are cancelled in onDestroy.
 */
package com.pridatra.notification.guide;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pridatra.notification.Constants;
import com.pridatra.notification.R;

/**
 * @Description: 新手引导页面（动画进去）
 */
public class GuideActivity extends Activity {

    private ObjectAnimator animatorTranslationX;
    private ValueAnimator animatorBackground;

    /**
     * Must run after layout, because the end position comes from measured widths, which are 0
     * before that. With a 120 px switch and a 50 px dot, the dot moves from 5 to 120 - 50 - 5 = 65
     * px, leaving a 5 px gap at each end.
     */
    private void playSwitchAnimation() {
        FrameLayout layoutSwitch = findViewById(R.id.fl_switch);
        FrameLayout layoutDot = findViewById(R.id.fl_dot);
        ImageView ivHand = findViewById(R.id.iv_hand);
        // param
        int marginDot = 5;
        int startBackgroundColor = Color.parseColor("#C0C0C0");
        int endBackgroundColor = Color.parseColor("#AEDFA0");
        // calc
        int startPosition = marginDot;
        int endPosition = layoutSwitch.getWidth() - layoutDot.getWidth() - marginDot;
        // 圆点平移动画
        layoutDot.setTranslationX(startPosition);
        // Both animators last 1500 ms, start together and repeat in restart mode, so the dot and
        // the tint jump back to their start on each cycle; the slide keeps the default ease-in-out
        // timing, while the colour change uses linear timing.
        animatorTranslationX = ObjectAnimator.ofFloat(layoutDot, "translationX", startPosition, endPosition);
        animatorTranslationX.setDuration(1500);
        animatorTranslationX.setRepeatCount(ValueAnimator.INFINITE);
        animatorTranslationX.start();
        // 开关背景色渐变动画
        animatorBackground = ValueAnimator.ofObject(new ArgbEvaluator(), startBackgroundColor, endBackgroundColor);
        animatorBackground.setDuration(1500);
        animatorBackground.setRepeatCount(ValueAnimator.INFINITE);
        animatorBackground.setInterpolator(new LinearInterpolator());
        // Each frame passes the interpolated ARGB value, wrapped as a ColorStateList, to
        // ViewCompat.setBackgroundTintList.
        animatorBackground.addUpdateListener(animation -> ViewCompat.setBackgroundTintList(layoutSwitch, ColorStateList.valueOf((Integer) animation.getAnimatedValue())));
        animatorBackground.start();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        Intent intent = getIntent();
        // Any value other than GUIDE_TYPE_POPUP, including a missing extra, gets the standard
        // allow title.
        int guideType = intent.getIntExtra(Constants.EXTRA_GUIDE_TYPE, Constants.GUIDE_TYPE_PUSH);
        // text title//
        TextView tvAllowTitle = findViewById(R.id.tv_allow_title);
        if (guideType == Constants.GUIDE_TYPE_POPUP) {
            tvAllowTitle.setText(R.string.text_allow_pop_title);
        } else {
            tvAllowTitle.setText(R.string.text_allow_title);
        }
        // switch layout//
        FrameLayout layoutGuide = findViewById(R.id.fl_guide);
        layoutGuide.setOnClickListener(v -> {
            finish();
        });
        // play animation//
        layoutGuide.post(() -> {
            playSwitchAnimation();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animations repeat forever, so they are cancelled with the activity.
        if (animatorTranslationX != null) {
            animatorTranslationX.cancel();
            animatorBackground.cancel();
        }
    }
}
