/*
 * Holds the application's settings in private fields that are read through getters and filled in
 * through the nested Builder. Callers chain Builder setters, each of which returns the same
 * Builder, then call build. build copies the Builder's values onto a new AppConfig and passes
 * debugMode to DebugUtils and TrackingUtils. When no referrer was given, build fills it from
 * reportUrlPrefix. AppBootstrap.init takes the resulting object and exposes it through getConfig.
 */
package com.telravik.tool.bucket;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.telravik.tool.utils.DebugUtils;
import com.telravik.tool.utils.TrackingUtils;

import java.util.List;

import unnamed.ApiClient;
import unnamed.ConfigListener;

public class AppConfig {


    /**
     * Like the other fields that start at "", this stays empty rather than null unless a setter is
     * passed null, because the Builder's matching field also starts at "" and build copies it.
     */
    private String source = "";
    private String appId;
    private String channel;
    @NonNull
    private Class<?> serviceClass;
    @NonNull
    private Class<?> mainActivity;
    @NonNull
    private String title = "";
    private List<Class<?>> excludedClasses;
    private String appName;
    private String packageName = "";
    private String versionName = "";
    private String deviceModel = "";
    private String osVersion = "";
    private String brand = "";
    private String manufacturer = "";
    private String userId = "";
    private String deviceId;
    private String sessionId = "";
    /**
     * The field starts at 0, but the Builder starts at 1 and build always copies it, so a built
     * config has priority 1 unless setPriority is called.
     */
    private int priority;
    private int level = 0;

    private ConfigListener listener;
    private String sourceName;
    private String region = "";
    private String language = "";

    /**
     * debugMode and debugEnabled are separate flags. Only debugMode is also passed to DebugUtils
     * and TrackingUtils during build.
     */
    private boolean debugMode;
    /**
     * The Builder defaults this to true, so a built config has logging on unless
     * setLoggingEnabled(false) is called.
     */
    private boolean loggingEnabled;
    private String reportUrlPrefix = "";
    /**
     * The Builder repeats these URL defaults and build copies the Builder's values, so editing a
     * default only here does not change configs built through the Builder.
     */
    private String productionUrl = "https://sensors.analytics.example:4006/sa?project=demo";
    private String testUrl = "http://sensorstest.analytics.example/sa?project=demo_test";
    private String schemaVersion = "1";

    private ApiClient apiClient;
    private String referrer = "";
    private String productPrefix = "17305_prdid_";
    private int retryCount;

    private String channelCode;

    private Object extra;
    /**
     * Kept as a String, not a number; nothing here parses or checks it, and the Builder holds the
     * same default.
     */
    private String maxCacheSize = "200000";

    /**
     * Set only through setLoginToken and copied in build; it has no getter in this class.
     */
    private String loginToken = "";  

    /**
     * build fills this from the Builder's webBaseUrl. It is a separate field from webBaseUrl,
     * which is what getWebBaseUrl returns.
     */
    private String webBaseUrlOverride;

    private boolean debugEnabled;

    public String getPackageName() {
        return packageName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Reads a field declared further down, which Java allows inside a method. No Builder step
     * assigns it, so it returns its declared default.
     */
    public String getTestWebBaseUrl() {
        return testWebBaseUrl;
    }

    public int getPriority() {
        return priority;
    }

    public String getRegion() {
        return region;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getTestApiBaseUrl() {
        return testApiBaseUrl;
    }

    public List<Class<?>> getExcludedClasses() {
        return excludedClasses;
    }

    /**
     * False unless setEncrypted(true) was called before build.
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isAutoTrack() {
        return autoTrack;
    }

    public String getUserId() {
        return userId;
    }

    public ConfigListener getListener() {
        return listener;
    }

    /**
     * Also serves as the referrer when none was set, as the fallback at the end of build does.
     */
    public String getReportUrlPrefix() {
        return reportUrlPrefix;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMaxCacheSize() {
        return maxCacheSize;
    }

    public String getProductionUrl() {
        return productionUrl;
    }

    private int oldVersion = 1;
    /**
     * These base URLs have no Builder setter, so a config made through the Builder keeps the
     * defaults declared here.
     */
    private String apiBaseUrl = "https://tool.service.example/";

    private String testApiBaseUrl = "https://testtool.service.example/";
    private String webBaseUrl = "https://tool.service.example/";
    private String testWebBaseUrl = "https://testtool.service.example/";

    /**
     * No getter returns this value in this class.
     */
    private String shareBaseUrl = "http://share.service.example/";

    @Deprecated
    public int getOldVersion() {
        return oldVersion;
    }

    private boolean autoTrack;
    private boolean encrypted = false;
    private boolean pendingUpdate = false;


    public String getSourceName() {
        return sourceName;
    }

    /**
     * Never null or empty after build unless reportUrlPrefix is also null or empty, because build
     * substitutes reportUrlPrefix for an empty referrer.
     */
    public String getReferrer() {
        return referrer;
    }

    public String getWebBaseUrl() {
        return webBaseUrl;
    }

    public String getTestUrl() {
        return testUrl;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Each setter only stores its argument and returns this for chaining, and nothing is validated
     * on the way in. build can be called more than once, and each call returns a new AppConfig.
     */
    public static final class Builder {
        private String source = "";
        private String appId;
        private String channel;
        private String appName;
        private String deviceModel = "";
        private String reportUrlPrefix = "";
        private String maxCacheSize = "200000";
        private String packageName = "";
        private String versionName = "";
        private String userId = "";
        private String sessionId = "";
        private String loginToken = "";  
        private String osVersion = "";
        private String brand = "";
        private String manufacturer = "";
        private String language = "";
        private String region = "";
        private String productionUrl = "https://sensors.analytics.example:4006/sa?project=demo";
        private String testUrl = "http://sensorstest.analytics.example/sa?project=demo_test";
        private String schemaVersion = "1";
        private String referrer = "";
        private int level = 0;
        private String productPrefix = "17305_prdid_";
        @NonNull
        private Class<?> serviceClass;
        @NonNull
        private Class<?> mainActivity;
        @NonNull
        private String title = "";

        private List<Class<?>> excludedClasses;
        private String tag = "bbznet";

        private String deviceId;
        /**
         * Starts at 1, unlike the outer class's field, and this value is the one build copies.
         */
        private int priority = 1;
        /**
         * Defaults to true, so logging stays on unless setLoggingEnabled(false) is called.
         */
        private boolean loggingEnabled = true;

        private boolean debugMode;
        private String channelCode;

        private ConfigListener listener;
        private String sourceName;
        private boolean autoTrack;
        private ApiClient apiClient;
        private int retryCount;
        private Object extra;
        private boolean debugEnabled;

        public Builder setProductPrefix(String productPrefix) {
            this.productPrefix = productPrefix;
            return this;
        }

        public Builder setTitle(@NonNull String title) {
            this.title = title;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        private String webBaseUrl;

        private boolean encrypted = false;
        private boolean pendingUpdate = false;

        private int oldVersion;

        public Builder() {
        }


        public Builder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        public Builder setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        /**
         * Not checked for null, despite the annotation; build copies null when this setter is
         * skipped.
         */
        public Builder setServiceClass(@NonNull Class<?> serviceClass) {
            this.serviceClass = serviceClass;
            return this;
        }

        public Builder setAutoTrack(boolean autoTrack) {
            this.autoTrack = autoTrack;
            return this;
        }

        /**
         * The value is stored as given; it is neither parsed nor range-checked.
         */
        public Builder setMaxCacheSize(String maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public Builder setLoggingEnabled(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
            return this;
        }


        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setListener(ConfigListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setSourceName(String sourceName) {
            this.sourceName = sourceName;
            return this;
        }


        /**
         * Unlike setDebugEnabled, this value also reaches DebugUtils and TrackingUtils when build
         * runs.
         */
        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }


        public Builder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * Object fields such as listener, apiClient, extra and the excludedClasses list are copied
         * by reference. A change made later to that list therefore shows in every config built
         * from it.
         */
        public AppConfig build() {
            AppConfig config = new AppConfig();
            config.source = source;
            config.packageName = packageName;
            config.region = region;
            config.reportUrlPrefix = reportUrlPrefix;
            config.productPrefix = productPrefix;
            config.productionUrl = productionUrl;
            config.manufacturer = manufacturer;
            config.language = language;
            config.maxCacheSize = maxCacheSize;
            config.versionName = versionName;

            config.loginToken = loginToken;

            config.osVersion = osVersion;

            config.schemaVersion = schemaVersion;
            config.testUrl = testUrl;
            // This assignment comes before the fallback below, so an empty referrer can still be
            // replaced after it is copied.
            config.referrer = referrer;
            config.brand = brand;
            config.sessionId = sessionId;
            config.deviceModel = deviceModel;
            config.userId = userId;
            config.level = level;
            config.debugMode = debugMode;
            config.priority = priority;
            config.loggingEnabled = loggingEnabled;
            config.sourceName = sourceName;
            config.channelCode = channelCode;
            config.debugEnabled = debugEnabled;
            config.apiClient = apiClient;
            config.serviceClass = serviceClass;
            config.mainActivity = mainActivity;
            config.title = title;
            config.retryCount = retryCount;
            config.extra = extra;
            config.excludedClasses = excludedClasses;

            config.appId = appId;
            config.channel = channel;

            config.encrypted = encrypted;
            config.pendingUpdate = pendingUpdate;
            config.listener = listener;
            config.webBaseUrlOverride = webBaseUrl;
            config.appName = appName;
            config.deviceId = deviceId;
            config.autoTrack = autoTrack;

            config.oldVersion = oldVersion;

            // These are static calls, so their effect does not belong to the returned object.
            // Building another config with a different debugMode calls them again with the new
            // value.
            DebugUtils.setDebug(debugMode);
            TrackingUtils.setDebug(debugMode);

            // 未设置 referrer 时使用 reportUrlPrefix
            if (TextUtils.isEmpty(referrer)) {
                // TextUtils.isEmpty is true for null and "". For example, with referrer null and
                // reportUrlPrefix "abc", config.referrer becomes "abc". A referrer of " " is kept
                // as is, because isEmpty does not trim.
                config.referrer = reportUrlPrefix;
            }

            return config;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }
        /**
         * Not checked for null; build copies whatever is stored.
         */
        public Builder setMainActivity(@NonNull Class<?> mainActivity) {
            this.mainActivity = mainActivity;
            return this;
        }

        public Builder setTestUrl(String testUrl) {
            this.testUrl = testUrl;
            return this;
        }

        public Builder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public Builder setOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        /**
         * Passing null or "" leaves the referrer to be taken from reportUrlPrefix in build.
         */
        public Builder setReferrer(String referrer) {
            this.referrer = referrer;
            return this;
        }

        public Builder setLoginToken(String loginToken) {
            this.loginToken = loginToken;
            return this;
        }

        public Builder setProductionUrl(String productionUrl) {
            this.productionUrl = productionUrl;
            return this;
        }

        /**
         * Only stored on the config; unlike setDebugMode, it is not passed to DebugUtils or
         * TrackingUtils.
         */
        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        /**
         * The order of setter calls does not matter: the referrer fallback reads this value only
         * when build runs, after all setters.
         */
        public Builder setReportUrlPrefix(String reportUrlPrefix) {
            this.reportUrlPrefix = reportUrlPrefix;
            return this;
        }

        /**
         * Stored as given, so a negative value is kept unchanged.
         */
        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setChannelCode(String channelCode) {
            this.channelCode = channelCode;
            return this;
        }

        /**
         * Copied by build, but this class has no getter for level.
         */
        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }


    }

}
