/*
 * Shows one static help page, chosen by the int "type" extra, which defaults to TYPE_FOREMOST when
 * absent. Each type picks a layout and a title. Types 0 and 3 to 5 share the foremost layout and
 * fill its text view from an HTML string resource. Type 1 sets only its title. After the layout is
 * set, the back button is wired to finish.
 */
package com.alririx.WRSGM.ccadk.dvr;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alririx.WRSGM.R;

public class DescriptionActivity extends AppCompatActivity {

    /**
     * Type codes read from the "type" extra. Values 4 and 5 are used as plain literals below and
     * by HelpActivity2.
     */
    public static final int TYPE_FOREMOST = 0;
    public static final int TYPE_ATTENTION = 1;
    public static final int TYPE_PROBLEM = 2;
    public static final  int TYPE_USE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int type = TYPE_FOREMOST;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Falls back to TYPE_FOREMOST when the bundle has no "type" key.
            type = bundle.getInt("type", TYPE_FOREMOST);
        }
        if (type == TYPE_FOREMOST) {
            setContentView(R.layout.cc_activity_foremost);
            TextView titleTxt = findViewById(R.id.toolbar_title);
            titleTxt.setText(R.string.qa_foremost);
            TextView function = findViewById(R.id.txt_function);
            // Html.fromHtml renders the markup in the string resource into styled text.
            function.setText(Html.fromHtml(getString(R.string.qa_foremost_desc)));
        } else if (type == TYPE_ATTENTION) {
            setContentView(R.layout.cc_activity_attention);
            TextView titleTxt = findViewById(R.id.toolbar_title);
            titleTxt.setText(R.string.qa_attention);
        } else if (type == TYPE_PROBLEM) {
            setContentView(R.layout.cc_activity_problem);
            TextView titleTxt = findViewById(R.id.toolbar_title);
            titleTxt.setText(R.string.qa_problem);
            TextView problem = findViewById(R.id.txt_problem);
            problem.setText(Html.fromHtml(getString(R.string.qa_problem_desc)));
        }else if(type == TYPE_USE){
            setContentView(R.layout.cc_activity_foremost);
            TextView titleTxt = findViewById(R.id.toolbar_title);
            titleTxt.setText(R.string.stream_function1);
            TextView function = findViewById(R.id.txt_function);
            function.setText(Html.fromHtml(getString(R.string.stream_function_desc1)));
        }else if(type == 4){
            setContentView(R.layout.cc_activity_foremost);
            TextView titleTxt = findViewById(R.id.toolbar_title);
            titleTxt.setText(R.string.stream_function2);
            TextView function = findViewById(R.id.txt_function);
            function.setText(Html.fromHtml(getString(R.string.stream_function_desc2)));
        }else if(type == 5){
            setContentView(R.layout.cc_activity_foremost);
            TextView titleTxt = findViewById(R.id.toolbar_title);
            titleTxt.setText(R.string.stream_function3);
            TextView function = findViewById(R.id.txt_function);
            function.setText(Html.fromHtml(getString(R.string.stream_function_desc3)));
        }
        // Must come after setContentView, because it looks up left_btn in whichever layout was
        // chosen.
        initListener();
    }

    private void initListener() {
        ImageButton btn = findViewById(R.id.left_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
