/*
 * Getter-only holder for placeholder text and two colour values, all strings, so colour parsing is
 * left to the caller.
 */
package com.obneno.kaoba.bean;

public class SearchTitleBean {
    private String placeholder;
    private String placeholder_color;
    private String text_color;

    public String getPlaceholder() {
        return placeholder;
    }

    public String getPlaceholder_color() {
        return placeholder_color;
    }

    public String getText_color() {
        return text_color;
    }
}
