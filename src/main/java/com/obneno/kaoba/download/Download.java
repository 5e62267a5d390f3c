/*
 * Immutable progress value that ApiModel posts with each download_progress event.
 */
package com.obneno.kaoba.download;

/**
 * 下载进度 (0 - 100)
 */
public class Download {
    private int progress;

    public Download(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
