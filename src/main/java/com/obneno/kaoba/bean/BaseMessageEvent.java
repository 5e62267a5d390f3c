package com.obneno.kaoba.bean;

/**
 * EventBus 消息: type 区分用途, data 为内容
 */
public class BaseMessageEvent {
    public String type;
    public Object data;

    public BaseMessageEvent(String type, Object data) {
        this.type = type;
        this.data = data;
    }
}
