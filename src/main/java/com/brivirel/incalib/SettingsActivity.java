/*
 * Reads the title, the preferences file name and the XML resource id from the starting intent. The
 * file name is set on the preference manager before the XML is loaded, so the shown preferences
 * read and write that file instead of the default one.
 */
package com.brivirel.incalib;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen started by iFunc.ShowSettings: shows the given preferences XML on the given
 * preferences file.
 */
public class SettingsActivity extends PreferenceActivity {
	public static final String TITLE = "com.brivirel.incalib.title";
	public static final String SETTINGS = "com.brivirel.incalib.settings";
	public static final String XML = "com.brivirel.incalib.xml";

	@SuppressWarnings("deprecation")
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		setTitle(i.getStringExtra(TITLE));
		getPreferenceManager().setSharedPreferencesName(i.getStringExtra(SETTINGS));
		addPreferencesFromResource(i.getIntExtra(XML, 0));
	}
}
