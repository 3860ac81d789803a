/*
 * Maps each payload kind to an OkHttp MediaType, parsed once when the enum loads.
 */
package com.coloros.common.networklib.other;

import okhttp3.MediaType;

public enum  MimeType {
    JSON(MediaType.parse("application/json; charset=utf-8")),
    TEXT(MediaType.parse("text/plain; charset=utf-8")),
    FILE(MediaType.parse("application/octet-stream; charset=utf-8")),
    /**
     * Same type as FILE, but without the charset parameter.
     */
    CLOUD_FILE(MediaType.parse("application/octet-stream")),
    IMAGE(MediaType.parse("image/*; charset=utf-8"));

    private final MediaType mediaType;

    MimeType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }
}
