/*
 * Streams one URL into one file on its own thread and reports through the default EventBus. It
 * posts a DownloadProgressInfo after every chunk, and a DownloadBaseInfo once the stream ends
 * without a pause. pause only sets a flag that the copy loop checks before each read, so the
 * partly written file stays and no completion event follows. Failures are only logged.
 */
package com.prinetro.fire233.download;

import android.util.Log;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在工作线程下载一个文件: 进度以 DownloadProgressInfo, 完成以 DownloadBaseInfo 发到 EventBus.
 * 暂停后下载停止, 不再发出 DownloadBaseInfo.
 */
public class DownloadService {

    private static final String TAG = "DownloadService";

    private final String mUrl;
    private final File mFile;
    /**
     * Volatile because pause is called from a different thread than the copy loop.
     */
    private volatile boolean mPaused;

    public DownloadService(String url, File file) {
        this.mUrl = url;
        this.mFile = file;
    }

    public void start() {
        new Thread(this::download, TAG).start();
    }

    public void pause() {
        mPaused = true;
    }

    private void download() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            // This is -1 when the server sends no length, and progress then stays at 0.
            long total = connection.getContentLength();
            long size = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(mFile)) {
                byte[] buffer = new byte[8192];
                int count;
                while (!mPaused && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    size += count;
                    // E.g. 4096 of 8192 bytes gives 50.0; with no known total the percent stays 0
                    // while the byte count still rises.
                    EventBus.getDefault().post(new DownloadProgressInfo(total > 0 ? size * 100f / total : 0f, size));
                }
            }
            if (mPaused) {
                Log.i(TAG, "paused: " + mUrl);
                return;
            }
            // The parent path gets a trailing separator to match the folder format
            // DownloadBaseInfo expects.
            EventBus.getDefault().post(new DownloadBaseInfo(mFile.getParent() + File.separator, mFile.getName()));
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + mUrl, e);
        }
    }

    /**
     * 下载进度
     */
    public static class DownloadProgressInfo {
        /** 0-100 */
        public final float progressPercent;
        /** 已下载的字节数 */
        public final long currentSize;

        public DownloadProgressInfo(float progressPercent, long currentSize) {
            this.progressPercent = progressPercent;
            this.currentSize = currentSize;
        }
    }
}
