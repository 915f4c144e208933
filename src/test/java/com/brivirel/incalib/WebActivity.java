/*
 * The sample app's activity, built on the full-screen main activity, also acts as the web host's
 * callbacks. It supplies the layout, container and menu ids, a Page as its root fragment, Prefs
 * and CurrentBase, and the url that tests set.
 */
package com.brivirel.incalib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.brivirel.android.erp.R;

/**
 * The README's example of an app's activity on the library, as a caller writes it.
 */
public class WebActivity extends AbsFullScreenMainActivityBase<CurrentBase, WebActivity.Prefs,
		WebActivity, WebActivity.Page> implements MinimumWebHostCallbacks<CurrentBase, WebActivity.Prefs> {

	/**
	 * Static so that tests can set it before building the activity or between retries; getUrl
	 * reads it on every call.
	 */
	static String url = "http://localhost:8080/";

	public static class Prefs extends AbsSettingsBase {
		/**
		 * init runs only after super has set the settings name "web.settings".
		 */
		Prefs(Context c) { super(c, "web.settings"); init(c); }
		@Override protected void innerInit() {}
		@Override public void innerUpdate() {}
		@Override protected void writedefaults(SharedPreferences.Editor e) {}
	}

	public static class Page extends AbsWebHost<WebActivity, WebActivity> {
		@Override protected void setInterfaceVariables() {
			setRootLayoutId(R.layout.incalib_webhost);
			// False makes the host load getUrl rather than the fixed page from the string
			// resource.
			fixedUrl = false;
		}
	}

	/** A page that sets only the layout, and so loads the fixed page. */
	public static class FixedPage extends AbsWebHost<WebActivity, WebActivity> {
		@Override protected void setInterfaceVariables() {
			setRootLayoutId(R.layout.incalib_webhost);
		}
	}

	@Override protected void setInterfaceVariables() {
		contentViewID = R.layout.activity_main;
		containerID = R.id.container;
		menuID = R.menu.main;
	}
	@Override protected Page createRootFragment() { return new Page(); }
	@Override public CurrentBase createCurrent() { return new CurrentBase(this); }
	@Override public Prefs createSettings() { return new Prefs(this); }
	@Override protected void duringCreate(Bundle savedInstanceState) {}
	@Override public String getUrl() { return url; }
	@Override public Context getContext() { return this; }
}
