/*
 * Stand-in for the channel SDK (a sign-in service that is not rebuilt here): see README.
 * init answers code 11; login asks for an account in a plain dialog; the floating view signs out;
 * the lifecycle calls do nothing.
 */
package com.gzyouai.fengniao.sdk.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class PoolSdkHelper {
    private static final String CHANNEL_ID = "10000";
    private static final String USER_TYPE = "1";
    private static final String FLOATING_VIEW_TAG = "PoolSdkFloatingView";

    private static Activity sActivity;
    private static PoolLogoutListener sLogoutListener;
    private static boolean sHasExitDialog;

    public static void init(Activity activity, PoolSDKCallBackListener listener) {
        sActivity = activity;
        listener.poolSdkCallBack(11, "init success");
    }

    public static void setLogoutCallback(PoolLogoutListener listener) {
        sLogoutListener = listener;
    }

    public static void login(String customData, final PoolLoginListener listener) {
        final EditText account = new EditText(sActivity);
        account.setHint("账号");
        new AlertDialog.Builder(sActivity)
                .setTitle("登录")
                .setView(account)
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    String openId = account.getText().toString().trim();
                    if (openId.isEmpty()) {
                        listener.onLoginFailed("账号为空");
                        return;
                    }
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    listener.onLoginSuccess(new PoolLoginInfo(openId, timestamp, USER_TYPE,
                            sign(openId + timestamp + USER_TYPE)));
                })
                .setNegativeButton("取消", (dialog, which) -> listener.onLoginFailed("取消登录"))
                .show();
    }

    private static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getGameChannelId() {
        return CHANNEL_ID;
    }

    /** "showFloatingView" puts one sign-out button on the map's "activity". */
    public static void callFunc(String name, Map params) {
        if (!"showFloatingView".equals(name)) {
            return;
        }
        Activity activity = (Activity) params.get("activity");
        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (content.findViewWithTag(FLOATING_VIEW_TAG) != null) {
            return;
        }
        Button floatingView = new Button(activity);
        floatingView.setTag(FLOATING_VIEW_TAG);
        floatingView.setText("注销");
        floatingView.setOnClickListener(view -> {
            content.removeView(view);
            if (sLogoutListener != null) {
                sLogoutListener.onLogoutSuccess();
            }
        });
        content.addView(floatingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** Only a test's own call sets it. */
    public static void setHasExitDialog(boolean hasExitDialog) {
        sHasExitDialog = hasExitDialog;
    }

    public static boolean hasExitDialog() {
        return sHasExitDialog;
    }

    public static void showExitDialog(final PoolExitDialogListener listener) {
        new AlertDialog.Builder(sActivity)
                .setMessage("确定退出游戏?")
                .setPositiveButton("确定", (dialog, which) -> listener.onDialogResult(1, "exit"))
                .setNegativeButton("取消", (dialog, which) -> listener.onDialogResult(0, "cancel"))
                .show();
    }

    public static void exitGame(PoolExitListener listener) {
        listener.onExitGame();
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    public static void onDestroy() {
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onRestart() {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public static void onConfigurationChanged(Configuration newConfig) {
    }

    public static void onSaveInstanceState(Bundle outState) {
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
    }

    public static void onWindowAttributesChanged(WindowManager.LayoutParams params) {
    }
}
