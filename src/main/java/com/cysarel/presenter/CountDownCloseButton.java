/*
 * Close button that can count down seconds before it reacts, drawing one of two asset bitmaps with
 * a number over it. show starts the countdown and showCloseImmediately skips it. Clicks reach the
 * listener given to setCloseClickedListener only after the countdown ends, and at most once per
 * 300 ms.
 */
package com.cysarel.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysarel.util.AssetUtils;

import java.util.Locale;

public class CountDownCloseButton extends FrameLayout implements View.OnClickListener {
    /**
     * activeCloseImage shows while counting down and closeImage once the button is clickable.
     * Either may be null, in which case setCloseButtonImage uses a system icon.
     */
    private Bitmap activeCloseImage;
    private Bitmap closeImage;
    private View.OnClickListener clickListener;

    private int countDown;

    private ImageView imageView;
    private TextView countText;
    private long lastClickTime = 0;

    public CountDownCloseButton(Context context) {
        super(context);
        activeCloseImage = AssetUtils.loadBitmap(context, "zp_force_close_button_bg.png");
        closeImage = AssetUtils.loadBitmap(context, "zp_force_close_button.png");
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        countText = new TextView(context);
        countText.setTextSize(16);
        countText.setTextColor(Color.WHITE);
        countText.setGravity(Gravity.CENTER);
        addView(imageView);
        addView(countText);
    }


    /**
     * Shows remaining and re-posts itself a second later with remaining - 1; while counting, the
     * view's click listener is cleared, so taps do nothing. A count of 3 shows 3, 2, 1 for about a
     * second each, and the button becomes clickable after about 3 s. Zero or less makes it
     * clickable at once.
     */
    private void startCountDown(final int remaining) {
        if (remaining <= 0) {
            countText.setVisibility(GONE);
            setOnClickListener(this);
            setCloseButtonImage(closeImage);
            return;
        }
        countText.setVisibility(VISIBLE);
        setOnClickListener(null);
        countText.setText(String.format(Locale.CHINA, "%d", remaining));
        countText.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCountDown(remaining - 1);
            }
        }, 1000);
    }


    public void show() {
        setCloseButtonImage(activeCloseImage);
        this.setVisibility(VISIBLE);
        startCountDown(countDown);
    }


    public void showCloseImmediately() {
        setCloseButtonImage(closeImage);
        this.setVisibility(VISIBLE);
        setOnClickListener(this);
    }


    void alignBottomRight() {
        // Needs FrameLayout.LayoutParams already set by the parent, otherwise nothing changes; the
        // number is turned 90 degrees for this placement.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params != null) {
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            countText.setRotation(90);
            setLayoutParams(params);
        }
    }


    void alignTopLeft() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params != null) {
            params.gravity = Gravity.TOP | Gravity.LEFT;
            countText.setRotation(-90);
            setLayoutParams(params);
        }
    }


    void alignTopRight() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params != null) {
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            countText.setRotation(0);
            setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        // A click within 300 ms of the last accepted one is dropped, so a double tap reaches the
        // listener once.
        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }


    void setCloseButtonImage(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        }
    }


    void setCloseClickedListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }


    void setCount(int count) {
        this.countDown = count;
    }
}
