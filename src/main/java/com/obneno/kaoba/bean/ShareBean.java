/*
 * Getter-only share request: string codes source_type and type choose what is shared and where,
 * text fields hold title, content and links, and the nested WxBean carries only an appid string.
 */
package com.obneno.kaoba.bean;

public class ShareBean {
    private String source_type; // 0:网页 1:图片
    private String type;        // 0:会话 1:朋友圈
    private String title;
    private String content;
    private String url;
    private String image_url;
    private WxBean wx;

    public String getSource_type() {
        return source_type;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImage_url() {
        return image_url;
    }

    public WxBean getWx() {
        return wx;
    }

    public static class WxBean {
        private String appid;

        public String getAppid() {
            return appid;
        }
    }
}
