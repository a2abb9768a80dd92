/*
 * Shows the about screen. onCreate sets the toolbar title, fills the version label with the
 * app_version string followed by the installed package's versionName, and wires the back button to
 * finish the activity. onPrivacyTap opens PrivacyThat; its single View parameter matches the form
 * Android uses for click handlers.
 */
package com.alririx.WRSGM.ccadk.dvr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alririx.WRSGM.PrivacyThat;
import com.alririx.WRSGM.R;

public class AboutActivity extends AppCompatActivity {
    private TextView tvTopTitle;
    private TextView tvAppVersion;
    private ImageButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_about);
        tvTopTitle = findViewById(R.id.toolbar_title);
        tvTopTitle.setText(getString(R.string.about));
        btnBack = findViewById(R.id.left_btn);
        tvAppVersion = findViewById(R.id.tv_app_version);
        // The label is the app_version text, then a space, then the version name, so a failed
        // lookup leaves the text with a trailing space.
        tvAppVersion.setText(getString(R.string.app_version)+" "+getVersionName(this));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
    }
    /**
     * Asks PackageManager about this app's own package with no flags. If NameNotFoundException is
     * thrown, the trace is printed and the initial empty string is returned instead.
     */
    public String getVersionName(Context context) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    public void onPrivacyTap(View view) {
        startActivity(new Intent(this, PrivacyThat.class));
    }
}
