package com.xm.ark.base.services;

/**
 * Stand-in for the ad SDK's scene-ad service interface (not served by any registry): only the
 * member the app calls.
 */
public interface IModuleSceneAdService {
    String getSDKVersionName();
}
