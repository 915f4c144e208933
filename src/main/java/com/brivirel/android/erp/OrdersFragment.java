/*
 * Creates a fragment that shows the frg_orders layout, wires no views and does nothing on click.
 */
package com.brivirel.android.erp;

import android.view.View;

import com.brivirel.incalib.AbsFragmentBase;

public class OrdersFragment extends AbsFragmentBase<OnFragmentInteractionListener> {

	public static OrdersFragment newInstance() {
		OrdersFragment fragment = 
				new OrdersFragment();
		fragment.setRootLayoutId(R.layout.frg_orders);
		return fragment;

	}

	@Override
	protected void duringCreateView(View rootView) {
	}

	@Override
	public void onClick(View v) {
	}
	
}
