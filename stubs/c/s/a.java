package c.s;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.blankj.utilcode.util.Utils;

/**
 * Stand-in for an app framework helper that no registry serves (obfuscated as c.s.a): it sets up a
 * WebView for the app's pages and hands out the application.
 */
public class a {

    public static void Q(Activity activity, WebView webView, boolean debug) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        WebView.setWebContentsDebuggingEnabled(debug);
    }

    public static Application s() {
        return Utils.getApp();
    }
}
