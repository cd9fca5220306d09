/*
 * Adds a bidding step to the base loader. tryBiddingLoad first asks tryStartBidding whether to
 * wait for an asynchronous bidding result; if so, it records a ManagedLoader and skips the base
 * load. In that waiting case, a TimeoutTask built with 60 and Boolean.FALSE is queued on
 * AdLoadController. Its callback passes the result to onBiddingFinished and then calls
 * onLoadCompleted. In every other case, onBiddingFinished runs at once. onBiddingFinished tells
 * the listener the resolved loader state, reports a platform price map and sets biddingFinished.
 */
package com.xm.ark.adcore.ad.loader;

import com.book.step.StringDecoder;
import com.xm.ark.adcore.ad.controller.AdLoadController;
import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.cache.AutoStrategyCache;
import com.xm.ark.adcore.ad.loader.manager.LoaderManager;
import com.xm.ark.adcore.ad.loader.manager.LoaderManager.ManagedLoader;
import com.xm.ark.adcore.core.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import unnamed.DelegateCallback;
import unnamed.TimeoutTask;

/**
 * 竞价感知 Loader。
 *
 * <p>持有 {@link #managedLoader} 和 {@link #cacheKey}。</p>
 */
public abstract class BiddingAwareLoader extends AdLoaderBase {

    /**
     * Assigned in this class only by tryBiddingLoad when it waits on bidding; notifyLoadSuccess
     * passes it to the listener as is.
     */
    protected ManagedLoader managedLoader;
    protected final String cacheKey;
    protected final PositionConfigBean positionConfig;

    public BiddingAwareLoader(AdLoaderConfig loaderConfig, PositionConfigBean config) {
        super(loaderConfig, config);
        // Decoded prefix plus sourceId; getCacheKey returns it unchanged.
        this.cacheKey = StringDecoder.decode("") + sourceId;
        // Sets the inherited logTag and keeps the same value in tag for the log call.
        String tag = logTag = StringDecoder.decode("");
        this.positionConfig = config;
        LoaderLogger.log(tag);
        this.biddingHelper = new LoaderBiddingHelper(this, config, loaderConfig, getBiddingRule());
    }

    /**
     * The listener may be absent, so the state is only sent when getListener returns non-null.
     */
    private void notifyLoaderState(boolean state) {
        if (getListener() != null) {
            getListener().onLoaderState(loaderConfig, state);
        }
    }

    /**
     * The result reaches the callback first, and only then is loading marked completed.
     */
    private void finishBiddingCallback(ResultCallback<Boolean> callback, Boolean state) {
        callback.onResult(state);
        onLoadCompleted();
    }

    private void onBiddingFinished(Boolean state) {
        // The state sent to the listener comes from LoaderManager.resolveState over loaderGroup,
        // adPosition and the request source.
        notifyLoaderState(LoaderManager.resolveState(loaderGroup, adPosition, getRequestSource()));
        reportBidding(buildPlatformPriceMap(), this);
        // Set last, so any later tryStartBidding returns false instead of starting a second round.
        biddingFinished = true;
    }

    /**
     * Example: a config listing platforms A and B gives {A=0.0, B=0.0}; a repeated platform keeps
     * one key; a null config or null list gives an empty map.
     */
    private Map<String, Double> buildPlatformPriceMap() {
        Map<String, Double> map = new HashMap<>();
        if (positionConfig != null && positionConfig.getAdConfig() != null) {
            for (PositionConfigBean.PositionConfigItem item : positionConfig.getAdConfig()) {
                map.put(item.getAdPlatform(), 0.0);
            }
        }
        return map;
    }

    @Override
    public void onLoadStarted() {
        super.onLoadStarted();
    }

    @Override
    public void onLoadCompleted() {
        super.onLoadCompleted();
    }

    @Override
    protected String getCacheKey() {
        return cacheKey;
    }

    // 返回 true 表示正在等待异步结果
    protected boolean tryStartBidding() {
        // Bidding starts only when the loader is not stopped, biddingState is exactly 1 and no
        // round has finished yet.
        if (isStopped() || biddingState != 1 || biddingFinished) {
            return false;
        }
        final String cacheKey = loaderKey + StringDecoder.decode("");
        ResultCallback<Boolean> callback = this::onBiddingFinished;
        AutoStrategyConfig autoConfig = AutoStrategyCache.getConfig();
        // A cached auto-strategy config means auto mode.
        boolean isAutoMode = autoConfig != null;
        // The queued-task path runs only when neither auto mode nor the controller is enabled;
        // returning true tells the caller to defer loading.
        if (!isAutoMode && !AdLoadController.getInstance().isEnabled()) {
            ResultCallback<Boolean> finishCallback = state -> finishBiddingCallback(callback, state);
            DelegateCallback<Boolean> delegate = new DelegateCallback<>(finishCallback);
            TimeoutTask<Boolean> sceneBiddingTask = new TimeoutTask<>(delegate, 60, Boolean.FALSE);
            // The task's timeout action removes this same task from the controller.
            sceneBiddingTask.setTimeoutAction(() -> AdLoadController.getInstance().removeTask(sceneBiddingTask));
            AdLoadController.getInstance().addTask(sceneBiddingTask);
            return true;
        }
        // The result is delivered synchronously: true in auto mode, false when only the controller
        // is enabled. On this path onLoadCompleted is not called here.
        callback.onResult(isAutoMode);
        return false;
    }

    @Override
    protected boolean tryBiddingLoad() {
        if (tryStartBidding()) {
            // Records a ManagedLoader for adPosition with both numbers 0.0 and returns true
            // without calling the base load.
            managedLoader = ManagedLoader.create(adPosition, 0.0, 0.0, StringDecoder.decode(""));
            return true;
        }
        return super.tryBiddingLoad();
    }

    @Override
    protected boolean isNoAdLoaded() {
        // A null or empty map counts as no ad. Otherwise any non-null value means something
        // loaded: {a=null, b=x} gives false, {a=null} gives true.
        if (loaderMap == null || loaderMap.size() == 0) {
            return true;
        }
        boolean allEmpty = true;
        for (ManagedLoader managedLoader : loaderMap.values()) {
            if (managedLoader != null) {
                allEmpty = false;
                break;
            }
        }
        if (allEmpty) {
            StringDecoder.decode("");
        }
        return allEmpty;
    }

    @Override
    protected void notifyLoadSuccess() {
        if (getListener() != null) {
            getListener().onLoaded(loaderConfig, managedLoader);
        }
    }
}
