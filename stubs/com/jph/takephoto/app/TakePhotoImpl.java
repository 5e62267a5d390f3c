package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for TakePhoto's implementation (see TakePhoto). Files are shared with the camera
 * and the crop activity through the app's FileProvider, authority "<package>.provider", and work
 * files go to the external cache folder.
 */
public class TakePhotoImpl implements TakePhoto {
    private static final int CAPTURE = 1001;
    private static final int PICK = 1002;
    private static final int CROP = 1003;

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private CropOptions cropOptions;
    private Uri outPutUri;
    private int limit;
    private final ArrayList<TImage> images = new ArrayList<>();
    private final List<String> sources = new ArrayList<>(); // 压缩的来源: 原图或裁剪后的图
    private int cropIndex;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri, CropOptions cropOptions) {
        this.outPutUri = outPutUri;
        this.cropOptions = cropOptions;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(outPutUri.getPath());
        file.getParentFile().mkdirs();
        share(intent, contentUri(file), Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, CAPTURE);
    }

    @Override
    public void onPickFromGallery(int limit, CropOptions cropOptions) {
        this.limit = limit;
        this.cropOptions = cropOptions;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        start(intent, PICK);
    }

    /**
     * showCompressDialog is ignored in this stub and no dialog ever appears, unlike TakePhoto,
     * which shows a progress dialog while compressing when it is true.
     */
    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != CAPTURE && requestCode != PICK && requestCode != CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        try {
            if (requestCode == CROP) {
                cropIndex++;
            } else {
                images.clear();
                sources.clear();
                cropIndex = 0;
                if (requestCode == CAPTURE) {
                    add(outPutUri.getPath());
                } else {
                    for (Uri uri : picked(data)) {
                        add("file".equals(uri.getScheme()) ? uri.getPath() : copy(uri));
                    }
                }
            }
            if (images.isEmpty()) {
                listener.takeCancel();
                return;
            }
            if (cropOptions != null && cropIndex < images.size()) {
                crop(cropIndex);
                return;
            }
            if (compressConfig != null) {
                for (int i = 0; i < images.size(); i++) {
                    images.get(i).setCompressPath(compress(sources.get(i)));
                }
            }
            listener.takeSuccess(new TResult(new ArrayList<>(images)));
        } catch (Exception e) {
            listener.takeFail(new TResult(new ArrayList<>(images)), e.getMessage());
        }
    }

    private void add(String path) {
        images.add(new TImage(path));
        sources.add(path);
    }

    private List<Uri> picked(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) return uris;
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && uris.size() < limit; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** 交给系统裁剪, 结果写入新文件 */
    private void crop(int index) {
        File out = newFile("crop");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(contentUri(new File(sources.get(index))), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", cropOptions.getOutputX());
        intent.putExtra("aspectY", cropOptions.getOutputY());
        intent.putExtra("outputX", cropOptions.getOutputX());
        intent.putExtra("outputY", cropOptions.getOutputY());
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        share(intent, contentUri(out), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        sources.set(index, out.getPath());
        start(intent, CROP);
    }

    /** 缩小到 maxPixel 以内, 再降低质量直到不超过 maxSize */
    private String compress(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > compressConfig.getMaxPixel()) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("无法读取图片: " + path);
        }
        ByteArrayOutputStream bytes;
        int quality = 90;
        do {
            bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            quality -= 10;
        } while (bytes.size() > compressConfig.getMaxSize() && quality > 10);
        File file = newFile("compress");
        try (OutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        }
        return file.getPath();
    }

    private String copy(Uri uri) throws IOException {
        File file = newFile("pick");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
        return file.getPath();
    }

    private File newFile(String prefix) {
        File dir = new File(activity.getExternalCacheDir(), "takephoto");
        dir.mkdirs();
        return new File(dir, prefix + "_" + System.nanoTime() + ".jpg");
    }

    private Uri contentUri(File file) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
    }

    private static void share(Intent intent, Uri output, int flags) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        intent.addFlags(flags);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            listener.takeFail(new TResult(new ArrayList<>()), e.getMessage());
        }
    }
}
