package com.jph.takephoto.model;

/**
 * Replacement for TakePhoto's crop options (see com.jph.takephoto.app.TakePhoto): the size of
 * the cropped image, whose ratio is the crop's aspect.
 */
public class CropOptions {
    private final int outputX;
    private final int outputY;

    public CropOptions(int outputX, int outputY) {
        this.outputX = outputX;
        this.outputY = outputY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }
}
