package com.alririx.WRSGM.module.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseActivity;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.common.utils.XmlToJson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

/**
 * 设备信息界面
 */

public class DeviceInfoActivity extends BaseActivity {
    /**
     * tv_ver, tv_total_space and tv_free_space are written only from response listeners, so until
     * a reply arrives, or when one fails, they show whatever text the layout gives them.
     */
    private TextView tv_ver;
    private TextView tv_total_space;
    private TextView tv_free_space;
    /**
     * Filled synchronously in init with the installed package's versionName, prefixed with "Ver ".
     */
    private TextView tv_appver;
    /**
     * Holds the HUD last built by showProgress, kept in a field so it can be dismissed after it is
     * shown.
     */
    private KProgressHUD kProgressHUD;

    @Override
    protected int setViewId() {
        return R.layout.activity_device_info;
    }

    @Override
    protected void findView() {
        tv_ver = findViewById(R.id.tv_ver);
        tv_total_space = findViewById(R.id.tv_total_space);
        tv_free_space = findViewById(R.id.tv_free_space);
        tv_appver = findViewById(R.id.tv_appver);
    }

    @Override
    protected void init() {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for no extra package details, since only versionName is read. If the
            // package name is not found, the exception is only printed and tv_appver keeps its
            // layout text.
            packageInfo = packageManager.getPackageInfo(DeviceInfoActivity.this.getPackageName(), 0);
            tv_appver.setText("Ver " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The three requests are queued back to back without waiting for each other; each reports
        // into its own TextView, so none depends on another's result.
        getVer();
        getTotalSpace();
        getFreeSpace();
    }

    private void getVer() {
        // NowDvrType defaults to 1 when unset, so without a stored value the XML branch is taken;
        // only a stored 0 selects the JSON API.
        if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
            // Command 2001 on the JSON API returns an object whose Version field is shown as it
            // arrives.
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "http://192.168.10.1:8082/api/getdeviceinfo/?custom=1&cmd=2001",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // A malformed body or a missing Version key raises JSONException,
                                // which is only printed and leaves tv_ver unchanged.
                                JSONObject jsonObject = new JSONObject(response);
                                tv_ver.setText(jsonObject.getString("Version"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any transport or HTTP error shows the lianjieshibai toast; of the
                            // three requests this is the only one whose error listener tells the
                            // user anything.
                            Toast.makeText(DeviceInfoActivity.this, R.string.lianjieshibai, Toast.LENGTH_SHORT).show();
                        }
                    });
            // Queued on the application-wide Volley queue; Volley delivers listener callbacks on
            // the main thread, which is what lets them set view text directly.
            VLCApplication.queue.add(stringRequest);
        } else {
            // Command 3012 on the XML API; the XML reply is converted to JSON below and read
            // through its Function object.
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "http://192.168.1.254/?custom=1&cmd=3012",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                            try {
                                // Expects Function.Status as the device's result code and
                                // Function.String as the version text.
                                JSONObject json = jsonObject.getJSONObject("Function");
                                if (json.getInt("Status") == 0) {
                                    tv_ver.setText(json.getString("String"));
                                } else {
                                    // A non-zero Status means the device answered but gave no
                                    // version; this is reported with the nobanben toast, not the
                                    // connection-failure one.
                                    Toast.makeText(DeviceInfoActivity.this, R.string.nobanben, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(DeviceInfoActivity.this, R.string.lianjieshibai, Toast.LENGTH_SHORT).show();
                        }
                    });
            VLCApplication.queue.add(stringRequest);
        }

    }


    private void getTotalSpace() {
        // Same NowDvrType split as getVer. The JSON branch calls command 2004, the same command
        // getFreeSpace calls; this method reads capacity from it and getFreeSpace reads
        // free_space.
        if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "http://192.168.10.1:8082/api/getdeviceinfo/?custom=1&cmd=2004",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // capacity is read as an int and turned back into a string only
                                // because formatSpace takes a String; in this branch formatSpace
                                // treats the number as kilobytes.
                                tv_total_space.setText(formatSpace(jsonObject.getInt("capacity") + ""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Errors are ignored: the total-space label keeps its layout text and no
                        // toast appears.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            VLCApplication.queue.add(stringRequest);
        } else {

            // Command 8012 on the XML API returns the total size in Function.Value, which
            // formatSpace treats as bytes for this device type.
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "http://192.168.1.254/?custom=1&cmd=8012",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                            try {
                                JSONObject json = jsonObject.getJSONObject("Function");
                                if (json.getInt("Status") == 0) {
                                    // Only a Status of 0 updates the label; any other status is
                                    // dropped without a message.
                                    tv_total_space.setText(formatSpace(json.getString("Value")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            VLCApplication.queue.add(stringRequest);
        }

    }

    private void getFreeSpace() {
        if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
            // A second, separate request to the same command 2004 that getTotalSpace uses; the two
            // replies are parsed independently.
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "http://192.168.10.1:8082/api/getdeviceinfo/?custom=1&cmd=2004",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // free_space, like capacity, goes to formatSpace as a kilobyte
                                // count.
                                tv_free_space.setText(formatSpace(jsonObject.getInt("free_space") + ""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            VLCApplication.queue.add(stringRequest);
        } else {

            // Command 3017 on the XML API supplies the free space in Function.Value, as bytes.
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "http://192.168.1.254/?custom=1&cmd=3017",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                            try {
                                JSONObject json = jsonObject.getJSONObject("Function");
                                if (json.getInt("Status") == 0) {
                                    // As in getTotalSpace, a non-zero Status or a JSON failure
                                    // leaves the label untouched.
                                    tv_free_space.setText(formatSpace(json.getString("Value")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            VLCApplication.queue.add(stringRequest);
        }

    }


    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {

    }

    /**
     * 网络加载显示框
     */
    private void showProgress(String msg) {

        // Builds a new HUD on every call and overwrites the field, so a later dismiss() only
        // reaches the most recent one.
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        // The HUD cannot be cancelled by the user and dims the screen by half, so it stays up
        // until code calls dismiss().
        kProgressHUD.setLabel(msg)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    /**
     * Converts a numeric string into text with one unit and at most two decimals. It reads
     * NowDvrType again to pick the input unit: kilobytes for type 0, bytes otherwise. A string
     * that is not a number makes parseDouble throw NumberFormatException.
     */
    private String formatSpace(String space) {
        if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
            // Type 0 example: "2097152" KB gives 2048 MB and 2 GB, so the result is "2 GB";
            // "524288" gives 512 MB and 0.5 GB, which is below 1, so the result is "512 MB".
            Double kilobytes = Double.parseDouble(space);

            Double megabytes = kilobytes / 1024;
            Double gigabytes = megabytes / 1024;
            // Type 0 never produces KB. Anything under 1 GB, even under 1 MB, is shown in MB, so
            // 512 KB becomes "0.5 MB".
            if (gigabytes < 1) {
                //MB

                DecimalFormat df = new DecimalFormat("#.##");
                // DecimalFormat "#.##" keeps at most two fraction digits and drops trailing zeros,
                // so 2048.0 prints as "2048" and 1.50 as "1.5".
                return df.format(megabytes) + " " + "MB";
            } else {
                //GB
                DecimalFormat df = new DecimalFormat("#.##");
                return df.format(gigabytes) + " " + "GB";
            }
        } else {
            // Other types treat the number as bytes and divide by 1024 three times to decide
            // between KB, MB and GB.
            Double bytes = Double.parseDouble(space);

            Double kilobytes = bytes / 1024;
            Double megabytes = kilobytes / 1024;
            Double gigabytes = megabytes / 1024;
            // Example: "31914983424" bytes is about 29.72 GB, so this test fails and the GB branch
            // returns "29.72 GB".
            if (gigabytes < 1) {
                // Example: "1536" bytes is 1.5 KB and about 0.0015 MB, so this test is true and
                // the result is "1.5 KB". A value under one KB, such as 512 bytes, still prints in
                // KB, as "0.5 KB".
                if (megabytes < 1) {
                    //KB

                    DecimalFormat df = new DecimalFormat("#.##");
                    return df.format(kilobytes) + " " + "KB";
                } else {
                    //MB
                    DecimalFormat df = new DecimalFormat("#.##");
                    // Example: "1048576" bytes is exactly 1 MB, which is below 1 GB but not below
                    // 1 MB, giving "1 MB".
                    return df.format(megabytes) + " " + "MB";
                }
            } else {
                //GB
                DecimalFormat df = new DecimalFormat("#.##");
                return df.format(gigabytes) + " " + "GB";

            }

        }

    }

    /**
     * Finishes this screen; the View parameter lets it serve as a layout click handler.
     */
    public void closeGravityInduction(View view) {
        DeviceInfoActivity.this.finish();
    }

}
