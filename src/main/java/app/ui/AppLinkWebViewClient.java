/*
 * Intercepts WebView navigation so that links whose host ends with the companion site's domain
 * launch the companion app, or its store listing when no launch intent is found; every other URL
 * is left for the WebView to load.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AppLinkWebViewClient extends WebViewClient {
    public final Activity activity;

    public AppLinkWebViewClient(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString().toLowerCase();
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // Links to the companion site open its app, or its store page when not installed
        if ((host != null) && host.endsWith("lessons.example")) {
            Intent launchIntent = null;
            try {
                launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.example.lessonsapp");
            } catch (Exception ignore) {
            }
            if (launchIntent == null) {
                RateHelper.openMarket(activity, "com.example.lessonsapp");
            } else {
                activity.startActivity(launchIntent);
            }
            return true;
        }
        return false;
    }
}
