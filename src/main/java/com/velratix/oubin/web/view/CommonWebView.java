/*
 * A container that hosts a pull-to-refresh WebView together with an error panel and a loading
 * indicator, and loads a start URL with context data in the body or headers. onFinishInflate wires
 * up the children, settings, clients and the timeout handler; loadPage then hides the error and
 * web views, restarts a 30 s timeout and sends the request. EventBus subscribers reload when the
 * user changes, gate JavaScript messages by page key, and forward messages into the page as
 * onNotifyWebMessage calls. Other interface methods either delegate to the file chooser callback
 * or the refresh proxy, or do nothing.
 */
package com.velratix.oubin.web.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.renvatia.ennui.R;

import base.core.common.util.ViewUtils;
import base.core.main.container.AdPath;
import base.core.main.container.ScanViewModel;
import base.core.main.container.WebViewContainer;
import base.core.main.container.info.InfoFormat;
import base.core.main.event.UserIdChangeEvent;
import base.core.main.event.WebMessage;
import base.core.main.event.WebMessageEvent;
import base.core.main.event.WebNotifyEvent;
import base.core.main.util.AppPrefs;
import base.core.main.web.chooser.callback.FileChooserCallback;
import base.core.main.web.data.WebPageData;
import base.core.main.web.listener.CommonWebChromeClient;
import base.core.main.web.listener.CommonWebViewClient;
import base.core.main.web.listener.LoadTimeoutTask;
import base.core.main.web.listener.PullRefreshListener;
import base.core.main.web.listener.RetryClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CommonWebView extends RelativeLayout implements WebViewContainer, FileChooserCallback {
    public CommonErrorView errorView;
    public CommonPageLoading pageLoading;
    public CommonPullToRefreshWebView refreshView;
    public ObservableWebView webView;


    public boolean errorShown = false;
    /**
     * Updated only through setPageFinished.
     */
    public boolean pageFinished;

    /**
     * The URL that loadPage requests on every load and reload.
     */
    public String firstUrl;
    public FileChooserCallback fileChooserCallback;
    public LoadListener loadListener;

    /**
     * When true, loadPage adds adHead and phead, built by WebPageData.buildHead, to both the post
     * data and the headers.
     */
    public boolean sendStartFrom = true;
    /**
     * Chooses between passing the JSON body to AppPrefs.postUrl and a plain loadUrl that carries
     * the header map.
     */
    public boolean useJsPost = true;

    public AdPath adPath = null;
    /**
     * loadPage does nothing while this is null, and its pageKey decides whether web messages are
     * forwarded.
     */
    public WebPageData dataProvider;
    public boolean reloading = false;
    public boolean pullEnabled = true;
    public ObservableWebView.ScrollListener onScrollChangedCallback;
    public RefreshProxyListener refreshProxyListener;
    public ScanViewModel webLoadListener;

    //30s 兜底计时
    private final static int MAX_LOAD_TIME = 30 * 1000;

    public boolean firstLoad = false;
    /**
     * A main-looper handler created in onFinishInflate; until then loadPage skips the timeout
     * scheduling.
     */
    public Handler handler;
    public Runnable timeoutTask;
    /**
     * The gate checked by onWebMessageEvent, switched only by type-0 WebNotifyEvents.
     */
    public boolean webMessageEnabled = true;

    public WebView getWebView() {
        return webView;
    }

    public interface RefreshProxyListener {
        void onRefresh();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        errorView = findViewById(R.id.no_data_view);
        errorView.setRefrshBtClickListner(new RetryClickListener(this));

        pageLoading = findViewById(R.id.page_loading);

        refreshView = findViewById(R.id.share_order_webView);
        // Sets inherited flags on the refresh layout; F is the same flag that enablePullToRefresh
        // changes and that pullToRefresh passes to l.
        refreshView.a0 = true;
        refreshView.G = false;
        refreshView.F = false;
        // Taken from the refresh layout's swipe_target child, so that layout must have finished
        // inflating first.
        webView = refreshView.getRefreshableView();
        // 不要overscroll
        webView.setOverScrollMode(OVER_SCROLL_NEVER);
        // WebView 默认配置
        Context context = getContext();
        if (webView != null && context != null) {
            Context applicationContext = context.getApplicationContext();
            // This is a static call, so it turns off remote debugging for every WebView in the
            // process, not just this one.
            WebView.setWebContentsDebuggingEnabled(false);
            // This plain WebChromeClient is replaced by CommonWebChromeClient after the settings
            // block.
            webView.setWebChromeClient(new WebChromeClient());
            WebSettings settings = webView.getSettings();
            if (settings != null) {
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setDomStorageEnabled(true);
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
                settings.setSupportZoom(true);
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(false);
                settings.setAllowFileAccess(true);
                settings.setLoadsImagesAutomatically(true);
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                settings.setSupportMultipleWindows(false);
                settings.setDatabaseEnabled(true);
                // Database files go under the app-private "database" directory of the application
                // context.
                settings.setDatabasePath(applicationContext.getDir("database", Context.MODE_PRIVATE).getPath());
                settings.setGeolocationEnabled(true);
                // Fixes text scale at 100 percent so the system font size does not change the page
                // layout.
                settings.setTextZoom(100);
                // File URLs may not read other files or other origins, while setAllowFileAccess
                // above still lets file URLs load.
                settings.setAllowUniversalAccessFromFileURLs(false);
                settings.setAllowFileAccessFromFileURLs(false);
                // 记录已配置的WebView，顺带清理已回收的引用
                synchronized (AppPrefs.class) {
                    if (AppPrefs.webViewRefs == null) {
                        AppPrefs.webViewRefs = new ArrayList<>();
                    }
                    ArrayList<WeakReference<WebView>> staleRefs = new ArrayList<>();
                    Iterator<WeakReference<WebView>> iterator = AppPrefs.webViewRefs.iterator();
                    // Walks the list once and collects stale entries (null or cleared references).
                    // If this WebView is already present, the loop stops without pruning or
                    // adding. Otherwise, at the end it removes the stale entries and adds this
                    // WebView. Example: list [cleared, A] with webView B ends as [A, B].
                    while (true) {
                        if (!iterator.hasNext()) {
                            AppPrefs.webViewRefs.removeAll(staleRefs);
                            AppPrefs.webViewRefs.add(new WeakReference<WebView>(webView));
                            break;
                        }
                        WeakReference<WebView> reference = iterator.next();
                        if (reference == null || reference.get() == null) {
                            // Stale entries are removed only after the loop, because removing
                            // while iterating would throw ConcurrentModificationException.
                            staleRefs.add(reference);
                            continue;
                        }
                        // The early break skips removeAll, so stale entries seen so far stay until
                        // a later pass.
                        if (reference.get() == webView) {
                            break;
                        }
                    }
                }
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
        }
        // This container is passed as both constructor arguments, since it implements both
        // WebViewContainer and FileChooserCallback.
        webView.setWebChromeClient(new CommonWebChromeClient(this, this));
        webView.setWebViewClient(new CommonWebViewClient(this));
        // Applies any scroll callback set before inflation; setOnScrollChangedCallback covers
        // callbacks set later.
        webView.setOnScrollChangedCallback(onScrollChangedCallback);
        // Stores a PullRefreshListener bound to this container in the inherited d0 field.
        refreshView.d0 = new PullRefreshListener(this);

        handler = new Handler(Looper.getMainLooper());
        // The timeout task is created once and reused, so removeCallbacks in loadPage can cancel a
        // pending run.
        timeoutTask = new LoadTimeoutTask(this);
    }

    @Override
    public void enablePullToRefresh(boolean isEnabled) {
        // Ignored before inflation; otherwise it writes the same F flag that onFinishInflate
        // cleared.
        if (refreshView != null) {
            refreshView.F = isEnabled;
        }
    }

    @SuppressWarnings("unused")
    public void setFileChooserCallBack(FileChooserCallback fileChooserCallback) {
        this.fileChooserCallback = fileChooserCallback;
    }

    @SuppressWarnings("unused")
    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Reloads the page with freshly built post data whenever the user id changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserIdChangeEvent(UserIdChangeEvent event) {
        if (event != null && webView != null) {
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebNotifyEvent(WebNotifyEvent event) {
        if (event != null && webView != null) {
            // Only type-0 events change the gate. If both the event key and the data provider
            // exist, messages stay on only when the key equals this page's pageKey. Any other
            // type-0 event turns them back on.
            if (event.type == 0) {
                if (dataProvider != null && event.key != null) {
                    // pageKey must be non-null here, or equals throws NullPointerException.
                    if (dataProvider.pageKey.equals(event.key)) {
                        webMessageEnabled = true;
                    } else {
                        webMessageEnabled = false;
                    }
                } else {
                    webMessageEnabled = true;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebMessageEvent(WebMessageEvent event) {
        if (webMessageEnabled && event != null) {
            if (webView != null && event.type == 0) {
                WebMessage message = event.message;
                // Arguments are name first, then data; message must be non-null because only event
                // is checked above.
                Object[] args = new Object[]{message.name, message.data};
                // 拼接 javascript:onNotifyWebMessage(arg1,arg2)，跳过 null 参数
                StringBuffer script = new StringBuffer("javascript:onNotifyWebMessage(");
                int count = 0;
                // Null arguments are skipped. Example: name "a" with data "b" gives
                // javascript:onNotifyWebMessage("a","b"), and name "a" with null data gives
                // javascript:onNotifyWebMessage("a").
                for (Object arg : args) {
                    if (arg != null) {
                        if (arg instanceof String) {
                            // Strings are JSON-quoted so quotes and backslashes stay inside a
                            // JavaScript string literal; other types are appended through their
                            // toString.
                            arg = JSONObject.quote((String) arg);
                        }
                        // A comma goes only between appended arguments, so a skipped null leaves
                        // no empty slot.
                        if (count != 0) {
                            script.append(",");
                        }
                        script.append(arg);
                        count++;
                    }
                }
                script.append(")");
                AppPrefs.loadJavascript(webView, script.toString());
            }
        }
    }

    @SuppressWarnings("unused")
    public interface LoadListener {
        void onLoad();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getClass().getSimpleName();
    }

    public void setOnRefreshProxyListener(RefreshProxyListener refreshProxyListener) {
        this.refreshProxyListener = refreshProxyListener;
    }

    @Override
    public void setActionButtons(String actionButtons) {

    }

    @Override
    public void showInfo(InfoFormat infoFormat) {

    }

    @Override
    public Activity getActivity() {
        // Returns null when the view's context is not itself an Activity, for example a wrapper
        // context.
        if (getContext() instanceof Activity) {
            return (Activity) getContext();
        }
        return null;
    }

    @Override
    public void hideLoadingPage() {
        ViewUtils.hide(pageLoading);
    }

    @Override
    public void setTitleVisible(boolean isEnabled) {

    }

    @Override
    public void hideInfo(InfoFormat infoFormat) {

    }

    @Override
    public void showLoadingPage() {

    }

    @Override
    public void onLoadFinish() {

    }

    @Override
    public void setPageFinished(boolean result) {
        this.pageFinished = result;
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType) {
        // Without a registered fileChooserCallback the request is dropped and callback is never
        // invoked.
        if (this.fileChooserCallback != null) {
            this.fileChooserCallback.openFileChooser(callback, acceptType);
        }
    }

    @Override
    public void showFileChooser(ValueCallback<Uri[]> callback) {
        if (this.fileChooserCallback != null) {
            this.fileChooserCallback.showFileChooser(callback);
        }
    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void refresh() {
        if (refreshView != null) {
            refreshView.finishRefreshDelayed();
        }

        if (refreshProxyListener != null) {
            refreshProxyListener.onRefresh();
        }
    }

    @Override
    public void pullToRefresh() {
        CommonPullToRefreshWebView refreshView = this.refreshView;
        if (refreshView != null) {
            // Waits 400 ms when x0 is null, and otherwise runs at once.
            int delayed = refreshView.x0 == null ? 400 : 0;
            int duration = refreshView.k;
            // Example: p0 = 1 gives 1 / 2 + 0.5 = 1.0.
            float rate = refreshView.p0 / 2.0F + 0.5F;
            int height = refreshView.j0;
            // Multiplying and dividing by height cancel out, so dragRate equals rate; the ternary
            // only avoids dividing by zero when height is 0.
            float dragRate = rate * height * 1.0F / (height == 0 ? 1 : height);
            // Starts only when the inherited state A0 is None and l accepts the F flag.
            if (refreshView.A0 == e.l.a.a.h.b_2.None && refreshView.l(refreshView.F)) {
                e.l.a.a.f_2 task = new e.l.a.a.f_2(refreshView, dragRate, duration, false);
                if (delayed > 0) {
                    refreshView.postDelayed(task, delayed);
                } else {
                    task.run();
                }
            }
        }
    }

    @Override
    public void close() {
        // Finishes the hosting Activity, and does nothing when the context is not an Activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void setPullEnabled(boolean open) {
        pullEnabled = open;
    }


    @Override
    public void reload() {
        loadPage();
    }

    public void loadPage() {
        reloading = false;
        System.currentTimeMillis();
        // Returns before changing anything else when no WebView or data provider is set, so a load
        // before both exist is silently skipped.
        if (webView == null || dataProvider == null) {
            return;
        }
        firstLoad = false;
        // Ends any pull refresh in progress before the new request starts.
        refresh();

        ViewUtils.hide(errorView);
        ViewUtils.hide(webView);

        if (handler != null && timeoutTask != null) {
            // Cancelling first leaves a single pending timeout even when loads are restarted
            // quickly.
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, MAX_LOAD_TIME);
        }

        // 设置PostData数据
        try {
            JSONObject postData = new JSONObject();
            HashMap<String, String> headerValues = new HashMap<>();
            // start_from goes into the JSON body and, as a string, into the header map, so either
            // sending mode carries it.
            if (adPath != null) {
                JSONObject startFrom = new JSONObject();
                startFrom.put("activityEntrance", adPath.activityEntrance);
                startFrom.put("activityId", adPath.activityId);
                postData.put("start_from", startFrom);
                headerValues.put("start_from", startFrom.toString());
            }

            if (sendStartFrom) {
                JSONObject adHead = WebPageData.buildHead(getContext());
                postData.put("adHead", adHead);
                headerValues.put("adHead", adHead.toString());
                // buildHead is called three times, so adHead and phead are separate objects built
                // from the same context.
                postData.put("phead", WebPageData.buildHead(getContext()));
                headerValues.put("phead", WebPageData.buildHead(getContext()).toString());
            }

            if (useJsPost) {
                AppPrefs.postUrl(webView, firstUrl, postData);
            } else {
                String postDataStr = postData.toString();
                // With no adPath and sendStartFrom false the body is {}, and the URL loads with no
                // extra headers.
                if (TextUtils.isEmpty(postDataStr) || postDataStr.equals("{}")) {
                    webView.loadUrl(firstUrl);
                } else {
                    webView.loadUrl(firstUrl, headerValues);
                }
            }
        } catch (Exception e) {
        }
    }

    public JSONObject getPostData() {
        return null;
    }

    public void setAdPath(AdPath path) {
        adPath = path;
    }

    public void setCusWebLoadListener(ScanViewModel newListener) {
        this.webLoadListener = newListener;
    }

    public String getFirstUrl() {
        return firstUrl;
    }

    public void setOnScrollChangedCallback(final ObservableWebView.ScrollListener onScrollChangedCallback) {
        // Stores the callback for onFinishInflate and applies it at once if the WebView already
        // exists, so this works before or after inflation.
        this.onScrollChangedCallback = onScrollChangedCallback;
        if (this.webView != null) {
            this.webView.setOnScrollChangedCallback(onScrollChangedCallback);
        }
    }
}
