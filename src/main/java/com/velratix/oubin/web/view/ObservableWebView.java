/*
 * A DWebView subclass that reports scroll changes to one optional ScrollListener and can route
 * touches through a TouchClickListener while keeping a click listener. Debug mode is turned off in
 * the constructor. CommonWebView installs its scroll callback here both at inflation and whenever
 * its own setter is called.
 */
package com.velratix.oubin.web.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velratix.oubin.web.core.DWebView;

import base.core.main.web.listener.TouchClickListener;

public class ObservableWebView extends DWebView {
    public ObservableWebView.ScrollListener scrollCallback;

    public View.OnClickListener clickListener;

    @SuppressWarnings("unused")
    public void setCustomOncliclListener(View.OnClickListener listener){
        // Replaces any touch listener set earlier with a new TouchClickListener bound to this
        // view.
        clickListener=listener;
        setOnTouchListener(new TouchClickListener(this));
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setIsDebug(false);
    }

    /**
     * @return The current ScrollListener if available, or NULL
     */
    @SuppressWarnings("unused")
    public ObservableWebView.ScrollListener getOnScrollChangedCallback() {
        return scrollCallback;
    }

    /**
     * Called when this WebView has been scrolled; forwards to the ScrollListener if one is set.
     *
     * @param x    Current horizontal scroll origin
     * @param y    Current vertical scroll origin
     * @param oldx Previous horizontal scroll origin
     * @param oldy Previous vertical scroll origin
     */
    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        // super runs first, so the WebView's own scroll handling finishes before the listener sees
        // the new offsets.
        super.onScrollChanged(x, y, oldx, oldy);

        // Reading the field into a local once means the null check and the call use the same
        // listener even if it is replaced meanwhile.
        ObservableWebView.ScrollListener callback = scrollCallback;
        if (callback != null) {
            callback.onScrolled(x, y, oldx, oldy);
        }
    }

    /**
     * Set a ScrollListener as a callback to receive scroll events on this WebView
     *
     * @param callback The callback to a ScrollListener object
     */
    public void setOnScrollChangedCallback(ObservableWebView.ScrollListener callback) {
        // Only one listener is kept: a new one replaces the old, and passing null removes it.
        this.scrollCallback = callback;
    }

    /**
     * A callback interface used to receive events from the WebView when it has been scrolled
     */
    public interface ScrollListener {
        /**
         * Called when the WebView has been scrolled.
         *
         * @param l    Current horizontal scroll origin
         * @param t    Current vertical scroll origin
         * @param oldl Previous horizontal scroll origin
         * @param oldt Previous vertical scroll origin
         */
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
