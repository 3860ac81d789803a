/*
 * Singleton helper that returns the default display's rotation through the context's
 * WindowManager.
 */
package com.oplus.splitscreen.util;

import android.content.Context;
import android.view.WindowManager;

public class OplusWindowManagerWrapper {

    private static final OplusWindowManagerWrapper instance = new OplusWindowManagerWrapper();

    public static OplusWindowManagerWrapper getInstance() {
        return instance;
    }

    private OplusWindowManagerWrapper() {
    }

    public int getDisplayRotation(Context context) {
        WindowManager windowManager = context.getSystemService(WindowManager.class);
        // The -1 returned here lies outside the Surface rotation range 0 to 3, so it cannot be
        // mistaken for a real rotation.
        if (windowManager == null) {
            return -1;
        }
        return windowManager.getDefaultDisplay().getRotation();
    }
}
