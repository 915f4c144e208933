/*
 * Lists the transactions given to set as a table that is rebuilt on every resume, led by a header
 * row whose labels come from string resources. Each entry becomes two inflated rows and a thin
 * divider. A row's delete button asks the listener to delete the transaction and removes the three
 * views only if that call returns true.
 */
package com.brivirel.android.erp;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brivirel.incalib.AbsFragmentBase;

public class SessionFragment extends AbsFragmentBase<OnFragmentInteractionListener> {
	private ViewHolder vh;

	@Override public void onResume() {
		super.onResume();		
		load();
	}

	public static SessionFragment newInstance (){
		SessionFragment fragment = new SessionFragment();
		fragment.setRootLayoutId(R.layout.frg_inv_tablelist2);
		return fragment;
	}
	
	@Override public void duringCreateView(View v)
	{
		try {
			// A tag that is not a ViewHolder throws in the cast and is treated like no tag, so a
			// fresh holder is built and stored.
			vh = (ViewHolder)v.getTag();
		} catch (Exception e) { vh = null; }
		if (vh == null)
		{
			vh = new ViewHolder();
			vh.tl = (TableLayout)v.findViewById(R.id.my_table);
			v.setTag(vh);
		}
	}	

	void load()
	{
		// Clearing first keeps a repeated resume from stacking rows; if transactions is null, the
		// table stays empty. This needs vh, which duringCreateView sets.
		vh.tl.removeAllViews();
		if (transactions != null)
		{
			Context context = getActivity();
			LayoutInflater li = LayoutInflater.from(context);
			int i = 0;

			DbTransaction[] list = AddHeader(context, transactions);
			for (DbTransaction t : list) {
				addTableRow(i++, context, vh.tl, li, t);
			}
		}
	}

	private DbTransaction[] AddHeader(Context context, DbTransaction[] items) {
		// For 3 transactions the array has 4 slots: the header goes to index 0 and
		// System.arraycopy fills 1 to 3, so load numbers the header row 0.
		DbTransaction[] list = new DbTransaction[items.length + 1];
		DbExtItem i = new DbExtItem();
		DbTransaction header = new DbTransaction();
		Resources r = context.getResources();
		i.setCode1(r.getString(R.string.codeWord));
		i.setBarcode(new DbBarcode());
		i.getBarcode().setBarcode(r.getString(R.string.barcodeWord));
		header.setQuantity(-1); // flag this as special purpose
		// This is static, so it must be set here before UpdateItem formats any row.
		RowViewHolder.quantityWord = r.getString(R.string.quantityWord);
		i.setUnit(r.getString(R.string.unitWord));
		header.setShelf(r.getString(R.string.shelfWord));
		i.setDescription(r.getString(R.string.descWord));
		header.setExtitem(i);
		list[0] = header;
		System.arraycopy(items, 0, list, 1, items.length);
		return list;
	}

	private DbTransaction[] transactions;

	public void set(DbTransaction[] t) {
		transactions = t;
	}

	private void addTableRow(int idx, Context context, TableLayout table, LayoutInflater li, DbTransaction t) 
	{
		TableRow tr1 = (TableRow)li.inflate(R.layout.custom_session_row1, null);
		TableRow tr2 = (TableRow)li.inflate(R.layout.custom_session_row2, null);
		RowViewHolder rvh = new RowViewHolder();
		rvh.tid = t.getId();
		rvh.tqua = t.getQuantity();
		rvh.code = (TextView)tr1.findViewById(R.id.textView1);
		rvh.barcode = (TextView)tr1.findViewById(R.id.textView2);
		rvh.quantity = (TextView)tr1.findViewById(R.id.textView3);
		rvh.unit = (TextView)tr1.findViewById(R.id.textView4);
		rvh.shelf = (TextView)tr1.findViewById(R.id.textView5);
		rvh.desc = (TextView)tr2.findViewById(R.id.textView6);
		rvh.delbtn = (Button) tr2.findViewById(R.id.delbtn);
		TextView tv = new TextView(context);
        tv.setBackgroundColor(context.getResources().getColor(R.color.list_divider));
        tv.setHeight(2);
		// Only data rows keep references to their views and get the click listener; the header's
		// button is hidden and untagged.
		if (idx == 0) { // special header
			rvh.delbtn.setVisibility(View.INVISIBLE);
		} else {
			rvh.table = table;
			rvh.tr1 = tr1; rvh.tr2 = tr2; rvh.sep = tv;
			rvh.delbtn.setTag(rvh);
			rvh.delbtn.setOnClickListener(this);
		}
		table.addView(tr1);
		table.addView(tr2);
		table.addView(tv);

		registerForContextMenu(tr1);
		registerForContextMenu(tr2);
	
		UpdateItem(rvh, t);
	}

	void UpdateItem(RowViewHolder rvh, DbTransaction t) {
		DbExtItem i = t.getExtitem();
		DbBarcode b = i.getBarcode();
		int q = t.getQuantity();
		rvh.code.setText(i.getCode1());
		rvh.barcode.setText(b == null ? "" : b.getBarcode());
		// A quantity of 5 shows as 5, while the header's -1, like any negative quantity, shows the
		// quantity word instead.
		rvh.quantity.setText(q >= 0 ? Integer.valueOf(q).toString() : RowViewHolder.quantityWord);
		rvh.unit.setText(i.getUnit());
		rvh.shelf.setText(t.getShelf());
		rvh.desc.setText(i.getFullDescription());
	}

	@Override public void onClick(View v) {
		RowViewHolder rvh = (RowViewHolder)v.getTag();
		// tqua carries the quantity as it was when the row was built, not a reloaded value.
		if (mListener.deleteTransaction(rvh.tid, rvh.tqua))
		{
			rvh.table.removeView(rvh.tr1);
			rvh.table.removeView(rvh.tr2);
			rvh.table.removeView(rvh.sep);
		}
	}

	static class RowViewHolder {
		TableLayout table;
		TableRow tr1, tr2;
		TextView sep;
		TextView code, barcode, quantity, unit, shelf, desc;
		static String quantityWord;
		Button delbtn;
		long tid;
		int tqua; // quantity of the transaction when the row was built
	}

	static class ViewHolder {
		TableLayout tl;
	}
}
