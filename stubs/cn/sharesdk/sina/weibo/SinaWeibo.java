package cn.sharesdk.sina.weibo;

/**
 * Stand-in for ShareSDK's Weibo platform name (see cn.sharesdk.framework.ShareSDK).
 */
public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
