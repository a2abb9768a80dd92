/*
 * Picks a firmware file when the screen starts, then on the tap uploads it to the camera as a
 * multipart file field and reads the camera's XML reply. The progress callback, the reply callback
 * and the Wi-Fi receiver all end an attempt through upgradeSucceeded or upgradeFailed. These two
 * share the isUploading flag, so only the first outcome of an attempt takes effect. Success posts
 * the event and closes the screen; failure resets the progress views and enables the button for
 * another try. The receiver is registered in initEvents and unregistered in onDestroy.
 */
package com.alririx.WRSGM.module.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseActivity;
import com.alririx.WRSGM.ccadk.dvr.ReceiverRegistrar;
import com.alririx.WRSGM.common.utils.BitmapUtils;
import com.alririx.WRSGM.common.utils.XmlToJson;
import com.okhttplib.HttpInfo;
import com.okhttplib.OkHttpUtil;
import com.okhttplib.bean.UploadFileInfo;
import com.okhttplib.callback.ProgressCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import java.io.File;

/**
 * Camera firmware update. The firmware is the first .bin file in the DVRbin folder that RecSetting
 * creates; it is sent to the camera the way RecSetting.upLoad sends one. A reply with Status 0 is a
 * success: RecSetting is told through the EventBus string "upgrade_suc" and this screen closes.
 */
public class UpgradeActivity extends BaseActivity {
    private TextView txtContent;
    private TextView txtProgress;
    private ProgressBar progressBar;
    private Button btnSure;

    /**
     * Set once in init. It stays null when the folder holds no .bin file, and in that case btnSure
     * is hidden.
     */
    private File firmware;
    /**
     * True from the start of an upload until its outcome is shown, so each upload ends only once.
     */
    private boolean isUploading = false;
    /**
     * Created and registered in initEvents, unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;

    @Override
    protected int setViewId() {
        return R.layout.cc_activity_upgrade;
    }

    @Override
    protected void findView() {
        TextView titleTxt = findViewById(R.id.toolbar_title);
        titleTxt.setText(getString(R.string.firmware_upgrade));
        ImageButton btnBack = findViewById(R.id.left_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtContent = findViewById(R.id.txt_content);
        txtProgress = findViewById(R.id.txt_progress);
        progressBar = findViewById(R.id.progressBar);
        btnSure = findViewById(R.id.btn_sure);
    }

    @Override
    protected void init() {
        // listFiles gives null when the folder is missing or unreadable, and that is handled as no
        // firmware. The pick follows listFiles' order, which File does not define, so with several
        // .bin files any one of them may be chosen.
        File[] files = new File(BitmapUtils.getSDPath() + "/DVRbin").listFiles();
        if (files != null) {
            for (File file : files) {
                // The match ignores case, so FW.BIN and fw.bin both qualify; a folder whose name
                // ends in .bin is skipped.
                if (file.isFile() && file.getName().toLowerCase().endsWith(".bin")) {
                    firmware = file;
                    break;
                }
            }
        }
        if (firmware == null) {
            txtContent.setText(getString(R.string.none_file));
            btnSure.setVisibility(View.GONE);
        } else {
            txtContent.setText(firmware.getName());
        }
    }

    @Override
    protected void initEvents() {
        // The camera's Wi-Fi going away while the file is being sent ends the upload as failed.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without NetworkInfo, or with a connected one, is ignored. A
                // disconnect calls upgradeFailed, which does nothing unless an upload is running.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && !info.isConnected()) {
                    upgradeFailed();
                }
            }
        };
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // From API 26 the receiver is registered through ReceiverRegistrar with the not-exported
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ReceiverRegistrar.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void loadData() {

    }

    /**
     * The upgrade button's android:onClick.
     */
    public void upgradeTap(View view) {
        // A second tap while an upload runs is dropped, so only one upload runs at a time.
        if (isUploading) {
            return;
        }
        isUploading = true;
        btnSure.setEnabled(false);
        // The progress bar is reset to 0 and shown with its text before the request starts, so a
        // retry does not show the last attempt's percentage.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        txtProgress.setText(getString(R.string.uploading_firmware));
        txtProgress.setVisibility(View.VISIBLE);

        // The file is sent to the camera's root URL under the form field name uploadFile, and
        // doUploadFileAsync below starts it without blocking.
        HttpInfo info = HttpInfo.Builder().setUrl("http://192.168.1.254")
                .addUploadFile(new UploadFileInfo().setInterfaceParamName("uploadFile").setFilePathWithName(firmware.getPath()).setProgressCallback(new ProgressCallback() {
                    @Override
                    public void onProgressMain(int percent, long bytesWritted, long totalBytes, boolean done) {
                        // Progress that arrives after the attempt has ended, through failure or
                        // onDestroy, is not shown.
                        if (isUploading) {
                            progressBar.setProgress(percent);
                            txtProgress.setText(getString(R.string.uploading_firmware) + " " + percent + "%");
                        }
                    }

                    @Override
                    public void onResponseMain(String bodyStr, HttpInfo info) {
                        // bodyStr is null when no answer came; that reads as a failure too.
                        boolean success = false;
                        try {
                            // Success needs the reply's Function object to hold Status 0. A
                            // missing key throws JSONException and counts as a failure, as does
                            // any other status value.
                            success = XmlToJson.convertXml2Json(bodyStr).getJSONObject("Function").getInt("Status") == 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (success) {
                            upgradeSucceeded();
                        } else {
                            upgradeFailed();
                        }
                    }
                })).build();

        OkHttpUtil.getDefault(this).doUploadFileAsync(info);
    }

    private void upgradeSucceeded() {
        // Returns unless an upload is running, so a late reply or a disconnect after an outcome,
        // or after onDestroy, changes nothing.
        if (!isUploading) {
            return;
        }
        // The flag is cleared before the toast and the post, so a disconnect broadcast while the
        // screen finishes does not also report a failure.
        isUploading = false;
        Toast.makeText(this, R.string.upgrade_suc, Toast.LENGTH_SHORT).show();
        // RecSetting, waiting below this screen, goes back to the live view.
        EventBus.getDefault().post("upgrade_suc");
        finish();
    }

    private void upgradeFailed() {
        if (!isUploading) {
            return;
        }
        // The flag is cleared first, so a later reply or broadcast cannot report this attempt
        // again.
        isUploading = false;
        Toast.makeText(this, R.string.upgrade_fail, Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.GONE);
        txtProgress.setVisibility(View.GONE);
        // Together with the hidden views, this returns the screen to its state before the tap,
        // ready for another try.
        btnSure.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An answer arriving after this is ignored.
        isUploading = false;
        // Undoes the registration made in initEvents, so the receiver stops calling into the
        // finished screen.
        this.unregisterReceiver(mReceiver);
    }
}
