package com.brivirel.incalib;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Static helpers that keep an activity full screen with the screen on, and hide the navigation bar
 * again after it has been shown.
 */
public class iFullScreenFunc {
    /**
     * 10000 ms = 10 s before a shown navigation bar is hidden again.
     */
    private static final int NAVVIS_DELAY = 10000;

	public static void setNavVisibility(final Activity a, boolean visible) {
		View decorView = a.getWindow().getDecorView();
		int newVis = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN; // also hide status bar
		if (!visible) {
			newVis |= View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
					;
		}
	

		if (visible) {
			// One runnable for each window, kept as its decor view's tag, so removeCallbacks can
			// cancel the pending hide before a new one is queued, and the hide reaches that activity.
			Runnable navHider = (Runnable) decorView.getTag();
			if (navHider == null) {
				navHider = new Runnable() {  
					@Override public void run() {
						// Runs on UI thread
						iFullScreenFunc.fixUi(a);
					}
				};
				decorView.setTag(navHider);
			}
			Handler h = decorView.getHandler();
			// The handler is null while the view is detached, and then no re-hide is scheduled.
			if (h != null) {
				h.removeCallbacks(navHider);
				h.postDelayed(navHider, NAVVIS_DELAY); // automatically restore at some point
			}
		}

		decorView.setSystemUiVisibility(newVis);
	}

	public static void fixUi(Activity a) {
		Window w = a.getWindow();
		// The mask equals the flags, so these five flags are set and no other window flags change.
		w.setFlags(
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | 
			WindowManager.LayoutParams.FLAG_FULLSCREEN | 
			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | 
			WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, 
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | 
			WindowManager.LayoutParams.FLAG_FULLSCREEN | 
			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | 
			WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD 
			);
		// fixUi always ends by hiding the navigation bar.
		iFullScreenFunc.setNavVisibility(a, false);		
	}
}
