/*
 * Base activity for picking images: a dialog offers camera or gallery, both served by one lazily
 * created TakePhoto helper with compression on, and onActivityResult hands results back to that
 * helper, which reports to the subclass through the TakeResultListener callbacks.
 */
package com.obneno.kaoba.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;

import java.io.File;

/**
 * 拍照或从相册选择图片, 结果交给 takeSuccess / takeFail / takeCancel
 */
public abstract class PhotoChooseActivity extends Activity implements TakePhoto.TakeResultListener {

    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        // Created once and reused, so the helper that starts a pick is the same one that receives
        // its result; compression is set before any pick call.
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
            takePhoto.onEnableCompress(new CompressConfig(200 * 1024, 800), false);
        }
        return takePhoto;
    }

    /**
     * 选择一张图片
     */
    public void showPhotoChooseDialog(boolean isCrop) {
        showChooseDialog(1, isCrop);
    }

    /**
     * 选择多张图片
     */
    public void showMultiPhotoChooseDialog(int max, boolean isCrop) {
        showChooseDialog(max, isCrop);
    }

    private void showChooseDialog(int max, boolean isCrop) {
        // Null crop options mean no cropping; with cropping the output is requested at 800 by 800.
        CropOptions cropOptions = isCrop ? new CropOptions(800, 800) : null;
        new AlertDialog.Builder(this)
                .setItems(new String[]{"拍照", "从相册选择"}, (dialog, which) -> {
                    if (which == 0) {
                        // Each shot gets a new time-stamped file under the external cache dir, so
                        // earlier photos are not overwritten.
                        File file = new File(getExternalCacheDir(), "takephoto/photo_" + System.currentTimeMillis() + ".jpg");
                        getTakePhoto().onPickFromCapture(Uri.fromFile(file), cropOptions);
                    } else {
                        // showPhotoChooseDialog passes 1 here, limiting the gallery to one image.
                        getTakePhoto().onPickFromGallery(max, cropOptions);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the helper never sees the camera or gallery result and no
        // callback fires.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }
}
