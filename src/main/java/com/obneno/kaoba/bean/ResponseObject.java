/*
 * Generic response wrapper whose single payload, datas, is typed by T.
 */
package com.obneno.kaoba.bean;

public class ResponseObject<T> {
    private T datas;

    public T getDatas() {
        return datas;
    }
}
