/*
 * onCreate sets up the activity in a fixed order. It builds the settings and then the state, has
 * the subclass fill in the resource ids, and calls beforeContentView before the layout is set. It
 * then shows the icon, runs duringCreate, and on a fresh start adds the root fragment. The menu id
 * is used when the options menu is built.
 */
package com.brivirel.incalib;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Main activity: builds its settings and state, shows its layout and puts the root fragment in
 * its container. Subclasses give the resource ids in setInterfaceVariables.
 */
public abstract class AbsMainActivityBase<
C extends CurrentBase,
S extends AbsSettingsBase,
L extends CallbacksBase<C, S>,
F extends AbsFragmentBase<L>
> extends AppCompatActivity {

	protected S settings;
	protected C current;
	protected int contentViewID, containerID, menuID, iconID;

	protected abstract void setInterfaceVariables();

	protected abstract F createRootFragment();

	protected abstract C createCurrent();

	protected abstract S createSettings();

	protected abstract void duringCreate(Bundle savedInstanceState);

	protected void beforeContentView() {
	}

	public C getCurrent() {
		return current;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = createSettings();
		current = createCurrent();
		// The ids are read only after this call, so subclasses must set contentViewID, iconID,
		// containerID and menuID in it.
		setInterfaceVariables();
		beforeContentView();
		setContentView(contentViewID);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayShowHomeEnabled(true);
			ab.setIcon(iconID);
		}
		duringCreate(savedInstanceState);
		// With saved state the fragment manager restores the fragments itself, and adding the root
		// here would put a second copy in the container.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(containerID, createRootFragment()).commit();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(menuID, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// Up goes back as Back does.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
