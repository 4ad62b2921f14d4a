/*
 * Holds one text value, set when created and publicly changeable afterwards.
 */
package com.valvotix.visioncomponent.Widget;

public class WidgetItem {
    public String text;
    public WidgetItem(String text) {
        this.text = text;
    }
}
