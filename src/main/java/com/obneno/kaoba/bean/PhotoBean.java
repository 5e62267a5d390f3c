/*
 * Getter-only image request settings; tag is an int, while image_editing, ismultiselect and
 * max_number arrive as strings that callers must parse.
 */
package com.obneno.kaoba.bean;

public class PhotoBean {
    private int tag;
    private String image_editing;
    private String ismultiselect;
    private String max_number;

    public int getTag() {
        return tag;
    }

    public String getImage_editing() {
        return image_editing;
    }

    public String getIsmultiselect() {
        return ismultiselect;
    }

    public String getMax_number() {
        return max_number;
    }
}
