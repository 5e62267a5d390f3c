/*
 * Wraps Glide image loading for plain views and ad banners. loadImage skips null or destroyed
 * activities and clears the view when the path is empty. preloadBanner only fills the disk cache.
 * loadBanner shows a banner and records its query-free URL in shared preferences through
 * Constants.spUtils.
 */
package com.obneno.kaoba.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obneno.kaoba.Constants;

public class GlideUtil {

    /**
     * 使用glide加载图片
     *
     * @param context   上下文
     * @param imagePath 图片路径
     * @param imageView imageView
     */
    public static void loadImage(Context context, String imagePath, ImageView imageView) {
        if (context == null) return;
        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions skip
        // this check; Glide refuses to start a load for a destroyed activity.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed())
            return;

        if (TextUtils.isEmpty(imagePath)) {
            imageView.setImageDrawable(null);
        } else {
            Glide.with(context).load(imagePath)
                    .into(imageView);
        }
    }

    /**
     * 提前加载廣告圖片到磁盘缓存
     */
    public static void preloadBanner(Context context, String bUrl) {
        RequestOptions options = new RequestOptions().
                diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context).load(bUrl).apply(options).preload();
    }

    /**
     * 加载广告图片，并保存去掉查询参数后的地址
     */
    public static void loadBanner(Context context, String bUrl, ImageView imageView) {
        if (TextUtils.isEmpty(bUrl)) return;
        // Splitting on a literal ? keeps only the part before the first one, so "a.jpg?t=1&s=2"
        // becomes "a.jpg", and that form is both loaded and stored.
        if (bUrl.contains("?"))
            bUrl = bUrl.split("[?]")[0];
        RequestOptions options = new RequestOptions().centerCrop();
        Glide.with(context).load(bUrl).apply(options).into(imageView);

        Constants.spUtils.addStringData(Constants.BANNER_URL, bUrl);
    }

}
