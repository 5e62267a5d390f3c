/*
 * Starts Alipay payments on a background thread and passes the outcome back through a static
 * Handler. The Handler is bound to the looper of the thread that first loads this class, wraps the
 * raw result map in PayResult, and posts it on the default EventBus. One overload builds and signs
 * the order string on the device from the given fields; the other sends an order string that is
 * already prepared.
 */
package com.obneno.kaoba.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.obneno.kaoba.util.alipay.PayResult;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ThirdPayUtils {

    public static void aliPay(final Activity activity, String product_name, String detail, String money, String out_trade_no, String notify_url, String app_id, String rsa_private_key) {

        // Without an app id or private key, an alert is shown and no payment starts; its button
        // only closes the dialog.
        if (TextUtils.isEmpty(app_id) || TextUtils.isEmpty(rsa_private_key)) {
            new AlertDialog.Builder(activity)
                    .setTitle("警告").setMessage("需要配置APPID | RSA_PRIVATE")
                    .setPositiveButton("确定", (dialoginterface, i) -> {

                    }).show();
            return;
        }

        Map<String, String> params = OrderInfoUtil.buildOrderParamMap(app_id, true, product_name, detail, money, out_trade_no, notify_url);
        String orderParam = OrderInfoUtil.buildOrderParam(params);

        String sign = OrderInfoUtil.getSign(params, rsa_private_key, true);
        // The order string is the encoded parameters followed by & and the sign field that
        // OrderInfoUtil.getSign computes from the same params and key.
        final String orderInfo = orderParam + "&" + sign;

        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            // payV2 blocks until the pay flow returns, which is why it runs on its own thread, and
            // the result map is handed to the Handler rather than used here.
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("msp", result.toString());

            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public static void aliPay(final Activity activity, String orderInfo) {


        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("msp", result.toString());

            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    // 将支付结果通过EventBus发出
    private static Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // what 1 marks a pay result, and msg.obj holds the Map returned by payV2.
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    EventBus.getDefault().post(payResult);
                    break;
                }
                default:
                    break;
            }
        }
    };


}
