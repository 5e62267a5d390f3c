package com.obneno.kaoba.bean;

/**
 * setNavigation 的数据, 目前只解析不使用
 */
public class StatusBarBean {
}
