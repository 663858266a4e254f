/*
 * Reads feature switches from the config.properties asset when constructed. Each static flag turns
 * on only when its property is exactly "1", and group takes the property text or stays empty.
 */
package com.jalladex.custom.application;

import android.content.Context;

import app.ui.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigLoader {
	private Context context;
	/**
	 * Static, so the flags are shared by all instances. Once a flag is true, no load in this class
	 * sets it back to false.
	 */
	public static boolean nonsupportCard = false;
	public static boolean orderConfirmInfo = false;
	public String group = "";
	
	public ConfigLoader(Context context) {
		this.context = context;
		loadConfig("config.properties");
	}
	
	public void loadConfig(String propertiesName){
		Properties p = new Properties();
		try (InputStream in = context.getAssets().open(propertiesName)) {
			p.load(in);
			String str_NonsupportCard = p.getProperty("NonsupportCard","0");
			if(CommonUtil.isNotEmpty(str_NonsupportCard) && str_NonsupportCard.equals("1"))
			{
				nonsupportCard = true;
			}
			String str_orderConfirmInfo = p.getProperty("orderConfirmInfo","0");
			if(CommonUtil.isNotEmpty(str_orderConfirmInfo) && str_orderConfirmInfo.equals("1"))
			{
				orderConfirmInfo = true;
			}
			group = p.getProperty("group", "");
		} catch (IOException e) {
			// A missing or unreadable asset is only logged, and the flags and group keep their
			// previous values.
			e.printStackTrace();
		}
		
		
	
	}
}
