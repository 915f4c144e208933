/*
 * Fragment screen that asks for a shelf code under a header of date, user and session number. The
 * enter button hands the trimmed text to the host via onShelfEnter, and the keyboard's Done or
 * Enter clicks that button too. The session number and a previous-sessions link also forward their
 * clicks to the host. The view holder is cached in the root view's tag, so repeated view creation
 * over the same root reuses the lookups.
 */
package com.brivirel.android.erp;

import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.incalib.AbsFragmentBase;

import java.text.DateFormat;

public class InputShelf extends AbsFragmentBase<OnFragmentInteractionListener> 
	implements TextView.OnEditorActionListener{
	
	public static InputShelf newInstance() {
		InputShelf fragment = new InputShelf();
		fragment.setRootLayoutId(R.layout.frg_inv_shelf);
		return fragment;
	}

	static class ViewHolder {
		View layout; 
    	TextView dateText, userText, sessionText;
		EditText shelfEdit;
		RelativeLayout prevseslayout;
		TextView prevSessions;
		Button enterBtn;
	}
	
	ViewHolder vh;
	
	@Override
	public void duringCreateView(View v) {

		// A tag of another type makes the cast throw; that is treated as no tag and the views are
		// looked up again.
		try { vh = (ViewHolder)v.getTag(); }
		catch (Exception e) { vh = null; }
		if (vh == null) {
	    	vh = new ViewHolder();
	    	vh.layout = v;
	    	vh.dateText = (TextView) v.findViewById(R.id.dateText);
	    	vh.userText = (TextView) v.findViewById(R.id.userText);
	    	vh.sessionText = (TextView) v.findViewById(R.id.sessionText);
	    	vh.sessionText.setOnClickListener(this);
	    	vh.shelfEdit = (EditText) v.findViewById(R.id.shelfInput);
	    	vh.shelfEdit.setOnEditorActionListener(this);
			vh.enterBtn = (Button)v.findViewById(R.id.delbtn);
	        vh.enterBtn.setOnClickListener(this);
	        vh.prevseslayout = (RelativeLayout)v.findViewById(R.id.prevSesLayout);
	        vh.prevSessions = (TextView)v.findViewById(R.id.prevSessions);
	        // Underlined so the previous-sessions text reads as a link.
	        vh.prevSessions.setPaintFlags(vh.prevSessions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	        vh.prevSessions.setOnClickListener(this);
	    	v.setTag(vh);
		}
    	
		// The header is refreshed on each view creation from the host's current state, with the
		// date in the short style of the view's locale.
		AndroidERPMainActivity.Current cur = mListener.getCurrent();
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, v.getResources().getConfiguration().locale);
		vh.dateText.setText(df.format(cur.date));
		vh.userText.setText(cur.user.getName());
		UpdateSession(cur);

	}
	
	/**
	 * Shows the previous-sessions link only when the host reports such sessions, refreshes the
	 * session number and puts focus on the shelf field.
	 */
	public void onResume() {
		super.onResume();

		
    	vh.prevseslayout.setVisibility(
    			mListener.ExistingPreviousSessions()? View.VISIBLE:View.GONE);


		UpdateSession(mListener.getCurrent());
    	
    	if (vh.shelfEdit != null) {
    		vh.shelfEdit.clearFocus();
        	vh.shelfEdit.requestFocus();
    	}
    	

	}
	
	/**
	 * Unlike the barcode screen, an empty trimmed entry is still passed to onShelfEnter.
	 */
	public void onClick(View v) {
		if (v == vh.enterBtn) {
			String s = vh.shelfEdit.getText().toString().trim();
			vh.shelfEdit.setText(s);
	    	mListener.onShelfEnter(s);
		}
		else if (v == vh.prevSessions) {
			mListener.onPrevSessions();
		}
		else if (v == vh.sessionText) {
			mListener.onSessionClick(mListener.getCurrent().getSession().session);
		}
	}
	
    /**
     * Only the session number is shown here. It gets link style and underline when the session has
     * lines, and normal style without underline when lines is 0.
     */
    public void UpdateSession(AndroidERPMainActivity.Current cur) {
		AndroidERPMainActivity.Session ses = cur.getSession();
    	TextView tv = vh.sessionText;
    	tv.setText(Integer.valueOf(ses.session).toString());
        if (ses.lines == 0) {
			tv.setTextAppearance(getActivity(), R.style.normal);
	        tv.setPaintFlags(tv.getPaintFlags() &~ Paint.UNDERLINE_TEXT_FLAG);
        }
        else {
			tv.setTextAppearance(getActivity(), R.style.link);
	        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

		// Done, or an Enter key-down arriving without an action id, clicks the enter button so
		// both paths share onClick.
		if (actionId == EditorInfo.IME_ACTION_DONE ||
		        (actionId == EditorInfo.IME_NULL &&
		        event != null &&         
		        event.getAction() == KeyEvent.ACTION_DOWN &&
		        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			vh.enterBtn.performClick();
			return true;
		}
		
		return false;
	}
}
