/*
 * Getter-only holder for menu_src, menu_title and menu_tag; nothing here assigns them, so they
 * stay null unless filled reflectively.
 */
package com.obneno.kaoba.bean;

public class MenuBean {
    private String menu_src;
    private String menu_title;
    private String menu_tag;

    public String getMenu_src() {
        return menu_src;
    }

    public String getMenu_title() {
        return menu_title;
    }

    public String getMenu_tag() {
        return menu_tag;
    }
}
