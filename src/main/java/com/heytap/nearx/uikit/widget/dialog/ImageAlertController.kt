/*
 * An AlertController subclass constructed with all three base arguments null.
 */
package com.heytap.nearx.uikit.widget.dialog

class ImageAlertController protected constructor()
    : AlertController(null, null, null)
