/*
 * Asks the game server for its version, downloads and unpacks the game package when it differs
 * from the stored one, and loads the start page in the activity's appView. checkVersion runs on a
 * worker thread and either opens the installed game or starts a DownloadService. install runs only
 * when startTask gets a TASK_INSTALL task, and it ends in openGame. States reach the listener on
 * the main thread, and the preferences carry the installed version and folder from one start to
 * the next.
 */
package com.prinetro.fire233;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinetro.fire233.download.DownloadService;
import com.prinetro.fire233.sdk.GameBaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 微端: 向游戏服务器查询最新版本, 下载并安装游戏包, 再在 appView 里打开游戏.
 * 状态: 1 初始化, 2 请求版本, 3 下载, 4 安装, 7 请求游戏, 8 游戏加载中, 5 打开游戏.
 * 状态在主线程通知, 网络和文件操作在工作线程.
 */
public class MicroClientManager {

    /**
     * Also names the preferences file and the worker threads, and it is the log tag the tests read
     * state lines from, so renaming it changes all three.
     */
    private static final String TAG = "MicroClientManager";
    /**
     * Serves both as the preference key for the installed version and as the path appended to the
     * server URL for the version request.
     */
    private static final String KEY_VERSION = "version";
    private static final String KEY_GAME_DIR = "game_dir";
    private static final String PACKAGE_FILE = "game.zip";
    private static final String START_PAGE = "index.html";

    /** 任务 5: 安装下载的版本 */
    public static final int TASK_INSTALL = 5;
    /** 任务 6: 用户选择开始游戏 */
    public static final int TASK_START_GAME = 6;
    /** 任务 16: 暂停下载 */
    public static final int TASK_PAUSE_DOWNLOAD = 16;

    public interface MicroClientStatusChangeListener {
        void onMicroClientStatusChange(int newState);
    }

    /**
     * path and name are used only by TASK_INSTALL: path is the zip to unpack and name is the
     * folder under the files directory to unpack into.
     */
    public static class Task {
        final int type;
        final String path;
        final String name;

        public Task(int type) {
            this(type, null, null);
        }

        public Task(int type, String path, String name) {
            this.type = type;
            this.path = path;
            this.name = name;
        }
    }

    private final GameBaseActivity mActivity;
    private final SharedPreferences mPreferences;
    private final String mServerUrl;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MicroClientStatusChangeListener mListener;
    private DownloadService mDownloadService;
    private String mServerVersion;
    private boolean mGameOpened;

    public MicroClientManager(GameBaseActivity activity) {
        this.mActivity = activity;
        this.mPreferences = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        this.mServerUrl = activity.getString(R.string.game_server_url);
    }

    public void setMicroClientStatusChangeListener(MicroClientStatusChangeListener listener) {
        this.mListener = listener;
    }

    public void startMicroClient() {
        notifyState(1);
        new Thread(this::checkVersion, TAG).start();
    }

    public void startTask(Task task) {
        switch (task.type) {
            case TASK_INSTALL:
                new Thread(() -> install(task.path, task.name), TAG).start();
                break;
            case TASK_START_GAME:
                // Posted rather than called, so mGameOpened is only ever touched on the main
                // thread.
                mMainHandler.post(this::onGameOpened);
                break;
            case TASK_PAUSE_DOWNLOAD:
                if (mDownloadService != null) {
                    mDownloadService.pause();
                }
                break;
        }
    }

    private void checkVersion() {
        notifyState(2);
        String installedVersion = mPreferences.getString(KEY_VERSION, null);
        // The name is appended directly, so the configured URL must end with a slash; only the
        // first line of the reply is used, after trimming.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(mServerUrl + KEY_VERSION).openStream(),
                StandardCharsets.UTF_8))) {
            mServerVersion = in.readLine().trim();
        } catch (IOException e) {
            Log.e(TAG, "version request failed: " + mServerUrl, e);
            // Without a reachable server an installed game still opens; with nothing installed the
            // flow stops at state 2.
            if (installedVersion != null) {
                openGame();
            }
            return;
        }
        // A null stored version never matches, so a first start always downloads.
        if (mServerVersion.equals(installedVersion)) {
            openGame();
            return;
        }
        notifyState(3);
        // DownloadService only posts a DownloadBaseInfo event when it finishes; nothing is
        // installed until startTask receives a TASK_INSTALL task.
        mDownloadService = new DownloadService(mServerUrl + PACKAGE_FILE, new File(mActivity.getCacheDir(), PACKAGE_FILE));
        mDownloadService.start();
    }

    private void install(String path, String name) {
        notifyState(4);
        // Entries land relative to this folder, e.g. entry js/main.js with name game becomes
        // filesDir/game/js/main.js, overwriting any file already there.
        File gameDir = new File(mActivity.getFilesDir(), name);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(path))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(gameDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A zip may list a file without a separate entry for its folder.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int count; (count = zip.read(buffer)) != -1; ) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        } catch (IOException e) {
            // The stored version is left unchanged, so the next start still sees a mismatch and
            // downloads again.
            Log.e(TAG, "install failed: " + path, e);
            return;
        }
        // Written only after every entry succeeded; it saves the version fetched by checkVersion,
        // so checkVersion must have run on this instance first.
        mPreferences.edit().putString(KEY_VERSION, mServerVersion).putString(KEY_GAME_DIR, name).apply();
        openGame();
    }

    private void openGame() {
        // Posted ahead of the load below, so listeners get 7 before 8.
        notifyState(7);
        // With no stored folder the empty default points at filesDir/index.html.
        File startPage = new File(new File(mActivity.getFilesDir(), mPreferences.getString(KEY_GAME_DIR, "")), START_PAGE);
        mMainHandler.post(() -> {
            mActivity.loadAppView("file://" + startPage.getAbsolutePath(), new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    onGameOpened();
                }
            });
            // Already on the main thread, so this is sent directly; 5 follows later from
            // onPageFinished or from a start-game task.
            dispatchState(8);
        });
    }

    private void onGameOpened() {
        // The page can finish more than once and the start-game task can also arrive, yet 5 is
        // sent at most once per manager.
        if (!mGameOpened) {
            mGameOpened = true;
            dispatchState(5);
        }
    }

    private void notifyState(int state) {
        mMainHandler.post(() -> dispatchState(state));
    }

    private void dispatchState(int state) {
        // The tests parse this exact "state N" text.
        Log.i(TAG, "state " + state);
        mListener.onMicroClientStatusChange(state);
    }
}
