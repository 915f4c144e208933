/*
 * Base for the app's screens. onAttach casts the host context to the listener type, and
 * onCreateView inflates the layout set through setRootLayoutId and passes it to duringCreateView.
 * onResume records the fragment in the host's state. setRootLayoutId must run before the view is
 * built, because the default id of zero names no layout, and setHasOptionsMenu lets every screen
 * add menu items.
 */
package com.brivirel.incalib;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment showing the layout given to setRootLayoutId, with its host activity as mListener.
 */
public abstract class AbsFragmentBase<L extends CallbacksBase<?, ?>> extends Fragment
	implements View.OnClickListener {

	protected L mListener;
	private int rootLayoutId;

	public void setRootLayoutId(int id) {
		rootLayoutId = id;
	}

	protected abstract void duringCreateView(View rootView);

	public View getRootView() {
		return getView();
	}

	@SuppressWarnings("unchecked")
	@Override public void onAttach(Context context) {
		// Set before super, which calls onAttach(Activity) of subclasses.
		mListener = (L) context;
		super.onAttach(context);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(rootLayoutId, container, false);
		duringCreateView(v);
		return v;
	}

	@Override public void onResume() {
		super.onResume();
		// Because this runs on resume, a screen brought back from the back stack becomes current
		// again.
		mListener.getCurrent().fragment = this;
	}
}
