package com.brivirel.android.erp;

import static org.junit.Assert.*;

import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ErpTestBase {

	@Test public void startShowsHomeWithMenuAndButtonsDisabledWithoutLicence() {
		AndroidERPMainActivity a = start();
		assertTrue(a.getCurrent().fragment instanceof RootFragment);
		assertNotNull(a.getSupportActionBar());
		Menu menu = menuOf(a);
		assertNotNull(menu.findItem(R.id.action_settings));
		assertNotNull(menu.findItem(R.id.importusers));
		assertNotNull(menu.findItem(R.id.getLicense));
		// the home screen takes the import and export items out of the menu
		assertNull(menu.findItem(R.id.importitems));
		assertNull(menu.findItem(R.id.exporttransactions));
		assertFalse(anyAppEnabled(a));
	}

	@Test public void licenceThatDoesNotDecodeForTheDeviceLeavesButtonsDisabled() throws Exception {
		// not Base64, then Base64 of a text whose first line is not this device's serial
		for (String licence : new String[] {"not a licence", "bm90IGEgbGljZW5jZQ=="}) {
			resetInstances();
			earlierRun().putString(Settings.LICENSE, licence).commit();
			AndroidERPMainActivity a = start();
			assertEquals(licence, Settings.getInstance(a).license);
			assertFalse(anyAppEnabled(a));
		}
	}
}
