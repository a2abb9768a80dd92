package com.alririx.WRSGM.common.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alririx.WRSGM.R;

/**
 * A tab of a bottom bar: a picture over a label (layout_bottommenu), set from the normalpic,
 * presspic and text attributes. It starts in the normal state; onSelete shows the pressed picture
 * and colour, onSuoFang the normal ones again.
 */
public class BottomMenu extends LinearLayout {
    private final ImageView ivMenu;
    private final TextView tvMenu;
    private final int normalPic;
    private final int pressPic;

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.layout_bottommenu, this, true);
        ivMenu = findViewById(R.id.ivmenu);
        tvMenu = findViewById(R.id.tvmenu);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomMenu);
        normalPic = a.getResourceId(R.styleable.BottomMenu_normalpic, 0);
        pressPic = a.getResourceId(R.styleable.BottomMenu_presspic, 0);
        tvMenu.setText(a.getString(R.styleable.BottomMenu_text));
        a.recycle();
        onSuoFang();
    }

    /**
     * Shows the tab as the selected one.
     */
    public void onSelete() {
        ivMenu.setImageResource(pressPic);
        tvMenu.setTextColor(getResources().getColor(R.color.text_press));
    }

    /**
     * Shows the tab as not selected.
     */
    public void onSuoFang() {
        ivMenu.setImageResource(normalPic);
        tvMenu.setTextColor(getResources().getColor(R.color.text_normal));
    }
}
