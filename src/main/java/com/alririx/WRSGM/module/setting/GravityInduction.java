package com.alririx.WRSGM.module.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseActivity;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.common.utils.XmlToJson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

/**
 * 重力设置界面
 */

public class GravityInduction extends BaseActivity {
    /**
     * Four check marks, one per level; after any successful change exactly one of them is visible
     * and the other three are GONE.
     */
    private ImageView gou_close_gravity;
    private ImageView gou_low_gravity;
    private ImageView gou_mid_gravity;
    private ImageView gou_gao_gravity;
    /**
     * Created by showProgress at the start of each handler and dismissed in every branch of that
     * handler's listeners.
     */
    private KProgressHUD kProgressHUD;

    @Override
    protected int setViewId() {
        return R.layout.gravity_induction;
    }

    @Override
    protected void findView() {
        gou_close_gravity = findViewById(R.id.gou_close_gravity);
        gou_low_gravity = findViewById(R.id.gou_low_gravity);
        gou_mid_gravity = findViewById(R.id.gou_mid_gravity);
        gou_gao_gravity = findViewById(R.id.gou_gao_gravity);
    }

    @Override
    protected void init() {
        // The level defaults to "mid" when nothing is saved; the stored string is written only by
        // the handlers below, after the device confirms a change.
        String gravity = PreferenceUtil.getString("gravity", "mid");
        // Only turns the matching mark on and never hides the others, so it relies on their
        // initial visibility from the layout; a stored value outside the four cases shows no mark
        // at all.
        switch (gravity) {
            case "close":
                gou_close_gravity.setVisibility(View.VISIBLE);
                break;
            case "low":
                gou_low_gravity.setVisibility(View.VISIBLE);
                break;
            case "mid":
                gou_mid_gravity.setVisibility(View.VISIBLE);
                break;
            case "gao":
                gou_gao_gravity.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initEvents() {

    }

    /**
     * Sets the level to close with par=0. The HUD goes up before the request so the
     * non-cancellable overlay covers the wait. All four handlers follow this flow and differ only
     * in par, the mark shown and the string saved.
     */
    public void closeGravity(View view) {
        showProgress(getString(R.string.settingNow));
        if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
            // The type-0 API gets an empty JSON object as the POST body; the setting itself
            // travels in the query string as cmd=904&par=0.
            HashMap<String, String> map = new HashMap<>();
            // Built from an empty map, so the body serialises to {}.
            JSONObject jsonObject = new JSONObject(map);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=904&par=0",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The JSON reply signals success with Value equal to 0 and failure
                                // with any other number; a reply without Value throws and also
                                // ends in the failure path.
                                if (response.getInt("Value") == 0) {
                                    // All four marks are set explicitly, so the previous choice is
                                    // hidden whichever one it was.
                                    gou_close_gravity.setVisibility(View.VISIBLE);
                                    gou_low_gravity.setVisibility(View.GONE);
                                    gou_mid_gravity.setVisibility(View.GONE);
                                    gou_gao_gravity.setVisibility(View.GONE);
                                    kProgressHUD.dismiss();
                                    // Saved only after the device confirms, so the next visit's
                                    // init shows the last level the device accepted, not the last
                                    // one tapped.
                                    PreferenceUtil.commitString("gravity", "close");
                                    Toast.makeText(GravityInduction.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
                                } else {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // Every branch dismisses the HUD before toasting; because the HUD
                                // cannot be cancelled, a branch without dismiss() would leave the
                                // screen dimmed and blocked.
                                e.printStackTrace();
                                kProgressHUD.dismiss();
                                Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors, timeouts and non-2xx replies all end here with the
                            // same settingFail toast as a refusal from the device.
                            kProgressHUD.dismiss();
                            Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();

                        }
                    });
            // Queued on the shared VLCApplication.queue; Volley runs the listeners on the main
            // thread, which is what allows the view and HUD calls inside them.
            VLCApplication.queue.add(jsonRequest);
        } else {
            // Other device types take the setting as a GET on port 80 with cmd=2011&par=0 and
            // answer in XML.
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "http://192.168.1.254:80/?custom=1&cmd=2011&par=0",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The XML reply is converted to JSON and read through its Function
                            // object, as in the device-info screen.
                            JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                            try {
                                // Success is Function.Status equal to 0; a missing Function or
                                // Status throws JSONException and is reported as a failure.
                                if (jsonObject.getJSONObject("Function").getInt("Status") == 0) {
                                    gou_close_gravity.setVisibility(View.VISIBLE);
                                    gou_low_gravity.setVisibility(View.GONE);
                                    gou_mid_gravity.setVisibility(View.GONE);
                                    gou_gao_gravity.setVisibility(View.GONE);
                                    kProgressHUD.dismiss();
                                    PreferenceUtil.commitString("gravity", "close");
                                    Toast.makeText(GravityInduction.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
                                } else {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                kProgressHUD.dismiss();
                                Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            kProgressHUD.dismiss();
                            Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();

                        }
                    });
            VLCApplication.queue.add(stringRequest);
        }
    }

    /**
     * Sets the level to low with par=1; it matches closeGravity apart from the value sent, the
     * mark shown and the string "low" saved.
     */
    public void lowGravity(View view) {
        showProgress(getString(R.string.settingNow));
        if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
            HashMap<String, String> map = new HashMap<>();
            JSONObject jsonObject = new JSONObject(map);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=904&par=1",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Trace: the device answers {"Value":0}, so the low mark becomes
                                // the only visible one, the HUD closes and "low" is stored;
                                // {"Value":1} would only close the HUD and show settingFail,
                                // leaving mark and preference as they were.
                                if (response.getInt("Value") == 0) {
                                    gou_close_gravity.setVisibility(View.GONE);
                                    gou_low_gravity.setVisibility(View.VISIBLE);
                                    gou_mid_gravity.setVisibility(View.GONE);
                                    gou_gao_gravity.setVisibility(View.GONE);
                                    kProgressHUD.dismiss();
                                    PreferenceUtil.commitString("gravity", "low");
                                    Toast.makeText(GravityInduction.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
                                } else {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                kProgressHUD.dismiss();
                                Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            kProgressHUD.dismiss();
                            Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();

                        }
                    });
            VLCApplication.queue.add(jsonRequest);
        } else {
            // XML path for par=1; every level uses the same cmd=2011 and is told apart only by
            // par.
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "http://192.168.1.254:80/?custom=1&cmd=2011&par=1",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                            try {
                                if (jsonObject.getJSONObject("Function").getInt("Status") == 0) {
                                    gou_close_gravity.setVisibility(View.GONE);
                                    gou_low_gravity.setVisibility(View.VISIBLE);
                                    gou_mid_gravity.setVisibility(View.GONE);
                                    gou_gao_gravity.setVisibility(View.GONE);
                                    kProgressHUD.dismiss();
                                    // The saved string must match one of the four cases in init's
                                    // switch, otherwise the next visit would show no mark.
                                    PreferenceUtil.commitString("gravity", "low");
                                    Toast.makeText(GravityInduction.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
                                } else {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                kProgressHUD.dismiss();
                                Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            kProgressHUD.dismiss();
                            Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();

                        }
                    });
            VLCApplication.queue.add(stringRequest);
        }
    }

    /**
     * Sets the level to mid with par=2, the same level init assumes when nothing is stored.
     */
    public void midGravity(View view) {
        showProgress(getString(R.string.settingNow));

        if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
            HashMap<String, String> map = new HashMap<>();
            JSONObject jsonObject = new JSONObject(map);
            // Each handler builds its own request and listeners; the only thing shared between
            // taps is kProgressHUD, which showProgress replaces on every call.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=904&par=2",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // On a 0 Value, only the mid mark stays visible; any other number
                                // keeps the current mark and reports failure.
                                if (response.getInt("Value") == 0) {
                                    gou_close_gravity.setVisibility(View.GONE);
                                    gou_low_gravity.setVisibility(View.GONE);
                                    gou_mid_gravity.setVisibility(View.VISIBLE);
                                    gou_gao_gravity.setVisibility(View.GONE);
                                    kProgressHUD.dismiss();
                                    // Written under the same gravity key that init reads, with the
                                    // exact string its "mid" case expects.
                                    PreferenceUtil.commitString("gravity", "mid");
                                    Toast.makeText(GravityInduction.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
                                } else {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                kProgressHUD.dismiss();
                                Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            kProgressHUD.dismiss();
                            Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();

                        }
                    });
            VLCApplication.queue.add(jsonRequest);
        } else {
            // XML path with par=2; success again depends on Function.Status being 0.
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "http://192.168.1.254:80/?custom=1&cmd=2011&par=2",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                            try {
                                // A reply converted without a Function object throws here and is
                                // treated like a refused setting.
                                if (jsonObject.getJSONObject("Function").getInt("Status") == 0) {
                                    gou_close_gravity.setVisibility(View.GONE);
                                    gou_low_gravity.setVisibility(View.GONE);
                                    gou_mid_gravity.setVisibility(View.VISIBLE);
                                    gou_gao_gravity.setVisibility(View.GONE);
                                    kProgressHUD.dismiss();
                                    PreferenceUtil.commitString("gravity", "mid");
                                    Toast.makeText(GravityInduction.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
                                } else {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                kProgressHUD.dismiss();
                                Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            kProgressHUD.dismiss();
                            Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();

                        }
                    });
            VLCApplication.queue.add(stringRequest);
        }
    }

    /**
     * Sets the level to gao with par=3, the highest of the four values the handlers send.
     */
    public void gaoGravity(View view) {
        showProgress(getString(R.string.settingNow));

        if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
            HashMap<String, String> map = new HashMap<>();
            JSONObject jsonObject = new JSONObject(map);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=904&par=3",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Success leaves only the gao mark visible; the order of the four
                                // visibility calls does not matter because every mark is set.
                                if (response.getInt("Value") == 0) {
                                    gou_close_gravity.setVisibility(View.GONE);
                                    gou_low_gravity.setVisibility(View.GONE);
                                    gou_mid_gravity.setVisibility(View.GONE);
                                    gou_gao_gravity.setVisibility(View.VISIBLE);
                                    kProgressHUD.dismiss();
                                    PreferenceUtil.commitString("gravity", "gao");
                                    Toast.makeText(GravityInduction.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
                                } else {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                kProgressHUD.dismiss();
                                Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            kProgressHUD.dismiss();
                            Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();

                        }
                    });
            VLCApplication.queue.add(jsonRequest);
        } else {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "http://192.168.1.254:80/?custom=1&cmd=2011&par=3",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                            try {
                                // XML success test for par=3; any non-zero Status keeps the
                                // previously shown mark.
                                if (jsonObject.getJSONObject("Function").getInt("Status") == 0) {
                                    gou_close_gravity.setVisibility(View.GONE);
                                    gou_low_gravity.setVisibility(View.GONE);
                                    gou_mid_gravity.setVisibility(View.GONE);
                                    gou_gao_gravity.setVisibility(View.VISIBLE);
                                    kProgressHUD.dismiss();
                                    // "gao" matches the last case of init's switch, so the mark is
                                    // restored on the next visit.
                                    PreferenceUtil.commitString("gravity", "gao");
                                    Toast.makeText(GravityInduction.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
                                } else {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                kProgressHUD.dismiss();
                                Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            kProgressHUD.dismiss();
                            Toast.makeText(GravityInduction.this, R.string.settingFail, Toast.LENGTH_SHORT).show();

                        }
                    });
            // The request is only queued here; the method returns at once and the HUD stays up
            // until one of the listeners runs.
            VLCApplication.queue.add(stringRequest);
        }
    }

    /**
     * 网络加载显示框
     */
    private void showProgress(String msg) {

        // Each call creates a new HUD and overwrites the field, so a listener dismisses whichever
        // HUD the field holds when it runs, the one made by the latest call.
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        // A non-cancellable, half-dimmed spinner labelled with the settingNow text the handlers
        // pass in.
        kProgressHUD.setLabel(msg)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    /**
     * Finishes this screen; the View parameter lets it serve as a layout click handler.
     */
    public void closeGravityInduction(View view) {
        GravityInduction.this.finish();
    }
}
