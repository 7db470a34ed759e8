/*
 * Stand-in for the Socialize social action bar (a sharing service with sign-in), which is not
 * part of this project and is not served here. It does no sharing and signs nobody in.
 */
package com.socialize.ui.actionbar;

/** The look of the bar; only the fill colour is used by the plain bar. */
public class ActionBarOptions {

    int fillColor;

    public void setAccentColor(int color) {
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setHighlightColor(int color) {
    }

    public void setHideTicker(boolean hide) {
    }

    public void setAddScrollView(boolean add) {
    }
}
