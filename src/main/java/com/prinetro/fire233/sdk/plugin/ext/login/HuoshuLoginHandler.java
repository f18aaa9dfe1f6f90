/*
 * Connects the pool SDK's login to the game plugin layer. login() starts the SDK login, and the
 * listener passes each outcome to a handler method. Each handler method wraps the outcome in a
 * GameHuoshuLoginResult and sends it to GameSDKAndroid.onPostResult under the name
 * "loginCallback". On success, a LoginEvent is also posted on the default EventBus before the
 * result is forwarded.
 */
package com.prinetro.fire233.sdk.plugin.ext.login;

import android.content.Context;
import android.util.Log;

import com.gzyouai.fengniao.sdk.framework.PoolLoginInfo;
import com.gzyouai.fengniao.sdk.framework.PoolLoginListener;
import com.gzyouai.fengniao.sdk.framework.PoolSdkHelper;
import com.gzyouai.fengniao.sdk.framework.PoolSdkLog;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

import de.greenrobot.event.EventBus;

/**
 * 火树Native登录回调类
 */
public class HuoshuLoginHandler {

    private static final String TAG = "HuoshuLoginHandler";
    public Context mContext;
    private GamePluginCallbackContext mCallbackContext;

    public HuoshuLoginHandler(Context context, GamePluginCallbackContext callbackContext) {
        this.mContext = context;
        this.mCallbackContext = callbackContext;
    }

    /**
     * 调用SDK登录
     */
    public void login() {
        PoolSdkLog.logInfo("callback: login:" + System.currentTimeMillis());
        Log.i(TAG, "HuoshuLoginHandler:login");
        // The first argument is a custom field handed to the SDK login. The outcome comes back
        // through this listener, not as a return value.
        PoolSdkHelper.login("登录自定义字段", new PoolLoginListener() {

            @Override
            public void onLoginSuccess(PoolLoginInfo poolLoginInfo) {
                //登录成功后的处理
                String userType = poolLoginInfo.getUserType();
                String timestamp = poolLoginInfo.getTimestamp();
                String serverSign = poolLoginInfo.getServerSign();
                String openId = poolLoginInfo.getOpenID();
                Log.i(TAG, "HuoshuLoginHandler:openId" + openId);
                System.out.println("登录成功  userType = " + userType + "; timestamp = " + timestamp + "; serverSign = " + serverSign + "; openId = " + openId);
                // This is posted before onHuoshuLoginSuccess, so EventBus subscribers hear of the
                // login before the result is forwarded.
                EventBus.getDefault().post(new LoginEvent());
                onHuoshuLoginSuccess(userType, timestamp, serverSign, openId);
            }

            @Override
            public void onLoginFailed(String errorMsg) {
                Log.i(TAG, "HuoshuLoginHandler:登录失败 errorMsg:" + errorMsg);
                System.out.println("登录失败  = " + errorMsg);
                // Only the handler is told of the failure; it does not put errorMsg into the
                // result it sends.
                onHuoshuLoginFail(errorMsg);
            }
        });
    }

    /**
     * nativecallback:登录成功回调方法
     * @param userType      用户类型
     * @param timestamp     时间戳
     * @param serverSign    Serversign
     * @param openId        用户唯一标识
     */
    public void onHuoshuLoginSuccess(String userType, String timestamp, String serverSign, String openId) {
        GameHuoshuLoginResult.HGameHuoshuLoginResultData resultData = new GameHuoshuLoginResult.HGameHuoshuLoginResultData();
        resultData.setOpenId(openId);
        resultData.setServerSign(serverSign);
        resultData.setTimestamp(timestamp);
        resultData.setUserType(userType);
        resultData.setCode(GamePluginResult.RESULT_CODE_SUCCESS);
        // The game channel id is read from the SDK when the result is built, not when login
        // started.
        resultData.setGamechannelid(PoolSdkHelper.getGameChannelId());
        GameHuoshuLoginResult result = new GameHuoshuLoginResult(GamePluginResult.Status.SUCCESS,
                resultData);
        // Success, failure and cancel all use the same "loginCallback" name, so the receiver tells
        // them apart by Status and result code.
        GameSDKAndroid.onPostResult("loginCallback",result);

    }

    /**
     * nativecallback :登录失败的回调
     */
    public void onHuoshuLoginFail(String errorMessage) {
        // The failure data holds only the fixed "h5app" string and the fail code; errorMessage is
        // not included.
        GameHuoshuLoginResult.HGameHuoshuLoginFailData resultData = new
                GameHuoshuLoginResult.HGameHuoshuLoginFailData("h5app",GamePluginResult.RESULT_CODE_FAIL);
        GameHuoshuLoginResult result = new GameHuoshuLoginResult(
                GamePluginResult.Status.ERROR, resultData);
        GameSDKAndroid.onPostResult("loginCallback",result);
        Log.i(TAG, "HuoshuLoginHandler:onHuoshuLoginFail" + result);


    }

    /**
     * nativecallback:登录取消回调方法
     * @param errorMessage 登录取消原因描述
     */
    public void onHuoshuLoginCancel(String errorMessage) {
        // This reuses the failure data type and separates cancel from failure only by its cancel
        // code and CANCEL status.
        GameHuoshuLoginResult.HGameHuoshuLoginFailData resultData = new
                GameHuoshuLoginResult.HGameHuoshuLoginFailData("h5app",
                GamePluginResult.RESULT_CODE_CANCEL);
        GameHuoshuLoginResult result = new GameHuoshuLoginResult(
                GamePluginResult.Status.CANCEL, resultData);
        GameSDKAndroid.onPostResult("loginCallback",result);
    }

    /**
     * This event carries no data, so subscribers react to its type alone.
     */
    public static class RemoveSplashViewEvent{

    }

    /**
     * This is posted empty on a successful login; the login details travel only through the
     * loginCallback result.
     */
    public static class LoginEvent{

    }


}
