package com.brivirel.incalib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The state of the running app; the fragment last resumed is kept in fragment.
 */
public class CurrentBase {
	public AbsFragmentBase<?> fragment;

	public CurrentBase(Context cxt) {
	}

	/**
	 * What a licence is checked against: the device id and this app's package information.
	 */
	public static class StdLicenseData {
		public String serial;
		public PackageInfo pinfo;

		public StdLicenseData(Context cxt) {
			serial = iFunc.getSerialOrDeviceId(cxt);
			try {
				pinfo = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
