/*
 * Replaces the inherited response handling: each WeChat response goes to the default EventBus,
 * then this entry activity finishes at once.
 */
package com.obneno.kaoba.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果, 通过 EventBus 交给 MainActivity
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(resp);
        finish();
    }
}
