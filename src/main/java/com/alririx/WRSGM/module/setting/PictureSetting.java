/*
 * Lets the user pick one of three picture settings on the device and marks the active one. init
 * shows the mark for the stored "picture" preference, defaulting to 1080. Each set method shows a
 * spinner, sends a GET with the same command but a different par value, and reads the XML reply.
 * Only when Function.Status is 0 does it move the mark and save the new choice. On a bad status, a
 * parse failure or a network error, the spinner is dismissed and a failure toast shown, leaving
 * mark and preference as they were.
 */
package com.alririx.WRSGM.module.setting;

import android.view.View;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

public class PictureSetting extends BaseActivity {
	/**
	 * Check marks: each success handler shows one and hides the other two, whereas init only turns
	 * one on.
	 */
	private ImageView  gou_720,gou_1080,gou_1296;
	private KProgressHUD kProgressHUD;
	@Override
	protected int setViewId() {
		return R.layout.picture_setting;
	}

	@Override
	protected void findView() {
		 gou_720 = findViewById(R.id.gou_720);
		 gou_1080 = findViewById(R.id.gou_1080);
		 gou_1296 = findViewById(R.id.gou_1296);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void init() {
		String str = PreferenceUtil.getString("picture", "1080");
		if(str.equals("1080")){
			gou_1080.setVisibility(View.VISIBLE);
		}else if(str.equals("720")){
			gou_720.setVisibility(View.VISIBLE);
		}else{
			// Any stored value other than 1080 or 720 selects the 1296 mark, so an unknown value
			// is shown as 1296.
			gou_1296.setVisibility(View.VISIBLE);
		}
	}


	public void colsePictureSetting(View v){

		finish();
	}
	//旋转等待框
	private void showProgress(String str){
		kProgressHUD = KProgressHUD.create(this);
		kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
		kProgressHUD.setLabel(str);
		// Not cancellable, so the spinner stays until a response or error callback dismisses it.
		kProgressHUD.setCancellable(false);
		kProgressHUD.setAnimationSpeed(2);
		kProgressHUD.setDimAmount(0.5f);
		kProgressHUD.show();
	}

	public void set_1080p(View v) {
		showProgress(getString(R.string.settingNow));
		// The par value is all that differs between the three requests: 1 here, 2 for 720 and 0
		// for 1296, each paired with the matching stored string.
		StringRequest request = new StringRequest(Request.Method.GET,"http://192.168.1.254:80/?" + "custom=1&cmd=2002&par=1" , new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A reply lacking a Function object or a numeric Status throws JSONException and
				// is handled like a failed status.
				JSONObject jsonObject = XmlToJson.convertXml2Json(response);
				try {
					JSONObject json = jsonObject.getJSONObject("Function");
					// The marks change only after the device confirms, so the screen never shows a
					// setting the device rejected.
					if (json.getInt("Status") == 0) {
						gou_1080.setVisibility(View.VISIBLE);
						gou_720.setVisibility(View.GONE);
						gou_1296.setVisibility(View.GONE);
						kProgressHUD.dismiss();
						// Saved after success so that init shows this choice the next time the
						// screen opens.
						PreferenceUtil.commitString("picture", "1080");
						Toast.makeText(PictureSetting.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
					} else {
						kProgressHUD.dismiss();
						Toast.makeText(PictureSetting.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					kProgressHUD.dismiss();
					Toast.makeText(PictureSetting.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				kProgressHUD.dismiss();
				Toast.makeText(PictureSetting.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
			}
		});
			// Nothing is sent until the request is added to the static queue held by
			// VLCApplication.
			VLCApplication.queue.add(request);
	}

	public void set_720p(View v) {
		showProgress(getString(R.string.settingNow));
		StringRequest request = new StringRequest(Request.Method.GET,"http://192.168.1.254:80/?" + "custom=1&cmd=2002&par=2" , new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject jsonObject = XmlToJson.convertXml2Json(response);
				try {
					JSONObject json = jsonObject.getJSONObject("Function");
					if (json.getInt("Status") == 0) {
						 gou_1080.setVisibility(View.GONE);
						 gou_720.setVisibility(View.VISIBLE);
						 gou_1296.setVisibility(View.GONE);
						kProgressHUD.dismiss();
						PreferenceUtil.commitString("picture", "720");
						Toast.makeText(PictureSetting.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
					} else {
						kProgressHUD.dismiss();
						Toast.makeText(PictureSetting.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					kProgressHUD.dismiss();
					Toast.makeText(PictureSetting.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				kProgressHUD.dismiss();
				Toast.makeText(PictureSetting.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
			}
		});
		VLCApplication.queue.add(request);
	}

	//1296p
	public void set_1296p(View v) {
		showProgress(getString(R.string.settingNow));
		StringRequest request = new StringRequest(Request.Method.GET,"http://192.168.1.254:80/?" + "custom=1&cmd=2002&par=0" , new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject jsonObject = XmlToJson.convertXml2Json(response);
				try {
					JSONObject json = jsonObject.getJSONObject("Function");
					if (json.getInt("Status") == 0) {
						 gou_1080.setVisibility(View.GONE);
						 gou_720.setVisibility(View.GONE);
						 gou_1296.setVisibility(View.VISIBLE);
						kProgressHUD.dismiss();
						// Stored as "1296", though init would show this mark for any value other
						// than 1080 or 720.
						PreferenceUtil.commitString("picture", "1296");
						Toast.makeText(PictureSetting.this, R.string.settingSuccess, Toast.LENGTH_SHORT).show();
					} else {
						kProgressHUD.dismiss();
						Toast.makeText(PictureSetting.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					kProgressHUD.dismiss();
					Toast.makeText(PictureSetting.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				  // Network errors and timeouts end here, with the same toast as a rejected
				  // setting and no change to mark or preference.
				  kProgressHUD.dismiss();
					Toast.makeText(PictureSetting.this, R.string.settingFail, Toast.LENGTH_SHORT).show();
			}
		});
		VLCApplication.queue.add(request);
	}
}
