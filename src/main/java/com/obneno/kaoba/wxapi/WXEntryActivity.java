/*
 * Receives WeChat callbacks through App.mWxApi, which parses the intent and reports to onResp. For
 * a successful login, the code is exchanged on a background thread for an access token and openid,
 * then for the user profile, which is posted on EventBus from the UI thread. The activity finishes
 * after that, or right away for any other response.
 */
package com.obneno.kaoba.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obneno.kaoba.App;
import com.obneno.kaoba.Constants;
import com.obneno.kaoba.bean.WeixinUserInfoBean;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信登录 (及分享) 的回调: 登录成功时用 code 换取用户信息, 通过 EventBus 交给 MainActivity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs App.mWxApi, set in App.onCreate; an intent that is not a WeChat callback closes
        // the activity at once.
        if (!App.mWxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current when this instance is reused for a new callback.
        setIntent(intent);
        App.mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Share responses and failed or cancelled logins finish without posting anything.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) resp).code;
            new Thread(() -> getUserInfo(code)).start();
        } else {
            finish();
        }
    }

    /**
     * Any network or parse failure, including a reply lacking access_token or openid, is logged
     * and nothing is posted; finish runs either way.
     */
    private void getUserInfo(String code) {
        try {
            HttpUrl base = HttpUrl.get(Constants.WEIXIN_API_URL);
            JsonObject token = get(base.newBuilder("sns/oauth2/access_token")
                    .addQueryParameter("appid", Constants.WEIXIN_APP_ID)
                    .addQueryParameter("secret", Constants.WEIXIN_APP_SECRET)
                    .addQueryParameter("code", code)
                    .addQueryParameter("grant_type", "authorization_code").build(), JsonObject.class);
            WeixinUserInfoBean user = get(base.newBuilder("sns/userinfo")
                    .addQueryParameter("access_token", token.get("access_token").getAsString())
                    .addQueryParameter("openid", token.get("openid").getAsString()).build(), WeixinUserInfoBean.class);
            runOnUiThread(() -> EventBus.getDefault().post(user));
        } catch (Exception e) {
            Log.e("WXEntryActivity", "微信登录失败", e);
        }
        runOnUiThread(this::finish);
    }

    /**
     * Blocking GET whose body Gson decodes into type; try-with-resources closes the response.
     */
    private static <T> T get(HttpUrl url, Class<T> type) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return new Gson().fromJson(response.body().string(), type);
        }
    }
}
