/*
 * Acts out the game side of the plug-in under Robolectric. A plain activity calls WebView.show,
 * and the intent that call recorded is used to build WebViewActivity. The page's title, button
 * label and loaded URL are then printed, and the close button is clicked before the page is torn
 * down.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.zaltebex.webviewplugin.R;
import com.zaltebex.webviewplugin.WebView;
import com.zaltebex.webviewplugin.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Does the game's part: its activity calls WebView.show, then the player closes the page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewExample {
	@Test
	public void run() {
		// Sends Robolectric's captured log to standard output, so the lines UnityPlayer writes
		// under tag "Unity" show up during the run.
		ShadowLog.stream = System.out;
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		WebView.show(game, "News", "Close", "https://example.com/news", "default", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
		// Under Robolectric, startActivity only records the intent on the caller's shadow.
		// Building WebViewActivity from that recorded intent is what creates the page, and without
		// it the findViewById calls below would find nothing.
		ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		TextView title = page.get().findViewById(R.id.title);
		TextView close = page.get().findViewById(R.id.closeButton);
		android.webkit.WebView webView = page.get().findViewById(R.id.webView);
		System.out.println("title: " + title.getText() + ", button: " + close.getText() + ", loaded: " + shadowOf(webView).getLastLoadedUrl());
		close.performClick();
		// The page is destroyed after the click so that its lifecycle runs to the end.
		page.destroy();
	}
}
