/*
 * Home screen with two buttons that pass the choice of Inventory or Orders to the listener. On
 * each resume the buttons are enabled from the allowInventory and allowOrders flags of the
 * listener's current data.
 */
package com.brivirel.android.erp;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;

import com.brivirel.incalib.AbsFragmentBase;

public class RootFragment extends AbsFragmentBase<OnFragmentInteractionListener> {
	Button bi = null;
	Button bo = null;
	
	public static RootFragment newInstance (){
		RootFragment fragment = new RootFragment();
		fragment.setRootLayoutId(R.layout.frg_main);
		return fragment;
	}
	
	@Override public void duringCreateView(View rootView)
	{
		// If a lookup or cast throws, the failure is swallowed and a field may stay null;
		// checkJobs then returns without touching either button.
		try {
			bi = (Button)rootView.findViewById(R.id.inventory_button);
			bo = (Button)rootView.findViewById(R.id.orders_button);

			bi.setOnClickListener(this);
			bo.setOnClickListener(this);
		} catch (Exception e) {	}
	}

	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.removeItem(R.id.importitems);
		menu.removeItem(R.id.exporttransactions);
	}
	
	@Override public void onClick(View v) {
		AndroidERPMainActivity.AppEnum app;
		// Any clicked view other than bi selects Orders.
		if (v == bi)
			app = AndroidERPMainActivity.AppEnum.Inventory;
		else
			app = AndroidERPMainActivity.AppEnum.Orders;
		mListener.onAppSelection(app);
	}

	@Override public void onResume() {
		super.onResume();		
		checkJobs();
	}

	public void checkJobs() {
		if (bi == null || bo == null)
			return;
		// With no listener attached, both buttons end up disabled.
		boolean bienabled = (mListener != null && mListener.getCurrent().ldata.allowInventory);
		boolean boenabled = (mListener != null && mListener.getCurrent().ldata.allowOrders);
		bi.setEnabled(bienabled);
		bo.setEnabled(boenabled);
	}
}
