/*
 * An immutable value compared field by field, which lets ResponsiveUIConfig skip publishing a
 * configuration equal to the current one. equals and hashCode use the same three fields, so equal
 * configs hash alike.
 */
package com.garberex.responsiveui.config;

/**
 * The layout state of the app's window: folded (a narrow screen) or unfolded (a large one),
 * its size and its orientation.
 */
public class UIConfig {

    /**
     * ResponsiveUIConfig never produces UNKNOWN; it picks only FOLD or UNFOLD.
     */
    public enum Status {
        FOLD,
        UNFOLD,
        UNKNOWN
    }

    private final Status status;
    private final UIScreenSize screenSize;
    /**
     * Holds a Configuration orientation constant such as ORIENTATION_PORTRAIT or
     * ORIENTATION_LANDSCAPE.
     */
    private final int orientation;

    public UIConfig(Status status, UIScreenSize screenSize, int orientation) {
        this.status = status;
        this.screenSize = screenSize;
        this.orientation = orientation;
    }

    public Status getStatus() {
        return status;
    }

    public UIScreenSize getScreenSize() {
        return screenSize;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UIConfig)) {
            return false;
        }
        UIConfig other = (UIConfig) o;
        return status == other.status && orientation == other.orientation && screenSize.equals(other.screenSize);
    }

    @Override
    public int hashCode() {
        return (status.hashCode() * 31 + screenSize.hashCode()) * 31 + orientation;
    }

    @Override
    public String toString() {
        return "UIConfig{" + status + ", " + screenSize + ", orientation=" + orientation + "}";
    }
}
