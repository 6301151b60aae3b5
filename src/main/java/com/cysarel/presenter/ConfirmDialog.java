/*
 * Shows a modal confirm-before-closing dialog for the ad, in Chinese or English depending on the
 * device language, with a continue button and a close button. Sizes come from the shorter screen
 * side in the constructor. The view tree is built only in onCreate, and setContentRotation turns
 * the whole box by quarter turns. Both buttons dismiss the dialog and then call the
 * ConfirmDialogListener when one is set.
 */
package com.cysarel.presenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

class ConfirmDialog extends AlertDialog {


    /**
     * Transparent outer container and the view that setContentRotation turns; null until onCreate
     * runs.
     */
    private FrameLayout contentLayout;

    private ConfirmDialogListener listener;

    /**
     * Starts as the screen width and is lowered to the height in the constructor when that is
     * smaller, so it holds the shorter side. The initializer runs after the AlertDialog
     * constructor, so getContext already works here.
     */
    private int screenSize = getContext().getResources().getDisplayMetrics().widthPixels;
    private int dialogWidth;
    private int dialogHeight;
    private int smallPadding;
    private int innerPadding;


    /**
     * Receives the user's choice: onCancel follows the continue button and onForceClose the close
     * button.
     */
    interface ConfirmDialogListener {
        void onCancel();
        void onForceClose();
    }


    /**
     * On a 1080x1920 screen, screenSize is 1080, dialogWidth 907, dialogHeight 512, smallPadding
     * 51 and innerPadding 25; each cast truncates toward zero.
     */
    ConfirmDialog(@NonNull Context context) {
        super(context);
        if (screenSize > getContext().getResources().getDisplayMetrics().heightPixels) {
            screenSize = getContext().getResources().getDisplayMetrics().heightPixels;
        }

        dialogWidth = (int) (screenSize * 0.84f);
        dialogHeight = (int) (dialogWidth * 0.565);
        smallPadding = (int) (dialogHeight * 0.1);
        innerPadding = (int) (smallPadding * 0.5);

        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
    }


    /**
     * Builds a white box of dialogWidth by dialogHeight centred in the transparent contentLayout.
     * It has a grey title bar across the top quarter, the message centred, and the two buttons at
     * the bottom right.
     */
    @SuppressLint("ResourceType")
    private void buildLayout() {
        Context context = getContext();
        contentLayout = new FrameLayout(context);
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout mainLayout = new RelativeLayout(context);
        mainLayout.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(dialogWidth, dialogHeight);
        mainLayoutParams.gravity = Gravity.CENTER;
        mainLayout.setLayoutParams(mainLayoutParams);

        // '关闭广告？'
        TextView titleView = new TextView(context);
        titleView.setText(getTitleText());
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setBackgroundColor(0xFFebebeb);
        titleView.setPadding(smallPadding, 0, 0, 0);
        RelativeLayout.LayoutParams titleViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dialogHeight * 0.25));
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleView.setLayoutParams(titleViewParam);

        // '跳过广告将失去奖励，是否跳过？'
        TextView contentText = new TextView(context);
        contentText.setText(getCloseMessage());
        contentText.setTextColor(0xFF585858);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // This pixel size replaces the 16dp set just above; with a 1080-pixel shorter side the
        // message is 54 px.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenSize * 0.05f);
        contentText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams contentTextParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentTextParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentText.setLayoutParams(contentTextParam);

        // '继续播放'
        TextView continueButton = new TextView(context);
        // The skip button's layout rules refer to this id, so it must have one; before API 17 a
        // fixed id of 1 is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            continueButton.setId(View.generateViewId());
        } else {
            continueButton.setId(1);
        }
        continueButton.setText(getContinueLabel());
        continueButton.setTextColor(Color.WHITE);
        continueButton.setGravity(Gravity.CENTER);
        continueButton.setBackgroundColor(0xFF0d86ea);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        continueButton.setIncludeFontPadding(false);
        // Integer division comes first: smallPadding 51 gives 51/3*2 = 34 px of side padding, and
        // innerPadding 25 gives a right margin below of 25/2*3 = 36, not 37.5.
        continueButton.setPadding(smallPadding / 3 * 2, innerPadding, smallPadding / 3 * 2, innerPadding);
        RelativeLayout.LayoutParams continueButtonParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        continueButtonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        continueButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        continueButtonParam.rightMargin = innerPadding / 2 * 3;
        continueButtonParam.bottomMargin = innerPadding;
        continueButton.setLayoutParams(continueButtonParam);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener is told, and the listener is called only
                // when one has been set.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // '跳过广告'
        TextView skipAdButton = new TextView(context);
        skipAdButton.setText(getCloseLabel());
        skipAdButton.setTextColor(0xFF8e8e8e);
        skipAdButton.setGravity(Gravity.CENTER);
        skipAdButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        RelativeLayout.LayoutParams skipAdButtonParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sits on the continue button's baseline, to its left, with a gap of twice innerPadding.
        skipAdButtonParam.addRule(RelativeLayout.ALIGN_BASELINE, continueButton.getId());
        skipAdButtonParam.addRule(RelativeLayout.LEFT_OF, continueButton.getId());
        skipAdButtonParam.rightMargin = innerPadding * 2;
        skipAdButton.setLayoutParams(skipAdButtonParam);
        skipAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onForceClose();
                }
            }
        });

        mainLayout.addView(titleView);
        mainLayout.addView(contentText);
        mainLayout.addView(continueButton);
        mainLayout.addView(skipAdButton);
        contentLayout.addView(mainLayout);
    }


    private String getCloseMessage() {
        return isChineseLocale() ? "跳过广告将失去奖励，是否跳过？" : "Closing ad will lose reward, still close?";
    }


    private String getCloseLabel() {
        return isChineseLocale() ? "跳过广告" : "Close";
    }


    private String getContinueLabel() {
        return isChineseLocale() ? "继续播放" : "Continue";
    }


    private String getTitleText() {
        return isChineseLocale() ? "关闭广告？" : "Closing Ad?";
    }


    /**
     * True when the language code contains "zh"; a null locale or an empty language falls back to
     * English.
     */
    private boolean isChineseLocale() {
        Locale current = getContext().getResources().getConfiguration().locale;
        if (current == null || TextUtils.isEmpty(current.getLanguage())) {
            return false;
        }
        return current.getLanguage().contains("zh");
    }


    /**
     * Does nothing before onCreate has built contentLayout. Rotation 1 gives 90 degrees, 2 gives
     * 270, 3 gives 180 and any other value 0. With the square window set in onCreate, a 907x512
     * box still fits after a quarter turn, because neither side exceeds 907.
     */
    void setContentRotation(int rotation) {
        if (contentLayout == null) {
            return;
        }
        if (rotation == 3) {
            contentLayout.setRotation(180);
        } else if (rotation == 1) {
            contentLayout.setRotation(90);
        } else if (rotation == 2) {
            contentLayout.setRotation(270);
        } else {
            contentLayout.setRotation(0);
        }
    }


    void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window gets dialogWidth for both width and height, so it is square. buildLayout must
        // run before setContentView, because contentLayout is created only there.
        if (getWindow() != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(getWindow().getAttributes());
            params.width = dialogWidth;
            params.height = dialogWidth;
            getWindow().setAttributes(params);
        }

        buildLayout();
        setContentView(contentLayout);
    }
}
