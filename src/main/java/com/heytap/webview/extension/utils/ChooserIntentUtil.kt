/*
 * Turns a page's accept types into capture intents. createCaptureIntent picks image, video and
 * audio capture by type prefix and, for images, first inserts an empty MediaStore row for the
 * camera to write to. The caller keeps the returned uri and passes it to isImageUriValid after
 * capture, which keeps the row only if it received data.
 */
package com.heytap.webview.extension.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

/**
 * Capture intents (camera, camcorder, sound recorder) for the types a page's file input accepts.
 */
object ChooserIntentUtil {

    /**
     * An empty accept list, or one with an empty or wildcard type, accepts everything. A photo is
     * written to a new media-store row whose uri is returned with the intents.
     */
    @JvmStatic
    fun createCaptureIntent(context: Context, acceptTypes: Array<String>?, captureEnabled: Boolean): IntentInfo {
        val types = acceptTypes?.flatMap { it.split(",") }?.map { it.trim().lowercase() }?.filter { it.isNotEmpty() }
        // Null input, or input whose entries are all blank, accepts everything.
        val acceptsAll = types.isNullOrEmpty() || types.any { it == "*/*" || it == "*" }
        val intents = mutableListOf<Intent>()
        var imageUri: Uri? = null
        // types is non-null here because acceptsAll is false only when it has entries.
        if (acceptsAll || types!!.any { it.startsWith("image/") }) {
            imageUri = createImageUri(context)
            // When the insert fails, no image intent is added and the returned uri is null.
            if (imageUri != null) {
                intents.add(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri))
            }
        }
        if (acceptsAll || types!!.any { it.startsWith("video/") }) {
            intents.add(Intent(MediaStore.ACTION_VIDEO_CAPTURE))
        }
        if (acceptsAll || types!!.any { it.startsWith("audio/") }) {
            intents.add(Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION))
        }
        return IntentInfo(intents.toTypedArray(), imageUri)
    }

    /**
     * True when the camera wrote something to the uri; an empty row is deleted.
     */
    @JvmStatic
    fun isImageUriValid(context: Context, uri: Uri): Boolean {
        val resolver = context.contentResolver
        val hasData = try {
            // One byte is enough: read returning -1 means the camera wrote nothing, and a missing
            // row or a stream error also counts as empty.
            resolver.openInputStream(uri)?.use { it.read() != -1 } ?: false
        } catch (e: Exception) {
            false
        }
        if (!hasData) {
            try {
                resolver.delete(uri, null, null)
            } catch (e: Exception) {
                // Nothing to delete.
            }
        }
        return hasData
    }

    private fun createImageUri(context: Context): Uri? {
        val values = ContentValues()
        // The current time in milliseconds keeps display names apart between captures.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        return try {
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: Exception) {
            null
        }
    }
}
