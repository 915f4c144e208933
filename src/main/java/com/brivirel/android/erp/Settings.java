/*
 * A single shared settings instance holding a license string, a secure flag and a server string;
 * the keys and defaults for the flag and the server come from resources.
 */
package com.brivirel.android.erp;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivirel.incalib.AbsSettingsBase;

public class Settings extends AbsSettingsBase {
	public static final String SETTINGS_STR = "com.brivirel.android.erp.settings";
	public static final String FIRST_USE = "com.brivirel.android.erp.firstUse";
	public static final String LICENSE = "com.brivirel.android.erp.license";

	private static Settings mInstance = null;

	private Settings(Context context) {
		super(context, SETTINGS_STR);
	}

	public static Settings getInstance(Context context) {
		if (mInstance == null) {
			// setFirstUse must run before init so the first-use check uses FIRST_USE instead of
			// the key the base constructor derived from SETTINGS_STR.
			mInstance = new Settings(context.getApplicationContext());
			mInstance.setFirstUse(FIRST_USE);
			mInstance.init(context);
		}
		return mInstance;
	}
	private String key_secure;
	private boolean def_secure;
	
	private String key_server;
	private String def_server;

	@Override	protected void innerInit() {
		// Keys and defaults must be loaded here because the base init calls innerUpdate right
		// after innerInit, and innerUpdate reads them.
		key_secure = res.getString(R.string.pref_key_secure);
		def_secure = res.getBoolean(R.bool.pref_default_secure);
		
		key_server = res.getString(R.string.pref_key_server);
		def_server = res.getString(R.string.pref_default_server);
		
		license = spref.getString(LICENSE, "");
	}
	
	@Override	protected void writedefaults(SharedPreferences.Editor editor) {
		editor.putString(LICENSE, "");
		editor.putBoolean(key_secure, def_secure);	
		editor.putString(key_server, def_server);
	}

	public boolean secure;
	public String server;
	@Override public void innerUpdate() {
		secure = spref.getBoolean(key_secure, def_secure);
		server = spref.getString(key_server, def_server);
	}

	public String license;
	public void updateLicense(String license) {
		SharedPreferences.Editor e = spref.edit();
		e.putString(LICENSE, license);
		this.license = license;
		// commit writes synchronously, and the field is already updated before it runs.
		e.commit();
	}
}
