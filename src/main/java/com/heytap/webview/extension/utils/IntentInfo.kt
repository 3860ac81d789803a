package com.heytap.webview.extension.utils

import android.content.Intent
import android.net.Uri

/**
 * Capture intents offered beside a file chooser, and where a photo taken with them is written.
 */
class IntentInfo(val intents: Array<Intent>, val imageUri: Uri?)
