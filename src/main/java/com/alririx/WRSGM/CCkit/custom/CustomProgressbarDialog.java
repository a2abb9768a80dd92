package com.alririx.WRSGM.CCkit.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alririx.WRSGM.R;

/**
 * Download progress (cc_view_progressbar_dialog): file index of all, amount done of the file's
 * total, a bar with the percent, and a cancel button that calls the listener.
 */
public class CustomProgressbarDialog extends Dialog {

    private TextView indexTxt, progressTxt, percentTxt;
    private ProgressBar progressBar;
    private OnDialogClickLister listener;

    public CustomProgressbarDialog(Context context) {
        super(context, R.style.CustomDialog_CC);
        setContentView(R.layout.cc_view_progressbar_dialog);
        indexTxt = findViewById(R.id.txt_index);
        progressTxt = findViewById(R.id.txt_progress);
        percentTxt = findViewById(R.id.progress_label);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.btn_single).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.single_Click(CustomProgressbarDialog.this);
            }
        });
    }

    public void setOnClickListener(OnDialogClickLister listener) {
        this.listener = listener;
    }

    /**
     * Shows file index of all, "hasCompleted/total" for the current file, and percent (0 to 100).
     */
    public void updateProgress(String hasCompleted, String total, int percent, int index, int all) {
        indexTxt.setText(index + "/" + all);
        progressTxt.setText(hasCompleted + "/" + total);
        percentTxt.setText(percent + "%");
        progressBar.setProgress(percent);
    }

    public interface OnDialogClickLister {
        void single_Click(DialogInterface dialog);
    }
}
