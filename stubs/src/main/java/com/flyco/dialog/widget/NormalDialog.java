/*
 * Stand-in for FlycoDialog (com.flyco.dialog), written from the app's calls: a platform Dialog
 * built in code when shown, with a title and a line under it, the content, and one button per
 * text in the given order. A button runs the listener at its index, or closes the dialog when it
 * has none; listeners may be set after show(), as the app does.
 */
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

public class NormalDialog extends Dialog {
    private String mTitle;
    private boolean mTitleShow = true;
    private int mTitleTextColor = Color.BLACK;
    private int mTitleLineColor = Color.LTGRAY;
    private float mCornerRadius;
    private String mContent;
    private int mContentGravity = Gravity.CENTER_VERTICAL;
    /**
     * With no btnText call the dialog has no buttons at all; here the count is just the number of
     * texts, whereas FlycoDialog sets the count separately with btnNum.
     */
    private String[] mBtnTexts = {};
    private float[] mBtnTextSizes = {};
    private float mWidthScale;
    private OnBtnClickL[] mListeners = {};

    public NormalDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public NormalDialog title(String title) {
        mTitle = title;
        return this;
    }

    public NormalDialog isTitleShow(boolean show) {
        mTitleShow = show;
        return this;
    }

    public NormalDialog titleTextColor(int color) {
        mTitleTextColor = color;
        return this;
    }

    public NormalDialog titleLineColor(int color) {
        mTitleLineColor = color;
        return this;
    }

    /** In dp. */
    public NormalDialog cornerRadius(float radius) {
        mCornerRadius = radius;
        return this;
    }

    public NormalDialog content(String content) {
        mContent = content;
        return this;
    }

    public NormalDialog contentGravity(int gravity) {
        mContentGravity = gravity;
        return this;
    }

    public NormalDialog btnText(String... texts) {
        mBtnTexts = texts;
        return this;
    }

    /** In sp, one per button. */
    public NormalDialog btnTextSize(float... sizes) {
        mBtnTextSizes = sizes;
        return this;
    }

    /** The dialog's width as a share of the screen's. */
    public NormalDialog widthScale(float scale) {
        mWidthScale = scale;
        return this;
    }

    public void setOnBtnClickL(OnBtnClickL... listeners) {
        mListeners = listeners;
    }

    @Override
    public void show() {
        Context context = getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int pad = (int) (16 * metrics.density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(mCornerRadius * metrics.density);
        root.setBackground(background);
        if (mTitleShow) {
            TextView title = new TextView(context);
            title.setText(mTitle);
            title.setTextColor(mTitleTextColor);
            title.setTextSize(18);
            title.setPadding(pad, pad, pad, pad / 2);
            root.addView(title);
            View line = new View(context);
            line.setBackgroundColor(mTitleLineColor);
            root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) metrics.density)));
        }
        TextView content = new TextView(context);
        content.setText(mContent);
        content.setGravity(mContentGravity);
        content.setPadding(pad, pad, pad, pad);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        for (int i = 0; i < mBtnTexts.length; i++) {
            final int index = i;
            TextView button = new TextView(context);
            button.setText(mBtnTexts[i]);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, pad / 2, 0, pad);
            if (i < mBtnTextSizes.length) {
                button.setTextSize(mBtnTextSizes[i]);
            }
            button.setOnClickListener(v -> {
                if (index < mListeners.length && mListeners[index] != null) {
                    mListeners[index].onBtnClick();
                } else {
                    dismiss();
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);
        setContentView(root);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (mWidthScale > 0) {
            window.setLayout((int) (metrics.widthPixels * mWidthScale), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.show();
    }
}
