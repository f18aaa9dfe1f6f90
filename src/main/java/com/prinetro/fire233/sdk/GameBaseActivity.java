/*
 * Hosts the game page. The first loadAppView call builds a WebView with JavaScript and file
 * access, attaches the GameSDKAndroid bridge, and inserts it under whatever view the subclass set
 * as content, which becomes the splash. Later calls reuse the same view and only swap the client
 * and the URL. dismissSplashView removes the splash, and GameWebView.postMessage carries data from
 * native code back to the page.
 */
package com.prinetro.fire233.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏页面 appView 的宿主: 启动画面盖在 appView 上, 直到 dismissSplashView
 */
public class GameBaseActivity extends Activity {

    /** 游戏页面, 第一次加载时创建 */
    protected GameWebView appView;
    /** 子类 setContentView 的启动画面 */
    private View mSplashView;

    /** 在 appView 里打开游戏页面 */
    public void loadAppView(String url, WebViewClient client) {
        if (appView == null) {
            ViewGroup content = findViewById(android.R.id.content);
            // Taken before the WebView goes in at index 0, so it holds the subclass's splash,
            // which stays drawn above the WebView.
            mSplashView = content.getChildAt(0);
            appView = new GameWebView(this);
            appView.getSettings().setJavaScriptEnabled(true);
            appView.getSettings().setAllowFileAccess(true);
            appView.addJavascriptInterface(new GameSDKAndroid(this), "GameSDKAndroid");
            content.addView(appView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        appView.setWebViewClient(client);
        appView.loadUrl(url);
    }

    public void onCloseApp() {
        finish();
    }

    /** 移除启动画面, 露出游戏页面 */
    public void dismissSplashView() {
        // A second call finds no parent and does nothing.
        if (mSplashView != null && mSplashView.getParent() != null) {
            ((ViewGroup) mSplashView.getParent()).removeView(mSplashView);
        }
    }

    /**
     * 游戏页面
     */
    public static class GameWebView extends WebView {

        public GameWebView(Context context) {
            super(context);
        }

        /** 以 window.postMessage({id, data}) 发给页面 */
        public void postMessage(String id, Object data) {
            try {
                // Plugin results are turned into their JSON form and other data is put as is; null
                // becomes JSON null, so the page always gets a data field.
                Object value = data instanceof GamePluginResult ? ((GamePluginResult) data).toJSONObject() : data;
                JSONObject message = new JSONObject().put("id", id).put("data", value == null ? JSONObject.NULL : value);
                evaluateJavascript("window.postMessage(" + message + ", '*');", null);
            } catch (JSONException e) {
                Log.e("GameWebView", "postMessage " + id, e);
            }
        }
    }
}
