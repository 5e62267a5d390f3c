/*
 * Runs a WeChat app payment from the client: startPay signs an order, posts it as XML to
 * Constants.WXPAY_URL on a new thread, reads prepay_id from the XML reply, builds and signs a
 * PayReq, then on the UI thread re-registers the app and sends the request through App.mWxApi.
 * Both signatures use sign with the same key. Failures are only logged; the caller gets no
 * callback.
 */
package com.obneno.kaoba.util.wxpay;

import android.app.Activity;
import android.util.Log;
import android.util.Xml;

import com.obneno.kaoba.App;
import com.obneno.kaoba.Constants;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.StringReader;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;

/**
 * 微信支付: 统一下单取得 prepay_id, 再通过 App.mWxApi 调起微信
 */
public class WxPay {
    private final Activity activity;

    public WxPay(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param totalFee  金额 (分)
     * @param apiKey    签名用的商户 API 密钥 (页面以 partnerid 给出)
     */
    public void startPay(String totalFee, String outTradeNo, String appId, String mchId, String apiKey, String notifyUrl) {
        // A TreeMap keeps keys sorted, so the XML elements come out in key order as well.
        Map<String, String> order = new TreeMap<>();
        order.put("appid", appId);
        order.put("mch_id", mchId);
        order.put("nonce_str", nonce());
        order.put("body", "商城支付");
        order.put("out_trade_no", outTradeNo);
        order.put("total_fee", totalFee);
        order.put("spbill_create_ip", ip());
        order.put("notify_url", notifyUrl);
        order.put("trade_type", "APP");
        // sign is computed before it is put, so the digest never covers the sign field itself.
        order.put("sign", sign(order, apiKey));

        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : order.entrySet()) {
            // Wrapping each value in CDATA lets characters like '<' or '&' pass without escaping.
            xml.append('<').append(entry.getKey()).append("><![CDATA[").append(entry.getValue())
                    .append("]]></").append(entry.getKey()).append('>');
        }
        xml.append("</xml>");

        // The HTTP call blocks, so it runs off the UI thread.
        new Thread(() -> {
            Request request = new Request.Builder().url(Constants.WXPAY_URL)
                    .post(RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), xml.toString())).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                // parse flattens the reply into name-to-text pairs; an error reply without
                // prepay_id ends here.
                String prepayId = parse(response.body().string()).get("prepay_id");
                if (prepayId == null) {
                    Log.e("WxPay", "统一下单失败");
                    return;
                }
                PayReq req = new PayReq();
                req.appId = appId;
                req.partnerId = mchId;
                req.prepayId = prepayId;
                req.packageValue = "Sign=WXPay";
                req.nonceStr = nonce();
                // Seconds since the epoch: 1234567 ms becomes "1234".
                req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                // These keys are lowercase with no underscores, unlike the order fields, and each
                // must be set before signing.
                Map<String, String> signParams = new TreeMap<>();
                signParams.put("appid", req.appId);
                signParams.put("partnerid", req.partnerId);
                signParams.put("prepayid", req.prepayId);
                signParams.put("package", req.packageValue);
                signParams.put("noncestr", req.nonceStr);
                signParams.put("timestamp", req.timeStamp);
                req.sign = sign(signParams, apiKey);
                activity.runOnUiThread(() -> {
                    // Re-registering first makes App.mWxApi match the current
                    // Constants.WEIXIN_APP_ID before the request goes out.
                    App.getInstance().registerToWX();
                    App.mWxApi.sendReq(req);
                });
            } catch (Exception e) {
                Log.e("WxPay", "统一下单失败", e);
            }
        }).start();
    }

    /**
     * 微信支付签名: 按 key 排序的非空 key=value&...&key=API密钥 的 MD5 (大写)
     */
    static String sign(Map<String, String> params, String apiKey) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts keys whatever the input order; null or empty values are
        // skipped, so {a=1, b=} with key K signs "a=1&key=K".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        sb.append("key=").append(apiKey);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            // %032X left-pads to 32 uppercase hex digits, since BigInteger drops leading zero
            // bytes.
            return String.format("%032X", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Flattens XML into element name to trimmed text: CDATA arrives as TEXT through next(), blank
     * text is skipped, nesting is ignored, and a repeated name keeps the last value.
     */
    private static Map<String, String> parse(String xml) throws Exception {
        Map<String, String> result = new TreeMap<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        String name = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                name = parser.getName();
            } else if (event == XmlPullParser.TEXT && name != null && !parser.getText().trim().isEmpty()) {
                result.put(name, parser.getText().trim());
            } else if (event == XmlPullParser.END_TAG) {
                // Clearing name stops whitespace between elements from being stored under the
                // previous tag.
                name = null;
            }
        }
        return result;
    }

    private static String nonce() {
        // 32 hex characters: a random UUID with its four dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String ip() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}
