/*
 * Manages a group of ad loaders held as a doubly linked chain through each loader's pre and next
 * links, with headLoader and tailLoader marking the ends. Subclasses supply loading, showing and
 * the reactions to a loader's failure or abort. Groups of the same class link onward through
 * nextGroup, which destroy and applyAutoStrategy walk. Loaders enter through addLoader, moveToHead
 * or setLoaderChain and leave through detachLoader. ensureLoaded calls loadNext only after
 * checkLoaderChain finds every loader processed and cuts any loop. switchWorker can replace the
 * chain with a loader taken from the loader cache or the shared pool.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.book.step.StringDecoder;
import com.xm.ark.adcore.ad.loader.cache.AdLoaderCache;
import com.xm.ark.adcore.ad.loader.cache.AutoStrategyCache;
import com.xm.ark.adcore.ad.loader.config.StrategyConfig;
import com.xm.ark.adcore.ad.loader.manager.LoaderRequestHolder;
import com.xm.ark.adcore.ad.loader.manager.LoaderManager;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.adcore.core.managers.BidRecordManager;
import com.xm.ark.base.utils.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import unnamed.LogReporter;

public abstract class StratifyAdGroup {
    /**
     * Maps each source key to its strategy. applyAutoStrategy assigns the same map instance to
     * this group and to every following group; it is null when the ecpm map was empty.
     */
    protected Map<String, LoaderManager.ManagedLoader> strategyMap;
    /**
     * Filled from params.getRetryTimes(). When it is 0, applyAutoStrategy attaches strategy
     * statistics to every loader in this group's chain.
     */
    protected final int groupType;
    protected final String strategyName;
    protected final String groupName;
    protected final Context context;
    protected final AdWorker worker;
    protected final AdWorkerParams workerParams;
    @Nullable
    protected IAdListener2 adListener;
    protected final String adKey;
    protected AdLoaderConfig.SceneRequestInfo configInfo;
    protected boolean requestSent;
    /**
     * When true, notifyLoaderFailed also reports each failed load to BidRecordManager.
     */
    protected boolean bidding;
    protected boolean finishedLoad;
    protected long timeout;
    protected boolean cached;
    protected boolean fallbackEnabled;
    /**
     * Set by switchWorker only on the paths that had no candidate loader, where the chain was
     * replaced by a cached or shared-pool loader.
     */
    protected boolean loadedFromCache;
    protected List<AdLoader> loaderList;
    /**
     * The following group, which setNextGroup requires to be of the same runtime class as this
     * one.
     */
    protected StratifyAdGroup nextGroup;

    /**
     * The chain's first loader; null means the chain is empty. The chain methods expect tailLoader
     * to be set whenever this is set.
     */
    protected AdLoader headLoader;
    protected AdLoader tailLoader;
    private final int positionType;
    protected boolean configEnabled;
    protected String positionKey;
    public String groupKey;
    public String logTag;
    /**
     * Collects the log text of chain operations. checkLoaderChain sends its contents to
     * LogReporter when it finds a loop.
     */
    protected StringBuffer logBuffer;
    protected boolean closed;

    @Nullable
    protected final String sourceId;
    protected final int groupIndex;
    protected boolean destroyed;
    protected boolean sessionStarted;
    /**
     * Empty hook that subclasses may override.
     */
    protected void bindObserver(Observer observer) {
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    protected LoaderRecorder getRecorder() {
        return null;
    }

    /**
     * Copies its settings from the config and the worker. requestSent and finishedLoad start
     * false, and timeout stays 0 until setTimeout is called.
     */
    public StratifyAdGroup(AdLoaderConfig params) {
        this.worker = params.getAdWorker();
        this.positionKey = params.getPositionKey();
        this.groupType = params.getRetryTimes();
        this.groupName = params.getSceneAdId();
        this.strategyName = params.getPositionId();
        adKey = worker.getAdKey();
        adListener = params.getAdListener();
        workerParams = params.getWorkerParams();
        context = params.getContext();
        this.positionType = params.getPriority();
        this.configInfo = params.getRequestInfo();
        this.requestSent = false;
        groupKey = worker.getWorkerKey() + StringDecoder.decode("");
        loaderList = new ArrayList<>();
        configEnabled = StrategyConfig.getInstance().isChainLogEnabled();
        logBuffer = new StringBuffer();
        cached = params.isBidding();
        fallbackEnabled = params.isFinished();
        sourceId = params.getSourceId();
        groupIndex = params.getRetryCount();
        finishedLoad = false;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Marks this group destroyed and drops its listener, so notifyShowFailed does nothing
     * afterward. It then recurses down the nextGroup links, so every following group is destroyed
     * too.
     */
    public void destroy() {
        destroyed = true;
        adListener = null;
        StratifyAdGroup nextGroup = this.nextGroup;
        if (nextGroup != null) {
            nextGroup.destroy();
        }
    }

    /**
     * Makes the given loader both head and tail of this group. A loader that already has a parent
     * group is used as it is and keeps that parent. A loader with no parent goes through
     * detachLoader first; with no parent, that only appends to the log. The group then sets head
     * and tail again and claims the loader as its own.
     */
    public void setLoaderChain(AdLoader loader) {
        logBuffer.append(StringDecoder.decode(""));
        headLoader = loader;
        tailLoader = loader;
        if (loader.getParentAdLoaderStratifyGroup() == null) {
            logBuffer.append(StringDecoder.decode(""));
            detachLoader(loader);
            headLoader = loader;
            tailLoader = loader;
            loader.setParentAdLoaderStratifyGroup(this);
        }
    }

    public void detachLoader(AdLoader loader) {
        detachLoaderWithLog(loader, true);
    }

    /**
     * Logs the loader's position id and weight, then unlinks it. The flag decides whether
     * loader.disconnect() runs after the unlinking.
     */
    public void detachLoaderWithLog(AdLoader loader, boolean disconnect) {
        logBuffer.append(StringDecoder.decode("")).append(loader.getPositionId()).append(StringDecoder.decode("")).append(loader.getWeightL()).append(StringDecoder.decode(""));
        removeLoaderFromChain(loader, disconnect);
    }

    // Unlinks the loader from the chain of the group that owns it.
    private void removeLoaderFromChain(AdLoader loader, boolean disconnect) {
        if (loader == null) {
            return;
        }
        StratifyAdGroup parentGroup = loader.getParentAdLoaderStratifyGroup();
        // This group owns the loader, so the unlinking happens in this chain.
        if (parentGroup == this) {
            AdLoader current = headLoader;
            AdLoader target = current;
            // Walks from the head to find the loader. The target ends up null when the walk
            // reaches the end without meeting it, and then no links are changed.
            if (loader != current) {
                AdLoader node = headLoader;
                while (node != null && node != loader) {
                    node = node.getNextLoader();
                }
                target = (node == headLoader) ? null : node;
            }
            if (target != null) {
                // Removing the head moves headLoader to the next loader.
                if (target == headLoader) {
                    headLoader = target.getNextLoader();
                } else if (target == tailLoader) {
                    tailLoader = target.getPreLoader();
                    if (target.getPreLoader() != null) {
                        target.getPreLoader().setNextLoader(null);
                    }
                } else {
                    // A loader in the middle is bridged over by joining its neighbours to each
                    // other.
                    if (target.getPreLoader() != null) {
                        target.getPreLoader().setNextLoader(target.getNextLoader());
                    }
                    if (target.getNextLoader() != null) {
                        target.getNextLoader().setPreLoader(target.getPreLoader());
                    }
                }
                // The removed loader's own links are cleared in every case, so it cannot lead back
                // into the chain.
                target.setPreLoader(null);
                target.setNextLoader(null);
            }
            // disconnect runs whenever the flag is set, even when the loader was not found in this
            // chain.
            if (!disconnect) {
                return;
            }
            loader.disconnect();
            return;
        }
        // Another group owns the loader, so that group unlinks it from its own chain.
        if (parentGroup != null) {
            parentGroup.removeLoaderFromChain(loader, disconnect);
            return;
        }
        // A loader with no parent and no links needs nothing. A loader with no parent but with
        // links only gets log lines here.
        if (loader.getPreLoader() == null && loader.getNextLoader() == null) {
            return;
        }
        logBuffer.append(StringDecoder.decode(""));
        StringBuffer stringBuffer = logBuffer;
        stringBuffer.append(StringDecoder.decode(""));
    }

    // Returns false if a loader is not yet processed; cuts the chain where it loops back on itself.
    public boolean checkLoaderChain() {
        AdLoader current = headLoader;
        AdLoader previous = null;
        Set visited = new HashSet<>();
        while (current != null) {
            // Returns false as soon as any loader, counted from the head, is not yet processed,
            // even if a loop lies further on.
            if (!isParentProcessed(current)) {
                return false;
            }
            // A loader seen twice marks a loop. For example, in A→B→C→B, B is met again while
            // previous is C. C's next link is cleared, which leaves A→B→C. The log is reported and
            // the walk ends, returning true.
            if (visited.contains(current)) {
                logBuffer.append(StringDecoder.decode(""));
                logChainUntil(headLoader, current);
                logBuffer.append(StringDecoder.decode(""));
                AdLoader preNode = previous;
                if (preNode != null) {
                    preNode.setNextLoader(null);
                }
                final String logResult = logBuffer.toString();
                LogReporter.report(1, logResult);
                current = null;
            } else {
                visited.add(current);
                previous = current;
                current = current.getNextLoader();
            }
        }
        return true;
    }

    /**
     * Appends the position ids from start through end, end included. If end is never met, it stops
     * at the end of the chain.
     */
    protected void logChainUntil(AdLoader start, AdLoader end) {
        while (start != null) {
            logBuffer.append(start.getPositionId());
            logBuffer.append(StringDecoder.decode(""));
            start = start == end ? null : start.getNextLoader();
        }
    }

    /**
     * Called at most once per loader, from notifyLoaderFailed.
     */
    protected abstract void onLoaderFailure(AdLoader loader);

    private void notifyLoaderFailed(AdLoader loader) {
        // This flag is shared with abortLoader, so each loader gets only one of the two callbacks,
        // whichever comes first.
        if (loader.hasCallBackADLoadORADFailed) {
            return;
        }
        // Marks the loader processed, which is what checkLoaderChain requires before ensureLoaded
        // can go on.
        loader.markParentHasProcess();
        loader.hasCallBackADLoadORADFailed = true;
        onLoaderFailure(loader);
        // For bidding groups, the failure is recorded with the loader's session, position and true
        // ecpm, stamped with the current time.
        if (bidding) {
            BidRecordManager.getInstance().notifyLoaded(false, loader.getStatisticsAdBean().getSessionId(), loader.getSourceSessionId(), loader.getStatisticsAdBean().getAdPosId(), loader.getPositionId(), loader.getPositionType(), loader.getStatisticsAdBean().getTrueEcpm(), loader.getStatisticsAdBean().getSourceId(), false, System.currentTimeMillis());
        }
    }

    protected void notifyShowFailed(ErrorInfo error) {
        // Reads the listener into a local, because destroy may have set the field to null.
        IAdListener2 adListener = this.adListener;
        if (adListener == null) {
            return;
        }
        adListener.onAdShowFailed(error);
    }

    /**
     * Works the same way as notifyLoaderFailed, sharing its once-only flag, but ends in
     * onLoaderAbort and sends no bid record.
     */
    private void abortLoader(AdLoader loader) {
        if (loader.hasCallBackADLoadORADFailed) {
            return;
        }
        loader.markParentHasProcess();
        loader.hasCallBackADLoadORADFailed = true;
        onLoaderAbort(loader);
    }

    protected abstract void onLoaderAbort(AdLoader loader);

    /**
     * Appends the loader at the tail and makes this group its parent. The index is computed after
     * the loader is linked, so the third loader added to an empty chain gets index 2.
     */
    public void addLoader(AdLoader loader) {
        logBuffer.append(StringDecoder.decode("")).append(loader.getPositionId()).append(StringDecoder.decode("")).append(loader.getWeightL()).append(StringDecoder.decode(""));
        if (headLoader == null) {
            headLoader = loader;
        } else {
            tailLoader.setNextLoader(loader);
            loader.setPreLoader(tailLoader);
        }
        tailLoader = loader;
        loader.setParentAdLoaderStratifyGroup(this);
        loader.setCurrentIndex(indexOfLoader(loader));
    }

    /**
     * Counts the steps from the head to the loader. The result is -1 for an empty chain. For a
     * loader that is not in the chain, the result is the chain length, for example 3 for a chain
     * of three loaders.
     */
    protected int indexOfLoader(AdLoader loader) {
        if (headLoader == null) {
            return -1;
        }
        AdLoader current = headLoader;
        int count;
        for (count = 0; current != null && current != loader; ++count) {
            current = current.getNextLoader();
        }
        return count;
    }

    /**
     * Moves a loader to the front. It is unlinked first without being disconnected, so its loaded
     * state stays usable. Its index is then recomputed, which gives 0.
     */
    public void moveToHead(AdLoader loader) {
        logBuffer.append(StringDecoder.decode("")).append(loader.getPositionId()).append(StringDecoder.decode("")).append(loader.getWeightL()).append(StringDecoder.decode(""));
        if (loader == headLoader) {
            return;
        }
        logBuffer.append(StringDecoder.decode(""));
        detachLoaderWithLog(loader, false);
        if (headLoader != null) {
            headLoader.setPreLoader(loader);
            loader.setNextLoader(headLoader);
            // After the detach, if the old head has nothing after it, the old head is now the
            // tail.
            if (headLoader.getNextLoader() == null) {
                tailLoader = headLoader;
            }
        } else {
            // An empty chain leaves the loader alone as both head and tail.
            loader.setPreLoader(null);
            loader.setNextLoader(null);
            tailLoader = loader;
        }
        headLoader = loader;
        loader.setParentAdLoaderStratifyGroup(this);
        loader.setCurrentIndex(indexOfLoader(loader));
    }

    protected AdLoader fetchLoader(boolean aggressive) {
        return fetchWorkerLoader(aggressive, false);
    }

    /**
     * Lets the worker choose a loader. fetchLoader always passes false for useCache.
     */
    protected AdLoader fetchWorkerLoader(boolean standby, boolean useCache) {
        return worker.pickLoader(standby, useCache);
    }

    /**
     * Delegates to LoaderSelector, keyed by this group's name and worker.
     */
    protected AdLoader fetchCachedLoader(AdLoader fallback, boolean force) {
        return LoaderSelector.selectLoader(groupName, worker, fallback, force);
    }

    protected AdLoader findWorkerLoader(String key, int index) {
        return worker.findLoader(key, positionKey, index);
    }

    /**
     * Releases this group's position on the worker.
     */
    protected void releaseWorkerKey(AdLoader loader) {
        getWorker().releasePosition(positionKey);
    }

    /**
     * Uses this group's groupIndex as the retry count for applyAutoStrategy.
     */
    protected void computeStrategy(Map<String, Double> sourceEcpmMap, StratifyAdGroup nextGroup) {
        applyAutoStrategy(sourceEcpmMap, groupIndex, nextGroup);
    }

    public boolean getClosed() {
        return closed;
    }

    public boolean isChainEmpty() {
        return headLoader == null;
    }

    /**
     * True for an empty chain. It is false as soon as any loader still has no result or has loaded
     * successfully.
     */
    public boolean allLoadFailed() {
        AdLoader loader = headLoader;
        while (loader != null) {
            if (!loader.mHasLoadResult) {
                return false;
            }
            if (loader.loadSucceed) {
                return false;
            }
            loader = loader.getNextLoader();
        }
        return true;
    }

    // True if every loader ahead of the given one (up to its weight) has a result and none succeeded in time.
    protected boolean allPreviousFailed(AdLoader loader) {
        AdLoader current = headLoader;
        // The walk stops at the given loader, at the end of the chain, or at the first loader
        // whose weight is greater than the given loader's. A loader that succeeded but timed out
        // counts as failed. For example, with weights 1, 1, 2 and the given loader third, the
        // first two must both have failed.
        while (current != loader) {
            if (!current.mHasLoadResult) {
                return false;
            }
            if (current.loadSucceed && !current.isTimeOut) {
                return false;
            }
            current = current.getNextLoader();
            if (current == null || current.getWeightL() > loader.getWeightL()) {
                break;
            }
        }
        return true;
    }

    // Builds the per-source auto strategies from the sources' ecpm and shares them with the following groups.
    protected void applyAutoStrategy(Map<String, Double> sourceEcpmMap, int retryCount, StratifyAdGroup nextGroup) {
        String maxEcpmSource = StringDecoder.decode("");
        AdWorker.StatisticsBuilder statsBuilder = new AdWorker.StatisticsBuilder(worker);
        LoaderManager.ManagedLoader primaryManagedLoader;
        double avgEcpm;
        double highestEcpmValue;
        Map<String, LoaderManager.ManagedLoader> placeholderMap;
        // With an empty map, no strategy map is built. Max and average stay 0, and a default
        // strategy is created further down.
        if (sourceEcpmMap.size() > 0) {
            placeholderMap = new HashMap<>();
            double totalEcpm = 0.0;
            highestEcpmValue = 0.0;
            int sourceCount = 0;
            // Negative values count as missing and are left out of the count, the maximum and the
            // total. For example, {a:2.0, b:4.0, c:-1.0} gives count 2, total 6.0, average 3.0 and
            // maximum 4.0 from b. On a tie, the first source in iteration order keeps the maximum.
            for (Map.Entry<String, Double> entry : sourceEcpmMap.entrySet()) {
                double value = entry.getValue().doubleValue();
                String key = entry.getKey();
                if (value < 0.0) {
                    continue;
                }
                sourceCount++;
                if (highestEcpmValue < value) {
                    maxEcpmSource = key;
                    highestEcpmValue = value;
                }
                totalEcpm += value;
            }
            // When no value is positive, the average is 0, which also avoids dividing by a count
            // of zero.
            if (totalEcpm > 0.0) {
                avgEcpm = totalEcpm / sourceCount;
            } else {
                avgEcpm = 0.0;
            }
            // Adds an entry that holds the average to the caller's own map. The second loop
            // therefore builds a strategy for it as well.
            sourceEcpmMap.put(StringDecoder.decode(""), avgEcpm);
            primaryManagedLoader = null;
            for (Map.Entry<String, Double> entry : sourceEcpmMap.entrySet()) {
                String key = entry.getKey();
                String displayKey;
                // The averaged entry gets its own label in the log text, while every other source
                // uses its key.
                if (StringDecoder.decode("").equals(key)) {
                    displayKey = StringDecoder.decode("");
                } else {
                    displayKey = key;
                }
                LoaderManager.ManagedLoader managedLoader;
                // Strategies are obtained only when a following group exists; otherwise every key
                // maps to null.
                if (nextGroup != null) {
                    double sourceEcpm = entry.getValue().doubleValue();
                    boolean missingEcpm;
                    // A source with no ecpm is priced at the highest value, and its strategy
                    // records the best source as fallbackSource.
                    if (sourceEcpm < 0.0) {
                        missingEcpm = true;
                        sourceEcpm = highestEcpmValue;
                    } else {
                        missingEcpm = false;
                    }
                    String logPayload = logTag + StringDecoder.decode("") + sourceId + StringDecoder.decode("") + displayKey + StringDecoder.decode("") + sourceEcpm + StringDecoder.decode("") + positionType + StringDecoder.decode("");
                    managedLoader = LoaderManager.obtainStrategy(retryCount, sourceId, positionType, sourceEcpm, key);
                    // The top-ecpm source's strategy is preferred. Any entry can fill the slot
                    // while it is still null.
                    if (primaryManagedLoader == null || key.equals(maxEcpmSource)) {
                        primaryManagedLoader = managedLoader;
                    }
                    if (managedLoader == null) {
                        String logPayload2 = logTag + StringDecoder.decode("") + sourceId + StringDecoder.decode("") + displayKey + StringDecoder.decode("") + sourceEcpm + StringDecoder.decode("");
                        // A strategy that could not be found is recorded against the following
                        // group's name.
                        StrategyConfig.getInstance().markStrategyMissing(nextGroup.getGroupName());
                    } else {
                        managedLoader.maxEcpm = highestEcpmValue;
                        managedLoader.avgEcpm = avgEcpm;
                        managedLoader.maxEcpmSource = maxEcpmSource;
                        if (missingEcpm) {
                            managedLoader.fallbackSource = maxEcpmSource;
                        }
                        String logPayload3 = logTag + StringDecoder.decode("") + sourceId + StringDecoder.decode("") + displayKey + StringDecoder.decode("") + sourceEcpm + StringDecoder.decode("") + managedLoader.describe();
                        statsBuilder.withStrategy(managedLoader);
                    }
                } else {
                    managedLoader = null;
                }
                // The key is stored even when its strategy is null, so groupType 0 can replace it
                // with a default.
                placeholderMap.put(key, managedLoader);
            }
            if (groupType == 0) {
                AdLoader eligibleLoader = headLoader;
                while (eligibleLoader != null) {
                    // Each loader gets the strategy of its own source type. If there is none, it
                    // gets a default built from this pass's max, average and top source.
                    LoaderManager.ManagedLoader candidateLoader = placeholderMap.get(eligibleLoader.getSource().getSourceType());
                    if (candidateLoader == null) {
                        candidateLoader = LoaderManager.ManagedLoader.create(sourceId, highestEcpmValue, avgEcpm, maxEcpmSource);
                    }
                    eligibleLoader.appendAutoStrategyStatistics(candidateLoader, null);
                    eligibleLoader = eligibleLoader.getNextLoader();
                }
            }
        } else {
            placeholderMap = null;
            primaryManagedLoader = null;
            highestEcpmValue = 0.0;
            avgEcpm = 0.0;
        }
        // The strategy map is replaced on every call, including with null.
        this.strategyMap = placeholderMap;
        // With no primary strategy, the worker gets a default that carries the computed max,
        // average and top source.
        LoaderManager.ManagedLoader appliedStrategy = primaryManagedLoader == null
                ? LoaderManager.ManagedLoader.create(sourceId, highestEcpmValue, avgEcpm, maxEcpmSource)
                : primaryManagedLoader;
        if (getWorker() != null) {
            getWorker().setAutoStrategy(positionKey, appliedStrategy);
        }
        // Every following group shares the same map instance. Groups that are BiddingAwareLoader
        // instances also take the applied strategy.
        StratifyAdGroup current = nextGroup;
        while (current != null) {
            current.strategyMap = placeholderMap;
            if (current instanceof BiddingAwareLoader) {
                ((BiddingAwareLoader) current).autoStrategy = appliedStrategy;
            }
            current = current.nextGroup;
        }
    }

    /**
     * Ranks by ecpm, then priorityS, then weightL, returning 1 when first ranks higher. Two
     * non-null loaders never compare as 0; on a full tie the result is -1. A null loader ranks
     * below any loader. For example, equal ecpm 5.0 with priority 2 against 1 gives 1.
     */
    protected int compareLoaders(AdLoader first, AdLoader second) {
        if (first != null && second != null) {
            if (first.getEcpm() == second.getEcpm()) {
                if (first.getPriorityS() == second.getPriorityS()) {
                    return first.getWeightL() > second.getWeightL() ? 1 : -1;
                }
                return first.getPriorityS() > second.getPriorityS() ? 1 : -1;
            }
            return first.getEcpm() > second.getEcpm() ? 1 : -1;
        }
        if (first != null && second == null) {
            return 1;
        }
        if (first == null && second != null) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns the successful loader with the highest ranking, skipping loaders already passed on
     * for showing. It uses the same order as compareLoaders, and on a full tie it keeps the
     * earlier loader in the list. The result is null when the list is empty or no loader
     * succeeded.
     */
    protected AdLoader pickBestLoader(List<AdLoader> loaderList) {
        if (loaderList == null || loaderList.size() == 0) {
            return null;
        }
        AdLoader best = null;
        for (AdLoader candidate : loaderList) {
            if (candidate.isHasTransferShow()) {
                continue;
            }
            if (candidate.loadSucceed && (best == null || best.getEcpm() < candidate.getEcpm() || (best.getEcpm() == candidate.getEcpm() && (best.getPriorityS() < candidate.getPriorityS() || (best.getPriorityS() == candidate.getPriorityS() && best.getWeightL() < candidate.getWeightL()))))) {
                best = candidate;
            }
        }
        return best;
    }

    protected AdLoader[] queryLoaders(AdLoader exclude, boolean includeCache) {
        return LoaderSelector.selectLoaders(groupName, worker, exclude, includeCache, false);
    }

    public String getPositionKey() {
        return positionKey;
    }

    public boolean isRequestSent() {
        return requestSent;
    }

    public boolean getBidding() {
        return bidding;
    }

    /**
     * Compares by identity with the subclass's current loader.
     */
    public boolean isCurrentLoader(AdLoader loader) {
        AdLoader current = peekLoader(false);
        return current != null && current == loader;
    }

    public AdLoader peekHeadLoader() {
        return peekLoader(true);
    }

    public abstract AdLoader peekLoader(boolean finished);

    public AdWorker getWorker() {
        return worker;
    }

    public boolean isLoadedFromCache() {
        return loadedFromCache;
    }

    public boolean isFinishedLoad() {
        return finishedLoad;
    }

    public int getPositionType() {
        return positionType;
    }

    public int getGroupType() {
        return groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Counts the next links from the head; the result is 0 for an empty chain.
     */
    public int getLoaderCount() {
        AdLoader loader = headLoader;
        int count = 0;
        while (loader != null) {
            loader = loader.getNextLoader();
            count++;
        }
        return count;
    }

    /**
     * Calls destroy() only on the head loader, and only when asked, then clears headLoader so
     * isChainEmpty returns true.
     */
    public void clearLoaders(boolean destroy) {
        AdLoader loader = headLoader;
        if (loader == null) {
            return;
        }
        if (destroy) {
            loader.destroy();
        }
        headLoader = null;
    }

    /**
     * Returns the first loader, from the head, that still has no load result, or null if every
     * loader has one.
     */
    public AdLoader firstUnloadedLoader() {
        for (AdLoader loader = headLoader; loader != null; loader = loader.getNextLoader()) {
            if (!loader.mHasLoadResult) {
                return loader;
            }
        }
        return null;
    }

    /**
     * Only the last group in the nextGroup chain goes on, and only after checkLoaderChain finds
     * every loader processed.
     */
    protected void ensureLoaded() {
        if (nextGroup == null && checkLoaderChain()) {
            final String chainInfo = logTag + StringDecoder.decode("");
            loadNext();
        }
    }

    /**
     * False when the worker is null.
     */
    protected boolean isReady() {
        return getWorker() != null && getWorker().isPositionLoading(positionKey);
    }

    public StratifyAdGroup getNextGroup() {
        return nextGroup;
    }

    /**
     * The new group must be of exactly the same runtime class. A null argument fails at
     * getClass().
     */
    public void setNextGroup(StratifyAdGroup newNextGroup) {
        if (newNextGroup.getClass() != getClass()) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        this.nextGroup = newNextGroup;
    }

    @Nullable
    public LoaderRequestHolder getConfigInfo() {
        AdLoaderConfig.SceneRequestInfo info = configInfo;
        // Returns null when there is no request info.
        return info != null ? info.getManager() : null;
    }

    public abstract void startLoad();

    protected abstract void loadNext();

    /**
     * The test that checkLoaderChain applies to each loader; subclasses may override it.
     */
    protected boolean isParentProcessed(AdLoader loader) {
        return loader.isParentHasProcess();
    }

    public void registerLoader(String positionKey, AdLoader loader) {
        worker.putLoader(positionKey, loader);
    }

    // Swaps in a cached loader from another worker when it beats the candidate or when there is no candidate.
    protected boolean switchWorker(AdLoader candidateLoader) {
        AdWorker worker = this.worker;
        if (worker == null) {
            return false;
        }
        // With caching disabled on the worker, nothing is swapped.
        if (!worker.isCacheEnabled()) {
            String logMessage = logTag + StringDecoder.decode("");
            return false;
        }
        // Looks at the cache's top loader for this worker's cache keys without removing it.
        AdLoader referenceLoader = AdLoaderCache.getInstance().peekLoader(this.worker.getCacheGroupKey(), this.worker.getCachePositionId(), this.worker.getCacheAdType(), false);
        if (referenceLoader == null) {
            String logMessage = logTag + StringDecoder.decode("");
            boolean allowFallback = CacheStrategyManager.getInstance().canUseSharedPool(this.worker.getCachePositionId(), AutoStrategyCache.getCacheType(this.worker.getCachePositionId()));
            // With an empty cache, a loader is taken from the shared pool only when there is no
            // candidate and the shared pool is allowed for this position.
            if (candidateLoader == null && allowFallback) {
                String fallbackMessage = logTag + StringDecoder.decode("");
                AdLoader fallbackLoader = AdLoaderCache.getSharedPool().pollSharedLoader(this.worker.getSharedPoolKey());
                if (fallbackLoader != null) {
                    String fallbackInfo = logTag + StringDecoder.decode("") + fallbackLoader.getPositionId() + StringDecoder.decode("") + fallbackLoader.getEcpmByProperty();
                    logBuffer.append(StringDecoder.decode(""));
                    setLoaderChain(fallbackLoader);
                    this.loadedFromCache = true;
                    return true;
                }
            } else if (!allowFallback) {
                String disabledMessage = StringDecoder.decode("") + this.worker.getCachePositionId() + StringDecoder.decode("");
            }
            return false;
        }
        // A cached loader that belongs to another worker is the only kind that gets swapped in.
        // One that already targets this worker leaves the chain as it is.
        if (referenceLoader.getTargetWorker() != this.worker) {
            String logMessage = logTag + StringDecoder.decode("");
            if (candidateLoader == null) {
                AdLoader switchedLoader = AdLoaderCache.getInstance().pollLoader(this.worker.getCacheGroupKey(), this.worker.getCachePositionId(), this.worker.getCacheAdType());
                if (switchedLoader != null) {
                    String switchMessage = logTag + StringDecoder.decode("");
                    StringBuffer buffLog = this.logBuffer;
                    buffLog.append(StringDecoder.decode(""));
                    setLoaderChain(switchedLoader);
                    this.loadedFromCache = true;
                    return true;
                }
            } else if (candidateLoader.getEcpm() < referenceLoader.getEcpm()) {
                String switchMessage = logTag + StringDecoder.decode("");
                AdLoader switchedLoader = AdLoaderCache.getInstance().pollLoader(this.worker.getCacheGroupKey(), this.worker.getCachePositionId(), this.worker.getCacheAdType());
                if (switchedLoader != null) {
                    StringBuffer buffLog2 = this.logBuffer;
                    buffLog2.append(StringDecoder.decode(""));
                    // The replaced candidate is unlinked and disconnected, stored on the worker
                    // under adKey, and handed back to its own target worker. loadedFromCache is
                    // not set on this path.
                    detachLoader(candidateLoader);
                    registerLoader(this.adKey, candidateLoader);
                    if (candidateLoader.getTargetWorker() != null) {
                        candidateLoader.getTargetWorker().recycleLoader(candidateLoader.getSessionId(), candidateLoader);
                    }
                    StringBuffer buffLog3 = this.logBuffer;
                    buffLog3.append(StringDecoder.decode(""));
                    setLoaderChain(switchedLoader);
                    return true;
                }
            }
        } else {
            String logMessage = logTag + StringDecoder.decode("");
        }
        return false;
    }

    protected void notifyLoaderFailedAsync(AdLoader loader) {
        // Runs the failure handling on the UI thread. Because it and abortLoaderAsync both run
        // there, the once-only flag is always checked and set on that thread.
        ThreadUtils.runInUIThread(() -> notifyLoaderFailed(loader), false);
    }

    protected void abortLoaderAsync(AdLoader loader) {
        ThreadUtils.runInUIThread(() -> abortLoader(loader), false);
    }

    /**
     * Implemented by subclasses to show the chosen ad within the given time.
     */
    public abstract void showAd(Activity activity, int timeoutMs);

    public abstract boolean canShow();
}
