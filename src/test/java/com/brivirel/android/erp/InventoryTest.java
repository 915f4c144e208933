/*
 * Robolectric tests of the inventory flow against the test shop server. They log in, pick a shelf,
 * enter barcodes or codes, read stored transactions back from DbDataSource, and walk the session
 * and previous-sessions tables. Helpers read views of whichever fragment the host's state holds as
 * current, so each check after a screen change first idles the main looper.
 */
package com.brivirel.android.erp;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest extends ErpTestBase {

	/**
	 * Reads from the fragment that is current at call time, so it sees a new screen only after
	 * idle().
	 */
	static String text(AndroidERPMainActivity a, int id) {
		return text(screen(a), id);
	}

	/** The text of the view id inside v, such as a cell of a table row. */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * True only for VISIBLE, so INVISIBLE and GONE both count as hidden.
	 */
	static boolean shown(AndroidERPMainActivity a, int id) {
		return screen(a).findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Logged in, on the barcode screen of shelf S1. */
	AndroidERPMainActivity counting() throws InterruptedException {
		AndroidERPMainActivity a = loggedInWithItems();
		// The shelf entry moves to the barcode screen, and later entries count into session 1.
		enter(a, R.id.shelfInput, "S1");
		return a;
	}

	@Test public void logInGoesToTheShelfScreenWithDateUserAndNextSession() throws Exception {
		AndroidERPMainActivity a = loggedInWithItems();
		assertTrue(a.getCurrent().fragment instanceof InputShelf);
		// Compared in the default locale's short date format for today.
		assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()), text(a, R.id.dateText));
		assertEquals("Anna Clerk", text(a, R.id.userText));
		// A fresh database has no sessions, so the next one is 1 and the previous-sessions link
		// stays hidden.
		assertEquals("1", text(a, R.id.sessionText));
		assertFalse(shown(a, R.id.prevSesLayout));
	}

	@Test public void logInWithTheFallbackAccountOrAWrongPassword() throws Exception {
		AndroidERPMainActivity a = start();
		logIn(a, AndroidERPMainActivity.AppEnum.Inventory, "anna", "wrong");
		// No users were imported in this test, so the wrong password is refused and the screen
		// stays on Login.
		assertEquals(a.getString(R.string.invalid_credentials), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(a.getCurrent().fragment instanceof Login);
		// Next on the name moves to the password, Done there submits
		TextView name = screen(a).findViewById(R.id.userName);
		TextView pwd = screen(a).findViewById(R.id.userPwd);
		name.setText("demo");
		// onEditorAction runs the field's key handling as if the keyboard's Next key had been
		// pressed.
		name.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertTrue(pwd.hasFocus());
		pwd.setText("YOUR_PASSWORD");
		pwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertTrue(a.getCurrent().fragment instanceof InputShelf);
		assertEquals("Demo User", text(a, R.id.userText));
	}

	@Test public void shelfGoesOnToTheBarcodeScreen() throws Exception {
		AndroidERPMainActivity a = loggedInWithItems();
		// Spaces around the shelf are trimmed, so the screen shows S1.
		enter(a, R.id.shelfInput, "  S1 ");
		assertTrue(a.getCurrent().fragment instanceof InputBarcode);
		assertEquals("S1", text(a, R.id.shelfText));
	}

	/** The stored transactions of a session as item code and quantity. */
	static String stored(AndroidERPMainActivity a, int session) {
		// Builds text such as "A100x12 B200x1" in the order getTransactions returns them. An empty
		// session gives "".
		StringBuilder sb = new StringBuilder();
		for (DbTransaction t : DbDataSource.getInstance(a).getTransactions(session))
			sb.append(t.getExtitem().getCode1()).append('x').append(t.getQuantity()).append(' ');
		return sb.toString().trim();
	}

	static String figures(AndroidERPMainActivity a) {
		// Lines, then total quantity: two one-unit scans read 2/2.
		return text(a, R.id.linesText) + "/" + text(a, R.id.squaText);
	}

	@Test public void countingStoresOneTransactionPerMatchAndShowsTheItem() throws Exception {
		AndroidERPMainActivity a = counting();
		// A barcode matching exactly one item stores a transaction of quantity 1 at once.
		enter(a, R.id.barcodeInput, "5201234567890");
		assertTrue(shown(a, R.id.itemLayout));
		assertEquals("A100", text(a, R.id.codeText));
		assertEquals("5201234567890", text(a, R.id.barcodeText));
		assertEquals("Blue pen box of 10", text(a, R.id.descText));
		assertEquals("1", text(a, R.id.quaText));
		assertEquals("1/1", figures(a));
		// B20 matches only B200 here, so a partial code with a single match is stored at once too.
		enter(a, R.id.barcodeInput, "B20");
		assertEquals("B200", text(a, R.id.codeText));
		assertEquals("2/2", figures(a));
		DbTransaction t = DbDataSource.getInstance(a).getTransactions(1)[0];
		assertEquals("anna", t.getUsername());
		assertEquals("S1", t.getShelf());
		assertEquals("PCS", t.getUnit());
		assertEquals(0, t.getWarehouse());
		assertEquals("5201234567890", t.getExtitem().getBarcode().getBarcode());
		assertEquals("A100x1 B200x1", stored(a, 1));
		// blank input does nothing
		enter(a, R.id.barcodeInput, "   ");
		assertEquals("A100x1 B200x1", stored(a, 1));
		assertEquals("2/2", figures(a));
	}

	@Test public void shortNumberAfterAnItemSetsItsQuantityALongerOneIsACode() throws Exception {
		AndroidERPMainActivity a = counting();
		enter(a, R.id.barcodeInput, "A100");
		// Entered right after A100, the short number 12 sets that item's quantity rather than
		// adding a line, giving 1/12. The item panel then hides.
		enter(a, R.id.barcodeInput, "12");
		assertEquals("A100x12", stored(a, 1));
		assertEquals("1/12", figures(a));
		assertFalse(shown(a, R.id.itemLayout));
		// four digits right after an item are a code, not a quantity
		enter(a, R.id.barcodeInput, "1101");
		// 1101 and 1100 are stored as A101 and A100 with quantity 1 each. That makes 3 lines and
		// 12+1+1 = 14 units.
		enter(a, R.id.barcodeInput, "1100");
		assertEquals("A100x12 A101x1 A100x1", stored(a, 1));
		assertEquals("3/14", figures(a));
	}

	@Test public void severalMatchesShowAPickListAndBackClosesIt() throws Exception {
		AndroidERPMainActivity a = counting();
		// A10 matches both A100 and A101, so nothing is stored and the pick list replaces the
		// input row.
		enter(a, R.id.barcodeInput, "A10");
		assertTrue(shown(a, R.id.listLayout));
		assertFalse(shown(a, R.id.barcodeInputLayout));
		ListView list = screen(a).findViewById(R.id.itemslist);
		assertEquals(2, list.getCount());
		// Back closes the list but stays on InputBarcode, and nothing is stored.
		a.onBackPressed();
		idle();
		assertTrue(a.getCurrent().fragment instanceof InputBarcode);
		assertFalse(shown(a, R.id.listLayout));
		assertEquals("", stored(a, 1));
		enter(a, R.id.barcodeInput, "A10");
		// Picking position 1 (A101) stores it as if it had been the only match.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		idle();
		assertFalse(shown(a, R.id.listLayout));
		assertEquals("A101", text(screen(a).findViewById(R.id.itemLayout), R.id.codeText));
		assertEquals("A101x1", stored(a, 1));
		assertEquals("1/1", figures(a));
	}

	@Test public void sessionTableDeletesARowAndLowersTheFigures() throws Exception {
		AndroidERPMainActivity a = counting();
		enter(a, R.id.barcodeInput, "A100");
		enter(a, R.id.barcodeInput, "3");
		enter(a, R.id.barcodeInput, "B200");
		// Tapping the session number opens the session's transaction table.
		screen(a).findViewById(R.id.sessionText).performClick();
		idle();
		assertTrue(a.getCurrent().fragment instanceof SessionFragment);
		TableLayout table = screen(a).findViewById(R.id.my_table);
		// a header and two transactions, each two rows and a divider
		assertEquals(9, table.getChildCount());
		assertEquals(a.getString(R.string.codeWord), text(table.getChildAt(0), R.id.textView1));
		assertEquals(a.getString(R.string.descWord), text(table.getChildAt(1), R.id.textView6));
		assertEquals("A100", text(table.getChildAt(3), R.id.textView1));
		// Each transaction fills two rows: row 3 holds A100's code and quantity 3, and row 4 holds
		// its description.
		assertEquals("Blue pen", text(table.getChildAt(4), R.id.textView6));
		assertEquals("3", text(table.getChildAt(3), R.id.textView3));
		// The delete button on the second row removes both rows and the divider, leaving 9 - 3 = 6
		// children, and deletes the stored transaction.
		table.getChildAt(4).findViewById(R.id.delbtn).performClick();
		assertEquals(6, table.getChildCount());
		assertEquals("B200x1", stored(a, 1));
		a.onBackPressed();
		idle();
		// Back on the barcode screen the figures are counted again: B200 alone gives 1/1.
		assertEquals("1/1", figures(a));
	}

	@Test public void previousSessionsListOpenAndDeleteAfterConfirmation() throws Exception {
		AndroidERPMainActivity a = counting();
		enter(a, R.id.barcodeInput, "A100");
		enter(a, R.id.barcodeInput, "4");
		enter(a, R.id.barcodeInput, "B200");
		// back to the login and in again: the next session, with a link to the one before
		a.onBackPressed();
		a.onBackPressed();
		idle();
		logIn(a, AndroidERPMainActivity.AppEnum.Inventory, "anna", "anna123");
		// Session 1 holds transactions, so this login starts session 2 and shows the link to
		// earlier sessions.
		assertEquals("2", text(a, R.id.sessionText));
		assertTrue(shown(a, R.id.prevSesLayout));
		screen(a).findViewById(R.id.prevSessions).performClick();
		idle();
		assertTrue(a.getCurrent().fragment instanceof PrevSessionsFragment);
		TableLayout table = screen(a).findViewById(R.id.my_table);
		// Session 1's row sits at index 2, after the header rows.
		assertEquals(4, table.getChildCount());
		View row = table.getChildAt(2);
		assertEquals(a.getString(R.string.sessionWord), text(table.getChildAt(0), R.id.textView1));
		assertEquals("1", text(row, R.id.textView1));
		assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()), text(row, R.id.textView2));
		assertEquals("2", text(row, R.id.textView3));
		// Two lines and a quantity of 5: A100 with 4 plus B200 with 1.
		assertEquals("5", text(row, R.id.textView4));
		// Tapping the session number opens that session's transaction table.
		row.findViewById(R.id.textView1).performClick();
		idle();
		assertTrue(a.getCurrent().fragment instanceof SessionFragment);
		a.onBackPressed();
		idle();
		// The screen's view is built anew on return, so the table and the row are looked up again.
		table = screen(a).findViewById(R.id.my_table);
		row = table.getChildAt(2);
		// No keeps the session, Yes deletes it
		row.findViewById(R.id.delbtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button keeps both the table row and the stored transactions.
		assertEquals(4, table.getChildCount());
		assertEquals("A100x4 B200x1", stored(a, 1));
		row.findViewById(R.id.delbtn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.confirm_deletion), Shadows.shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button removes the session's row and divider, leaving 2 children, and
		// deletes its transactions.
		assertEquals(2, table.getChildCount());
		assertEquals("", stored(a, 1));
	}

	@Test public void logInForOrdersShowsTheOrdersScreen() throws Exception {
		AndroidERPMainActivity a = start();
		// Uses the built-in account, which logs in while no users have been imported.
		logIn(a, AndroidERPMainActivity.AppEnum.Orders, "demo", "YOUR_PASSWORD");
		assertTrue(a.getCurrent().fragment instanceof OrdersFragment);
	}

	static boolean upShown(AndroidERPMainActivity a) {
		// The Up arrow shows when DISPLAY_HOME_AS_UP is set in the action bar's display options.
		return (a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
	}

	@Test public void backAndUpStepOutScreenByScreen() throws Exception {
		AndroidERPMainActivity a = counting();
		// cur is the same state object throughout, so its fields show what each step back out
		// resets.
		AndroidERPMainActivity.Current cur = a.getCurrent();
		enter(a, R.id.barcodeInput, "A100");
		assertTrue(upShown(a));
		// Up from the barcode screen returns to the shelf screen. It clears the shelf but keeps
		// the session's figures.
		Shadows.shadowOf(a).clickMenuItem(android.R.id.home);
		idle();
		assertTrue(cur.fragment instanceof InputShelf);
		assertEquals("", cur.shelf);
		assertEquals("1/1", cur.getSession().lines + "/" + cur.getSession().quantity);
		// Back from the shelf screen to Login clears the user, the date and the whole session,
		// including its number.
		a.onBackPressed();
		idle();
		assertTrue(cur.fragment instanceof Login);
		assertNull(cur.user);
		assertNull(cur.date);
		assertEquals("0/0/0", cur.getSession().session + "/" + cur.getSession().lines + "/" + cur.getSession().quantity);
		// Up on Login reaches the home screen, which hides the Up arrow and leaves the activity
		// running.
		Shadows.shadowOf(a).clickMenuItem(android.R.id.home);
		idle();
		assertTrue(cur.fragment instanceof RootFragment);
		assertFalse(upShown(a));
		assertFalse(a.isFinishing());
	}
}
