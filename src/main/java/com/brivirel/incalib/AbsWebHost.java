package com.brivirel.incalib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment hosting a WebView that loads either a fixed resource URL or one from the listener. A
 * failed load or a bad title swaps in an error panel, and the page is retried by clicking the
 * error button after RETRY_DELAY.
 */
public abstract class AbsWebHost<A extends AppCompatActivity, L extends MinimumWebHostCallbacks<? extends CurrentBase, ? extends AbsSettingsBase>> extends
		AbsFragmentBase<L> {
	/**
	 * A boolean flag indicating that onReceivedTitle was invoked
	 */
	private boolean mCalledReceivedTitle;
	/**
	 * 3*1000 = 3000 ms between an error and the automatic retry.
	 */
	private final int RETRY_DELAY = 3*1000;
	private Locale grk = new Locale("el", "GR");
	
    protected WebView wv;
    protected Button errBtn;
    protected String title;
    protected View root;
    protected ViewGroup errMsg;
    private Runnable mClicker;
    protected A fragmentActivity;

    @Override public View getRootView() {
    	return root;
    }
    
    /**
     * Subclasses set the resource ids below from their own R class.
     */    
    abstract protected void setInterfaceVariables();
    protected int webViewID, errorButtonID, errorMessageID, htmlID;    
    protected boolean fixedUrl;

    public AbsWebHost() {
    	super();
		wv = null;
		errBtn = null;
		title = null;
		errMsg = null;
		mClicker = null;
		webViewID = R.id.incalib_webhost_webView1;
		errorButtonID = R.id.incalib_webhost_button1;
		errorMessageID = R.id.incalib_webhost_errmsg;
		htmlID = R.string.incalib_webhost_htmlpage;
		fixedUrl = true;
		// Runs after the defaults above so subclasses can replace the ids. This is called from the
		// constructor, so subclass field initialisers have not run yet.
		setInterfaceVariables();
	}

	@Override protected void duringCreateView(View rootView) 
	{
		root = rootView;
		errMsg = (ViewGroup)root.findViewById(errorMessageID);
		errMsg.setVisibility(View.INVISIBLE);
		errBtn = (Button) root.findViewById(errorButtonID);
		errBtn.setOnClickListener(this);
		// The retry goes through performClick, so it takes the same path as a user tapping errBtn.
		mClicker = new Runnable() {
			@Override public void run() {
				errBtn.performClick();
			}
		};
		
		wv = (WebView) root.findViewById(webViewID);
		// Without the following override - any links will be launched in the default browser (for example Chrome).
		// With it, only links to the page's own site stay in the WebView, where page script reaches WebHost.
		wv.setWebViewClient(new WebViewClient() {
			// Set by onReceivedError for the page itself and cleared at the next onPageFinished that reports it.
			boolean error = false;
			
			@Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				if (request.isForMainFrame())
					this.error = true;
			}

			@Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				Uri url = request.getUrl(), home = Uri.parse(COMM_URL);
				if (TextUtils.equals(url.getScheme(), home.getScheme()) && TextUtils.equals(url.getAuthority(), home.getAuthority()))
					return false;
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, url));
				return true;
			}

			@Override
		    public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				boolean titleError = false;
				// If the title is still null when the page finishes and onReceivedTitle already
				// ran, the page gave a null title. Otherwise the URL stands in as the title.
				if (title == null) {
					if (AbsWebHost.this.mCalledReceivedTitle) {
						titleError = true; // If onReceivedTitle been called with a NULL string
					} else {
						title = url;
					}
				}

				// If error or null title
				if (error || titleError) {
					// Errors on about:blank show the error panel without scheduling a retry.
					setError(true, url.equals("about:blank"));
					error = false;
				}
			}
		});

	    wv.setWebChromeClient(new WebChromeClient() {
	        @Override public void onReceivedTitle(WebView view, String title) {
	        	super.onReceivedTitle(view, title);
	            // If the title of the page was null or reports an unavailable page
	            AbsWebHost.this.mCalledReceivedTitle = true;
	            // Titles ending in "not available", or in the second suffix compared under the grk
	            // locale, mark the page as failed.
	            boolean badtitle = (title == null ||
	            		title.toLowerCase(Locale.ENGLISH).endsWith("not available") ||
	            		title.toLowerCase(grk).endsWith("\u03b4\u03b9\u03b1\u03b8\u03ad\u03c3\u03b9\u03bc\u03b7"));
	            AbsWebHost.this.title = title;
				// A good title hides the error panel again.
				setError(badtitle);
	        }
	    });

		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // set scrollbar to inside overlay
		WebSettings ws = wv.getSettings();
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setJavaScriptEnabled(true);
		// Exposes the @JavascriptInterface methods below to page script under the name WebHost.
		wv.addJavascriptInterface(this, "WebHost");
		wv.clearCache(true);
	}

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		fragmentActivity = (A)activity;
		appContext = activity.getApplicationContext();
		try {
			// fixedUrl picks the htmlID string resource, otherwise the listener's URL. On failure,
			// COMM_URL keeps its previous value.
			if (fixedUrl)
				COMM_URL = getString(htmlID);
			else
				COMM_URL = mListener.getUrl();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	protected Context appContext;
	@Override public void onDetach() {
		appContext = null;
		fragmentActivity = null;
		super.onDetach();
	}

	@Override public void onResume() {
		super.onResume();
		iFullScreenFunc.fixUi(fragmentActivity);
		refresh();
	}

	@Override public void onClick(View v) {
		if (v == errBtn)
			refresh();
	}

	public void refresh(){
		refresh(false);
	}

	public void refresh(boolean menuonly) {
		fragmentActivity.invalidateOptionsMenu();
		if (!menuonly) {
			title = null;
			doLoad(wv);
		}
	}

	private String COMM_URL;
    public void doLoad(WebView wv){
    	if (wv != null) {
			try { 
				wv.clearCache(true);
				wv.removeAllViews();
				mCalledReceivedTitle = false;
				wv.loadUrl("about:blank"); // To completely reset the webView contents and history.
				mCalledReceivedTitle = false;

				if (!fixedUrl) {
					// A URL that is not fixed is read again from the listener on every load.
					COMM_URL = mListener.getUrl();
				}
				wv.loadUrl(COMM_URL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

	public void setError(boolean b) {
		setError(b, false);
	}
	
	public void setError(boolean b, boolean isBlank) {
		if (b) {
			ActionBarShow(true);
			wv.setVisibility(View.INVISIBLE);
			errMsg.setVisibility(View.VISIBLE);
			
			if (!isBlank) {
			    final Timer t = new Timer();			
			    t.schedule(new TimerTask() {
				    @Override public void run() {
			            // The Timer fires on its own thread, which ends with this run. Posting to errBtn
			            // runs the click on the UI thread, and removing first leaves at most one click queued.
			            t.cancel();
			            errBtn.removeCallbacks(mClicker);
						errBtn.post(mClicker);
				    }
			    }, RETRY_DELAY); 
			}			
		} else {
			errMsg.setVisibility(View.INVISIBLE);
			wv.setVisibility(View.VISIBLE);
		}
	}

	@JavascriptInterface public void Beep() {
		final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.beep);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}

	@JavascriptInterface public void ActionBarShow(final boolean b) {
		// JavaScript interface calls arrive off the UI thread, so the action bar change is posted
		// to it.
		fragmentActivity.runOnUiThread(new Runnable() {
		    @Override public void run() {
				try {
					iFunc.ActionBarShow(fragmentActivity, b);
					root.invalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		});
	}

	@JavascriptInterface public void goBack() {
		// Does nothing when the WebView has no history to go back to. The WebView is only used on
		// the UI thread, so this is posted to it like ActionBarShow.
		fragmentActivity.runOnUiThread(new Runnable() {
		    @Override public void run() {
				if (wv != null && wv.canGoBack())
					wv.goBack();
		    }
		});
	}

	@JavascriptInterface public String DeviceId() {
		return iFunc.getSerialOrDeviceId(fragmentActivity);
	}

	@JavascriptInterface public String Locale() {
		// Returns only the language code, such as "el" for the grk locale.
		return fragmentActivity.getResources().getConfiguration().locale.getLanguage();
	}
}
