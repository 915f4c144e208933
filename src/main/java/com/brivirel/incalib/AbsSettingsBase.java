/*
 * Wraps one private SharedPreferences file. init reads the first-use flag, lets the subclass load,
 * and refreshes values; on first use it also writes defaults and clears the flag in one commit.
 */
package com.brivirel.incalib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public abstract class AbsSettingsBase {
	protected boolean firstUse;
	private static String sSETTINGS;
	public static String SETTINGS() { return sSETTINGS; }
	protected static String FIRST_USE;
	
	protected AbsSettingsBase(Context context, String settingsString) {
		// Both names are static, so the last instance constructed decides them for every instance.
		sSETTINGS = settingsString;
		res = context.getResources();
		spref = context.getSharedPreferences(settingsString, Context.MODE_PRIVATE);
		setFirstUse(settingsString + ".firstUse");
	}
	
	protected void setFirstUse(String firstUse) {
		FIRST_USE = firstUse;
	}

	protected SharedPreferences spref = null;
	protected Resources res = null;
	
	protected void init(Context context) {
		// A missing key counts as first use.
		firstUse = spref.getBoolean(FIRST_USE, true);
		innerInit();
		update(); // in case something is changed as default value
		if (firstUse) {
			SharedPreferences.Editor e = spref.edit();
			e.putBoolean(FIRST_USE, false);
			writedefaults(e);
			e.commit();
		}
	}

    protected abstract void innerInit();

	public void update() {
		firstUse = spref.getBoolean(FIRST_USE, true);
		innerUpdate();
	}
	
	public abstract void innerUpdate();

	protected abstract void writedefaults(SharedPreferences.Editor editor);
}
