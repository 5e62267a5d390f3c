package com.obneno.kaoba;

import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.obneno.kaoba.activity.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * Starts MainActivity as the app does and talks to it as the page and WeChat do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected WebView webView;
    /** What the app sent to WeChat, once recordWx is called */
    protected final List<BaseReq> sentToWx = new ArrayList<>();
    /** What WeChat hands to the app's entry activities, once recordWx is called */
    protected BaseResp wxResp;

    @Before
    public void resetSettings() throws Exception {
        Constants.BASE_URL = "http://localhost:1/"; // no server: the update check fails quietly
        Constants.WEIXIN_APP_ID = "";
        // FileProvider keeps the storage roots that it saw first; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void finishMain() {
        if (controller != null) controller.pause().stop().destroy();
    }

    protected MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.web_view);
        return activity;
    }

    /** Calls control.bridgeIdentify(json) as the page does. */
    protected void bridge(String json) throws Exception {
        Object control = shadowOf(webView).getJavascriptInterface("control");
        Method method = control.getClass().getMethod("bridgeIdentify", String.class);
        method.setAccessible(true);
        method.invoke(control, json);
        shadowMainLooper().idle();
    }

    protected String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowMainLooper().idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Registers appId with WeChat's real API, wrapped so that requests are recorded and wxResp is handed back. */
    protected void recordWx(String appId) {
        Constants.WEIXIN_APP_ID = appId;
        App.getInstance().registerToWX();
        IWXAPI real = App.mWxApi;
        App.mWxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendReq":
                            sentToWx.add((BaseReq) args[0]);
                            return true;
                        case "handleIntent":
                            ((IWXAPIEventHandler) args[1]).onResp(wxResp);
                            return true;
                        default:
                            return method.invoke(real, args);
                    }
                });
    }
}
