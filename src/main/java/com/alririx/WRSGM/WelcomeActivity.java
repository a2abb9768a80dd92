package com.alririx.WRSGM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alririx.WRSGM.ccadk.dvr.DVRActivity;
import com.alririx.WRSGM.common.utils.PreferenceUtil;

/**
 * Launcher. Until consent is stored in isShowBluTip it opens PrivacyThat, which stores it and opens
 * DVRActivity on agree; after that it opens DVRActivity directly, the way PrivacyThat does.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        if (PreferenceUtil.getBoolean("isShowBluTip", false)) {
            Intent inRec = new Intent(this, DVRActivity.class);
            inRec.putExtra("recOrPhoto", "video");
            startActivity(inRec);
        } else {
            startActivity(new Intent(this, PrivacyThat.class));
        }
        finish();
    }
}
