package com.jph.takephoto.model;

/**
 * Replacement for TakePhoto's image (see com.jph.takephoto.app.TakePhoto): the picked or taken
 * file, and its compressed copy.
 */
public class TImage {
    private final String originalPath;
    private String compressPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
