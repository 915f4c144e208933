/*
 * Fragment listing previous sessions as a table. The host supplies the array through set, and each
 * resume rebuilds the table from it. The table starts with a header row of column words, then one
 * row per session, each row followed by a thin separator. Tapping a session number passes its id
 * to onSessionClick. The delete button passes it to deleteSession, and onDeleteSession removes
 * that row and its separator when told the deletion succeeded.
 */
package com.brivirel.android.erp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brivirel.incalib.AbsFragmentBase;

import java.text.DateFormat;

public class PrevSessionsFragment extends AbsFragmentBase<OnFragmentInteractionListener> {

	private ViewHolder vh;
	private DateFormat df;
	/**
	 * Supplied through set; if null, load leaves the table empty.
	 */
	private DbSession[] sessions;

	static class ViewHolder {
		TableLayout tl;
	}

	static class RowViewHolder {
		/**
		 * Column titles shared by all rows, filled from string resources in AddHeader before any
		 * row is built.
		 */
		static String sessionWord, dateWord, linesWord, quantityWord;
		TableLayout table;
		TableRow tr1;
		TextView sid, sdate, slines, squantity;
		TextView sep;
		Button delbtn;
		DbSession session;
	}

	public static PrevSessionsFragment newInstance() {
		PrevSessionsFragment fragment = 
				new PrevSessionsFragment();
		fragment.setRootLayoutId(R.layout.frg_inv_tablelist1);
		return fragment;

	}

	@Override
	public void duringCreateView(View v) {

		try { vh = (ViewHolder)v.getTag(); }
		catch (Exception e) { vh = null; }
		if (vh == null) {
	    	vh = new ViewHolder();
	    	vh.tl = (TableLayout)v.findViewById(R.id.my_table);
	    	v.setTag(vh);
		}
    	
	}

	public void onResume() {
		super.onResume();
		load();
	}

	/**
	 * Rebuilds the table from scratch. E.g. 3 sessions produce 4 rows (header plus 3) and 4
	 * separators, 8 views in all. An empty array gives the header alone.
	 */
	private void load() {
		vh.tl.removeAllViews();
		// The date format is rebuilt on each load, and UpdateItem relies on it being set before
		// rows are added.
		df = DateFormat.getDateInstance(DateFormat.SHORT, getActivity().getResources().getConfiguration().locale);
		if (sessions != null) {
			final Context context = getActivity();
			final LayoutInflater inflater = LayoutInflater.from(context);
			int idx = 0;
			DbSession sl[] = AddHeader(context, sessions);
			for (DbSession s:sl) {
				addTableRow(idx, context, vh.tl, inflater, s);
				++idx;
			}
		}
	}

	/**
	 * Prepends a null slot that marks the header row; e.g. 3 sessions give a 4-slot array, null
	 * followed by the 3 in their original order.
	 */
	private DbSession[] AddHeader(Context context, DbSession[] items) {
		DbSession[] sl = new DbSession[items.length+1];
		Resources r = context.getResources();
		RowViewHolder.sessionWord = r.getString(R.string.sessionWord);
		RowViewHolder.dateWord = r.getString(R.string.dateWord);
		RowViewHolder.linesWord = r.getString(R.string.linesWord);
		RowViewHolder.quantityWord = r.getString(R.string.quantityWord);
		sl[0] = null;
		System.arraycopy(items, 0, sl, 1, items.length);
		return sl;
	}

	public void set(DbSession[] t) {
		this.sessions = t;
	}

	private void addTableRow(int idx, Context context, TableLayout table, LayoutInflater inflater, DbSession session) {

		// This local holder shadows the fragment's vh field.
		RowViewHolder vh = new RowViewHolder();
		TableRow tr = (TableRow)inflater.inflate(R.layout.custom_prev_session_row, null);
		vh.session = session;
		vh.sid = (TextView)tr.findViewById(R.id.textView1);
		vh.sdate = (TextView)tr.findViewById(R.id.textView2);
		vh.slines = (TextView)tr.findViewById(R.id.textView3);
		vh.squantity = (TextView)tr.findViewById(R.id.textView4);
		vh.delbtn = (Button)tr.findViewById(R.id.delbtn);
		table.addView(tr);

		// The header keeps the space of its delete button but hides it and registers no clicks.
		// Only data rows store their holder in the tags that onClick and onDeleteSession read.
		if (idx == 0) // header
			vh.delbtn.setVisibility(View.INVISIBLE);
		else {
			vh.table = table;
			vh.tr1 = tr;
			vh.delbtn.setTag(vh);
			vh.sid.setTag(vh);
			vh.delbtn.setOnClickListener(this);
			vh.sid.setOnClickListener(this);
		}

		// A separator 2 pixels high follows every row, header included. It is kept in the holder
		// so a deletion removes it along with its row.
		final TextView tv = new TextView(context);
		tv.setBackgroundColor(context.getResources().getColor(R.color.list_divider));
		tv.setHeight(2);
		table.addView(tv);
		vh.sep = tv;

		// Every row, header included, is registered for the context menu.
		registerForContextMenu(tr);

		UpdateItem(vh, session);
	}

	void UpdateItem(RowViewHolder vh, DbSession session) {
		// A null session means the header row, which shows the column words.
		if (session == null) {

			vh.sid.setText(RowViewHolder.sessionWord);
			vh.sdate.setText(RowViewHolder.dateWord);
			vh.slines.setText(RowViewHolder.linesWord);
			vh.squantity.setText(RowViewHolder.quantityWord);
		}
		else {
			TextView tv = vh.sid;
			tv.setText(Integer.valueOf(session.getId()).toString());
			tv.setTextAppearance(getActivity(), R.style.link);
			tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			vh.sdate.setText(df.format(session.getDate()));
			vh.slines.setText(Integer.valueOf(session.getLines()).toString());
			vh.squantity.setText(Integer.valueOf(session.getQuantity()).toString());
		}
	}

	public void onClick(View v) {
		// Only data-row delete buttons and session-number texts are registered, and each carries
		// its RowViewHolder tag.
		RowViewHolder vh = (RowViewHolder) v.getTag();
		if (v == vh.delbtn){
			// The button itself is passed along so a later call to onDeleteSession can find the
			// row through its tag.
			mListener.deleteSession(this, v, vh.session.id);
		}
		else if (v == vh.sid){
			mListener.onSessionClick(vh.session.id);
		}
	}

	/**
	 * v must be a data row's delete button; a false result leaves the table unchanged.
	 */
	public void onDeleteSession(View v, boolean deleted) {
		if (deleted) {
			RowViewHolder vh = (RowViewHolder) v.getTag();
			vh.table.removeView(vh.tr1);
			vh.table.removeView(vh.sep);
		}
	}

}
