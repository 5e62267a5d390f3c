/*
 * Fields Gson fills from the sns/userinfo reply in WXEntryActivity; other reply keys are ignored.
 */
package com.obneno.kaoba.bean;

public class WeixinUserInfoBean {
    private String openid;
    private String nickname;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }
}
