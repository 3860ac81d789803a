/*
 * Static camera helpers: screen-size caching and preview-size selection, orientation math for
 * sensors and EXIF, GL texture readback into bitmaps, copying of YUV_420_888 planes, NV21-to-JPEG
 * compression and file saving. initScreenSize must run before getScreenRatio,
 * getOptimalPreviewSize or getRatioValue(RATIO_FULL), because those read the two static screen
 * sides, which start at 0. getOrientation walks JPEG markers and the EXIF directory through
 * readBytesAsInt, and PictureProcessor relies on it and on convertNV21DataToJpeg.
 */
package com.coloros.videoeditor.camera.enigne.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.opengl.GLES20;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

import com.coloros.videoeditor.camera.enigne.CameraCharacteristicsOwner;
import com.coloros.videoeditor.camera.enigne.CameraEngineConstant;
import com.coloros.videoeditor.camera.enigne.api.CameraRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 相机工具类 .
 */
public class CameraUtil {

    private static final String TAG = "CameraUtil";

    // 屏幕长边
    private static int screenLongSide = 0;
    // 屏幕短边
    private static int screenShortSide = 0;

    /**
     * Allocates 4 bytes per pixel for RGBA and fills them from the texture. glReadPixels starts at
     * the lower-left corner, so row 0 of the bitmap holds the texture's bottom row.
     */
    public static Bitmap captureTexture(int texture, int width, int height) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[width * height * 4]);
        //Read pixel from the texture
        readTexturePixels(texture, 0, 0, width, height, byteBuffer);
        Bitmap bitmap = createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(byteBuffer);
        return bitmap;
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return applyDefaultDensity(Bitmap.createBitmap(width, height, config));
    }

    private static Bitmap applyDefaultDensity(Bitmap bitmap) {
        // Every bitmap from createBitmap carries density 480, whatever the display density is.
        bitmap.setDensity(480);
        return bitmap;
    }

    /**
     * Needs a current GL context on the calling thread. The texture is attached as color
     * attachment 0 of a temporary framebuffer, read as RGBA bytes into byteBuffer, and the
     * framebuffer is then deleted. The return value is always true.
     */
    public static boolean readTexturePixels(int texture, int x, int y, int width, int height, ByteBuffer byteBuffer) {
        int[] tmp = new int[1];
        GLES20.glGenFramebuffers(1, tmp, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, tmp[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
        GLES20.glDeleteFramebuffers(1, tmp, 0);
        return true;
    }


    /**
     * 判断是否需要平滑旋转.
     */
    public static int smoothRotation(int currentOrientation, int lastOrientation) {
        boolean smoothRotate;
        // A value of -1 means there is no previous orientation, so the current one is always
        // snapped. Otherwise the circular distance decides. With last 0 and current 350, min(350,
        // 10) = 10 < 65, so 0 is kept. A current of 290 gives 70, so it snaps to 270.
        if (lastOrientation != -1) {
            int value = Math.abs(currentOrientation - lastOrientation);
            value = Math.min(value, 360 - value);
            smoothRotate = value >= 65;
        } else {
            smoothRotate = true;
        }

        if (!smoothRotate) {
            return lastOrientation;
        }

        // Snaps to a multiple of 90, switching at 45 past each step. 44 gives 0, 45 gives 90, and
        // 350 gives 360 and then 0.
        int round = (currentOrientation + 45) / 90 * 90;
        return round % 360;
    }

    /**
     * 获取图片的右旋转的角度(deviceOrientation顺时间).
     */
    public static int getJpegOrientation(
            CameraRepository cameraRepository, String cameraId, int deviceOrientation) {
        // Returns 0 when the camera's characteristics are unavailable.
        CameraCharacteristicsOwner owner = cameraRepository.getCharacteristics(cameraId);
        if (owner == null || owner.characteristics == null) {
            return 0;
        }

        //公式为: ( reviceLens ? (cameraCharacteristics.rotation - deviceOrientation)
        // : (cameraCharacteristics.rotation + deviceOrientation)) + 360) % 360
        int rotation = 0;
        // Holds LENS_FACING. When it is null, rotation stays 0.
        Integer supportRawFormats = owner.characteristics.get(
                CameraCharacteristics.LENS_FACING);
        if (supportRawFormats != null) {
            if (supportRawFormats == CameraCharacteristics.LENS_FACING_FRONT) {
                // 前置摄像头
                Integer sensorOrientation = owner.characteristics.get(
                        CameraCharacteristics.SENSOR_ORIENTATION);
                // Front camera: sensor 270 and device 90 give (270 - 90 + 360) % 360 = 180.
                rotation = (sensorOrientation - deviceOrientation + 360) % 360;
            } else {
                Integer sensorOrientation = owner.characteristics.get(
                        CameraCharacteristics.SENSOR_ORIENTATION);
                // Back camera: sensor 90 and device 90 give 180 % 360 = 180.
                rotation = (sensorOrientation + deviceOrientation) % 360;

            }
        }

        CameraLog.verbose(TAG, "getJpegOrientation, "
                + "orientation: " + deviceOrientation + ", rotation: " + rotation);
        return rotation;
    }

    /**
     * 获取宽高比.
     */
    public static double getScreenRatio() {
        // Before initScreenSize this is 0.0 / 0.0, which is NaN. After it, a 1080x2400 screen
        // gives about 2.22.
        return (double) screenLongSide / (double) screenShortSide;
    }

    /**
     * 初始化屏幕宽高数据.
     */
    public static void initScreenSize(Context context) {
        // The real size is used and the sides are stored by length, so the result does not depend
        // on the current rotation.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point screenSize = new Point();
        display.getRealSize(screenSize);
        screenLongSide = Math.max(screenSize.x, screenSize.y);
        screenShortSide = Math.min(screenSize.x, screenSize.y);
    }

    /**
     * 从sizes中选取与给定比例相同并且高和屏幕短边最接近的一个（距离相等的情况下选较大的）.
     * 如果没有找到，则忽略比例，选取高和屏幕短边最接近的预览尺寸
     *
     * @param sizes Size 列表
     * @param targetRatio 目标比例
     */
    public static Size getOptimalPreviewSize(List<Size> sizes, double targetRatio) {
        if (sizes == null) {
            return null;
        }

        Size optimalSize = null;

        // Ratios are width / height, so landscape sizes match ratios above 1. For example,
        // 1920x1080 gives 1.7778, which is within 0.01 of 16/9.
        final double aspectTolerance = 0.01;
        int minSmallSide = Integer.MAX_VALUE;
        int dstSmallSide = Integer.MAX_VALUE;
        for (Size size : sizes) {
            int h = size.getHeight();
            int w = size.getWidth();
            double ratio = (double) w / h;
            if (Math.abs(ratio - targetRatio) > aspectTolerance) {
                continue;
            }

            // With a short side of 1080 and matching heights of 720, 1080 and 1440, the height
            // 1080 wins with distance 0.
            if (Math.abs(h - screenShortSide) < dstSmallSide) {
                dstSmallSide = Math.abs(size.getHeight() - screenShortSide);
                optimalSize = size;
            } else if (Math.abs(h - screenShortSide) == dstSmallSide) {
                // On a tie, the later size replaces the current one only if its height is above
                // the short side. Around 1080, heights 1000 then 1160 both differ by 80 and 1160
                // wins. In the reverse order, 1160 stays.
                if (size.getHeight() > screenShortSide) {
                    optimalSize = size;
                }
            }
        }


        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Fallback ignores the ratio, and only a strictly closer height replaces the choice,
            // so ties keep the earlier size. An empty list ends with null and the error log.
            for (Size size : sizes) {
                if (Math.abs(size.getHeight() - screenShortSide) < minSmallSide) {
                    minSmallSide = Math.abs(size.getHeight() - screenShortSide);
                    optimalSize = size;
                }
            }
        }

        if (optimalSize != null) {
            CameraLog.verbose(TAG, "getOptimalPreviewSize, screen: "
                    + screenShortSide + "x" + screenLongSide
                    + ", targetRatio: " + targetRatio
                    + ", optimalSize: " + optimalSize.getHeight() + "x" + optimalSize.getWidth());
        } else {
            CameraLog.error(TAG, "getOptimalPreviewSize, optimalSize is null");
        }
        return optimalSize;
    }

    public static Size getSmallestMatchingSize(List<Size> sizes, double targetRatio) {
        // Uses the same width / height test and 0.01 tolerance as getOptimalPreviewSize.
        if (sizes == null || sizes.size() == 0) {
            return null;
        }

        Size optimalSize = null;
        final double aspectTolerance = 0.01;
        for (Size size : sizes) {
            int hSize = size.getHeight();
            int wSize = size.getWidth();
            double ratio = (double) wSize / hSize;
            if (Math.abs(ratio - targetRatio) > aspectTolerance) {
                continue;
            }
            // Keeps the matching size with the smallest height, and the first of equal heights
            // stays. Returns null when no size is within the ratio tolerance.
            if (optimalSize == null || optimalSize.getHeight() > size.getHeight()) {
                optimalSize = size;
            }
        }
        return optimalSize;
    }

    /**
     * 获取拍摄比例对应的值.
     */
    public static double getRatioValue(CameraEngineConstant.CameraRatio ratio) {
        // RATIO_FULL depends on initScreenSize. A value reaching default yields Double.MAX_VALUE,
        // which is never within 0.01 of a finite size ratio, so getOptimalPreviewSize then uses
        // its ratio-free fallback.
        switch (ratio) {
            case  RATIO_4_3:
                return (double) 4 / (double) 3;
            case RATIO_16_9:
                return (double) 16 / (double) 9;
            case RATIO_FULL:
                return getScreenRatio();
            case RATIO_1_1:
                return (double) 1 / (double) 1;
            default:
                return Double.MAX_VALUE;
        }
    }

    /**
     * Passing null as the buffer makes every call allocate a new array.
     */
    public static byte[] getYuvData(Image image, int outFormat) {
        return getYuvDataWithoutPadding(image, outFormat, null);
    }

    /**
     * 将Image内Y、U、V得数据，按照预览的大小拷贝到byte数组中.
     */
    public static byte[] getYuvDataWithoutPadding(
            Image image, int outFormat, byte[] imgdata) {
        // A null image or any format other than YUV_420_888 returns null.
        if (image == null || image.getFormat() != ImageFormat.YUV_420_888) {
            CameraLog.error(TAG, "getYuvDataWithoutPadding, only support YUV_420_888");
            return null;
        }

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int imageFormat = image.getFormat();
        Rect imageCropRect = image.getCropRect();
        // YUV_420_888 reports 12 bits per pixel, so a 1920x1080 crop needs 1920 * 1080 * 12 / 8 =
        // 3110400 bytes. A caller array is reused only when it is at least that long.
        int neededLength = imageCropRect.width() * imageCropRect.height()
                * ImageFormat.getBitsPerPixel(imageFormat) / 8;

        byte[] yuvData = imgdata;
        if (yuvData == null || yuvData.length < neededLength) {
            yuvData = new byte[neededLength];
        }

        // planes[0]为Y数据；输出NV21时从planes[2]开始拷贝交错的色度数据，否则从planes[1]开始
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yByteBuffer = planes[0].getBuffer();

        // Chroma is read from this single buffer as one run, giving U-first order from planes[1]
        // or V-first order from planes[2] for NV21.
        ByteBuffer vByteBuffer = planes[1].getBuffer();
        if (ImageFormat.NV21 == outFormat) {
            vByteBuffer = planes[2].getBuffer();
        }

        if (image.getPlanes()[0].getRowStride() != image.getWidth()) {
            // 用rowOffset记录每行末尾padding的字节数，拷贝时逐行跳过
            int rowOffset = image.getPlanes()[0].getRowStride() - imageWidth;
            int destIndex = 0;
            //Y data plane
            for (int i = 0; i < imageHeight; ++i) {
                yByteBuffer.get(yuvData, destIndex, imageWidth);
                if (i != imageHeight - 1) {
                    // 最后一行不需要跳过padding
                    yByteBuffer.position(yByteBuffer.position() + rowOffset);
                }
                // The destination advances by exactly the width, so the output is packed with no
                // padding, holding height rows of Y followed by height / 2 rows of chroma.
                destIndex += imageWidth;
            }
            // 色度数据，行数为Y的一半
            for (int i = 0; i < imageHeight / 2; ++i) {
                if (i != imageHeight / 2 - 1) {
                    vByteBuffer.get(yuvData, destIndex, imageWidth);
                    vByteBuffer.position(vByteBuffer.position() + rowOffset);
                } else {
                    // 最后一行的色度数据比行宽少一个字节
                    vByteBuffer.get(yuvData, destIndex, imageWidth - 1);
                }
                destIndex += imageWidth;
            }
            return yuvData;
        }

        // Both paths advance the plane buffers' positions, so a second call on the same Image
        // starts where the first stopped. After the Y copy, the position marks where Y ended, and
        // the chroma run is placed there.
        yByteBuffer.get(yuvData, 0, yByteBuffer.remaining());
        vByteBuffer.get(yuvData, yByteBuffer.position(), vByteBuffer.remaining());
        return yuvData;
    }

    /**
     * 将NV21的数据转为JPEG的数据.
     */
    public static byte[] convertNV21DataToJpeg(byte[] data, int width, int height) {
        byte[] bytes = null;
        YuvImage yuvImage;
        ByteArrayOutputStream baos = null;
        try {
            // The whole frame is compressed at quality 95. Any exception, such as data too short
            // for the dimensions, is logged and null is returned.
            yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
            baos = new ByteArrayOutputStream();
            Rect imageRect = new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight());
            yuvImage.compressToJpeg(imageRect, 95, baos);
            bytes = baos.toByteArray();
        } catch (Exception e) {
            CameraLog.error(TAG, "convertNV21DataToJpeg exception：" + e.getMessage());
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (Exception e) {
                    CameraLog.error(TAG, "convertNV21DataToJpeg finally exception：" + e.getMessage());
                }
            }
        }

        return bytes;
    }

    /**
     * 保存数据到文件.
     *
     * @param bytes    数据
     * @param dirPath  路径
     * @param fileName 文件名
     * @return 保存路径
     */
    public static String saveBytesToFile(byte[] bytes, String dirPath, String fileName) {
        if (bytes == null || bytes.length == 0) {
            CameraLog.error(TAG, "saveBytesToJpeg, bytes is empty");
            return null;
        }

        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            // mkdir creates only the last directory level. If a parent is missing, the write below
            // fails and is logged.
            dirFile.mkdir();
        }

        File file = new File(dirPath, fileName);
        String path = file.getAbsolutePath();
        try (OutputStream output = new FileOutputStream(path)) {
            output.write(bytes);
        } catch (IOException ioe) {
            CameraLog.error(TAG, "saveBytesToFile exception：" + ioe.getMessage());
        }

        // The path is returned whether or not the write succeeded.
        return path;
    }

    /**
     * 获取图片的旋转角度.
     *
     * @param jpeg jpeg byte
     * @return jpeg byte orientation
     */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }

        int offset = 0;
        int length = 0;
        // Walk through the JPEG markers.
        while (offset + 3 < jpeg.length && (jpeg[offset++] & 0xFF) == 0xFF) {
            int marker = jpeg[offset] & 0xFF;

            // Check if the marker is a padding.
            if (marker == 0xFF) {
                // For fill bytes, offset already points at the next 0xFF, so the loop treats it as
                // a new prefix.
                continue;
            }
            offset++;

            // Check if the marker is SOI or TEM.
            if (marker == 0xD8 || marker == 0x01) {
                // These markers have no length field, so only the marker byte is skipped.
                continue;
            }
            // Check if the marker is EOI or SOS.
            if (marker == 0xD9 || marker == 0xDA) {
                // Entropy-coded data follows SOS, so the search stops there.
                break;
            }

            // Get the length and check if it is reasonable.
            length = readBytesAsInt(jpeg, offset, 2, false);
            if (length < 2 || offset + length > jpeg.length) {
                CameraLog.error(TAG, "getOrientation, Invalid length");
                return 0;
            }

            // Break if the marker is EXIF in APP1.
            if (marker == 0xE1 && length >= 8
                    && readBytesAsInt(jpeg, offset + 2, 4, false) == 0x45786966
                    && readBytesAsInt(jpeg, offset + 6, 2, false) == 0) {
                // Moves past the length field and the 6 identifier bytes checked above, to the
                // start of the TIFF header.
                offset += 8;
                length -= 8;
                break;
            }

            // Skip other markers.
            offset += length;
            // Resetting length means a walk that ends without an EXIF segment skips the parsing
            // below.
            length = 0;
        }

        // Parse the EXIF data.
        if (length > 8) {
            // Identify the byte order.
            int tag = readBytesAsInt(jpeg, offset, 4, false);
            // length now counts bytes from the TIFF header to the segment end. The two accepted
            // header values choose the byte order for every later read.
            if (tag != 0x49492A00 && tag != 0x4D4D002A) {
                CameraLog.error(TAG, "getOrientation, Invalid byte order");
                return 0;
            }

            boolean littleEndian = tag == 0x49492A00;

            // Get the offset and check if it is reasonable.
            int count = readBytesAsInt(jpeg, offset + 4, 4, littleEndian) + 2;
            // This is the first directory offset plus 2, so offset lands just past the 2-byte
            // entry count that is read next from offset - 2. The usual offset 8 gives 10, the
            // smallest accepted value.
            if (count < 10 || count > length) {
                CameraLog.error(TAG, "getOrientation, Invalid offset");
                return 0;
            }
            offset += count;
            length -= count;

            // Get the count and go through all the elements.
            count = readBytesAsInt(jpeg, offset - 2, 2, littleEndian);
            // Entries are 12 bytes: tag (2), type (2), count (4) and value (4). A short value sits
            // in the first 2 bytes of the value field, at offset + 8.
            while (count-- > 0 && length >= 12) {
                // Get the tag and check if it is orientation.
                tag = readBytesAsInt(jpeg, offset, 2, littleEndian);
                // Values 1, 3, 6 and 8 map to 0, 180, 90 and 270. Any other value, including
                // mirrored ones, returns 0.
                if (tag == 0x0112) {
                    int orientation = readBytesAsInt(jpeg, offset + 8, 2, littleEndian);
                    switch (orientation) {
                        case 1:
                            return 0;
                        case 3:
                            return 180;
                        case 6:
                            return 90;
                        case 8:
                            return 270;
                        default:
                            break;
                    }
                    CameraLog.info(TAG, "getOrientation, Unsupported orientation");
                    return 0;
                }
                offset += 12;
                length -= 12;
            }
        }

        CameraLog.info(TAG, "getOrientation, Orientation not found");
        return 0;
    }

    /**
     * Assembles length bytes most significant first. For little-endian it starts at the last byte
     * and walks back, so bytes 0x01 0x02 give 0x0102 big-endian and 0x0201 little-endian. A 4-byte
     * read can be negative. There are no bounds checks, so a read past the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int readBytesAsInt(byte[] jpeg, int offset, int length, boolean littleEndian) {
        int value = 0;
        int step = 1;
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }
        while (length-- > 0) {
            value = (value << 8) | (jpeg[offset] & 0xFF);
            offset += step;
        }
        return value;
    }

    /**
     * clamps val into the range of [min, max].
     */
    public static int clamp(int val, int min, int max) {
        // The max test runs first, so if min > max, clamp(5, 10, 3) returns 3.
        if (val > max) {
            return max;
        }
        if (val < min) {
            return min;
        }
        return val;
    }
}
