/*
 * Callbacks the fragments use to hand user input to the hosting activity and to read shared state.
 * Current and Settings are the state types bound through CallbacksBase.
 */
package com.brivirel.android.erp;

import android.view.View;

import com.brivirel.incalib.CallbacksBase;

public interface OnFragmentInteractionListener
	extends CallbacksBase<AndroidERPMainActivity.Current, Settings> {

	void onAppSelection(AndroidERPMainActivity.AppEnum app);

	void onUserEnter(String username, String password);

	void onShelfEnter(String shelf);

	void onQuaOrBarcodeEnter(InputBarcode from, String s);

	void onSelectItem(InputBarcode from, DbExtItem item);

	void onPrevSessions();

	boolean ExistingPreviousSessions();

	void onSessionClick(int session);

	/**
	 * Receives the clicked delete button, whose tag PrevSessionsFragment.onDeleteSession reads to
	 * find the row to remove.
	 */
	void deleteSession(PrevSessionsFragment from, View v, int session);
	
	boolean deleteTransaction(long id, int quantity);

	String[] getTransactionsForExport();

	void onAsyncHTTPPostExecute(String result, Exception e, int workId);

}
