package base.core.main.web;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Stand-in for an app framework helper that no registry serves: it sets up a WebView for the app's
 * pages.
 */
public class WebViewSetup {

    public static void setUp(Activity activity, WebView webView, boolean debug) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        WebView.setWebContentsDebuggingEnabled(debug);
    }
}
