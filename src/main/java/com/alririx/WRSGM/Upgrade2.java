package com.alririx.WRSGM;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tells that a newer version of the app is published. DVRActivity opens it, with no extras, when
 * the update server lists a version other than the installed one.
 */
public class Upgrade2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade2_layout);
    }

    /**
     * Opens this app's page in the app store, then closes the notice.
     */
    public void updateTap(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.dialog_no_app, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    public void cancelTap(View view) {
        finish();
    }
}
