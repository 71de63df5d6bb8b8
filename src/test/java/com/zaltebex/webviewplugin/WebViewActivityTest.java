/*
 * Checks WebViewActivity as a game would reach it, by calling WebView.show and then building the
 * activity from the intent that call started. Link handling is driven through the page's
 * WebViewClient. The tests read outcomes from three places: the intents the page starts, the URL
 * last loaded, and the log entries under the tags "Unity", "WebViewPlugin" and "WWW". Logs collect
 * across a whole test, so a later check can still see an earlier message.
 */
package com.zaltebex.webviewplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	/**
	 * One URL serves as the loaded page and as the argument expected in both OnOpen and OnClose.
	 */
	private static final String URL = "https://example.com/help";
	private ActivityController<WebViewActivity> controller;
	private WebViewActivity activity;
	private android.webkit.WebView webView;

	/**
	 * Each call builds a new game activity and page and replaces controller, activity and webView.
	 * After a second call, later checks in the same test refer to the newest page.
	 */
	private Intent open(String contentView, boolean interceptMailTo) {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		WebView.show(game, "Help", "Done", URL, contentView, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, interceptMailTo);
		Intent started = shadowOf(game).getNextStartedActivity();
		controller = Robolectric.buildActivity(WebViewActivity.class, started).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.webView);
		return started;
	}

	/**
	 * True means the page's client dealt with the link itself. False leaves the link for the
	 * WebView to load.
	 */
	private boolean follow(String url) {
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	/** Whether the game object "WebView" received the message, as the Unity stand-in logs it. */
	private static boolean sent(String message) {
		// The match is exact on "WebView.Method(argument)", as UnityPlayer formats it.
		return ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.equals("WebView." + message));
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void opensTitledPage() {
		Intent started = open("default", false);
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		// The page is expected to start in a new task.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("Help", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("Done", ((TextView) activity.findViewById(R.id.closeButton)).getText().toString());
		assertEquals("Help", activity.getTitle().toString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		WebSettings settings = webView.getSettings();
		assertTrue(settings.getJavaScriptEnabled() && settings.getLoadsImagesAutomatically()
				&& settings.getDomStorageEnabled() && !settings.getMediaPlaybackRequiresUserGesture());
		assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
		assertTrue(sent("OnOpen(" + URL + ")"));
	}

	@Test
	public void opensPageWithoutTitle() {
		open("notitle", false);
		assertNull(activity.findViewById(R.id.title));
		assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
		assertTrue(sent("OnOpen(" + URL + ")"));
	}

	@Test
	public void closeButtonFinishesAndReportsFirstUrl() {
		open("default", false);
		// Loading a second URL shows that OnClose reports the URL the page was opened with, not
		// the last one loaded.
		webView.loadUrl("https://example.com/other");
		activity.findViewById(R.id.closeButton).performClick();
		assertTrue(activity.isFinishing());
		// The OnClose check runs only after destroy, once the page's lifecycle has ended.
		controller.destroy();
		assertTrue(sent("OnClose(" + URL + ")"));
	}

	@Test
	public void closeLinkFinishes() {
		open("notitle", false);
		assertTrue(follow("close:"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mailtoGoesToUnityOnlyWhenIntercepted() {
		open("notitle", false);
		assertFalse(follow("mailto:a@example.com"));
		// A second page opens with interception on, and the mailto link is then expected to be
		// consumed, reported and followed by finishing.
		open("notitle", true);
		assertTrue(follow("mailto:a@example.com"));
		assertTrue(sent("OnMailTo(mailto:a@example.com)"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void marketLinkGoesToStore() {
		open("notitle", false);
		assertTrue(follow("market://details?id=a"));
		assertTrue(sent("OnStore(market://details?id=a)"));
		assertEquals(Uri.parse("market://details?id=a"), nextStarted().getData());
		assertTrue(activity.isFinishing());
		open("notitle", false);
		// With activity checking on, starting an intent that no activity resolves throws. The
		// market link is then expected to fall back to the store's web page inside the WebView.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(follow("market://details?id=a"));
		assertEquals("http://play.google.com/store/apps/details?id=a", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void deepLinkOpensAsHttps() {
		open("notitle", false);
		assertTrue(follow("deeplink://example.com"));
		assertTrue(sent("OnStore(https://example.com)"));
		assertEquals(Uri.parse("https://example.com"), nextStarted().getData());
		assertTrue(activity.isFinishing());
		// The link is followed again on a page that is already finishing. This shows that a path
		// is kept when the deeplink scheme becomes https.
		assertTrue(follow("deeplink://example.com/page"));
		assertTrue(sent("OnStore(https://example.com/page)"));
		assertEquals(Uri.parse("https://example.com/page"), nextStarted().getData());
	}

	@Test
	public void intentLinks() {
		open("notitle", false);
		Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a")).addCategory(Intent.CATEGORY_BROWSABLE);
		// Registering a resolver makes the https view intent launchable. The intent actually
		// started is expected to be browsable with no component, even though the link names one.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(app, new ResolveInfo());
		assertTrue(follow("intent://example.com/a#Intent;scheme=https;component=a/.B;end"));
		Intent started = nextStarted();
		assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertNull(started.getComponent());
		assertTrue(follow("intent://b.example#Intent;scheme=https;S.browser_fallback_url=https%3A%2F%2Fc.example;end"));
		assertEquals("https://c.example", shadowOf(webView).getLastLoadedUrl());
		// The extra "S.broken" has no value, so the link cannot be parsed and is left to the
		// WebView.
		assertFalse(follow("intent://example.com#Intent;S.broken;end"));
	}

	@Test
	public void ordinaryLinksAreLeftToTheWebView() {
		open("notitle", false);
		assertFalse(follow("https://example.com/next"));
	}

	@Test
	public void errorsAreLoggedAndSslErrorsCancel() {
		open("notitle", false);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Only the description is expected, as the first "WebViewPlugin" log entry.
		client.onReceivedError(webView, -2, "host lookup failed", URL);
		assertEquals("host lookup failed", ShadowLog.getLogsForTag("WebViewPlugin").get(0).msg);
		boolean[] cancelled = {false};
		// The handler only records whether cancel ran. The SslError is null because the test
		// relies on the handler alone.
		client.onReceivedSslError(webView, new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		assertTrue(cancelled[0]);
	}

	@Test
	public void startActivityFilter() {
		open("notitle", false);
		// A null intent, a non-view action, an https URL with a path and a market URL are all
		// expected to be dropped, so nothing is started.
		activity.startActivity(null);
		activity.startActivity(new Intent(Intent.ACTION_SEND));
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a")));
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=a")));
		assertNull(nextStarted());
		Intent allowed = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com"));
		activity.startActivity(allowed);
		assertSame(allowed, nextStarted());
		assertEquals(1, ShadowLog.getLogsForTag("WWW").size());
	}
}
