package com.alririx.WRSGM.common.wheelview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alririx.WRSGM.R;

/**
 * The texts a WheelView shows, one row of cc_item_wheelview (txt_wheel_item) each.
 */
public class WheelTextAdapter {
    private final Context context;
    private final String[] items;

    public WheelTextAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    /**
     * The row for index; convertView, when given, is a row made earlier and is reused.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cc_item_wheelview, parent, false);
            // The wheel draws rows that have no parent; a row needs layout params to take new text.
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView textView = convertView.findViewById(R.id.txt_wheel_item);
        textView.setText(items[index]);
        return convertView;
    }
}
