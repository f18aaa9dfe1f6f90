package com.prinetro.fire233.sdk.plugin.core;

/**
 * 页面的一次调用
 */
public class GamePluginCallbackContext {
}
