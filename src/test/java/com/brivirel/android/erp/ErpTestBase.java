package com.brivirel.android.erp;

import android.os.Looper;
import android.view.Menu;
import android.view.Window;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/**
 * The app keeps its database, helper and settings in static instances; each test starts them anew.
 */
public abstract class ErpTestBase {

	@Before public void resetInstances() throws Exception {
		for (Class<?> c : new Class<?>[] {DbDataSource.class, DbHelper.class, Settings.class}) {
			Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	static AndroidERPMainActivity start() {
		return Robolectric.buildActivity(AndroidERPMainActivity.class).setup().get();
	}

	static ShadowActivity shadowOf(AndroidERPMainActivity a) {
		return Shadows.shadowOf(a);
	}

	/** The options menu as the activity and its fragments build it. */
	static Menu menuOf(AndroidERPMainActivity a) {
		Menu m = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		return m;
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
