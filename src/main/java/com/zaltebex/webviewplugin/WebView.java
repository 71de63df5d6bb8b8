/*
 * Starts the in-app web page screen from a caller activity. Each display option is packed into an
 * intent extra, and WebViewActivity reads it back under the same key.
 */
package com.zaltebex.webviewplugin;

import android.app.Activity;
import android.content.Intent;

public class WebView {	
	
	public static void show(Activity activity,
            String title, String closeButton, String url, String contentView, int orientation, boolean interceptMailTo) {
        Intent i = new Intent(activity, WebViewActivity.class);
        i.putExtra("title", title);
        i.putExtra("closeButton", closeButton);
        i.putExtra("url", url);
        i.putExtra("contentView", contentView);
        i.putExtra("orientation", orientation);
        i.putExtra("interceptMailTo", interceptMailTo);
        // With the new-task flag, the screen may run in its own task rather than in the caller's.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
	}
}
