package com.brivirel.android.erp;

import static org.junit.Assert.*;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import com.brivirel.incalib.SettingsActivity;

import ishop.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest extends ErpTestBase {
	@Test public void settingsScreenSetsTheServerOfTheNextRequest() throws Exception {
		AndroidERPMainActivity a = start();
		menu(a, R.id.action_settings);
		Intent i = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), i.getComponent().getClassName());
		PreferenceActivity s = Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
		assertEquals(a.getString(R.string.title_activity_settings), s.getActionBar().getTitle());
		assertNotNull(s.findPreference(a.getString(R.string.pref_key_secure)));
		EditTextPreference pref = (EditTextPreference) s.findPreference(a.getString(R.string.pref_key_server));
		assertEquals("localhost:8080", pref.getText());
		pref.setText(here());
		s.finish();
		Shadows.shadowOf(a).receiveResult(i, PreferenceActivity.RESULT_CANCELED, null);
		menu(a, R.id.importusers);
		assertEquals(a.getString(R.string.succimpusers), awaitMessage());
	}

	@Test public void importUsersReplacesTheUsersTable() throws Exception {
		pointAt(here());
		AndroidERPMainActivity a = start();
		menu(a, R.id.importusers);
		assertEquals(a.getString(R.string.succimpusers), awaitMessage());
		DbDataSource db = DbDataSource.getInstance(a);
		assertEquals("Anna Clerk", db.getUser("anna", "anna123").getName());
		assertEquals("Bob Stock", db.getUser("bob", "bob456").getName());
		assertNull(db.getUser("anna", "wrong"));
		// the built-in account serves only until users are imported
		assertNull(db.getUser("demo", "YOUR_PASSWORD"));
		// a user with no name logs in too
		logIn(a, AndroidERPMainActivity.AppEnum.Inventory, "nina", "n1");
		assertTrue(a.getCurrent().fragment instanceof InputShelf);
	}

	@Test public void importUsersShowsFormatServerAndConnectionErrors() throws Exception {
		File dir = tmp.newFolder();
		ShopServer bad = new ShopServer(0, dir, exported);
		try {
			pointAt("localhost:" + bad.getPort());
			AndroidERPMainActivity a = start();
			// no users file: the server's error line is shown as it is
			menu(a, R.id.importusers);
			assertTrue(awaitMessage().startsWith("Server error"));
			Files.write(new File(dir, "users.txt").toPath(), "lonely\n".getBytes());
			menu(a, R.id.importusers);
			assertEquals(a.getString(R.string.invalidformat), awaitMessage());
			bad.stop();
			menu(a, R.id.importusers);
			assertTrue(awaitMessage().startsWith("Communication failure"));
		} finally {
			bad.stop();
		}
	}

	@Test public void importItemsThenBarcodesFillsBothTables() throws Exception {
		AndroidERPMainActivity a = loggedInWithItems();
		DbDataSource db = DbDataSource.getInstance(a);
		DbExtItem[] byCode = db.getItems("B200", true);
		assertEquals(1, byCode.length);
		assertEquals("Copy paper A4", byCode[0].getDescription());
		assertEquals("BOX", byCode[0].getUnit());
		DbExtItem[] byBarcode = db.getItems("5201234567890", true);
		assertEquals(1, byBarcode.length);
		assertEquals("A100", byBarcode[0].getCode1());
		assertEquals("Blue pen box of 10", byBarcode[0].getFullDescription());
		// a barcode with no description
		assertEquals("A101", db.getItems("5201234567891", true)[0].getCode1());
		// an item deleted takes its barcodes with it
		DbHelper.getInstance(a).getWritableDatabase().delete(DbHelper.TABLE_ITEMS, DbHelper.COLUMN_ITEM_CODE1 + "=?", new String[] {"A100"});
		assertEquals(0, db.getItems("5201234567890", true).length);
	}

	@Test public void importItemsWithAUserTheServerDoesNotKnowShowsItsError() throws Exception {
		pointAt(here());
		AndroidERPMainActivity a = start();
		logIn(a, AndroidERPMainActivity.AppEnum.Inventory, "demo", "YOUR_PASSWORD");
		menu(a, R.id.importitems);
		assertEquals("Invalid user or password", awaitMessage());
	}

	@Test public void exportTransactionsSendsEveryStoredTransaction() throws Exception {
		AndroidERPMainActivity a = loggedInWithItems();
		enter(a, R.id.shelfInput, "S1");
		enter(a, R.id.barcodeInput, "5209876543210");
		enter(a, R.id.barcodeInput, "A101");
		menu(a, R.id.exporttransactions);
		assertEquals(a.getString(R.string.succexptrans), awaitMessage());
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		assertEquals(java.util.Arrays.asList(
				String.join("\u0001", "anna", "1", today, "S1", "B200", "5209876543210", "1", "BOX", "0"),
				String.join("\u0001", "anna", "1", today, "S1", "A101", "", "1", "PCS", "0")),
				Files.readAllLines(exported.toPath()));
	}

	@Test public void getLicenceIsRefusedAndStoresNothing() throws Exception {
		pointAt(here());
		AndroidERPMainActivity a = start();
		menu(a, R.id.getLicense);
		assertTrue(awaitMessage().startsWith("No licence can be issued for device"));
		assertEquals("", Settings.getInstance(a).license);
		assertFalse(anyAppEnabled(a));
	}
}
