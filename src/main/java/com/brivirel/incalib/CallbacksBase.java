package com.brivirel.incalib;

import android.content.Context;

/**
 * What every host activity offers its fragments.
 */
public interface CallbacksBase<C extends CurrentBase, S extends AbsSettingsBase> {

	C getCurrent();

	Context getContext();
}
