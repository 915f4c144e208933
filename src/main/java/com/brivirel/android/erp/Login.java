/*
 * Login fragment with user name and password fields and an enter button that passes both strings
 * to the host's onUserEnter. Next on the name field moves focus to the password, and Done on the
 * password clicks the button. Each resume focuses the name field and opens the soft keyboard.
 */
package com.brivirel.android.erp;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivirel.incalib.AbsFragmentBase;
import com.brivirel.incalib.iFunc;

public class Login extends AbsFragmentBase<OnFragmentInteractionListener> 
	implements TextView.OnEditorActionListener {

	public static Login newInstance() {
		final Login fragment = new Login();
		fragment.setRootLayoutId(R.layout.frg_inv_login);
		return fragment;
	}
	
	
	private EditText username, password;
	private Button bEnter;
	
	@Override
	public void duringCreateView(View v) {

		username = (EditText) v.findViewById(R.id.userName);
		username.setOnEditorActionListener(this);

		password = (EditText) v.findViewById(R.id.userPwd);
		password.setOnEditorActionListener(this);
		
		bEnter = (Button)v.findViewById(R.id.delbtn);
        bEnter.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {

    	// Only bEnter is registered with this listener, so any click here submits; both strings go
    	// out untrimmed, unlike the other input screens.
    	mListener.onUserEnter(username.getText().toString(), 
    					password.getText().toString());
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);

		// The import and export menu entries are removed while the login screen is showing.
		menu.removeItem(R.id.importitems);

        menu.removeItem(R.id.exporttransactions);
        
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		
		// Returning true consumes the action; any other action falls back to default handling.
		if (view == username && actionId == EditorInfo.IME_ACTION_NEXT) {
			password.requestFocus();			
			return true;
		}		
		else if (view == password && actionId == EditorInfo.IME_ACTION_DONE) {
			bEnter.performClick();
			return true;
		}
		
		return false;
	}
	
	public void onResume() {
    	super.onResume();
    	if (username != null) {
    		username.clearFocus();
    		username.requestFocus();
    		iFunc.showSoftKeyboard(username); 
    	}
	}

}
