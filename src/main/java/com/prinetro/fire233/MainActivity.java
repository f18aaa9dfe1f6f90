/*
 * Runs the game's launcher screen. It builds a splash and progress screen, asks for
 * READ_PHONE_STATE and then, granted or denied, starts a MicroClientManager whose numbered status
 * changes drive the title, the progress bar and the start-game button. Download progress and
 * finished-download notices arrive through EventBus, and a finished download becomes an install
 * task unless the player has already pressed start. Login goes through PoolSdkHelper, a success is
 * posted to GameSDKAndroid under "loginCallback", and the lifecycle and window callbacks are also
 * forwarded to PoolSdkHelper. The static permission fields hold one pending runtime request at a
 * time, keyed by a timestamp, and its listener is removed from the map when the answer is
 * delivered.
 */
package com.prinetro.fire233;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gzyouai.fengniao.sdk.framework.PoolExitDialogListener;
import com.gzyouai.fengniao.sdk.framework.PoolExitListener;
import com.gzyouai.fengniao.sdk.framework.PoolLoginInfo;
import com.gzyouai.fengniao.sdk.framework.PoolLoginListener;
import com.gzyouai.fengniao.sdk.framework.PoolLogoutListener;
import com.gzyouai.fengniao.sdk.framework.PoolSDKCallBackListener;
import com.gzyouai.fengniao.sdk.framework.PoolSdkHelper;
import com.gzyouai.fengniao.sdk.framework.PoolSdkLog;
import com.prinetro.fire233.download.DownloadBaseInfo;
import com.prinetro.fire233.download.DownloadService;
import com.prinetro.fire233.sdk.GameBaseActivity;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.browser.base.lib.PermissionListener;
import com.prinetro.fire233.sdk.browser.base.lib.PermissionsUtil;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.login.GameHuoshuLoginResult;
import com.prinetro.fire233.sdk.plugin.ext.login.HuoshuLoginHandler;
import com.prinetro.fire233.utils.NetworkUtils;
import com.prinetro.fire233.view.RoundCornerProgressBar;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements the status listener so that init can hand this activity to MicroClientManager as the
 * receiver of its state codes.
 */
public class MainActivity extends GameBaseActivity  implements MicroClientManager.MicroClientStatusChangeListener {

    private String mGameUrl;
    /**
     * The view fields below are resolved by resource name in initMainScreenViews; getIdentifier
     * returns 0 for a name that does not exist, so a renamed layout id only shows up at runtime as
     * a null view.
     */
    private ImageView mImageScreenView;
    private RelativeLayout mProgressInfoView;
    private TextView mProgressInfoTitle;
    private TextView mProgressInfoMessage;
    private RoundCornerProgressBar mProgressInfoProgress;
    private TextView mStartGameButton;

    /**
     * Created only in init, after the permission check, so it is null until then; the start button
     * and the DownloadBaseInfo handler use it, and both can only be reached after init has run.
     */
    private MicroClientManager mMicroClientManager;

    /**
     * Holds the running progress-timer subscription from startProgressLoop so that
     * stopProgressLoop can cancel it; each start replaces the previous value.
     */
    private Subscription mSubscription;

    /**
     * Message code that mHandle answers by showing the start button; the same code is used to
     * cancel a pending delayed show.
     */
    private static int SHOW_START_GAME = 1;
    // ---------- Demo PermissionActivity Begin ----------
    /** 请求权限的 requestCode */
    private static final int PERMISSION_REQUEST_CODE = 64;

    /** MainActivity's static listener HashMap to callback */
    private static HashMap<String, PermissionListener> sListenerMap  = new HashMap<>();
    /** static listener key */
    private static String sKey;
    /** permission[]  */
    private static String[] sPermission;
    /** show what should be allow to get permission */
    private static PermissionsUtil.TipInfo sTip;
    /** 是否显示权限被拒绝后的与用户交互 Tip */
    private static boolean sShowTip;
    /**
     * The most recently created MainActivity; requestPermissions always asks through this
     * activity, not the one passed to requestPermission, and onEvent(LoginEvent) hands it to
     * showFloatingView.
     */
    private static Activity sContext;
    /** 是否需要检查权限*/
    private static boolean isRequireCheck = true;

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Bound to the main looper so that EventBus handlers, which may run on the posting thread, can
     * move SDK and splash work onto the UI thread.
     */
    private Handler mainHandler;

    // ---------- Demo PermissionActivity End ----------



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
        sContext = this;
        PoolSdkLog.logInfo("callback: init begin:" + System.currentTimeMillis());

        //在setContentView之前调用
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Views must exist before checkPermission: when the permission is already granted, it
        // reaches init synchronously, which starts MicroClientManager, and the status callbacks
        // write to these views.
        initMainScreenViews();
        checkPermission(this);
        PoolSdkLog.setIsShowLog(true);



        // The init callback only logs; code 11 adds an end-time log to pair with the begin log
        // above, and any other code falls through to default.
        PoolSdkHelper.init(this, new PoolSDKCallBackListener() {
            @Override
            public void poolSdkCallBack(int resultCode, String msg) {

                PoolSdkLog.logInfo("callback: code:" + resultCode + "msg:" + msg);

                switch (resultCode) {
                    case 11: // 初始化成功
                        PoolSdkLog.logInfo("游戏中POOLSDK_INIT_SUCCESS");
                        PoolSdkLog.logInfo("callback: init end:" + System.currentTimeMillis());
                        break;
                    default:
                        break;
                }
            }
        });



        // After an SDK logout the login flow starts again at once, so the player is asked to log
        // in without leaving the activity.
        PoolSdkHelper.setLogoutCallback(new PoolLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                // 退出登陆
                login();
                Log.i("GamePlugin", "此处处理SDK登出的逻辑");
                PoolSdkLog.logInfo("游戏中logoutSuccess");
            }
        });

    }

    /**
     * loginSuccessListener
     * 登录成功的回调
     */
    private void loginSuccessListener(String userType,String timestamp,String serverSign,String openId) {

        // Builds the success payload from the four login values plus the SDK channel id, shows the
        // SDK floating view, and only then posts the result to the game.
        Log.e(TAG,"login success in MainAty");
        GameHuoshuLoginResult.HGameHuoshuLoginResultData loginResultData =
                new GameHuoshuLoginResult.HGameHuoshuLoginResultData();

        // 获取登录信息
        loginResultData.setOpenId(openId);
        loginResultData.setServerSign(serverSign);
        loginResultData.setTimestamp(timestamp);
        loginResultData.setUserType(userType);
        loginResultData.setCode(GamePluginResult.RESULT_CODE_SUCCESS);
        loginResultData.setGamechannelid(PoolSdkHelper.getGameChannelId());


        Log.e("MainAty","MainAty call showFloatingView");

        // 显示悬浮图标
        Map paramMap = new HashMap();
        // callFunc takes its arguments as a map of names; the current activity goes in under the
        // "activity" key.
        paramMap.put("activity",this);
        PoolSdkHelper.callFunc("showFloatingView",paramMap);

        // The SUCCESS status, together with data carrying RESULT_CODE_SUCCESS, is posted under the
        // callback name "loginCallback" for the game side to receive.
        GameHuoshuLoginResult result = new GameHuoshuLoginResult(GamePluginResult.Status.SUCCESS, loginResultData);
        // 回调游戏登录
        GameSDKAndroid.onPostResult("loginCallback", result);
    }


    /**
     * 登录接口
     */
    private void login() {
        Log.d(TAG,"login() in MainActivity");
        // The SDK runs the login UI; on success the four PoolLoginInfo fields go to
        // loginSuccessListener, and on failure the message goes to a new HuoshuLoginHandler.
        PoolSdkHelper.login("登录自定义字段", new PoolLoginListener() {
                    @Override
                    public void onLoginSuccess(PoolLoginInfo poolLoginInfo) {

                        String userType =  poolLoginInfo.getUserType();
                        String timestamp = poolLoginInfo.getTimestamp();
                        String serverSign = poolLoginInfo.getServerSign();
                        String openId = poolLoginInfo.getOpenID();

                        Log.i(TAG, "登录成功" + "  userType = " + userType + "; timestamp = " + timestamp
                                + "; openId = " + openId);

                        // 执行登录成功的回调函数
                        loginSuccessListener(userType, timestamp, serverSign, openId);
                    }

                    @Override
                    public void onLoginFailed(String s) {
                        System.out.println("登录失败" + "  = " + s);
                        // A fresh GamePluginCallbackContext is built for each failure, so nothing
                        // ties it to an earlier login request.
                        new HuoshuLoginHandler(MainActivity.this, new GamePluginCallbackContext()).onHuoshuLoginFail(s);
                    }
                }
        );

    }


    /**
     * This and the lifecycle and window callbacks that follow each call super first, then pass the
     * same arguments to the matching PoolSdkHelper method so the SDK stays in step with the
     * activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        PoolSdkHelper.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
        PoolSdkHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration made in init before the SDK is told of the destroy.
        EventBus.getDefault().unregister(this);
        PoolSdkHelper.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PoolSdkHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PoolSdkHelper.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        PoolSdkHelper.onRestart();
    }

    @Override
    public void onCloseApp() {
        // When the SDK supplies its own exit dialog, that dialog replaces the game's; otherwise
        // showGameExitTips shows a local confirmation.
        if(PoolSdkHelper.hasExitDialog()) {
            PoolSdkHelper.showExitDialog(new PoolExitDialogListener() {
                @Override
                public void onDialogResult(int result, String s) {
                    switch (result) {
                        // Result 1 confirms the exit and any other result keeps the game running;
                        // finish followed by System.exit(0) ends the whole process, not just this
                        // screen.
                        case 1: // 确认退出
                            MainActivity.this.finish();
                            System.exit(0);
                            break;
                        default:
                            break;
                    }

                }
            });
        } else {
            showGameExitTips();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event){
        Log.i("来到这里了", "sssssss点击退出");
        // Back is always consumed by returning true, even when appView is null, so the system
        // never closes the activity on Back; leaving goes only through onCloseApp.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (this.appView != null)  /** 此处是返回事件的拦截 **/
            {
            onCloseApp();
            }
            return true;
        } else if(keyCode == KeyEvent.KEYCODE_MENU){
            // Menu, search and volume keys are passed to the page as messages and then still fall
            // through to super, so their default handling also runs.
            if (this.appView != null)  /** 此处是菜单事件的拦截 **/
            {
                this.appView.postMessage("menuButton", null);
            }
        } else if(keyCode == KeyEvent.KEYCODE_SEARCH){
            if (this.appView != null)  /** 此处是搜索事件的拦截 **/
            {
                this.appView.postMessage("searchButton", null);
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            {
                if (this.appView != null)
                {
                    this.appView.postMessage("volumeButton", "up");
                }
            }
            else
            {
                if (this.appView != null)
                {
                    this.appView.postMessage("volumeButton", "down");
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void showGameExitTips() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");
        dialog.setMessage("是否退出游戏?");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming hands the exit to the SDK, and the process ends only when the SDK
                // calls onExitGame; cancel just dismisses the dialog.
                PoolSdkHelper.exitGame(new PoolExitListener() {
                    @Override
                    public void onExitGame() {
                        MainActivity.this.finish();
                        System.exit(0);
                    }
                });
            }
        });
        dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @SuppressLint("NewApi")
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PoolSdkHelper.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        PoolSdkHelper.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PoolSdkHelper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PoolSdkHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        PoolSdkHelper.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PoolSdkHelper.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        PoolSdkHelper.onWindowAttributesChanged(params);
    }


    private void initMainScreenViews() {
        Resources resources = getResources();
        // The layout and ids are looked up by name in this package; a missing name yields 0, and
        // the findViewById calls below then return null.
        int mainLayoutId = resources.getIdentifier("main", "layout", getPackageName());
        setContentView(mainLayoutId);

        int imageScreenViewId = resources.getIdentifier("welcome_screen_image", "id", getPackageName());
        Log.e("ss", "imgScreenViewId :" + imageScreenViewId);
        mImageScreenView = findViewById(imageScreenViewId);

        Log.e("ss", "mImageScreenView:" + mImageScreenView);

        int progressInfoViewId = resources.getIdentifier("progress_info_view", "id", getPackageName());
        Log.e("ss", "proInfoViewId :"+ progressInfoViewId);
        mProgressInfoView = findViewById(progressInfoViewId);

        Log.e("ss", "mProgressInfoView:" + mProgressInfoView);

        int progressInfoViewTitleId = resources.getIdentifier("info_text_title", "id", getPackageName());
        Log.e("ss", "proInfoTitleId :" + progressInfoViewTitleId);
        mProgressInfoTitle = findViewById(progressInfoViewTitleId);

        Log.e("ss", "mProgressInfoTitle:" + mProgressInfoTitle);

        int progressInfoViewMessageId = resources.getIdentifier("info_text_message", "id", getPackageName());
        Log.e("ss", "proInfoMessageId :" + progressInfoViewMessageId);
        mProgressInfoMessage = findViewById(progressInfoViewMessageId);

        Log.e("ss", "mProgressInfoMessage:" +mProgressInfoMessage);

        int progressInfoViewProgressId = resources.getIdentifier("info_text_progress_bar", "id", getPackageName());
        Log.e("ss", "proInfoProgressId :" + progressInfoViewProgressId);
        mProgressInfoProgress = findViewById(progressInfoViewProgressId);

        Log.e("ss", "mProgressInfoProgress:" + mProgressInfoProgress);

        int startGameButtonViewId = resources.getIdentifier("start_game", "id", getPackageName());
        Log.e("ss", "startGameButtonId :"+ startGameButtonViewId);
        mStartGameButton = findViewById(startGameButtonViewId);

        Log.e("ss", "mStartGameButton:" + mStartGameButton);

        // 恢复获取进度状态
        mProgressInfoView.setVisibility(View.GONE);
        mProgressInfoTitle.setText("");
        mProgressInfoMessage.setText("");
        mProgressInfoProgress.setProgress(0);
        // 设置开始按钮状态不要显示
        mStartGameButton.setVisibility(View.GONE);


        // View.setBackground exists only from API 16, so on older devices the load_page drawable
        // is not applied here.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            int loadPageId = resources.getIdentifier("load_page", "drawable", getPackageName());
            mImageScreenView.setBackground(getResources().getDrawable(loadPageId));
        }
    }



    private void startProgressLoop() {
        mProgressInfoProgress.setVisibility(View.VISIBLE);
        // Emits tick 0 at once and then one tick every 500 ms. Each tick becomes tick*10 wrapped
        // below 100, so ticks 0, 5, 10 and 13 give 0, 50, 0 and 30, and the bar sweeps from 0 to
        // 90 again and again. take(100) ends the sequence after 100 ticks, about 49.5 seconds.
        Observable<Integer> timerObservable = Observable.timer(0,500,TimeUnit.MILLISECONDS).map(new Func1<Long, Integer>() {
            @Override
            public Integer call(Long aLong) {
                int percent = (int)(aLong*10);
                if(percent >= 100) {
                    percent = percent%100;
                }
                return  percent;
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).take(100);

        // Ticks are timed off the main thread but delivered on it, so setProgress touches the bar
        // only from the UI thread.
        mSubscription = timerObservable.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                mProgressInfoProgress.setProgress(integer);
            }
        });
    }

    private void stopProgressLoop() {
        // Leaves the subscription alone when none was started or it has already ended; the bar is
        // hidden with INVISIBLE, so it keeps its space in the layout.
        if(mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        mProgressInfoProgress.setVisibility(View.INVISIBLE);

    }


    /**
     * Makes the whole progress area visible and seeds the bar and the text; with name "" and start
     * 0, the text reads "0  %  ".
     */
    private void onStartDownloadProgress(float start, float max, String name) {
        Log.e("MainAty","onStartDownloadProgress");
        mProgressInfoView.setVisibility(View.VISIBLE);
        mProgressInfoProgress.setVisibility(View.VISIBLE);
        mProgressInfoMessage.setVisibility(View.VISIBLE);
        mProgressInfoProgress.setProgress(start);
        mProgressInfoProgress.setMax(max);
        String downTip = name + String.valueOf((int)start) + "  %  ";
        mProgressInfoMessage.setText(downTip);
    }

    private void onUpdateDownloadProgressTitle(float start, long currentSize) {
        mProgressInfoMessage.setVisibility(View.VISIBLE);
        // The cast binds before the division, so currentSize is cut to int and then divided by
        // 1000000; 42.7 percent with 25,600,000 bytes gives "42 %  (25M)".
        String downInfo = String.valueOf((int)start)+" %  (" +String.valueOf((int)currentSize/1000000) + "M)";
        mProgressInfoMessage.setText(downInfo);

    }

    private void onChangeTitle(String title) {
        mProgressInfoView.setVisibility(View.VISIBLE);
        // Shows only the title: the bar and the message become INVISIBLE, so callers that want
        // progress must show them again after this call, as states 3 and 8 do.
        mProgressInfoProgress.setVisibility(View.INVISIBLE);
        mProgressInfoMessage.setVisibility(View.INVISIBLE);
        mProgressInfoTitle.setText(title);
    }

    /**
     * Set when the player presses start and never reset in this class; after that, finished
     * downloads no longer create the install task tagged "xwalk".
     */
    private boolean escXwalkDownload = false;

    private void showStartGameButton() {
        mStartGameButton.setVisibility(View.VISIBLE);
        // The click first pauses the running download and then asks the manager to start the game,
        // in that order.
        mStartGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                escXwalkDownload = true;

                // 暂停下载
                MicroClientManager.Task pauseTask = new MicroClientManager.Task(MicroClientManager.TASK_PAUSE_DOWNLOAD);
                mMicroClientManager.startTask(pauseTask);

                /* 用户选择开始安装 */
                MicroClientManager.Task installTask = new MicroClientManager.Task(MicroClientManager.TASK_START_GAME);
                mMicroClientManager.startTask(installTask);
            }
        });
    }

    private void showStartGameButtonWithDelay(long rate) {
        // The delayed message goes through mHandle, so showStartGameButton runs on the thread that
        // owns mHandle. dismissStartGameButton cancels a pending message, so state 5 keeps the
        // button hidden.
        mHandle.sendEmptyMessageDelayed(SHOW_START_GAME, rate);
    }

    private void dismissStartGameButton() {
        mStartGameButton.setVisibility(View.GONE);
        mStartGameButton.setOnClickListener(null);
        mHandle.removeMessages(SHOW_START_GAME);
    }

    /**
     * A Handler built without a looper binds to the thread running this field initializer, the one
     * constructing the activity, so handleMessage runs on that thread.
     */
    protected Handler mHandle = new Handler(){
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_START_GAME) {
                showStartGameButton();
            }
        }

    };



    @Override
    public void onMicroClientStatusChange(int newState) {
        // Maps the manager's state codes to screen text: 1, 2, 4 and 7 only change the title; 3
        // and 8 also reset the bar to 0 of 100; 5 ends the progress loop and the start button; any
        // other code, such as 6, changes nothing.
        switch (newState) {
            case 1:
                onChangeTitle("正在初始化");
                break;
            case 2:
                onChangeTitle("请求版本更新");
                break;
            case 3:
                onChangeTitle("下载最新版本");
                onStartDownloadProgress(0f, 100f, "");
                break;
            case 4:
                onChangeTitle("开始安装游戏");
                break;
            case 7:
                onChangeTitle("请求游戏");
                break;
            case 5:
                stopProgressLoop();
                onChangeTitle("打开游戏");
                dismissStartGameButton();
                break;
            case 8:
                onChangeTitle("游戏加载中");
                startProgressLoop(); // 另一种进度加载方式
                onStartDownloadProgress(0f, 100f, "");

                // On Wi-Fi the player may skip the download with the start button, which appears
                // after 1000 * 5 = 5000 ms; on other networks this state never offers the button.
                if (NetworkUtils.isConnectedWithWifi(this)) {
                    showStartGameButtonWithDelay(1000 * 5);
                }

                break;
        }
    }


    /**
     * The onEventMainThread name makes EventBus deliver the event on the main thread, so the text
     * update needs no handler.
     */
    public void onEventMainThread(DownloadService.DownloadProgressInfo progressInfo) {
        if (progressInfo != null) {
            onUpdateDownloadProgressTitle(progressInfo.progressPercent, progressInfo.currentSize);
        }
    }

    public void onEventMainThread(DownloadBaseInfo baseInfo) {
        if (baseInfo == null) {
            return;
        }
        if (escXwalkDownload) {
            return;
        }
        // Path and name are joined with no separator, so baseFilePath has to end with one.
        String downloadFilePath = baseInfo.baseFilePath + baseInfo.baseFileName;

        /* 安装版本 */
        MicroClientManager.Task installTask = new MicroClientManager.Task(MicroClientManager.TASK_INSTALL,
                downloadFilePath, "xwalk");
        // Hands the downloaded file to the manager as an install task tagged "xwalk".
        mMicroClientManager.startTask(installTask);
    }

    // ---------- Demo PermissionActivity Begin ----------
    /**
     * 判断权限集合
     * permissions 权限数组
     * return true-表示权限全部都允许了， false 表示有权限尚未允许
     */
    public static boolean hasPermission(Context context, String... permissions) {
        // Stops at the first permission that is not granted; an empty array returns true because
        // the loop never runs.
        for(String per : permissions) {
            // 遍历检查权限
            int result = PermissionChecker.checkSelfPermission(context, per);
            if (result != PermissionChecker.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * api 23 开始,需要申请动态权限的请求
     * @param permission 权限数组
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissions(String[] permission) {
        // Request code 64 is the one onRequestPermissionsResult checks, and the system dialog is
        // raised through sContext.
        ActivityCompat.requestPermissions(sContext, permission, PERMISSION_REQUEST_CODE);
    }

    /** 权限数组里面所有的权限都允许 */
    private static void permissionsGranted() {
        // fetchListener removes the entry, so a listener is called at most once; a second answer
        // for the same key finds nothing and only logs.
        PermissionListener listener = fetchListener(sKey);
        if (listener != null) {
            listener.permissionGranted(sPermission);
        }
        else {
            Log.e("GameActivity", "get listener to callback is null");
        }
    }

    static PermissionListener fetchListener(String key) {
        return sListenerMap.remove(key);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both the grant results and a fresh permission check must pass. A result with a different
        // request code is treated as a denial. Once answered, the next request goes to the system.
        isRequireCheck = true;
        if (requestCode == PERMISSION_REQUEST_CODE && PermissionsUtil.isGranted(grantResults)
                && PermissionsUtil.hasPermission(this, permissions)) {
            permissionsGranted();
        }
        else {
            permissionsDenied();
        }
    }

    private void permissionsDenied() {
        // Same single-use lookup as permissionsGranted, but a missing listener is ignored without
        // a log.
        PermissionListener listener = fetchListener(sKey);
        if (listener != null) {
            listener.permissionDenied(sPermission);
        }

    }
    /**
     * 申请权限
     * @param activity current context
     * @param permissionListener 申请权限回调
     * @param permissions 权限数组, 一次性申请你需要的所有权限
     */
    public static void requestPermission(Activity activity, PermissionListener permissionListener, String...permissions) {
        // Shortcut that asks for the tip and passes no TipInfo.
        requestPermission(activity, permissionListener, permissions,true, null);
    }
    /**
     * 申请权限
     * @param activity current context
     * @param permissionListener 申请权限回调
     * @param deniedTip 展示一些与用户交互的信息来引导该enum为 RESET_REQUEST 则显示此Tip, 为NULL则不显示, 默认不显示
     * @param shouldShowTip 是否显示权限被拒绝后的与用户交互 Tip
     * @param permissions 权限数组, 一次性申请你需要的所有权限
     */
    public static void requestPermission(Activity activity, PermissionListener permissionListener, String[] permissions,
                                         boolean shouldShowTip, PermissionsUtil.TipInfo deniedTip) {
        // Without a listener there is nowhere to report, so nothing is requested and no static
        // state changes.
        if (permissionListener == null) {
            Log.e(TAG, "listener is null");
            return ;
        }
        // Below API 23 permissions are fixed at install, so the listener is answered at once from
        // the current state and the static request fields stay untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (hasPermission(activity, permissions)) {
                permissionListener.permissionGranted(permissions);
            }
            else {
                permissionListener.permissionDenied(permissions);
            }
            Log.e(TAG, "API level : " + Build.VERSION.SDK_INT + "不需要申请动态权限!");
            return;
        }
        // 存入到 map.
        sKey = String.valueOf(System.currentTimeMillis());
        sListenerMap.put(sKey, permissionListener);
        sPermission = permissions;
        sShowTip = shouldShowTip;
        sTip = deniedTip;

        // isRequireCheck is false while a system request waits for its answer. Calls in between
        // only store the listener, which that answer then calls back.
        if(isRequireCheck) {
            if (hasPermission(activity, permissions)) {
                Log.e(TAG, "isRequireCheck and hasPermission");
                // Already granted: the listener is answered right away and isRequireCheck stays
                // true, since no system request is pending.
                permissionsGranted();
            } else {
                Log.e(TAG, "isRequireCheck and to req permission");
                requestPermissions(permissions);
                isRequireCheck = false;
            }
        } else {
            Log.e(TAG, "no need to req permission");
        }
    }

    // ---------- Demo PermissionActivity End ----------

    @SuppressLint("NewApi")
    private void checkPermission(final MainActivity activity) {


        // read_phone_state
        if (hasPermission(getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE))
        {
            // init runs on every path, whether the permission is granted now, granted later or
            // denied, so the permission only delays startup and never blocks it.
            Log.i("MainActivity", "permission:hasPermission");
            // 进入游戏，(游戏下载更新)
            init(activity);
        } else {
            // Request should be permission
            this.requestPermission(MainActivity.this, new PermissionListener() {
                @Override
                public void permissionDenied(String[] permission) {
                    // 权限被拒绝也需要执行
                    Log.i("MainActivity", "permission:permissionDenied");
                    // A denial still starts the client, so everything init starts then runs
                    // without READ_PHONE_STATE.
                    init(activity);
                }
                @Override
                public void permissionGranted(String[] permission) {
                    Log.i("MainActivity", "permission:permissionGranted");
                    // 进入游戏，(游戏下载更新)
                    init(activity);
                }
            }, Manifest.permission.READ_PHONE_STATE);
        }
    }

    private void init(final MainActivity activity) {
        // The status listener is set before startMicroClient, so any state reported from the start
        // on reaches this activity.
        this.mMicroClientManager = new MicroClientManager(activity);
        this.mMicroClientManager.setMicroClientStatusChangeListener(activity);
        /* 开启MicroClient */
        this.mMicroClientManager.startMicroClient();

        // 注册事件
        EventBus.getDefault().register(activity);
    }


    // 接受登录事件
    public void onEvent(HuoshuLoginHandler.LoginEvent event) {
        // onEvent runs on the thread that posted the event, so the floating-view call and the
        // splash removal are posted to mainHandler, while the background reset below runs on the
        // posting thread.
        Log.e(TAG, "onEvent() LoginEvent");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("onEvent LoginEvent","to call showFloatingView in :" + Thread.currentThread().getName());
                Map paramMap = new HashMap();
                // Uses sContext, the most recently created MainActivity, rather than this.
                paramMap.put("activity",sContext);
                PoolSdkHelper.callFunc("showFloatingView",paramMap);
            }
        });

        // Same API 16 guard as in initMainScreenViews before the load_page drawable is applied
        // again.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            Resources resources = this.getResources();
            int loadPageId = resources.getIdentifier("load_page", "drawable", getPackageName());
            mImageScreenView.setBackground(getResources().getDrawable(loadPageId));
        }

        // 移除启动画面
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.dismissSplashView();
            }
        });

    }


    // 接受移除启动画面事件
    public void onEvent(HuoshuLoginHandler.RemoveSplashViewEvent event) {
        // Unlike the login handler, this calls dismissSplashView directly, on whichever thread
        // posted the event.
        Log.e(TAG, "onEvent(RemoveSplashViewEvent event)");
        MainActivity.this.dismissSplashView();
    }

}
