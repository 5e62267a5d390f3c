/*
 * Application subclass that, at process start, stores itself as a static singleton, sets
 * Constants.spUtils, starts push and registers with WeChat; registerToWX can run again later so
 * the WeChat handle follows a changed app id.
 */
package com.obneno.kaoba;

import android.app.Application;

import com.obneno.kaoba.util.SPUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.jpush.android.api.JPushInterface;

public class App extends Application {

    private static App instance;
    public static IWXAPI mWxApi;
    private String wxAppId; // mWxApi 所属的微信 appid

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Constants.spUtils = SPUtils.init(this);
        JPushInterface.init(this);
        registerToWX();
    }

    /**
     * 向微信注册 Constants.WEIXIN_APP_ID (页面可改变它)
     */
    public void registerToWX() {
        // The handle is rebuilt only when none exists or the id changed; registerApp runs on every
        // call.
        if (mWxApi == null || !Constants.WEIXIN_APP_ID.equals(wxAppId)) {
            wxAppId = Constants.WEIXIN_APP_ID;
            mWxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
        }
        mWxApi.registerApp(wxAppId);
    }
}
