/*
 * Fragment screen for entering an item code or barcode, shown under a header with date, user,
 * session counters and shelf. Input goes through the enter button, which the keyboard's Done or
 * Enter also clicks, to the host listener. The host pushes results back through UpdateItem,
 * UpdateQuantity, UpdateSession and selectItem. The first flag picks between two input modes: the
 * code or barcode first, then quantity-or-barcode once an item is current. When several candidates
 * come back, selectItem swaps the input area for a pick list until one row is chosen.
 */
package com.brivirel.android.erp;

import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.brivirel.incalib.AbsFragmentBase;
import com.brivirel.incalib.iFunc;

import java.text.DateFormat;

/**
 * Handles pick-list row clicks and editor actions of the input field; onClick is registered on the
 * session number, the previous-sessions link and the enter button.
 */
public class InputBarcode extends AbsFragmentBase<OnFragmentInteractionListener> 
	implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	
	/**
	 * True while the field expects the first entry (code or barcode); false once an item is shown
	 * and the field takes a quantity or another barcode. Reset to true on every resume.
	 */
	private boolean first = true;
	public boolean isFirst() { return first; }
	/**
	 * Besides storing the mode, it swaps the input labels and empties the field, so vh must
	 * already be built by duringCreateView.
	 */
	public void setFirst(boolean first) { 
		this.first = first; 
		UpdateVisibilities();
	}

	/**
	 * View lookups, cached in the root view's tag so a second duringCreateView over the same root
	 * view reuses them.
	 */
	private ViewHolder vh;
	
	/**
	 * Only sets the layout resource; views are looked up later in duringCreateView.
	 */
	public static InputBarcode newInstance() {
		final InputBarcode fragment = new InputBarcode();
		fragment.setRootLayoutId(R.layout.frg_inv_barcode);
		return fragment;
	}
	
	static private class ViewHolder {
		View layout;
		TextView dateText, userText;
		ViewGroup header;
		static class ItemHolder {
			private TextView codeText, barcodeText, descText, quaText;
			private TableLayout itemLayout;
		}
		ItemHolder item = new ItemHolder();
		static class SessionHolder {
			private TextView sessionText, linesText, squaText;
		}		
		SessionHolder session = new SessionHolder();
		TextView shelfText;
		TextView barText, quaOrBarText;
		ViewGroup inplayout, listlayout;
		EditText barcodeEdit;
		ListView itemslist;
		ViewGroup prevseslayout;
		TextView prevSessions;
		Button enterBtn;
	}
	
	@Override
	public void duringCreateView(View v) {
		
		// A tag of any other type makes the cast throw, which is treated like no tag and leads to
		// a fresh lookup.
		try { vh = (ViewHolder)v.getTag(); }
		catch (Exception e) { vh = null; }
		if (vh == null) {

	    	vh = new ViewHolder();

	    	vh.layout = v;

	    	vh.header = (ViewGroup) v.findViewById(R.id.header);
			vh.dateText = (TextView) v.findViewById(R.id.dateText);
			vh.userText = (TextView) v.findViewById(R.id.userText);
			vh.session.sessionText = (TextView) v.findViewById(R.id.sessionText);
			vh.session.sessionText.setOnClickListener(this);
			
			vh.session.linesText = (TextView) v.findViewById(R.id.linesText);
			vh.session.squaText = (TextView) v.findViewById(R.id.squaText);
			
			vh.shelfText = (TextView) v.findViewById(R.id.shelfText);
			
			vh.barText = (TextView) v.findViewById(R.id.codeOrBarcodeLabel);
			vh.quaOrBarText = (TextView) v.findViewById(R.id.quaOrBarLabel);
		
	    	vh.barcodeEdit = (EditText) v.findViewById(R.id.barcodeInput);
			vh.barcodeEdit.setOnEditorActionListener(this);


	    	vh.inplayout = (ViewGroup)v.findViewById(R.id.barcodeInputLayout);
	    	vh.listlayout = (ViewGroup)v.findViewById(R.id.listLayout);
			vh.itemslist = (ListView) v.findViewById(R.id.itemslist);
			vh.itemslist.setOnItemClickListener(this);
			
			vh.prevseslayout = (ViewGroup)v.findViewById(R.id.prevSesLayout);
			vh.prevSessions = (TextView)v.findViewById(R.id.prevSessions);
	        // The previous-sessions text is drawn underlined so it reads as a link.
	        vh.prevSessions.setPaintFlags(vh.prevSessions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	        vh.prevSessions.setOnClickListener(this);
			
			vh.enterBtn = (Button)v.findViewById(R.id.delbtn);
	        vh.enterBtn.setOnClickListener(this);
	        
	    	vh.item.itemLayout = (TableLayout) v.findViewById(R.id.itemLayout);
			// The item panel starts hidden until UpdateItem receives an item.
			vh.item.itemLayout.setVisibility(View.GONE);
	    	vh.item.codeText = (TextView) v.findViewById(R.id.codeText);
	    	vh.item.barcodeText = (TextView) v.findViewById(R.id.barcodeText);
	    	vh.item.descText = (TextView) v.findViewById(R.id.descText);
	    	vh.item.quaText = (TextView) v.findViewById(R.id.quaText);

	    	v.setTag(vh);
		}

    	
		// Header values are refilled on every call, not only when the holder is new, from the
		// host's current state.
		AndroidERPMainActivity.Current cur = mListener.getCurrent();
		// Short date style in the locale of the view's resource configuration.
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, v.getResources().getConfiguration().locale);
		vh.dateText.setText(df.format(cur.date));
		vh.userText.setText(cur.user.getName());
		UpdateSession(cur);

    	vh.shelfText.setText(cur.shelf);


	}

	/**
	 * Only one label shows: barText in first mode, quaOrBarText otherwise. Clearing the text drops
	 * any partial entry when the mode changes.
	 */
	private void UpdateVisibilities() {
		vh.barText.setVisibility(this.first? View.VISIBLE:View.GONE);
		vh.quaOrBarText.setVisibility(!this.first? View.VISIBLE:View.GONE);
		vh.barcodeEdit.setText("");	
	}
	
	/**
	 * Records whether showList(true) hid the item panel, so showList(false) restores it only then.
	 * E.g. panel visible, list opens: panel hidden, flag true; list closes: panel visible again,
	 * flag false.
	 */
	boolean hiditem = false;
	/**
	 * Each resume returns to first mode with the input area shown, and shows the previous-sessions
	 * link only when the host reports such sessions. It then refreshes the session counters and
	 * moves focus to the input.
	 */
	public void onResume() {
		super.onResume();
		setFirst(true);
		showList(false);
		
    	vh.prevseslayout.setVisibility(
					mListener.ExistingPreviousSessions()? View.VISIBLE:View.GONE);
    	
		UpdateSession(mListener.getCurrent());

    	if (vh.barcodeEdit != null) {
    		vh.barcodeEdit.clearFocus();
        	vh.barcodeEdit.requestFocus();
    	}

	}

	@Override
	public void onClick(View v) {
		
		vh.barcodeEdit.clearFocus();
		if (v == vh.enterBtn) {
			
			// The trimmed text is written back, so surrounding spaces vanish from the field; an
			// all-blank entry just empties it and sends nothing.
			String s = vh.barcodeEdit.getText().toString().trim();
			vh.barcodeEdit.setText(s);
			if (s.length() > 0) {
	    		mListener.onQuaOrBarcodeEnter(this, s);
	    		// Once a first entry makes an item current, this switches to quantity-or-barcode
	    		// mode, which also empties the field. The isFirst check skips it when the host
	    		// already switched through UpdateItem.
	    		if (mListener.getCurrent().item != null && isFirst())
	    			setFirst(false);
	    	}

		}
		else if (v == vh.session.sessionText) {
			mListener.onSessionClick(mListener.getCurrent().getSession().session);
		}
		else if (v == vh.prevSessions) {
			mListener.onPrevSessions();
		}
		
	}
	
	/**
	 * Builds a new adapter over the given candidates on each call and switches to list mode. The
	 * array must be non-null because the adapter reads its length.
	 */
	public void selectItem(DbExtItem[] items) {
		final MyCustomBaseAdapter adapter = new MyCustomBaseAdapter(getActivity(), items);
		vh.itemslist.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		showList(true);
	}

	private void showList(boolean show) {
		if (show) {
			if (vh.item.itemLayout.getVisibility() == View.VISIBLE) {
				vh.item.itemLayout.setVisibility(View.GONE);
				hiditem = true;
			}

			vh.inplayout.setVisibility(View.GONE);

			vh.listlayout.setVisibility(View.VISIBLE);

			// The keyboard is hidden while the list is up and shown again, with the input focused,
			// when the list closes.
			iFunc.hideSoftKeyboard(vh.barcodeEdit); 
		}
		else {
			vh.listlayout.setVisibility(View.GONE);

			vh.inplayout.setVisibility(View.VISIBLE);
			if (hiditem) {
				vh.item.itemLayout.setVisibility(View.VISIBLE);
				hiditem = false;
			}

	    	vh.barcodeEdit.requestFocus();
	    	iFunc.showSoftKeyboard(vh.barcodeEdit); 
		}
    	vh.header.invalidate();
	}
	
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
		// getItemAtPosition returns the adapter's DbExtItem for that row.
		DbExtItem selected = (DbExtItem)vh.itemslist.getItemAtPosition(position);
		selectListItem(selected);
	}
	

	
    /**
     * Closes the list before notifying the host, so the input area is back before the item is
     * handled. A null item only closes the list.
     */
    public void selectListItem(DbExtItem item) {
		showList(false);
    	if (item != null) 
    		mListener.onSelectItem(this, item);
    }

    
	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
	 */
	public boolean isListVisible() {
		
		if (vh.listlayout.getVisibility() == View.VISIBLE)
			return true;
		
		return false;
	}

    
    /*
     *  
     * Item Data Display
     * 
     */
    
    /**
     * Update Item data display fields
     * Hide item display if null item.
     *  
     * @param item 
     */

	public void UpdateItem(DbExtItem item, int quantity) {
		// A null item empties every item field, hides the panel and returns to first mode.
		if (item == null) {
	    	vh.item.codeText.setText("");
	    	vh.item.barcodeText.setText("");
	    	vh.item.descText.setText("");
	    	vh.item.quaText.setText("");
	    	vh.item.itemLayout.setVisibility(View.GONE);
	    	setFirst(true);
		}
		else {
			DbBarcode code = item.getBarcode();
	    	vh.item.codeText.setText(item.getCode1());
	    	// An item without a barcode shows an empty barcode field.
	    	if (code == null) {
				vh.item.barcodeText.setText("");
	    	}
	    	else {
				vh.item.barcodeText.setText(code.getBarcode());
	    	}
			vh.item.descText.setText(item.getFullDescription());
			
	    	UpdateQuantity(quantity);
	    	vh.item.itemLayout.setVisibility(View.VISIBLE);
	    	// Showing an item switches to quantity-or-barcode mode and empties the input.
	    	setFirst(false);
		}
	}
	
	public void UpdateQuantity(int quantity) {

    	// Shown as plain decimal text; e.g. 12 becomes "12".
    	vh.item.quaText.setText(Integer.valueOf(quantity).toString());
	}

	
	public void ClearItem() {
		UpdateItem(null, 0);
	}
	
	/*
	 * 
	 * SESSION / Lines / Quantity
	 *  
	 * */

	
    public void UpdateSession(AndroidERPMainActivity.Current cur) {
		// The session number reads as a link only when the session has lines. Zero lines gives
		// normal style with the underline bit cleared; any other count gives link style,
		// underlined. Lines and total quantity follow as decimal text.
		AndroidERPMainActivity.Session ses = cur.getSession();
    	TextView tv = vh.session.sessionText;
    	tv.setText(Integer.valueOf(ses.session).toString());

        if (ses.lines == 0) {
			tv.setTextAppearance(getActivity(), R.style.normal);
	        tv.setPaintFlags(tv.getPaintFlags() &~ Paint.UNDERLINE_TEXT_FLAG);
        }
        else {
			tv.setTextAppearance(getActivity(), R.style.link);
	        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        
    	vh.session.linesText.setText(Integer.valueOf(ses.lines).toString());
    	vh.session.squaText.setText(Integer.valueOf(ses.quantity).toString());        

	}
	
    
	/*
	 *  
	 * @Override EditText Return Key.
	 * 
	 */

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// The Done action, or a plain Enter key press, submits the input.
		if (actionId == EditorInfo.IME_ACTION_DONE ||
		        (actionId == EditorInfo.IME_NULL &&
		        event != null &&         
		        event.getAction() == KeyEvent.ACTION_DOWN &&
		        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			// Routes through the button so keyboard and touch submissions share onClick; returning
			// true consumes the action.
			vh.enterBtn.performClick();
			return true;
		}
		
		return false;
	}
	
	
}
