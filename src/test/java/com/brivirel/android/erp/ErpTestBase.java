package com.brivirel.android.erp;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ishop.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The app keeps its database, helper and settings in static instances; each test starts them anew.
 */
public abstract class ErpTestBase {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/** The shop server stand-in, on a free port; exported transactions go to the file exported. */
	ShopServer server;
	File exported;

	@Before public void startServer() throws Exception {
		exported = new File(tmp.getRoot(), "transactions.txt");
		server = new ShopServer(0, new File("stubs"), exported);
	}

	@After public void stopServer() {
		server.stop();
	}

	String here() {
		return "localhost:" + server.getPort();
	}

	/** Imports the stand-in's users and items through the menu, logged in for Inventory as anna. */
	AndroidERPMainActivity loggedInWithItems() throws InterruptedException {
		pointAt(here());
		AndroidERPMainActivity a = start();
		menu(a, R.id.importusers);
		assertEquals(a.getString(R.string.succimpusers), awaitMessage());
		logIn(a, AndroidERPMainActivity.AppEnum.Inventory, "anna", "anna123");
		menu(a, R.id.importitems);
		assertEquals(a.getString(R.string.succimpitems), awaitMessage());
		return a;
	}

	@Before public void resetInstances() throws Exception {
		for (Class<?> c : new Class<?>[] {DbDataSource.class, DbHelper.class, Settings.class}) {
			Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			if (f.get(null) instanceof DbHelper)
				((DbHelper) f.get(null)).close();
			f.set(null, null);
		}
	}

	static AndroidERPMainActivity start() {
		return Robolectric.buildActivity(AndroidERPMainActivity.class).setup().get();
	}

	/** The settings file as an earlier run of the app left it, to store one more value in. */
	static SharedPreferences.Editor earlierRun() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Settings.SETTINGS_STR, 0).edit()
			.putBoolean(Settings.FIRST_USE, false);
	}

	/** Sets the Server setting. */
	static void pointAt(String server) {
		earlierRun().putString(RuntimeEnvironment.getApplication().getString(R.string.pref_key_server), server).commit();
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The options menu as the activity and its fragments build it. */
	static Menu menuOf(AndroidERPMainActivity a) {
		Menu m = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		return m;
	}

	/** Picks a menu item that the current screen offers. */
	static void menu(AndroidERPMainActivity a, int id) {
		assertNotNull(menuOf(a).findItem(id));
		Shadows.shadowOf(a).clickMenuItem(id);
	}

	/** Waits for the next message box, while the main looper runs, and gives its message. */
	static String awaitMessage() throws InterruptedException {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 500; i++) {
			idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d != before && d.isShowing())
				return Shadows.shadowOf(d).getMessage().toString();
			Thread.sleep(20);
		}
		throw new AssertionError("no message box");
	}

	/** Whether the home screen's Inventory or Orders button is enabled. */
	static boolean anyAppEnabled(AndroidERPMainActivity a) {
		return a.findViewById(R.id.inventory_button).isEnabled() || a.findViewById(R.id.orders_button).isEnabled();
	}

	static View screen(AndroidERPMainActivity a) {
		return a.getCurrent().fragment.getView();
	}

	/** Types into a field of the current screen and presses its button. */
	static void enter(AndroidERPMainActivity a, int field, String text) {
		((TextView) screen(a).findViewById(field)).setText(text);
		screen(a).findViewById(R.id.delbtn).performClick();
		idle();
	}

	static void logIn(AndroidERPMainActivity a, AndroidERPMainActivity.AppEnum app, String user, String pwd) {
		a.onAppSelection(app);
		idle();
		((TextView) screen(a).findViewById(R.id.userName)).setText(user);
		enter(a, R.id.userPwd, pwd);
	}
}
