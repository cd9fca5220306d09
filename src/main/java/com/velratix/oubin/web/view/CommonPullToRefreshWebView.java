/*
 * A pull-to-refresh container that holds the ObservableWebView with id swipe_target and finds it
 * after inflation. finishRefreshDelayed ends a refresh so that it lasts at least 300 ms after the
 * inherited C0 timestamp.
 */
package com.velratix.oubin.web.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.renvatia.ennui.R;

import e.l.a.a.c_2;
import e.l.a.a.d_2;

public class CommonPullToRefreshWebView extends c_2 {
    public ObservableWebView webView;

    public CommonPullToRefreshWebView(Context context,
                                      AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        webView = findViewById(R.id.swipe_target);
    }

    // 结束刷新，距上次开始刷新不足300ms时补足剩余时间
    public void finishRefreshDelayed() {
        int min_loading_delay = 300;

        // Example: C0 taken 120 ms ago gives 300 - 120 = 180 ms of delay; 450 ms ago gives -150,
        // which the next line clamps to 0.
        int offset = min_loading_delay - (int) (System.currentTimeMillis() - C0);

        offset = Math.max(0, offset);
        offset = Math.min(min_loading_delay, offset);

        // A zero delay becomes 1 ms, so the d_2 task always runs later through the message queue
        // rather than inline.
        postDelayed(new d_2(this, true), offset <= 0 ? 1 : offset);
    }

    /**
     * Unchecked cast: the caller chooses T, and a T that ObservableWebView is not fails with
     * ClassCastException where the result is used.
     */
    public <T extends WebView> T getRefreshableView() {
        return (T) webView;
    }
}
