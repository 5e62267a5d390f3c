/*
 * Reads an image file from a local path, re-encodes it as JPEG at quality 40, and returns it as a
 * base64 data URI string.
 */
package com.obneno.kaoba.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Base64Util {
    /**
     * 将本地图片生成base64
     */
    public static String imageToBase64(String imagePath) {
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] bytes = baos.toByteArray();
        // The DEFAULT flag wraps the base64 output with line breaks.
        return "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
