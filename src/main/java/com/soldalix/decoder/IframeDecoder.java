/*
 * Declares static native video-decoding entry points whose bodies are implemented in native code,
 * not Java.
 */
package com.soldalix.decoder;

import com.soldalix.file.FileDescriptorCreator;

import java.nio.ByteBuffer;

public class IframeDecoder {

    /**
     * Takes a descriptor source and a MIME type instead of a path.
     */
    public static native ByteBuffer[] decodeVideo(final FileDescriptorCreator fileDescriptorCreator,
                                                  final String mimeType);

    public static native long getDuration();

    public static native int getWidth();

    public static native int getHeight();

}
