package com.obneno.kaoba;

import com.obneno.kaoba.util.SPUtils;

public class Constants {
    /** 微信 appid, 由页面设置 */
    public static String WEIXIN_APP_ID = "";
    /** 微信开放平台 AppSecret, 换取登录用户信息用 */
    public static String WEIXIN_APP_SECRET = "";

    public static SPUtils spUtils;
    public static final String BANNER_URL = "banner_url";

    // 服务器地址 (测试时指向本机)
    /** 商城服务器 */
    public static String BASE_URL = "https://mobile.shop.example/";
    /** 微信支付统一下单 */
    public static String WXPAY_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";
    /** 微信开放接口 (登录) */
    public static String WEIXIN_API_URL = "https://api.weixin.qq.com/";
}
