/*
 * Holds one float, position_y, exposed through a getter only.
 */
package com.obneno.kaoba.bean;

public class ScrollBean {
    private float position_y;

    public float getPosition_y() {
        return position_y;
    }
}
