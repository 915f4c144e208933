package com.brivirel.incalib;

import static org.junit.Assert.*;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.brivirel.android.erp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	static WebActivity start(String url) {
		WebActivity.url = url;
		return Robolectric.buildActivity(WebActivity.class).setup().get();
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper a second on, past the action bar's animations. */
	static void settle() {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static WebView webView(WebActivity a) {
		return a.findViewById(R.id.incalib_webhost_webView1);
	}

	static boolean panelShown(WebActivity a) {
		return a.findViewById(R.id.incalib_webhost_errmsg).getVisibility() == View.VISIBLE
				&& webView(a).getVisibility() == View.INVISIBLE;
	}

	/** A main-frame request for the url, as the WebView hands it to onReceivedError. */
	static WebResourceRequest request(String url) {
		return (WebResourceRequest) Proxy.newProxyInstance(LibraryTest.class.getClassLoader(),
				new Class<?>[] {WebResourceRequest.class},
				(p, m, args) -> m.getName().equals("getUrl") ? Uri.parse(url) : m.getName().equals("isForMainFrame") ? true : null);
	}

	@Test public void webHostLoadsTheFixedPageOrTheListenersUrl() {
		WebActivity a = start("http://localhost/one");
		ShadowWebView wv = Shadows.shadowOf(webView(a));
		assertEquals("http://localhost/one", wv.getLastLoadedUrl());
		iFunc.ShowFragment(a, new WebActivity.FixedPage(), R.id.container);
		idle();
		assertEquals(a.getString(R.string.incalib_webhost_htmlpage), Shadows.shadowOf(webView(a)).getLastLoadedUrl());
	}

	@Test public void errorPanelShowsOnAFailedLoadOrBadTitleAndRetriesAfterThreeSeconds() throws Exception {
		WebActivity a = start("http://localhost/one");
		WebView view = webView(a);
		ShadowWebView wv = Shadows.shadowOf(view);
		wv.getWebChromeClient().onReceivedTitle(view, "Shop");
		assertFalse(panelShown(a));
		wv.getWebChromeClient().onReceivedTitle(view, "Page Not Available");
		assertTrue(panelShown(a));
		wv.getWebChromeClient().onReceivedTitle(view, "Shop");
		assertFalse(panelShown(a));
		a.getSupportActionBar().hide();
		settle();
		wv.getWebViewClient().onReceivedError(view, request("http://localhost/one"), new WebResourceError() {
			@Override public int getErrorCode() { return -2; }
			@Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
		});
		wv.getWebViewClient().onPageFinished(view, "http://localhost/one");
		assertTrue(panelShown(a));
		settle();
		assertTrue(a.getSupportActionBar().isShowing());
		// the retry reads the listener's url again
		WebActivity.url = "http://localhost/two";
		idle();
		assertEquals("http://localhost/one", wv.getLastLoadedUrl());
		Thread.sleep(3300);
		idle();
		assertEquals("http://localhost/two", wv.getLastLoadedUrl());
	}

	@Test public void pageScriptGetsLocaleDeviceIdBackActionBarAndBeep() {
		WebActivity a = start("http://localhost/one");
		ShadowWebView wv = Shadows.shadowOf(webView(a));
		AbsWebHost<?, ?> host = (AbsWebHost<?, ?>) wv.getJavascriptInterface("WebHost");
		assertEquals(Locale.getDefault().getLanguage(), host.Locale());
		android.provider.Settings.Secure.putString(a.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
		assertEquals("device-1", host.DeviceId());
		wv.setCanGoBack(false);
		host.goBack();
		assertEquals(0, wv.getGoBackInvocations());
		wv.setCanGoBack(true);
		host.goBack();
		assertEquals(1, wv.getGoBackInvocations());
		host.ActionBarShow(false);
		settle();
		assertFalse(a.getSupportActionBar().isShowing());
		host.ActionBarShow(true);
		settle();
		assertTrue(a.getSupportActionBar().isShowing());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + a.getPackageName() + "/" + R.raw.beep),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		MediaPlayer[] played = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = player);
		host.Beep();
		assertTrue(played[0].isPlaying());
	}

	@Test public void fullScreenHidesTheNavigationBarAgainTenSecondsAfterItIsShown() {
		WebActivity a = start("http://localhost/one");
		int flags = a.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		View decor = a.getWindow().getDecorView();
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		// the system reports the bar hidden, then shown when the user swipes it back
		decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
		assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
	}
}
