/*
 * Checks both payment routes without relying on the app's own signing code. For Alipay, an order
 * string built and signed by OrderInfoUtil is parsed back and its RSA2 signature verified with the
 * matching public key; a bridged order string leads to a numeric status in
 * appAliPayCompleteCallBack. For WeChat Pay, the unified-order XML posted to a MockWebServer and
 * the PayReq recorded by the recordWx proxy are both checked against signs recomputed by wxSign.
 * Page-supplied pay params pass through unchanged, and a PayResp through WXPayEntryActivity
 * reaches appPayCompleteCallBack.
 */
package com.obneno.kaoba;

import android.util.Base64;

import com.obneno.kaoba.util.OrderInfoUtil;
import com.obneno.kaoba.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PayTest extends AppTestCase {

    /** key=value pairs of a query or of WeChat Pay's XML, decoded */
    private static Map<String, String> pairs(String text, boolean xml) throws Exception {
        Map<String, String> map = new TreeMap<>();
        // The XML pattern needs a closing tag equal to the opening one through the \1
        // backreference, and its lazy .*? stops at the first ]]>. The query pattern takes each
        // key=value between & separators. Only query values are URL-decoded, so "a=1&b=x%20y"
        // gives {a=1, b=x y}.
        Matcher m = Pattern.compile(xml ? "<(\\w+)><!\\[CDATA\\[(.*?)]]></\\1>" : "([^&=]+)=([^&]*)").matcher(text);
        while (m.find()) map.put(m.group(1), xml ? m.group(2) : URLDecoder.decode(m.group(2), "UTF-8"));
        // The TreeMap keeps keys sorted, and the Alipay signature rebuild depends on that order.
        return map;
    }

    /** WeChat Pay's sign: MD5 of the sorted non-empty pairs but sign, then key=apiKey */
    private static String wxSign(Map<String, String> params, String apiKey) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Copying into a new TreeMap sorts the keys whatever map is passed in. For example {b=2,
        // a=1, sign=X, c=""} becomes "a=1&b=2&" before "key=K" is appended.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + "key=" + apiKey).getBytes("UTF-8"));
        // BigInteger with signum 1 reads the digest as unsigned, and %032X restores any leading
        // zeros as 32 uppercase hex digits.
        return String.format("%032X", new BigInteger(1, md5));
    }

    @Test
    public void alipayOrderHoldsTheOrderAndItsSignVerifies() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String privateKey = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT);

        Map<String, String> params = OrderInfoUtil.buildOrderParamMap("2021001", true, "商城支付", "商城支付", "12.50", "NO1", "https://shop.example/notify");
        String order = OrderInfoUtil.buildOrderParam(params) + "&" + OrderInfoUtil.getSign(params, privateKey, true);
        Map<String, String> sent = pairs(order, false);
        assertTrue(sent.get("biz_content").contains("\"total_amount\":\"12.50\""));
        assertTrue(sent.get("biz_content").contains("\"out_trade_no\":\"NO1\""));
        assertEquals("alipay.trade.app.pay", sent.get("method"));
        assertEquals("RSA2", sent.get("sign_type"));

        // With sign removed, the sorted remaining pairs joined by & without a trailing separator
        // rebuild the signed text; SHA256withRSA is the algorithm that RSA2 names.
        String sign = sent.remove("sign");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : sent.entrySet()) {
            signed.append(signed.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(signed.toString().getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
    }

    @Test
    public void alipayResultReachesThePage() throws Exception {
        startMain();
        // datas is a minimal order string with a dummy sign; only the shape of the reported result
        // is checked, digits inside quotes.
        bridge("{\"nativefunction\":\"appalipaypaypara\",\"datas\":\"app_id=2021001&method=alipay.trade.app.pay&sign=x\"}");
        waitFor(() -> lastUrl().startsWith("javascript:appAliPayCompleteCallBack('"));
        assertTrue(lastUrl().matches("javascript:appAliPayCompleteCallBack\\('\\d+'\\)"));
    }

    @Test
    public void wxPayOrdersThenSendsASignedPayReq() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<xml><return_code><![CDATA[SUCCESS]]></return_code>"
                + "<prepay_id><![CDATA[wx201]]></prepay_id></xml>"));
        server.enqueue(new MockResponse().setBody("<xml><return_code><![CDATA[FAIL]]></return_code></xml>"));
        Constants.WXPAY_URL = server.url("/pay/unifiedorder").toString();
        startMain();
        recordWx("wxapp");
        // money is "12.5" and the order must say total_fee 1250, a hundredfold. The partnerid
        // value key1 serves as the sign key, while mchid m1 becomes PayReq.partnerId.
        String pay = "{\"nativefunction\":\"setPayment\",\"datas\":{\"type\":\"1\",\"money\":\"12.5\",\"order_no\":\"NO1\","
                + "\"wx\":{\"appid\":\"wxapp\",\"mchid\":\"m1\",\"partnerid\":\"key1\",\"notify_url\":\"https://shop.example/n\"}}}";
        bridge(pay);

        // takeRequest blocks until the app's order has arrived.
        Map<String, String> order = pairs(server.takeRequest().getBody().readUtf8(), true);
        assertEquals("1250", order.get("total_fee"));
        assertEquals("NO1", order.get("out_trade_no"));
        assertEquals("APP", order.get("trade_type"));
        // wxSign skips the sign field, so equality shows the other fields were signed with key1.
        assertEquals(wxSign(order, "key1"), order.get("sign"));
        waitFor(() -> !sentToWx.isEmpty());
        PayReq req = (PayReq) sentToWx.get(0);
        assertEquals("wx201", req.prepayId);
        assertEquals("m1", req.partnerId);
        // The PayReq fields are mapped back to their wire names to recompute the second-stage
        // sign.
        Map<String, String> signed = new TreeMap<>();
        signed.put("appid", req.appId);
        signed.put("partnerid", req.partnerId);
        signed.put("prepayid", req.prepayId);
        signed.put("package", req.packageValue);
        signed.put("noncestr", req.nonceStr);
        signed.put("timestamp", req.timeStamp);
        assertEquals(wxSign(signed, "key1"), req.sign);

        bridge(pay); // no prepay_id: nothing goes to WeChat
        // The second order is consumed first, and the sleep gives its FAIL answer time to be
        // handled before the count is checked again.
        server.takeRequest();
        Thread.sleep(300);
        waitFor(() -> sentToWx.size() == 1);
        server.shutdown();
    }

    @Test
    public void wxPayParamsFromThePageAreSent() throws Exception {
        startMain();
        recordWx("wxapp");
        bridge("{\"nativefunction\":\"appwxpaypara\",\"datas\":{\"appid\":\"wxapp\",\"partnerid\":\"m1\",\"prepayid\":\"wx9\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1700000000\",\"sign\":\"S\"}}");
        // sentToWx is read without waitFor, so the request must already be recorded when bridge
        // returns.
        PayReq req = (PayReq) sentToWx.get(0);
        assertEquals("wx9", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("S", req.sign);
    }

    @Test
    public void wxPayResultReachesThePage() {
        startMain();
        recordWx("wxapp");
        wxResp = new PayResp();
        wxResp.errCode = -2;
        // Building the entry activity runs handleIntent, which hands the PayResp to onResp; the
        // error code -2 then appears as text in the callback, checked with no waiting.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        assertEquals("javascript:appPayCompleteCallBack('-2')", lastUrl());
        assertTrue(entry.isFinishing());
    }
}
