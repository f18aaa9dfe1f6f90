/*
 * Bridge object the page calls as GameSDKAndroid. JavaScript calls arrive off the UI thread, so
 * each method hops to the UI thread before starting a login or posting the remove-splash event.
 * Each new bridge replaces the static activity, so onPostResult targets the appView of the latest
 * one.
 */
package com.prinetro.fire233.sdk;

import android.webkit.JavascriptInterface;

import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.login.HuoshuLoginHandler;

import de.greenrobot.event.EventBus;

/**
 * 页面调用本地代码的接口, 以 GameSDKAndroid 加到 appView
 */
public class GameSDKAndroid {

    private static GameBaseActivity sActivity;

    public GameSDKAndroid(GameBaseActivity activity) {
        sActivity = activity;
    }

    @JavascriptInterface
    public void login() {
        sActivity.runOnUiThread(() -> new HuoshuLoginHandler(sActivity, new GamePluginCallbackContext()).login());
    }

    @JavascriptInterface
    public void removeSplashView() {
        sActivity.runOnUiThread(() -> EventBus.getDefault().post(new HuoshuLoginHandler.RemoveSplashViewEvent()));
    }

    /** 把结果以消息 name 发给页面 */
    public static void onPostResult(String name, GamePluginResult result) {
        sActivity.appView.postMessage(name, result);
    }
}
