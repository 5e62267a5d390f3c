package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

/**
 * Replacement for the part of the TakePhoto library that the app calls (the library is not
 * served): photos from the camera or the gallery, cropped by the system crop activity when
 * cropOptions is given, and compressed to JPEG when compression is enabled.
 */
public interface TakePhoto {

    /** Takes a photo into the file outPutUri names. */
    void onPickFromCapture(Uri outPutUri, CropOptions cropOptions);

    /** Picks one image from the gallery, or several up to limit. */
    void onPickFromGallery(int limit, CropOptions cropOptions);

    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
