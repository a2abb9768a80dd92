/*
 * Connects the phone to a DVR camera. onCreate picks the title from the NowDvrType preference and
 * wires the back button and the connect button; connect sends the user to Wi-Fi settings through
 * toWiFiSetting. onResume calls openSession, which disables the button, shows the verifying text
 * and sends one GET to a fixed address chosen by NowDvrType. On success storeCameraWifi runs and
 * RecVideoPlayer starts with recOrPhoto set to video. On error the button is restored so the user
 * can pick a network again.
 */
package com.alririx.WRSGM.ccadk.dvr;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alririx.WRSGM.CCkit.util.CCLog;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.module.recording.ui.RecVideoPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

/**
 * Shown until the device answers. Each resume probes the DVR over HTTP; a successful response
 * stores WifiInfo.getSSID (quoted) as "ssid" in "myPref" and opens RecVideoPlayer.
 */
public class AddDeviceActivity extends AppCompatActivity {
    /**
     * Kept as a field because openSession and both error listeners change its enabled state, text,
     * colour and background after onCreate.
     */
    private TextView connect;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_add_device);
        TextView titleTxt = findViewById(R.id.toolbar_title);
        ImageButton backBtn = findViewById(R.id.left_btn);
        connect = findViewById(R.id.connect);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toWiFiSetting(AddDeviceActivity.this,true);
            }
        });
        // NowDvrType defaults to 1 when unset, so only a stored 0 selects liveview_title2; any
        // other value, such as 2, gets liveview_title. openSession uses the same test to choose
        // its request.
        int NowDvrType = PreferenceUtil.getInt("NowDvrType", 1);
        if (NowDvrType == 0){
            titleTxt.setText(getString(R.string.liveview_title2));
        }else {
            titleTxt.setText(getString(R.string.liveview_title));
        }

    }
    private void back() {
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Probing on every resume means that coming back from the Wi-Fi picker retries by itself,
        // with no extra tap.
        openSession();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A probe answered after leaving would open the player over the screen left to; the
        // next resume probes again.
        VLCApplication.queue.cancelAll(this);
    }
    private void openSession() {
        // The button stays disabled until an error listener enables it again. On success the
        // activity finishes instead, so the button is never re-enabled there.
        connect.setEnabled(false);
        connect.setText(getString(R.string.device_verifying));
        connect.setTextColor(getResources().getColor(R.color.black));
        connect.setBackground(null);

        int NowDvrType = PreferenceUtil.getInt("NowDvrType", 1);
            // Type 0: the response body is parsed as JSON, and its device_name decides the SQ82S
            // boolean stored through PreferenceUtil.
            if (NowDvrType == 0){
            StringRequest request = new StringRequest(Request.Method.GET,"http://192.168.10.1:8082/api/getdeviceinfo/?custom=1&cmd=2002", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {

                    try {
                        JSONObject jsonObject =new JSONObject(s);
                        String name=jsonObject.getString("device_name");
                        // Exact, case-sensitive match. A missing device_name key makes getString
                        // throw JSONException, which ends in the catch below.
                        if (name.equals("SQ82S")){
                            PreferenceUtil.commitBoolean("SQ82S",true);
                        }else {
                            PreferenceUtil.commitBoolean("SQ82S",false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        PreferenceUtil.commitBoolean("SQ82S",false);
                    }
                    storeCameraWifi();
                    // Navigation happens even when the JSON cannot be parsed. The SQ82S flag is
                    // then cleared, as for any other device name.
                    Intent intent=new Intent(AddDeviceActivity.this, RecVideoPlayer.class);
                    intent.putExtra("recOrPhoto","video");
                    startActivity(intent);
                    finish();
                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // Restores the enabled blue button with the guide_text_determine label, so a
                    // tap opens Wi-Fi settings again.
                    connect.setEnabled(true);
                    connect.setText(getString(R.string.guide_text_determine));
                    connect.setTextColor(getResources().getColor(R.color.white));
                    connect.setBackgroundResource(R.drawable.cc_bg_view_add_blue);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {

                    // Asks for JSON explicitly; the other branch does not override getHeaders and
                    // sends no extra headers.
                    HashMap<String,String> map=new HashMap<String,String>();

                    map.put("Accept","application/json");
                    map.put("Content-Type","application/json; charset=UTF-8");
                    return map;
                }
            } ;
            // Timeout of 2000 ms, zero retries and a backoff multiplier of 1.0 make a single
            // attempt, so an unreachable camera reaches the error listener after about two
            // seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(2000,0, 1.0f));
            // Tagging with the activity lets cancelAll(this) in onPause find and cancel this
            // request.
            request.setTag(this);
            VLCApplication.queue.add(request);
        }else {
            // Other types use a different fixed address and ignore the response body; any
            // successful reply counts as the device answering.
            StringRequest request = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=3001&par=1", new Response.Listener<String>() {

                @Override
                public void onResponse(String s) {
                    storeCameraWifi();
                    Intent intent = new Intent(AddDeviceActivity.this, RecVideoPlayer.class);
                    intent.putExtra("recOrPhoto", "video");
                    startActivity(intent);
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    connect.setEnabled(true);
                    connect.setText(getString(R.string.guide_text_determine));
                    connect.setTextColor(getResources().getColor(R.color.white));
                    connect.setBackgroundResource(R.drawable.cc_bg_view_add_blue);
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1.0f));
            request.setTag(this);
            VLCApplication.queue.add(request);
        }
    }
    /**
     * Static, so it works with any Context. It first turns Wi-Fi on if it is off, then tries three
     * settings intents in turn, each only if the one before threw.
     */
    public static void toWiFiSetting(Context context, boolean isBackToCurApp) {
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            CCLog.i("setWifiEnabled:true");
        }
        try {
            Intent intent = new Intent();
            intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
            // These extras are added only when isBackToCurApp is true and are labelled with the
            // app's done and back strings. An activity that does not read these keys ignores them.
            if(isBackToCurApp) {
                intent.putExtra("extra_prefs_show_button_bar", true);
                intent.putExtra("extra_prefs_set_next_text", context.getString(R.string.done));
                intent.putExtra("extra_prefs_set_back_text", context.getString(R.string.back));
                intent.putExtra("wifi_enable_next_on_connect", true);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            CCLog.e("ACTION_PICK_WIFI_NETWORK Exception:"+e.getMessage());
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                if(isBackToCurApp) {
                    intent.putExtra("extra_prefs_show_button_bar", true);
                    intent.putExtra("extra_prefs_set_next_text", context.getString(R.string.done));
                    intent.putExtra("extra_prefs_set_back_text", context.getString(R.string.back));
                    intent.putExtra("wifi_enable_next_on_connect", true);
                }
                context.startActivity(intent);
            } catch (Exception e1) {
                CCLog.e("ACTION_WIFI_SETTINGS Exception:"+e1.getMessage());
                try {
                    Intent intent = new Intent();
                    // The last fallback opens general settings without any of the extras.
                    intent.setAction(Settings.ACTION_SETTINGS);
                    context.startActivity(intent);
                } catch (Exception e2) {
                    CCLog.e("ACTION_SETTINGS Exception:"+e2.getMessage());
                }
            }
        }
    }

    /** Notes the Wi-Fi the camera answered on, as WifiInfo.getSSID gives it, for the connection watchers. */
    private void storeCameraWifi() {
        // commit writes synchronously, so the SSID is already stored when the caller goes on to
        // start RecVideoPlayer.
        getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putString("ssid", ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID()).commit();
    }
}
