/*
 * An immutable width and height pair whose equality depends on order. A rotated window is
 * therefore a different size and counts as a change in UIConfig.
 */
package com.garberex.responsiveui.config;

/**
 * The size of the window the app is shown in, in dp.
 */
public class UIScreenSize {
    private final int widthDp;
    private final int heightDp;

    public UIScreenSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int getWidthDp() {
        return widthDp;
    }

    public int getHeightDp() {
        return heightDp;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UIScreenSize)) {
            return false;
        }
        UIScreenSize other = (UIScreenSize) o;
        return widthDp == other.widthDp && heightDp == other.heightDp;
    }

    @Override
    public int hashCode() {
        // For 411x891 this gives 31*411+891 = 13632; for 891x411 it gives 28032.
        return 31 * widthDp + heightDp;
    }

    @Override
    public String toString() {
        return "UIScreenSize{" + widthDp + "x" + heightDp + "dp}";
    }
}
