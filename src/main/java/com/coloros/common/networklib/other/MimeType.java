package com.coloros.common.networklib.other;

import okhttp3.MediaType;

/**
 * Content types for request bodies; CLOUD_FILE is the only one without a charset parameter.
 */
public enum  MimeType {
    JSON(MediaType.b("application/json; charset=utf-8")),
    TEXT(MediaType.b("text/plain; charset=utf-8")),
    FILE(MediaType.b("application/octet-stream; charset=utf-8")),
    CLOUD_FILE(MediaType.b("application/octet-stream")),
    IMAGE(MediaType.b("image/*; charset=utf-8"));

    private final MediaType mediaType;

    MimeType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }
}
