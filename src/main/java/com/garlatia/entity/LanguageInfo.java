/*
 * Answers whether the language of the current resource configuration's locale is Chinese, Russian
 * or German. The locale is read again on each call, so a configuration change is picked up.
 */
package com.garlatia.entity;

import android.content.Context;

import java.util.Locale;

public class LanguageInfo {
	
	Context context;
	
	public LanguageInfo(Context context) {
		this.context = context;
	}
	
	public boolean isZh() {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// getLanguage returns the bare language code, so a locale such as zh_CN yields zh and isZh
		// returns true.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
	
	public boolean isRu() {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("ru"))
			return true;
		else
			return false;
	}
	
	public boolean isDe() {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("de"))
			return true;
		else
			return false;
	}
}
