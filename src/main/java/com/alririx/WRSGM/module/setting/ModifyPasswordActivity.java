/*
 * Changes the device's password from a two-field form. onClick checks the new password's length,
 * that both fields match and that it fits the letters-and-digits pattern. changePsw then shows a
 * confirm dialog, and confirming sends the new password under a non-cancellable spinner to one of
 * two device endpoints, chosen by the stored NowDvrType. Only when the device reports success is
 * the stored "password" preference overwritten and the screen closed. An error response, a bad
 * status or a parse failure just dismisses the spinner and shows a failure toast.
 */
package com.alririx.WRSGM.module.setting;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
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
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener{
	private EditText newPsw_edt,confirmPwd_edt;
	private String curPassword="",newPassword="";
	private TextView sure_btn;
	private RadioButton video_back;
	private NormalDialog dialog;
	/**
	 * Button labels for the tip dialog, built in init: the first label sits on the button whose
	 * listener in changePsw sends the change, the second on the one that only dismisses.
	 */
	private String[] mStringBts;
	private KProgressHUD kProgressHUD;

	@Override
	protected int setViewId() {
		return R.layout.activity_modify_psw;
	}

	@Override
	protected void findView() {
		sure_btn= findViewById(R.id.sure_btn);
		newPsw_edt= findViewById(R.id.newPsw_edt);
		confirmPwd_edt= findViewById(R.id.confirmPwd_edt);
		video_back= findViewById(R.id.video_back);

		video_back.setOnClickListener(this);
		sure_btn.setOnClickListener(this);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void init() {
		mStringBts=new String[]{getString(R.string.queding),getString(R.string.quxiao)};
		// Typing is capped at 15 characters, the same upper bound the pattern in onClick enforces.
		newPsw_edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
		confirmPwd_edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
	}
	//旋转等待框
	private void showProgress(String str){
		// A new HUD replaces the field on every call, and the request callbacks dismiss whatever
		// instance the field holds when they run.
		kProgressHUD = KProgressHUD.create(this);
		kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
		kProgressHUD.setLabel(str);
		kProgressHUD.setCancellable(false);
		kProgressHUD.setAnimationSpeed(2);
		kProgressHUD.setDimAmount(0.5f);
		kProgressHUD.show();
	}

	public void colseVideoSegmentation(View v){

		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
			if (id == R.id.video_back) {
				finish();
			} else if (id == R.id.sure_btn) {

				curPassword= PreferenceUtil.getString("password","12345678");
				newPassword=newPsw_edt.getText().toString();
				String confirmPassword=confirmPwd_edt.getText().toString();
				// Checks run in order and stop at the first failure: for "abc" and "abd" only the
				// length message shows, although the fields also differ.
				if(newPassword.length()<8){
					Toast.makeText(this,R.string.new_password_insufficient_length,Toast.LENGTH_SHORT).show();

				}else if(!newPassword.equals(confirmPassword)){
					Toast.makeText(this,R.string.password_and_confirm_password_not_same,Toast.LENGTH_SHORT).show();
				}else{
					// Needs at least one letter and one digit, nothing but ASCII letters and
					// digits, and 8 to 15 characters: "abc12345" passes, "abcdefgh" fails for
					// lacking a digit and "abc_1234" fails for the underscore.
					String passwordPattern = "^(?=.*[a-zA-Z])(?=.*\\d)[a-zA-Z\\d]{8,15}$";
					if(newPassword.length()<=15&&newPassword.matches(passwordPattern)){
						changePsw();
					}else{
						Toast.makeText(this,R.string.create_password_815_characters,Toast.LENGTH_SHORT).show();
					}
				}
				if (!TextUtils.isEmpty(newPsw_edt.getText().toString().trim())
						&& TextUtils.isEmpty(confirmPwd_edt.getText().toString().trim())) {
					newPsw_edt.getText().toString().trim().equals(confirmPwd_edt.getText().toString().trim());
				}
			}
	}


	public void changePsw(){

		// showTipDialog assigns the dialog field, so it must run before setOnBtnClickL below.
		showTipDialog(getString(R.string.device_password));
		dialog.setOnBtnClickL(
				new OnBtnClickL() {
					@Override
					public void onBtnClick() {
						dialog.dismiss();
						showProgress(getString(R.string.txt_change_device_password));
						// Type 0 uses a JSON POST answered with a Value field. Any other type,
						// including the default 1 when nothing is stored, uses a GET whose XML
						// answer is read as Function.Status.
						if(PreferenceUtil.getInt("NowDvrType",1)==0){
							Map<String, String> map = new HashMap<String, String>();
							// Built from an empty map, so the body is an empty JSON object; the
							// new password travels only in the query string.
							final JSONObject object = new JSONObject(map);
							JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,"http://192.168.10.1:8082/api/setdeviceinfo/?"+"custom=1&cmd=3004&str="+newPassword, object, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									try {
										// Zero means success; a missing or non-numeric Value
										// throws JSONException and ends in the same failure toast
										// as a nonzero one.
										if(response.getInt("Value")==0){
											// The stored password is replaced only after the
											// device accepts it, so a failed attempt leaves the
											// old value in place.
											PreferenceUtil.commitString("password", newPassword);
											Toast.makeText(ModifyPasswordActivity.this, R.string.psw_set_success, Toast.LENGTH_LONG).show();
											kProgressHUD.dismiss();
											finish();
										}else{
											kProgressHUD.dismiss();
											Toast.makeText(ModifyPasswordActivity.this, R.string.shezhishibai, Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										kProgressHUD.dismiss();
										Toast.makeText(ModifyPasswordActivity.this, R.string.shezhishibai, Toast.LENGTH_SHORT).show();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									kProgressHUD.dismiss();
									Toast.makeText(ModifyPasswordActivity.this, R.string.shezhishibai, Toast.LENGTH_SHORT).show();
								}
							});
							// Nothing is sent until the request is added to the static queue held
							// by VLCApplication.
							VLCApplication.queue.add(request);
						}else{
							StringRequest request = new StringRequest(Request.Method.GET,"http://192.168.1.254/?"+"custom=1&cmd=3004&str="+newPassword, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									// The XML reply is converted first; a reply without a Function
									// object or a numeric Status lands in the catch block.
									JSONObject jsonObject = XmlToJson.convertXml2Json(response);
									try {
										JSONObject json = jsonObject.getJSONObject("Function");
										if(json.getInt("Status")==0){
											PreferenceUtil.commitString("password", newPassword);
											Toast.makeText(ModifyPasswordActivity.this, R.string.psw_set_success, Toast.LENGTH_LONG).show();
											kProgressHUD.dismiss();
											finish();
										}else{
											kProgressHUD.dismiss();
											Toast.makeText(ModifyPasswordActivity.this, R.string.shezhishibai, Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										kProgressHUD.dismiss();
										Toast.makeText(ModifyPasswordActivity.this, R.string.shezhishibai, Toast.LENGTH_SHORT).show();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									kProgressHUD.dismiss();
									Toast.makeText(ModifyPasswordActivity.this, R.string.shezhishibai, Toast.LENGTH_SHORT).show();
								}
							});
							VLCApplication.queue.add(request);
						}

					}
				},
				new OnBtnClickL() {
					@Override
					public void onBtnClick() {
						dialog.dismiss();
					}
				}
		);
	}
	private void showTipDialog(String str){
		dialog = new NormalDialog(this);
		dialog.title(getString(R.string.tip));
		dialog.isTitleShow(true).cornerRadius(5).content(str).contentGravity(Gravity.CENTER).btnTextSize(15.5f, 15.5f).widthScale(0.85f)
				.btnText(mStringBts).titleTextColor(getResources().getColor(R.color.color_theme))
				.titleLineColor(getResources().getColor(R.color.color_theme)).show();
		// Touching outside does not close the dialog, so only its two buttons do.
		dialog.setCanceledOnTouchOutside(false);
	}
}
