/*
 * Consent screen drawn over a transparent window. The stored isShowBluTip flag picks the buttons:
 * before consent, cancel and agree are shown; afterwards only OK is shown. Agreeing stores the
 * flag, starts DVRActivity for video and closes this screen, while cancel ends the process and
 * Back sends the task to the background.
 */
package com.alririx.WRSGM;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.alririx.WRSGM.ccadk.dvr.DVRActivity;
import com.alririx.WRSGM.common.utils.PreferenceUtil;

import java.lang.reflect.Method;

public class PrivacyThat extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_layout);

        Button cancelButton = findViewById(R.id.cancel);
        Button agreeButton = findViewById(R.id.agree);
        Button okButton = findViewById(R.id.ok_btn);
        // The status bar is made translucent so the layout extends beneath it, and then the window
        // itself is made translucent.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        translucentActivity(this);
        // Once consent is stored, the screen only informs, and OK just closes it.
        if (PreferenceUtil.getBoolean("isShowBluTip",false)){
            cancelButton.setVisibility(View.GONE);
            agreeButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and the task moves to the background, so this screen cannot be closed
        // without a choice. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the window and decor backgrounds, then calls Activity's hidden convertToTranslucent
     * through reflection. It passes the options read from the hidden getActivityOptions and a null
     * listener; the listener type is found by scanning nested classes for a name containing
     * TranslucentConversionListener. Any failure is printed and ignored, which leaves only the
     * transparent background.
     */
    private void translucentActivity(Activity activity) {
        try {
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            activity.getWindow().getDecorView().setBackground(null);

            Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Object options = getActivityOptions.invoke(activity);

            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            for (Class clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent"
                    , translucentConversionListenerClazz, ActivityOptions.class);
            convertToTranslucent.setAccessible(true);
            convertToTranslucent.invoke(activity, null, options);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Consent is stored before leaving, so later launches show only the OK button.
     */
    public void confirmTap(View view) {
        PreferenceUtil.commitBoolean("isShowBluTip",true);
        Intent inRec = new Intent(this, DVRActivity.class);
        inRec.putExtra("recOrPhoto","video");
        startActivity(inRec);
        finish();
    }

    public void exitApp(View view) {
        System.exit(0);
    }

    public void okTap(View view) {
        finish();
    }
}
