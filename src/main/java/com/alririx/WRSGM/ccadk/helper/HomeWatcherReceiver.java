package com.alririx.WRSGM.ccadk.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alririx.WRSGM.CCkit.callback.AppStatusTracker;
import com.alririx.WRSGM.CCkit.util.CCLog;

/**
 * Registered by DVRActivity for ACTION_CLOSE_SYSTEM_DIALOGS and ACTION_SCREEN_OFF. The home key
 * (reason "homekey") and the screen going off both send the app to the background, and both hand
 * over to AppStatusTracker.handleBackground(), which CCKit.init has set up before DVRActivity
 * registers this receiver. Other reasons (recent apps, dialogs) are ignored.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    private static final String TAG = "HomeWatcherReceiver";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        CCLog.i(TAG, "onReceive action:" + action);
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                AppStatusTracker.getInstance().handleBackground();
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            AppStatusTracker.getInstance().handleBackground();
        }
    }
}
