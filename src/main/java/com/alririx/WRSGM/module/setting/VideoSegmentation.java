/*
 * Activity screen that lets the user pick how a connected recorder splits its recordings into
 * segments, and shows a tick beside the current choice. On start it reads the stored choice under
 * "subsection" (default "3") and shows the matching tick. Each of the four choice handlers shows a
 * modal spinner and sends a command to the device. Only when the device reports status 0 does it
 * move the tick, store the new index and toast success. The stored int "NowDvrType" picks the
 * protocol: 0 means a JSON POST whose reply carries "Value"; anything else (default 1) means a GET
 * whose XML reply is converted to JSON and read at Function.Status.
 */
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

/**
 * 视频分段
 */
public class VideoSegmentation extends BaseActivity {
	/**
	 * Tick icons, one per choice. Their stored index is 0 for close, 1 for three, 2 for five and 3
	 * for ten, matching both the switch in init and the commitString calls in the handlers.
	 */
	private ImageView gou_close,gou_three,gou_five,gou_ten;
	/**
	 * Spinner for the request in flight. Each showProgress call replaces it, and whichever
	 * callback fires dismisses it, so it must be created before the request is queued.
	 */
	private KProgressHUD kProgressHUD;

	@Override
	protected int setViewId() {
		return R.layout.video_segmentation;
	}

	/**
	 * Fills the tick fields; this must have run before init, which reads them.
	 */
	@Override
	protected void findView() {
		gou_close = findViewById(R.id.gou_close);
		gou_three = findViewById(R.id.gou_three);
		gou_five = findViewById(R.id.gou_five);
		gou_ten = findViewById(R.id.gou_ten);

	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void init() {
		// With the default "3", a device with no stored choice shows the ten tick. Only the
		// matching tick is made visible here, so a stored value outside 0 to 3 leaves every tick
		// as the layout set it.
		String subsection = PreferenceUtil.getString("subsection","3");
		switch (subsection) {
			case "0":
				gou_close.setVisibility(View.VISIBLE);
				break;
			case "1":
				gou_three.setVisibility(View.VISIBLE);
				break;
			case "2":
				gou_five.setVisibility(View.VISIBLE);
				break;
			case "3":
				gou_ten.setVisibility(View.VISIBLE);
				break;
		}
		// The first type's segments are 1, 3 and 5 minutes (par 0 to 2): it has no off to offer.
		if (PreferenceUtil.getInt("NowDvrType",1) == 0) ((View) gou_close.getParent()).setVisibility(View.GONE);
	}

	/**
	 * Builds a new dimmed spinner on each call and stores it in kProgressHUD. Because it is not
	 * cancellable, it stays up until a response or error callback dismisses it, which also keeps
	 * the user from tapping another choice meanwhile.
	 */
	private void showProgress(String labelInfo) {
		kProgressHUD = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(labelInfo)
				.setCancellable(false)
				.setAnimationSpeed(2)
				.setDimAmount(0.5f);
		kProgressHUD.show();
	}

	/**
	 * Closes the screen without sending anything; the View argument is unused and is there only to
	 * fit the click-handler signature.
	 */
	public void colseVideoSegmentation(View view) {
		VideoSegmentation.this.finish();
	}

	/**
	 * Asks the device to switch to the close option (index 0). NowDvrType is read at tap time, so
	 * a type changed elsewhere takes effect on the next tap.
	 */
	public void closeSegmentation(View view) {
		showProgress(getString(R.string.settingNow));
		if (PreferenceUtil.getInt("NowDvrType",1) == 0) {
			String url = "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=902&par=0";
			Map<String, String> params = new HashMap<String, String>();
			// The empty map gives an empty JSON object as the POST body; every parameter travels
			// in the query string.
			JSONObject jsonObject = new JSONObject(params);
			JsonObjectRequest request = new JsonObjectRequest(
					Request.Method.POST, url, jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								// getInt throws JSONException when "Value" is missing or not a
								// number; that lands in the catch and counts as failure.
								if (jsonObject.getInt("Value") == 0) {
									// All four ticks are set explicitly, so exactly one shows
									// whatever init left visible.
									gou_close.setVisibility(View.VISIBLE);
									gou_three.setVisibility(View.GONE);
									gou_five.setVisibility(View.GONE);
									gou_ten.setVisibility(View.GONE);
									kProgressHUD.dismiss();
									// The choice is stored only after the device accepts it, so
									// the next visit's init shows the confirmed choice. A refused
									// or failed request keeps the old value and the old tick.
									PreferenceUtil.commitString("subsection","0");
									Toast.makeText(VideoSegmentation.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
								} else {
									kProgressHUD.dismiss();
									Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								kProgressHUD.dismiss();
								Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network errors and timeouts arrive here; the tick and the stored value stay
					// unchanged.
					kProgressHUD.dismiss();
					Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
				}
			}
			);
			// The request is queued asynchronously: the method returns at once and the result
			// arrives through the listeners above.
			VLCApplication.queue.add(request);
		} else {
			String url = "http://192.168.1.254:80/?custom=1&cmd=2003&par=0";
			// This two-listener StringRequest constructor issues a GET.
			StringRequest request = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The reply is XML; after conversion, the device's result sits at
							// Function.Status.
							JSONObject jsonObject = XmlToJson.convertXml2Json(response);
							try {
								// A missing Function object or Status key throws JSONException,
								// which the catch reports as failure.
								if(jsonObject.getJSONObject("Function").getInt("Status") ==0){
									gou_close.setVisibility(View.VISIBLE);
									gou_three.setVisibility(View.GONE);
									gou_five.setVisibility(View.GONE);
									gou_ten.setVisibility(View.GONE);
									kProgressHUD.dismiss();
									PreferenceUtil.commitString("subsection","0");
									Toast.makeText(VideoSegmentation.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
								}else {
									kProgressHUD.dismiss();
									Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								kProgressHUD.dismiss();
								Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
							}

						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					kProgressHUD.dismiss();
					Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
				}
			});
			VLCApplication.queue.add(request);
		}
	}

	/**
	 * Same flow as closeSegmentation, but on success it shows the three tick and stores "1"; the
	 * second protocol sends par=1.
	 */
	public void threeSegmentation(View view) {
		showProgress(getString(R.string.settingNow));
		if (PreferenceUtil.getInt("NowDvrType",1) == 0) {
			String url = "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=902&par=0";
			Map<String, String> params = new HashMap<String, String>();
			JSONObject jsonObject = new JSONObject(params);
			JsonObjectRequest request = new JsonObjectRequest(
					Request.Method.POST, url, jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								// Same acceptance test as the close handler: a Value of 0 is
								// success, and any other value or a parse error is failure.
								if (jsonObject.getInt("Value") == 0) {
									gou_close.setVisibility(View.GONE);
									gou_three.setVisibility(View.VISIBLE);
									gou_five.setVisibility(View.GONE);
									gou_ten.setVisibility(View.GONE);
									kProgressHUD.dismiss();
									PreferenceUtil.commitString("subsection","1");
									Toast.makeText(VideoSegmentation.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
								} else {
									kProgressHUD.dismiss();
									Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								kProgressHUD.dismiss();
								Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Like every failure path, this dismisses the spinner first so the screen
					// becomes usable again.
					kProgressHUD.dismiss();
					Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
				}
			}
			);
			VLCApplication.queue.add(request);
		} else {
			String url = "http://192.168.1.254:80/?custom=1&cmd=2003&par=1";
			StringRequest request = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							JSONObject jsonObject = XmlToJson.convertXml2Json(response);
							try {
								// Status 0 is the only success, with the same handling of a
								// missing key as in the close handler.
								if(jsonObject.getJSONObject("Function").getInt("Status") ==0){
									gou_close.setVisibility(View.GONE);
									gou_three.setVisibility(View.VISIBLE);
									gou_five.setVisibility(View.GONE);
									gou_ten.setVisibility(View.GONE);
									kProgressHUD.dismiss();
									PreferenceUtil.commitString("subsection","1");
									Toast.makeText(VideoSegmentation.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
								}else {
									kProgressHUD.dismiss();
									Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								kProgressHUD.dismiss();
								Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
							}

						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					kProgressHUD.dismiss();
					Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
				}
			});
			VLCApplication.queue.add(request);
		}
	}

	/**
	 * Same flow for the five choice, storing "2" on success. The first protocol sends par=1 and
	 * the second par=2.
	 */
	public void fiveSegmentation(View view) {
		showProgress(getString(R.string.settingNow));
		if (PreferenceUtil.getInt("NowDvrType",1) == 0) {
			String url = "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=902&par=1";
			Map<String, String> params = new HashMap<String, String>();
			JSONObject jsonObject = new JSONObject(params);
			JsonObjectRequest request = new JsonObjectRequest(
					Request.Method.POST, url, jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								if (jsonObject.getInt("Value") == 0) {
									gou_close.setVisibility(View.GONE);
									gou_three.setVisibility(View.GONE);
									gou_five.setVisibility(View.VISIBLE);
									gou_ten.setVisibility(View.GONE);
									kProgressHUD.dismiss();
									// Index 2 lines up with case "2" in init, so the five tick
									// comes back on the next visit.
									PreferenceUtil.commitString("subsection","2");
									Toast.makeText(VideoSegmentation.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
								} else {
									kProgressHUD.dismiss();
									Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								kProgressHUD.dismiss();
								Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The tick stays where it was, since nothing here touches the views or the
					// preference.
					kProgressHUD.dismiss();
					Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
				}
			}
			);
			VLCApplication.queue.add(request);
		} else {
			String url = "http://192.168.1.254:80/?custom=1&cmd=2003&par=2";
			StringRequest request = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							JSONObject jsonObject = XmlToJson.convertXml2Json(response);
							try {
								if(jsonObject.getJSONObject("Function").getInt("Status") ==0){
									gou_close.setVisibility(View.GONE);
									gou_three.setVisibility(View.GONE);
									gou_five.setVisibility(View.VISIBLE);
									gou_ten.setVisibility(View.GONE);
									kProgressHUD.dismiss();
									// Index 2 is written under the same key on either protocol, so
									// init needs no knowledge of which device confirmed it.
									PreferenceUtil.commitString("subsection","2");
									Toast.makeText(VideoSegmentation.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
								}else {
									kProgressHUD.dismiss();
									Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								kProgressHUD.dismiss();
								Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
							}

						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					kProgressHUD.dismiss();
					Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
				}
			});
			VLCApplication.queue.add(request);
		}
	}

	/**
	 * Same flow for the ten choice, storing "3", which is also the default init assumes. The first
	 * protocol sends par=2 and the second par=3.
	 */
	public void tenSegmentation(View view) {
		showProgress(getString(R.string.settingNow));
		if (PreferenceUtil.getInt("NowDvrType",1) == 0) {
			String url = "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=902&par=2";
			Map<String, String> params = new HashMap<String, String>();
			JSONObject jsonObject = new JSONObject(params);
			JsonObjectRequest request = new JsonObjectRequest(
					Request.Method.POST, url, jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								if (jsonObject.getInt("Value") == 0) {
									gou_close.setVisibility(View.GONE);
									gou_three.setVisibility(View.GONE);
									gou_five.setVisibility(View.GONE);
									gou_ten.setVisibility(View.VISIBLE);
									kProgressHUD.dismiss();
									// Storing "3" on a device that never had a stored value leaves
									// the preference showing the same tick as the default.
									PreferenceUtil.commitString("subsection","3");
									Toast.makeText(VideoSegmentation.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
								} else {
									kProgressHUD.dismiss();
									Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								kProgressHUD.dismiss();
								Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					kProgressHUD.dismiss();
					Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
				}
			}
			);
			// The request goes onto the shared queue; only one spinner shows, since showProgress
			// replaced the field just above.
			VLCApplication.queue.add(request);
		} else {
			String url = "http://192.168.1.254:80/?custom=1&cmd=2003&par=3";
			StringRequest request = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							JSONObject jsonObject = XmlToJson.convertXml2Json(response);
							try {
								if(jsonObject.getJSONObject("Function").getInt("Status") ==0){
									gou_close.setVisibility(View.GONE);
									gou_three.setVisibility(View.GONE);
									gou_five.setVisibility(View.GONE);
									gou_ten.setVisibility(View.VISIBLE);
									kProgressHUD.dismiss();
									PreferenceUtil.commitString("subsection","3");
									Toast.makeText(VideoSegmentation.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
								}else {
									kProgressHUD.dismiss();
									Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								kProgressHUD.dismiss();
								Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
							}

						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// The shared spinner is dismissed whether the failure is a timeout, a refused
					// connection or an HTTP error.
					kProgressHUD.dismiss();
					Toast.makeText(VideoSegmentation.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
				}
			});
			VLCApplication.queue.add(request);
		}
	}
}
