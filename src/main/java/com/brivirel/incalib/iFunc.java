package com.brivirel.incalib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Static helpers shared by the activities and fragments.
 */
public class iFunc {

	/**
	 * Replaces the fragment in the container and adds the change to the back stack. The commit
	 * runs later, so the caller may still hand data to the fragment before it resumes.
	 */
	public static void ShowFragment(FragmentActivity a, Fragment f, int containerID) {
		a.getSupportFragmentManager().beginTransaction()
			.replace(containerID, f)
			.addToBackStack(null)
			.commit();
	}

	public static void ShowSettings(Activity a, int requestCode, String title, String settings, int xmlID) {
		Intent i = new Intent(a, SettingsActivity.class);
		i.putExtra(SettingsActivity.TITLE, title);
		i.putExtra(SettingsActivity.SETTINGS, settings);
		i.putExtra(SettingsActivity.XML, xmlID);
		a.startActivityForResult(i, requestCode);
	}

	public static void MsgBoxOK(Context c, String title, String msg, int iconID) {
		new AlertDialog.Builder(c)
			.setTitle(title)
			.setMessage(msg)
			.setIcon(iconID)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	public static void MsgBoxOK(Context c, String title, String msg) {
		MsgBoxOK(c, title, msg, 0);
	}

	public static void MsgBoxOK(Context c, int titleID, int msgID) {
		MsgBoxOK(c, c.getString(titleID), c.getString(msgID));
	}

	public static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * A licence is the Base64 text of lines whose first line is the serial of the device it was
	 * issued for. Returns the lines after it, or null when the licence is not for this serial.
	 */
	public static String[] GetLicenseData(String serial, String license) {
		try {
			String[] lines = new String(Base64.decode(license, Base64.DEFAULT), StandardCharsets.UTF_8).split("\r?\n");
			if (serial != null && lines[0].equals(serial))
				return Arrays.copyOfRange(lines, 1, lines.length);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void showSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void ActionBarShow(AppCompatActivity a, boolean show) {
		ActionBar ab = a.getSupportActionBar();
		if (ab == null)
			return;
		if (show)
			ab.show();
		else
			ab.hide();
	}

	/**
	 * The build's serial number where the system gives one, else the device's ANDROID_ID.
	 */
	@SuppressWarnings("deprecation")
	public static String getSerialOrDeviceId(Context c) {
		String s = Build.SERIAL;
		if (s == null || s.length() == 0 || s.equals(Build.UNKNOWN))
			s = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		return s;
	}
}
