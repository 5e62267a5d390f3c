/*
 * Generic envelope: nativefunction names the requested action and datas carries its typed payload.
 */
package com.obneno.kaoba.bean;

/**
 * 页面通过 control.bridgeIdentify 发来的消息
 */
public class BaseWebMessage<T> {
    private String nativefunction;
    private T datas;

    public String getNativefunction() {
        return nativefunction;
    }

    public T getDatas() {
        return datas;
    }
}
