package com.jph.takephoto.compress;

/**
 * Replacement for TakePhoto's compression settings (see com.jph.takephoto.app.TakePhoto):
 * the largest file in bytes and the longest side in pixels.
 */
public class CompressConfig {
    private final int maxSize;
    private final int maxPixel;

    public CompressConfig(int maxSize, int maxPixel) {
        this.maxSize = maxSize;
        this.maxPixel = maxPixel;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }
}
