package com.alririx.WRSGM;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.videolan.libvlc.VLCApplication;

/**
 * Shows a web page. The page and its title come from VLCApplication.webUrl and webTitle, which the
 * caller sets before starting this screen.
 */
public class PublicWeb extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_web);

        TextView titleTxt = findViewById(R.id.toolbar_title);
        titleTxt.setText(VLCApplication.webTitle);
        ImageButton btnBack = findViewById(R.id.left_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = findViewById(R.id.webview1);
        // The document viewer page renders with JavaScript; links stay in this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(VLCApplication.webUrl);
    }
}
