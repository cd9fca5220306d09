package com.xm.ark.base.services;

/**
 * Stand-in for the ad SDK's service locator (not served by any registry). No ad SDK runs here: the
 * one service the app asks for reports this stand-in's own version.
 */
public final class ModuleService {

    public static final String STAND_IN_VERSION = "stand-in";

    private static final IModuleSceneAdService SCENE_AD_SERVICE = () -> STAND_IN_VERSION;

    public static <T> T getService(Class<T> type) {
        return type.cast(SCENE_AD_SERVICE);
    }
}
