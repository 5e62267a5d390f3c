/*
 * Builds share requests for the WX open SDK and sends them through App.mWxApi. Each public method
 * first stores the given app id in Constants.WEIXIN_APP_ID and calls App's registerToWX. It then
 * downloads the image URL synchronously, scales it into a thumbnail encoded as PNG bytes, and
 * picks the target scene from the to code. The image is fetched with blocking network I/O on the
 * calling thread, so callers must run these off the Android main thread.
 */
package com.obneno.kaoba.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.obneno.kaoba.App;
import com.obneno.kaoba.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareUtil {
    public static void weixinShareUrl(String appId, String title, String descrip, String url, String to, String img) {
        Constants.WEIXIN_APP_ID = appId;
        App.getInstance().registerToWX();

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = descrip;
        // A missing image or a failed download only drops the thumbnail, and the link is still
        // shared.
        if (!TextUtils.isEmpty(img)) {
            try {
                URL bUrl = new URL(img);
                InputStream is = bUrl.openStream();
                Bitmap bmp = BitmapFactory.decodeStream(is);
                is.close();
                if (bmp != null) {
                    // The thumbnail is forced to 100x100 without keeping the aspect ratio, and
                    // bmpToByteArray recycles the scaled bitmap after encoding it.
                    bmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                    msg.thumbData = ShareUtil.bmpToByteArray(bmp, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webPage");
        req.message = msg;

        // to selects the scene: "0" is a chat session, "1" is the timeline, and "2" or any other
        // value leaves the scene at the Req default; to must not be null, because switching on a
        // null String throws.
        switch (to) {
            case "0":
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case "1":
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case "2":
            default:
                break;
        }

        App.mWxApi.sendReq(req);
    }


    public static void weixinShareImage(String appId, String to, String img) {
        Constants.WEIXIN_APP_ID = appId;
        App.getInstance().registerToWX();

        if (!TextUtils.isEmpty(img)) {
            try {
                URL bUrl = new URL(img);
                InputStream is = bUrl.openStream();
                Bitmap bmp = BitmapFactory.decodeStream(is);
                is.close();
                // Unlike weixinShareUrl, an image that cannot be decoded ends the call without
                // sending anything.
                if (bmp == null) {
                    return;
                }

                // The full bitmap goes into WXImageObject, and a 200x200 scaled copy is encoded
                // and recycled to become the thumbnail.
                WXImageObject imageObject = new WXImageObject(bmp);
                Bitmap thumBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
                WXMediaMessage msg = new WXMediaMessage(imageObject);
                msg.thumbData = ShareUtil.bmpToByteArray(thumBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;

                switch (to) {
                    case "0":
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        break;
                    case "1":
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        break;
                    case "2":
                    default:
                        break;
                }
                App.mWxApi.sendReq(req);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String buildTransaction(final String type) {
        // The transaction id is the type followed by the current millisecond count, such as "img"
        // plus that number, and a null type gives the bare number.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    private static Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Encodes the bitmap as PNG, where quality 100 has no effect because PNG is lossless. When
     * needRecycle is set, the bitmap is recycled after compression, so the caller must not draw it
     * afterwards.
     */
    private static byte[] bmpToByteArray(Bitmap bit, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bit.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
