/*
 * A help menu with a back button and three streaming entries. The first entry opens a web document
 * in PublicWeb when a network is available. The second and third open DescriptionActivity with
 * type 4 and type 5.
 */
package com.alririx.WRSGM.ccadk.dvr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alririx.WRSGM.PublicWeb;
import com.alririx.WRSGM.R;

import org.videolan.libvlc.VLCApplication;

public class HelpActivity2 extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_help2);

        initView();
    }

    private void initView() {
        TextView titleTxt = findViewById(R.id.toolbar_title);
        titleTxt.setText(getString(R.string.general_qa2));

        ImageButton btn = findViewById(R.id.left_btn);
        // The back button and the three streaming views share this activity as their click
        // listener.
        btn.setOnClickListener(this);
        TextView function = findViewById(R.id.stream_function1);
        function.setOnClickListener(this);

        TextView attention = findViewById(R.id.stream_function2);
        attention.setOnClickListener(this);

        TextView problem = findViewById(R.id.stream_function3);
        problem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_function) {
            Intent intent = new Intent(this, DescriptionActivity.class);
            intent.putExtra("type", DescriptionActivity.TYPE_FOREMOST);
            startActivity(intent);
        } else if (id == R.id.txt_attention) {
            Intent intent = new Intent(this, DescriptionActivity.class);
            intent.putExtra("type", DescriptionActivity.TYPE_ATTENTION);
            startActivity(intent);
        } else if (id == R.id.txt_problem) {
            Intent intent = new Intent(this, DescriptionActivity.class);
            intent.putExtra("type", DescriptionActivity.TYPE_PROBLEM);
            startActivity(intent);
        } else if (id == R.id.left_btn) {
            finish();
        } else if (id == R.id.stream_function1) {
            // 流媒体 说明
            if (VLCApplication.isNetworkAvailable(this)) {
                // The page address and title are passed through static fields on VLCApplication
                // rather than intent extras, and both are set before PublicWeb starts.
                VLCApplication.webUrl = "https://docs.example/view-doc/view.html?url=https%3A%2F%2Fstatic.docs.example%2Fstreaming-manual.pdf";
                VLCApplication.webTitle = getString(R.string.stream_function1);
                Intent intent = new Intent(this, PublicWeb.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.none_network, Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.stream_function2) {
            Intent intent = new Intent(this, DescriptionActivity.class);
            // The literals 4 and 5 select the second and third streaming pages in
            // DescriptionActivity.
            intent.putExtra("type", 4);
            startActivity(intent);
        } else if (id == R.id.stream_function3) {
            Intent intent = new Intent(this, DescriptionActivity.class);
            intent.putExtra("type", 5);
            startActivity(intent);
        }
    }
}
