/*
 * Mutable scale, alpha, rotation and drawable that the loading switch delegate reads when drawing.
 */
package com.heytap.nearx.uikit.internal.widget

import android.graphics.drawable.Drawable

class NearLoadingSwitchPropertyBean {
    var scale = 0f
    var alpha = 0f
    var rotation = 0f
    var drawable: Drawable? = null
}
