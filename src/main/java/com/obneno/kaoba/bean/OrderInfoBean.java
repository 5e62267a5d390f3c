/*
 * Getter-only payment order: type picks the channel, money and order_no describe the order, and
 * alipay or wx carries that channel's parameters.
 */
package com.obneno.kaoba.bean;

import com.google.gson.annotations.SerializedName;

public class OrderInfoBean {
    /**
     * Kept as a string, so callers compare "0" or "1", not numbers.
     */
    private String type; // 0:支付宝 1:微信
    private String money;
    private String order_no;
    private AlipayBean alipay;
    private WxBean wx;

    public String getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public String getOrder_no() {
        return order_no;
    }

    public AlipayBean getAlipay() {
        return alipay;
    }

    public WxBean getWx() {
        return wx;
    }

    public static class AlipayBean {
        private String appid;
        private String rsa2privatekey;
        /**
         * Gson reads the JSON key notify_url into notify_urlX; without the annotation it would
         * look for a key named notify_urlX.
         */
        @SerializedName("notify_url")
        private String notify_urlX;

        public String getAppid() {
            return appid;
        }

        public String getRsa2privatekey() {
            return rsa2privatekey;
        }

        public String getNotify_urlX() {
            return notify_urlX;
        }
    }

    public static class WxBean {
        private String appid;
        private String mchid;
        private String partnerid;
        /**
         * Same notify_url mapping as in AlipayBean, kept separately for the WeChat channel.
         */
        @SerializedName("notify_url")
        private String notify_urlX;

        public String getAppid() {
            return appid;
        }

        public String getMchid() {
            return mchid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getNotify_urlX() {
            return notify_urlX;
        }
    }
}
