// Stands in for the vendor ROM's androidx.recyclerview.widget.InnerColorViewNative, the hook through
// which a list takes on the system's "inner colour" (the tint of its edge and overscroll) on that
// vendor's phones. No registry serves it, and off those phones there is no such colour: a plain
// stand-in that leaves the list as it is.
package androidx.recyclerview.widget;

import android.view.View;

public final class InnerColorViewNative {
    private InnerColorViewNative() {
    }

    /** Selects the view's inner-colour mode (0: the default). */
    public static void setInnerColorMode(View view, int mode) {
    }

    /** Selects the view's inner-colour style (0: the default). */
    public static void setInnerColorStyle(View view, int style) {
    }
}
