/*
 * Starts the app's shared services at launch and keeps the Application and AppConfig in static
 * fields that the getters return. init stores both values first. It then sets up reflection
 * access, MMKV and ARouter in that order, schedules delayed work, and starts the module and
 * network managers before registering the default module.
 */
package com.telravik.tool.bucket;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.telravik.tool.network.NetworkManager;
import com.telravik.tool.router.Router;
import com.telravik.tool.statistics.StatisticsManager;
import com.telravik.tool.utils.DebugUtils;
import com.telravik.tool.utils.ThreadUtils2;
import com.tencent.mmkv.MMKV;

import me.weishu.reflection.Reflection;

import unnamed.DefaultModule;
import unnamed.ModuleManager;

public class AppBootstrap {
    /**
     * Null until init runs.
     */
    private static Application application;
    private static AppConfig config;

    public static void init(final Application application, AppConfig config) {
        AppBootstrap.config = config;
        AppBootstrap.application = application;

        Reflection.unseal(application); // 解除隐藏 API 的反射限制
        MMKV.initialize(application);

        if (DebugUtils.isDebug()) {
            ARouter.openLog();    // 打印日志
            ARouter.openDebug();  // 开启调试模式
            ARouter.printStackTrace();
        }
        // The debug switches are set before init so that they apply to this initialization.
        ARouter.init(application);


        // Delayed by 2000 ms, so delayInit runs after init has returned and ARouter has been
        // initialized.
        ThreadUtils2.runDelayed(() -> Router.getInstance().getAppService().delayInit(application),2000);

        ModuleManager.init(application);
        NetworkManager.init(application);

        if (DebugUtils.isDebug()) {
            ThreadUtils2.runDelayed(new Runnable() {
                @Override
                public void run() {
                    StatisticsManager.init(application);
                }
            }, 1000);
        }
        ModuleManager.register(new DefaultModule());

    }


    public static Application getApplication() {
        return application;
    }

    public static AppConfig getConfig() {
        return config;
    }

}
