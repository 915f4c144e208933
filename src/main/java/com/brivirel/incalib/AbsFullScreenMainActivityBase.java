/*
 * Keeps the activity full screen. The window is fixed before its content is set, and when the
 * navigation bar comes back it is shown and a later hide is scheduled.
 */
package com.brivirel.incalib;

import android.view.View;

public abstract class AbsFullScreenMainActivityBase< 
C extends CurrentBase, 
S extends AbsSettingsBase, 
L extends CallbacksBase<C, S>, 
F extends AbsFragmentBase<L>
> extends AbsMainActivityBase<C, S, L, F> 
implements View.OnSystemUiVisibilityChangeListener {

	int mLastSystemUiVis;

	@Override public void onSystemUiVisibilityChange(int visibility) {
		// When the navigation bar has just been brought back, show it
		// and schedule hiding it again.
		int diff = mLastSystemUiVis ^ visibility;
		mLastSystemUiVis = visibility;
		// diff holds the flags that changed, so this runs only when the hide-navigation bit has
		// just been cleared.
		if ((diff&View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
				&& (visibility&View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
			iFullScreenFunc.setNavVisibility(this, true);
		}	
	}

	@Override protected void beforeContentView() {
		super.beforeContentView();
		iFullScreenFunc.fixUi(this);
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
	}

}
