package com.alririx.WRSGM.ccadk.dvr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alririx.WRSGM.CCkit.custom.CustomAlertDialog;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.ccadk.util.ClearCacheHelper;

import java.io.File;

/**
 * The "me" entry of the home screen: help, about and the app's cache. DVRActivity opens it for a
 * result; the home and album tabs close it with REQUEST_CODE_ADD or REQUEST_CODE_LOCAL as the result
 * code, and the album one makes DVRActivity open the album.
 */
public class MeActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvCacheSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_me);

        TextView titleTxt = findViewById(R.id.toolbar_title);
        titleTxt.setText(getString(R.string.me));
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.layout_help).setOnClickListener(this);
        findViewById(R.id.layout_about).setOnClickListener(this);
        findViewById(R.id.txt_home).setOnClickListener(this);
        findViewById(R.id.txt_album).setOnClickListener(this);

        tvCacheSize = findViewById(R.id.tv_cache_size);
        tvCacheSize.setText(getCacheSize());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_btn) {
            finish();
        } else if (id == R.id.layout_help) {
            startActivity(new Intent(this, HelpActivity2.class));
        } else if (id == R.id.layout_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.txt_home) {
            setResult(DVRActivity.REQUEST_CODE_ADD);
            finish();
        } else if (id == R.id.txt_album) {
            setResult(DVRActivity.REQUEST_CODE_LOCAL);
            finish();
        }
    }

    /**
     * Public with a single View parameter, so the cache row's android:onClick can call it. Asks
     * first, then empties the cache folders and shows the size left.
     */
    public void onClearCacheTap(View view) {
        CustomAlertDialog alertDialog = new CustomAlertDialog(this, null, getString(R.string.clear_cache_confirm),
                getString(R.string.cancel), getString(R.string.ok));
        alertDialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
            @Override
            public void rightClick(DialogInterface dialog) {
                ClearCacheHelper.clearAllCache(MeActivity.this, new ClearCacheHelper.isFinishedListener() {
                    @Override
                    public void onFinishProgress(int i) {
                        tvCacheSize.setText(getCacheSize());
                    }
                });
            }

            @Override
            public void leftClick(DialogInterface dialog) {
            }
        });
        alertDialog.show();
    }

    /**
     * Size of the folders ClearCacheHelper empties: the internal cache and, when there is one, the
     * external cache.
     */
    private String getCacheSize() {
        long size = getFolderSize(getCacheDir());
        File externalCache = getExternalCacheDir();
        if (externalCache != null) {
            size += getFolderSize(externalCache);
        }
        return Formatter.formatFileSize(this, size);
    }

    private long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }
}
