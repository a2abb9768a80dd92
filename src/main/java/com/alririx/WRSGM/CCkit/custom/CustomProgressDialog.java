/*
 * A waiting dialog whose text can change while it shows: the constructor sets the layout and keeps
 * its message view, and setMessage writes to it.
 */
package com.alririx.WRSGM.CCkit.custom;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.alririx.WRSGM.R;

/**
 * A spinning wheel with a message (cc_view_progress_dialog), shown while the app waits.
 */
public class CustomProgressDialog extends Dialog {

    private TextView msgTxt;

    public CustomProgressDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.cc_view_progress_dialog);
        // A touch outside does not close it, but the back key still can, because the dialog stays
        // cancelable.
        setCanceledOnTouchOutside(false);
        msgTxt = findViewById(R.id.tv_msg);
    }

    public void setMessage(String msg) {
        msgTxt.setText(msg);
    }
}
