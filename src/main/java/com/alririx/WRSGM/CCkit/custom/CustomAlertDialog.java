package com.alririx.WRSGM.CCkit.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.alririx.WRSGM.R;

/**
 * The kit's message dialog: a message with one button (cc_view_dialog_singlebtn), or a title,
 * a message and two buttons (cc_view_dialog). A button closes the dialog and then calls its
 * listener.
 */
public class CustomAlertDialog extends Dialog implements View.OnClickListener {

    private OnDialogButtonClickLister buttonClickListener;
    private OnDialogSingleButtonClickLister singleButtonClickListener;

    /**
     * A message and an OK button.
     */
    public CustomAlertDialog(Context context, String msg) {
        this(context, null, msg, context.getString(R.string.ok));
    }

    /**
     * An optional title (none when null), a message and one button.
     */
    public CustomAlertDialog(Context context, String title, String msg, String button) {
        super(context, R.style.CustomDialog_CC);
        setContentView(R.layout.cc_view_dialog_singlebtn);
        setTexts(title, msg);
        TextView single = findViewById(R.id.btn_single);
        single.setText(button);
        single.setOnClickListener(this);
    }

    /**
     * An optional title (none when null), a message, and a left and a right button.
     */
    public CustomAlertDialog(Context context, String title, String msg, String left, String right) {
        super(context, R.style.CustomDialog_CC);
        setContentView(R.layout.cc_view_dialog);
        setTexts(title, msg);
        TextView leftBtn = findViewById(R.id.btn_left);
        leftBtn.setText(left);
        leftBtn.setOnClickListener(this);
        TextView rightBtn = findViewById(R.id.btn_right);
        rightBtn.setText(right);
        rightBtn.setOnClickListener(this);
    }

    private void setTexts(String title, String msg) {
        TextView titleTxt = findViewById(R.id.txt_title);
        if (title == null) {
            titleTxt.setVisibility(View.GONE);
        } else {
            titleTxt.setText(title);
        }
        ((TextView) findViewById(R.id.txt_content)).setText(msg);
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickLister listener) {
        this.buttonClickListener = listener;
    }

    public void setOnDialogSingleButtonClickListener(OnDialogSingleButtonClickLister listener) {
        this.singleButtonClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        int id = view.getId();
        if (id == R.id.btn_single) {
            if (singleButtonClickListener != null) singleButtonClickListener.single_Click(this);
        } else if (id == R.id.btn_left) {
            if (buttonClickListener != null) buttonClickListener.leftClick(this);
        } else if (id == R.id.btn_right) {
            if (buttonClickListener != null) buttonClickListener.rightClick(this);
        }
    }

    public interface OnDialogButtonClickLister {
        void leftClick(DialogInterface dialog);

        void rightClick(DialogInterface dialog);
    }

    public interface OnDialogSingleButtonClickLister {
        void single_Click(DialogInterface dialog);
    }
}
