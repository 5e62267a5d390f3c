/*
 * One version entry with version, remark and download url, all strings; ApiModel.getVersion
 * returns a list of these.
 */
package com.obneno.kaoba.bean;

public class UpdateBean {
    private String version;
    private String remark;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getRemark() {
        return remark;
    }

    public String getUrl() {
        return url;
    }
}
