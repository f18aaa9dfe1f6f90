/*
 * Event that DownloadService posts once a file is fully written, split into folder path and file
 * name.
 */
package com.prinetro.fire233.download;

/**
 * 下载完成的文件
 */
public class DownloadBaseInfo {
    /** 文件所在目录, 以分隔符结尾 */
    public final String baseFilePath;
    public final String baseFileName;

    public DownloadBaseInfo(String baseFilePath, String baseFileName) {
        this.baseFilePath = baseFilePath;
        this.baseFileName = baseFileName;
    }
}
