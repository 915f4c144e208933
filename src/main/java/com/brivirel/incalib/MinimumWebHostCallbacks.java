package com.brivirel.incalib;

/**
 * Callbacks of an activity hosting an AbsWebHost that loads the listener's own URL.
 */
public interface MinimumWebHostCallbacks<C extends CurrentBase, S extends AbsSettingsBase>
	extends CallbacksBase<C, S> {

	String getUrl();
}
