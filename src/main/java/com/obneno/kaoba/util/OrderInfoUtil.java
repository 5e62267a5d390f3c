/*
 * Builds and signs an Alipay app-pay order string on the device: buildOrderParamMap assembles the
 * request fields, buildOrderParam joins them URL-encoded, and getSign signs the same fields
 * unencoded. Both joins sort keys, so map order does not change the output.
 */
package com.obneno.kaoba.util;

import android.util.Base64;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝 App 支付订单串 (在客户端签名)
 */
public class OrderInfoUtil {

    public static Map<String, String> buildOrderParamMap(String app_id, boolean rsa2, String subject, String body,
                                                         String amount, String out_trade_no, String notify_url) {
        // The business fields are serialised to JSON in insertion order and stored as the
        // biz_content value.
        Map<String, String> biz = new LinkedHashMap<>();
        biz.put("timeout_express", "30m");
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        biz.put("total_amount", amount);
        biz.put("subject", subject);
        biz.put("body", body);
        biz.put("out_trade_no", out_trade_no);

        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", app_id);
        params.put("biz_content", new Gson().toJson(biz));
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Formatted in the device's default time zone.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        params.put("notify_url", notify_url);
        return params;
    }

    /**
     * 订单串: key=value (value 经 URL 编码), 以 & 连接
     */
    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    /**
     * 对按 key 排序的 key=value 串签名, 返回 sign=...
     */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        // Expects a Base64 PKCS#8 RSA private key; any decode, key or signing failure is logged
        // and returns "sign=" with an empty value.
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
            signature.initSign(key);
            // Signs the raw values, while buildOrderParam sends them encoded.
            signature.update(join(map, false).getBytes("UTF-8"));
            // URL-encoded because '+', '/' and '=' in Base64 would otherwise break the query
            // string.
            return "sign=" + encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
            return "sign=";
        }
    }

    private static String join(Map<String, String> map, boolean encode) {
        List<String> keys = new ArrayList<>(map.keySet());
        // Keys from buildOrderParamMap sort to app_id, biz_content, charset, method, notify_url,
        // sign_type, timestamp, version.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) sb.append('&');
            // A null value becomes the text "null" when unencoded, while encode() throws
            // NullPointerException on it.
            sb.append(key).append('=').append(encode ? encode(map.get(key)) : map.get(key));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback is not expected to run.
            return value;
        }
    }
}
