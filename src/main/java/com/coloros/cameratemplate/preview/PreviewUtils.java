/*
 * Debug helper: the static dumpEnabled flag turns on preview frame dumps in PreviewRender, and
 * saveFrame reads a GL texture into a bitmap for asynchronous saving.
 */
package com.coloros.cameratemplate.preview;

import com.coloros.common.utils.BitmapUtils;
import com.coloros.videoeditor.camera.enigne.util.CameraUtil;

public class PreviewUtils {
    public static boolean dumpEnabled = false;

    public static void saveFrame(int texId, int width, int height, String filePath, String fileName) {
        BitmapUtils.saveBitmapToLocalAsync(CameraUtil.captureTexture(texId, width, height), filePath, fileName, null);
    }
}
