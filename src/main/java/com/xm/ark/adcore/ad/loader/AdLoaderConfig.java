/*
 * Carries the settings and runtime flags of one ad loader: worker, position and scene ids,
 * listener, context, worker params, priority, bidding flag, retry counters and a nested per-scene
 * request record. Lombok's @Data generates the accessors, equals and hashCode for both classes.
 * Each class writes its own toString, which joins every field with decoded separator strings.
 */
package com.xm.ark.adcore.ad.loader;

import android.content.Context;

import androidx.annotation.Nullable;

import com.book.step.StringDecoder;
import com.xm.ark.adcore.ad.loader.manager.LoaderRequestHolder;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.base.common.ad.SceneAdRequest;

import lombok.Data;
import lombok.Setter;

/**
 * {@link AdLoader}加载器信息类
 */
@Data
public class AdLoaderConfig {

    private AdWorker adWorker;
    private int retryTimes;
    private String positionId;
    private String sceneAdId;
    /**
     * Marked nullable, so any code that reads this listener must handle it being absent.
     */
    @Nullable
    private IAdListener2 adListener;
    private Context context;
    private AdWorkerParams workerParams;
    private String requestId;
    private int priority;
    private String sourceId;
    private boolean bidding;
    private String positionKey;
    private int retryCount;
    private boolean finished;
    private int sceneIndex;
    @Setter
    private SceneRequestInfo requestInfo;


    @Data
    public static class SceneRequestInfo {
        /**
         * Volatile, so a write from one thread is visible to readers on other threads; it starts
         * at 0 until a setter changes it.
         */
        private volatile int state = 0;
        private int attempt;
        private SceneAdRequest request;
        @Setter
        private long timestamp;
        /**
         * 请求的{@link LoaderRequestHolder}
         */
        private LoaderRequestHolder manager;

        @Override
        public String toString() {
            // Written by hand rather than generated: each of the five fields follows a decoded
            // separator, and one more decoded string closes the text.
            return StringDecoder.decode("") + state
                    + StringDecoder.decode("") + attempt
                    + StringDecoder.decode("") + request
                    + StringDecoder.decode("") + timestamp
                    + StringDecoder.decode("") + manager
                    + StringDecoder.decode("");
        }
    }

    @Override
    public String toString() {
        // Appends all sixteen fields in declaration order. Null fields print as the text null, and
        // requestInfo prints through its own toString.
        return StringDecoder.decode("") + adWorker
                + StringDecoder.decode("") + retryTimes
                + StringDecoder.decode("") + positionId
                + StringDecoder.decode("") + sceneAdId
                + StringDecoder.decode("") + adListener
                + StringDecoder.decode("") + context
                + StringDecoder.decode("") + workerParams
                + StringDecoder.decode("") + requestId
                + StringDecoder.decode("") + priority
                + StringDecoder.decode("") + sourceId
                + StringDecoder.decode("") + bidding
                + StringDecoder.decode("") + positionKey
                + StringDecoder.decode("") + retryCount
                + StringDecoder.decode("") + finished
                + StringDecoder.decode("") + sceneIndex
                + StringDecoder.decode("") + requestInfo
                + StringDecoder.decode("");
    }
}
