/*
 * Shows a web page inside a Unity app and reports what happens to the Unity object named WebView:
 * OnOpen on create, OnClose on destroy, and OnMailTo or OnStore for special links. onCreate reads
 * the extras set by WebView.show, picks a layout, configures the WebView and loads the URL. The
 * embedded client decides for each link whether to close, hand off to another app or let the page
 * load. Its hand-offs call the base startActivity directly, so only other starts pass through the
 * filtering override.
 */
package com.zaltebex.webviewplugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.net.URISyntaxException;

public class WebViewActivity extends Activity {
	
	/**
	 * Only intents passing these filters reach the system through this method. Null intents,
	 * ACTION_SEND, any data URI with a non-empty path, and schemes containing "market" are dropped
	 * silently. Everything else is logged and started.
	 */
	public void startActivity(Intent intent) 
    {
		if(intent == null)
		{
			return;
		}
		
		Uri data = intent.getData();
		String action = intent.getAction();	
		if (action != null && action.equals(Intent.ACTION_SEND))
				return;
		
		if (data != null && !TextUtils.isEmpty(data.getPath())) {
			return;
		}
		
		if (data != null && !TextUtils.isEmpty(data.getScheme()) && data.getScheme().contains("market"))
				return;	
		else { 
			Log.e("WWW", "intent:" + intent);
			super.startActivity(intent);
			return;
		}
    }
	
    @Override
    protected void onDestroy() {
        // The argument is the URL extra the screen was opened with, not the page currently shown.
        UnityPlayer.UnitySendMessage("WebView", "OnClose", getIntent().getExtras().getString("url"));
        super.onDestroy();
    }
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value is passed straight through, so callers must supply an Android
        // screen-orientation constant.
        setRequestedOrientation(getIntent().getExtras().getInt("orientation"));
        
        // Only the exact string "notitle" selects the bare layout; any other value gets the titled
        // one.
        if(getIntent().getExtras().getString("contentView").equals("notitle"))
        	setContentView(R.layout.activity_web_view_notitle);
        else
        	setContentView(R.layout.activity_web_view);
        
        setTitle(getIntent().getExtras().getString("title"));
        
        // The title and button texts are set only when the titled layout was chosen above.
        if(!getIntent().getExtras().getString("contentView").equals("notitle")) {
        	((TextView)findViewById(R.id.title)).setText(getIntent().getExtras().getString("title"));
	        ((Button)findViewById(R.id.closeButton)).setText(getIntent().getExtras().getString("closeButton"));
        }
        
        String url = getIntent().getExtras().getString("url");
        UnityPlayer.UnitySendMessage("WebView", "OnOpen", url);
        
        final android.webkit.WebView webview = findViewById(R.id.webView);
        // Scripts, images and DOM storage are enabled, and media may autoplay without a tap.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webview.setWebChromeClient(new WebChromeClient() {
		});
        webview.setWebViewClient(new WebViewClient() {
        	
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView webView, String url) {
				
				// Returning true stops the WebView from loading the link itself. The checks run in
				// order, so the first matching scheme wins.
				Uri uri = Uri.parse(url);
				if (uri.getScheme().equals("close")) {
					finish();
					return true;
				}
				
				// Mailto links are caught only when the caller asked for it; otherwise they fall
				// through to the final false.
				if(uri.getScheme().equals("mailto") && WebViewActivity.this.getIntent().getExtras().getBoolean("interceptMailTo")) {
					UnityPlayer.UnitySendMessage("WebView", "OnMailTo", url);
    				finish();
    				return true;
				}
				
				if(uri.getScheme().equals("market")) {
					UnityPlayer.UnitySendMessage("WebView", "OnStore", url);
					
				    // The base call skips this class's filter, which would drop market URIs.
				    try { 
				        Intent i = new Intent(Intent.ACTION_VIEW); 
				        i.setData(Uri.parse(url)); 
				        WebViewActivity.super.startActivity(i); 
						finish();
						return true;
					} catch(ActivityNotFoundException e) {
				        webView.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
				        return true;					
					}
				}
				
				if(uri.getScheme().equals("deeplink")) {
					
				    Uri.Builder builder = uri.buildUpon();
				    builder.scheme("https");
				    Uri mydeeplink = builder.build();
					
					UnityPlayer.UnitySendMessage("WebView", "OnStore", mydeeplink.toString());					
					
					Intent i = new Intent(Intent.ACTION_VIEW, mydeeplink);					
					WebViewActivity.super.startActivity(i);
					finish();
					return true;								    
				}
				
				if (url.startsWith("intent://")) {
					Intent intent;
					try {
						Context context = webView.getContext();   
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);			    

						if (intent != null) {
							// Clearing the component and selector and requiring the browsable
							// category leaves the system to pick a target that accepts browser
							// links.
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
							webView.stopLoading();
							PackageManager packageManager = context.getPackageManager();

							ResolveInfo info = packageManager.resolveActivity(intent,
									PackageManager.MATCH_DEFAULT_ONLY);

							if (info != null) {
								WebViewActivity.super.startActivity(intent);
							} else {
								// If no activity resolves, the page-supplied fallback extra is
								// loaded instead.
								String fallbackUrl = intent.getStringExtra("browser_fallback_url");
								webView.loadUrl(fallbackUrl);
							}			
							return true;
						}
					} catch (URISyntaxException e) {

					}
				}
				// Unparsable intent URIs and every other scheme reach here, and the WebView loads
				// them normally.
				return false;
			}

			@Override
			public void onReceivedSslError(android.webkit.WebView view,
					SslErrorHandler handler, SslError error) {
				// the default implementation cancels the load
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onReceivedError(android.webkit.WebView view, int errorCode,
					String description, final String failingUrl) {
				// Load errors are only logged; Unity gets no message.
				Log.e("WebViewPlugin", description);
			}
        });        
        webview.loadUrl(url);
    }
	
	/**
	 * This has the public void (View) shape that Android needs for a layout onClick handler.
	 * Finishing leads to onDestroy, which sends OnClose.
	 */
	public void onCloseButtonClick(View button) {
        finish();
	}
}
