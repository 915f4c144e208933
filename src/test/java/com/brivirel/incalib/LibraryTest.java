/*
 * Robolectric tests drive WebActivity and its web host fragment by calling the WebView's client,
 * chrome client and "WebHost" script interface directly, then checking the shadow WebView, the
 * error panel, the action bar, the media player and the window flags. Each test sets the static
 * WebActivity.url before building the activity, because getUrl returns it. Posted work runs only
 * when a helper advances the main looper, so assertions placed before and after idle or settle
 * show what happens synchronously and what is deferred.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * setup runs the activity through create, start and resume, so the page has already asked
	 * getUrl for the url by the time this returns.
	 */
	static WebActivity start(String url) {
		WebActivity.url = url;
		return Robolectric.buildActivity(WebActivity.class).setup().get();
	}

	/**
	 * Runs only tasks already due, without moving the looper's clock, so delayed posts stay
	 * pending.
	 */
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

	/**
	 * Both halves are checked: the message must be VISIBLE and the WebView INVISIBLE, not GONE.
	 */
	static boolean panelShown(WebActivity a) {
		return a.findViewById(R.id.incalib_webhost_errmsg).getVisibility() == View.VISIBLE
				&& webView(a).getVisibility() == View.INVISIBLE;
	}

	/** A request for the url, of the page itself or of a part of it, as the WebView hands it to its client. */
	static WebResourceRequest request(String url, boolean mainFrame) {
		// Only getUrl and isForMainFrame are answered; any other method returns null.
		return (WebResourceRequest) Proxy.newProxyInstance(LibraryTest.class.getClassLoader(),
				new Class<?>[] {WebResourceRequest.class},
				(p, m, args) -> m.getName().equals("getUrl") ? Uri.parse(url) : m.getName().equals("isForMainFrame") ? mainFrame : null);
	}

	@Test public void webHostLoadsTheFixedPageOrTheListenersUrl() {
		WebActivity a = start("http://localhost/one");
		ShadowWebView wv = Shadows.shadowOf(webView(a));
		// Page sets fixedUrl to false, so the host loads the listener's url.
		assertEquals("http://localhost/one", wv.getLastLoadedUrl());
		// a link on the page's own site stays in the WebView, one to another site opens in the browser
		assertFalse(wv.getWebViewClient().shouldOverrideUrlLoading(webView(a), request("http://localhost/two", true)));
		// True tells the WebView not to load the link itself; the started activity's data carries
		// that url instead.
		assertTrue(wv.getWebViewClient().shouldOverrideUrlLoading(webView(a), request("http://other.test/", true)));
		assertEquals("http://other.test/", Shadows.shadowOf(a).getNextStartedActivity().getDataString());
		// Swaps the root fragment for FixedPage; idle lets the transaction commit and the new view
		// load its page.
		iFunc.ShowFragment(a, new WebActivity.FixedPage(), R.id.container);
		idle();
		assertEquals(a.getString(R.string.incalib_webhost_htmlpage), Shadows.shadowOf(webView(a)).getLastLoadedUrl());
	}

	@Test public void errorPanelShowsOnAFailedLoadOrBadTitleAndRetriesAfterThreeSeconds() throws Exception {
		WebActivity a = start("http://localhost/one");
		WebView view = webView(a);
		ShadowWebView wv = Shadows.shadowOf(view);
		// Only the title decides here: "Page Not Available" shows the panel, and any other title
		// hides it again.
		wv.getWebChromeClient().onReceivedTitle(view, "Shop");
		assertFalse(panelShown(a));
		wv.getWebChromeClient().onReceivedTitle(view, "Page Not Available");
		assertTrue(panelShown(a));
		wv.getWebChromeClient().onReceivedTitle(view, "Shop");
		assertFalse(panelShown(a));
		// Hiding the bar first means the later isShowing check proves that the failed load brought
		// it back.
		a.getSupportActionBar().hide();
		settle();
		WebResourceError failed = new WebResourceError() {
			@Override public int getErrorCode() { return -2; }
			@Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
		};
		// an image that fails on a good page leaves the page shown
		wv.getWebViewClient().onReceivedError(view, request("http://localhost/logo.png", false), failed);
		wv.getWebViewClient().onPageFinished(view, "http://localhost/one");
		assertFalse(panelShown(a));
		wv.getWebViewClient().onReceivedError(view, request("http://localhost/one", true), failed);
		wv.getWebViewClient().onPageFinished(view, "http://localhost/one");
		assertTrue(panelShown(a));
		settle();
		assertTrue(a.getSupportActionBar().isShowing());
		// the retry reads the listener's url again
		WebActivity.url = "http://localhost/two";
		idle();
		assertEquals("http://localhost/one", wv.getLastLoadedUrl());
		// A real sleep, not idleFor, lets the retry come due, so its three seconds run on wall
		// time; 300 ms is margin, and idle then runs the load it posted.
		Thread.sleep(3300);
		idle();
		assertEquals("http://localhost/two", wv.getLastLoadedUrl());
	}

	@Test public void pageScriptGetsLocaleDeviceIdBackActionBarAndBeep() throws Exception {
		WebActivity a = start("http://localhost/one");
		ShadowWebView wv = Shadows.shadowOf(webView(a));
		// The object registered under "WebHost" is the host fragment itself.
		AbsWebHost<?, ?> host = (AbsWebHost<?, ?>) wv.getJavascriptInterface("WebHost");
		assertEquals(Locale.getDefault().getLanguage(), host.Locale());
		android.provider.Settings.Secure.putString(a.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
		assertEquals("device-1", host.DeviceId());
		// goBack does nothing when the WebView cannot go back.
		wv.setCanGoBack(false);
		host.goBack();
		assertEquals(0, wv.getGoBackInvocations());
		wv.setCanGoBack(true);
		// page script calls from its own thread: the WebView goes back on the UI thread
		Thread script = new Thread(host::goBack);
		script.start();
		script.join();
		assertEquals(0, wv.getGoBackInvocations());
		idle();
		assertEquals(1, wv.getGoBackInvocations());
		host.ActionBarShow(false);
		settle();
		assertFalse(a.getSupportActionBar().isShowing());
		host.ActionBarShow(true);
		settle();
		assertTrue(a.getSupportActionBar().isShowing());
		// Registers the raw beep resource's URI with a 100 ms duration and no preparation delay,
		// so the shadow player accepts that data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + a.getPackageName() + "/" + R.raw.beep),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		MediaPlayer[] played = new MediaPlayer[1];
		// Captures the player that Beep creates.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = player);
		host.Beep();
		assertTrue(played[0].isPlaying());
		// a beep played to its end releases its player
		Shadows.shadowOf(played[0]).invokeCompletionListener();
		// END is the shadow's state after release.
		assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(played[0]).getState());
	}

	@Test public void fullScreenHidesTheNavigationBarAgainTenSecondsAfterItIsShown() {
		WebActivity.url = "http://localhost/one";
		// The controller is kept so the same activity can be recreated.
		ActivityController<WebActivity> c = Robolectric.buildActivity(WebActivity.class).setup();
		hidesTheBarAgain(c.get());
		// and so does the activity made anew, as after a rotation
		hidesTheBarAgain(c.recreate().get());
	}

	static void hidesTheBarAgain(WebActivity a) {
		int flags = a.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		View decor = a.getWindow().getDecorView();
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		// the system reports the bar hidden, then shown when the user swipes it back
		decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
		assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// Nine seconds on, the bar is still shown; one more second, ten in all, hides it again.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
	}
}
