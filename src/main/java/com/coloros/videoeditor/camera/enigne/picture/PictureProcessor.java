/*
 * Turns captured image bytes into a Bitmap: NV21 frames are first compressed to JPEG by
 * CameraUtil, then the JPEG is decoded, rotated by its EXIF angle when that angle matches the
 * requested one, and optionally mirrored. Subclasses supply transform for raw image bytes.
 */
package com.coloros.videoeditor.camera.enigne.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.coloros.videoeditor.camera.enigne.util.CameraLog;
import com.coloros.videoeditor.camera.enigne.util.CameraUtil;

public abstract class PictureProcessor {

    private static final String TAG = "PictureProcessor";

    /**
     * Returns null when data is null or cannot be decoded; otherwise returns a new bitmap drawn
     * from the decoded one through the matrix.
     */
    public static Bitmap processPicture(
            byte[] data, int width, int height, boolean isMirror, int jpegOrientation) {
        Bitmap bitmap = null;
        if (data != null) {
            // 获取原始数据的旋转角度
            int realJpegOrientation = CameraUtil.getOrientation(data);
            CameraLog.debug(TAG, "savePicture,realJpegOrientation: "
                    + realJpegOrientation + ",jpgOrientation:" + jpegOrientation);
            Bitmap predata = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (predata == null) {
                return null;
            }
            Matrix mtx = new Matrix();
            //如果原始数据角度和当前拍照角度一致
            if (realJpegOrientation == jpegOrientation) {
                // With EXIF 90 and a requested 270 nothing is rotated, so the pixels keep their
                // stored orientation.
                mtx.postRotate(realJpegOrientation);
            }
            //如果需要镜像则对图片进行水平翻转
            if (isMirror) {
                mtx.postScale(-1f, 1f);
            }
            bitmap = Bitmap.createBitmap(predata, 0, 0, predata.getWidth(),
                    predata.getHeight(), mtx, true);
        }
        return bitmap;
    }

    public static Bitmap processNv21Picture(
            byte[] data, int width, int height, boolean isMirror, int jpgOrientation) {
        byte[] newData = CameraUtil.convertNV21DataToJpeg(data, width, height);
        return processPicture(newData, width, height, isMirror, jpgOrientation);
    }

    public abstract byte[] transform(byte[] image, int width, int height);
}
