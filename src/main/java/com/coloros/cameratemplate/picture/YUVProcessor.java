/*
 * Returns each captured picture buffer unchanged. When the static dumpEnabled flag is set, it
 * first passes the raw bytes to CameraUtil.saveBytesToFile, named by size and capture time.
 */
package com.coloros.cameratemplate.picture;

import com.coloros.common.utils.FileUtil;
import com.coloros.videoeditor.camera.enigne.picture.PictureProcessor;
import com.coloros.videoeditor.camera.enigne.util.CameraUtil;

public class YUVProcessor extends PictureProcessor {
    private static boolean dumpEnabled = false;

    @Override
    public byte[] transform(byte[] original, int width, int height) {
        if (dumpEnabled) {
            CameraUtil.saveBytesToFile(original, FileUtil.getExternalFilesDirPath(), width + "x" + height + "_" + System.currentTimeMillis() + ".yuv");
        }
        return original;
    }
}
