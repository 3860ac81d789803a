/*
 * Read-only view of a captured picture: bytes, size, format, timestamp.
 */
package com.coloros.videoeditor.camera.enigne.api;

public interface IPictureImage {
    byte[] getData();

    int getWidth();

    int getHeight();

    int getFormat();

    long getTimestamp();
}
