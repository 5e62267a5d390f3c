package cn.sharesdk.tencent.qq;

/**
 * Stand-in for ShareSDK's QQ platform name (see cn.sharesdk.framework.ShareSDK).
 */
public class QQ {
    public static final String NAME = "QQ";
}
