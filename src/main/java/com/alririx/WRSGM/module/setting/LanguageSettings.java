/*
 * Lets the user pick one of three interface languages and shows a check mark beside the current
 * one. init reads the saved "language" preference and caches the resources, configuration and
 * display metrics that each set method later uses. A set method moves the mark, switches the
 * configuration locale, saves the choice and then opens HomeActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.alririx.WRSGM.module.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.alririx.WRSGM.HomeActivity;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseActivity;
import com.alririx.WRSGM.common.utils.PreferenceUtil;

import java.util.Locale;

public class LanguageSettings extends BaseActivity {
	/**
	 * Check-mark images: init turns on only one of them and never hides the others, while each set
	 * method shows its own mark and hides the other two.
	 */
	private ImageView gou_chinese,gou_english,gou_german;
	private Resources resources;
	/**
	 * Shared with resources and dm; all three are filled in init, so no set method may run before
	 * init or it would dereference null.
	 */
	private Configuration config;
	private DisplayMetrics dm ;
	@Override
	protected int setViewId() {
		return R.layout.language;
	}

	@Override
	protected void findView() {
		gou_chinese = findViewById(R.id.gou_chinese);
		gou_english = findViewById(R.id.gou_english);
		gou_german = findViewById(R.id.gou_german);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void init() {
		resources = getResources();
		config = resources.getConfiguration();
		dm = resources.getDisplayMetrics();
		String str = PreferenceUtil.getString("language", "chinese");//获取配置信息
		if(str.equals("chinese")){
			gou_chinese.setVisibility(View.VISIBLE);
		} else if(str.equals("english")){
			gou_english.setVisibility(View.VISIBLE);
		}else{
			gou_german.setVisibility(View.VISIBLE);
		}
	}
	public void closeLanguageSettings(View v){
		finish();
	}


	//中文
	public void setChinese(View v){
		gou_chinese.setVisibility(View.VISIBLE);
		gou_english.setVisibility(View.GONE);
		gou_german.setVisibility(View.GONE);

		// Assigning the locale only edits the cached configuration object; the next line pushes it
		// into the resources.
		config.locale = Locale.SIMPLIFIED_CHINESE;
		resources.updateConfiguration(config, dm);

		PreferenceUtil.commitString("language" ,"chinese");//保存设置语言的类型
		Intent intent=new Intent(LanguageSettings.this,HomeActivity.class);
		// With CLEAR_TOP, if HomeActivity is already in the task, every activity above it, this
		// screen included, is closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	//英文
	public void setEnglish(View v){
		gou_chinese.setVisibility(View.GONE);
		gou_english.setVisibility(View.VISIBLE);
		gou_german.setVisibility(View.GONE);
		config.locale = Locale.ENGLISH;
		resources.updateConfiguration(config, dm);
		PreferenceUtil.commitString("language" ,"english");//保存设置语言的类型
		Intent intent=new Intent(LanguageSettings.this,HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	//德文
	public void setGerman(View v){
		gou_chinese.setVisibility(View.GONE);
		gou_english.setVisibility(View.GONE);
		gou_german.setVisibility(View.VISIBLE);
		config.locale = Locale.GERMAN ;
		resources.updateConfiguration(config, dm);
		PreferenceUtil.commitString("language" ,"german");//保存设置语言的类型
		Intent intent=new Intent(LanguageSettings.this,HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}
}
