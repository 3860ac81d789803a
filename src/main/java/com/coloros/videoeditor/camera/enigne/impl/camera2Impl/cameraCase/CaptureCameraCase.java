/*
 * Still-picture use case built on an ImageReader. createUsingSurfaces makes the reader from the
 * first capture config and offers its surface to the session, and it must run before takePicture,
 * which uses the reader. takePicture wraps the caller's callback, optionally turns on ZSL in the
 * parameters, attaches the image listener and hands the request to the lifecycle camera. Each
 * arriving image is copied into a byte array and sent through the current CaseCaptureCallback,
 * which also reposts shutter, completion and failure events onto the request's handler when one is
 * reachable.
 */
package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import com.coloros.videoeditor.camera.enigne.api.CameraParameter;
import com.coloros.videoeditor.camera.enigne.api.CameraRepository;
import com.coloros.videoeditor.camera.enigne.api.CameraUsingSurface;
import com.coloros.videoeditor.camera.enigne.api.IPictureImage;
import com.coloros.videoeditor.camera.enigne.api.IUniqueCaptureCase;
import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraPictureCallback;
import com.coloros.videoeditor.camera.enigne.api.config.CameraDeviceConfig;
import com.coloros.videoeditor.camera.enigne.api.config.CaptureCaseConfig;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2.Camera2Request;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2.ILifeStateCamera2;
import com.coloros.videoeditor.camera.enigne.util.CameraLog;
import com.coloros.videoeditor.camera.enigne.util.CameraUtil;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class CaptureCameraCase extends BaseCameraCase implements IUniqueCaptureCase {

    private Surface surface;
    private ImageReader imageReader;

    private CaptureCaseCallback captureCallback;

    public CaptureCameraCase(int cameraId,
                             ILifeStateCamera2 lifeStateCamera,
                             CameraRepository repository){
        super(cameraId,lifeStateCamera,repository);
    }

    public List<CameraUsingSurface> createUsingSurfaces(CameraDeviceConfig config) {
        List<CaptureCaseConfig> configs = config.getCaptureCases();
        if(!configs.isEmpty()){
            CaptureCaseConfig caseConfig = configs.get(0);
            Size size = caseConfig.pictureSize;
            // The reader holds up to three images at once, and the same count is reported on the
            // CameraUsingSurface. Only the first capture config is used.
            imageReader = ImageReader.newInstance(size.getWidth(),size.getHeight(),
                    caseConfig.format,3);
            surface = imageReader.getSurface();
            return Collections.singletonList(new CameraUsingSurface(surface,size,3,"surface_for_picture"));
        }
        // With no capture config this returns null, not an empty list.
        return null;
    }

    @Override
    public void takePicture(UniqueCameraPictureCallback callback, Handler handler) {
        Camera2Request request = new Camera2Request();
        request.handler = handler;
        // Each call replaces the stored callback, so an image that arrives after a second
        // takePicture is delivered to the newer callback.
        captureCallback = new CaptureCaseCallback(callback);
        request.captureCallback = captureCallback;

        // Without a builder, takePicture receives a null parameter.
        CameraParameter parameter = null;
        if(parameterBuilder != null){
            // enable zero shutter lag for the still capture
           parameterBuilder.set(CaptureRequest.CONTROL_ENABLE_ZSL, true);
            parameter = parameterBuilder.build();
        }
        // The listener runs on the given handler's thread. This line needs createUsingSurfaces to
        // have built the reader already.
        imageReader.setOnImageAvailableListener(imageAvailableListener,handler);
        lifeStateCamera.takePicture(request,parameter);
    }

    private ImageReader.OnImageAvailableListener imageAvailableListener =
            new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    CameraLog.debug("CaptureCameraCase","onImageAvailable");
                    // acquireNextImage returns the oldest unread image. Closing it after the bytes
                    // are copied frees one of the three reader slots, and without that the reader
                    // stops delivering new images.
                    Image image = reader.acquireNextImage();
                    CaptureImage captureImage =
                            buildCaptureImage(image,repository.findValue(String.valueOf(cameraId)));
                    image.close();
                    if(captureCallback != null){
                        captureCallback.onPictureImage(captureImage);
                    }
                }
            };

    public CaptureImage buildCaptureImage(Image image, String characts){
        byte[] buffer = null;
        // YUV_420_888 images are converted to NV21 bytes, and JPEG images copy the remaining bytes
        // of plane 0. Any other format leaves the buffer null.
        if(ImageFormat.YUV_420_888 == image.getFormat()){
            buffer = CameraUtil.getYuvData(image,ImageFormat.NV21);
        }else if(ImageFormat.JPEG == image.getFormat()){
            ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
            buffer = new byte[byteBuffer.remaining()];
            image.getPlanes()[0].getBuffer().get(buffer);
        }
        // The display size is set equal to the image size, and the rotation is fixed at 90.
        return new CaptureImage(buffer, image.getFormat(), image.getWidth(),
                image.getHeight(),image.getWidth(),image.getHeight(),
                90, image.getTimestamp(),characts);
    }

    /**
     * A value holder handed to the picture callback. It keeps the given array as is, with no copy
     * made here.
     */
    public static final class CaptureImage implements IPictureImage{
        private byte[] data = null;
        private int format = 0;
        private int width = 0;
        private int height = 0;
        private int displayWidth = 0;
        private int displayHeight = 0;
        private int rotation = 0;
        private long timestamp = 0;
        private String tag = null;

        public CaptureImage(byte[] buffer,int format,int width,int height,int displayWidth,int displayHeight,
                            int rotation,long timestamp,String tag){
            this.data = buffer;
            this.format = format;
            this.width = width;
            this.height = height;
            this.displayWidth = displayWidth;
            this.displayHeight = displayHeight;
            this.rotation = rotation;
            this.timestamp = timestamp;
            this.tag = tag;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getFormat() {
            return format;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

    }

    /**
     * Turns capture events into UniqueCameraPictureCallback calls. When the request's tag is a
     * Camera2Request with a non-null handler, the call is posted to that handler's thread.
     * Otherwise it runs at once on the thread that reports the event.
     */
    public static final class CaptureCaseCallback{

        private UniqueCameraPictureCallback pictureCallback;

        public CaptureCaseCallback(UniqueCameraPictureCallback callback){
            this.pictureCallback = callback;
        }

        public void onCaptureStarted(CaptureRequest request,final long timestamp,long frameNumber) {
            // The instanceof test must come before the cast. A tag of any other type, or a
            // Camera2Request without a handler, falls through to a direct call.
            if(request != null && request.getTag() != null &&
                        request.getTag() instanceof Camera2Request && ((Camera2Request)request.getTag()).handler != null){
                ((Camera2Request)request.getTag()).handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(pictureCallback != null){
                            // The capture start timestamp is passed on as the shutter time.
                            pictureCallback.onShutter(timestamp);
                        }
                    }
                });
            }else{
                if(pictureCallback != null){
                    pictureCallback.onShutter(timestamp);
                }
            }
        }

        public void onCaptureCompleted(CaptureRequest request, final TotalCaptureResult result) {
            if(request != null && request.getTag() != null &&
                    request.getTag() instanceof Camera2Request && ((Camera2Request)request.getTag()).handler != null){
                ((Camera2Request)request.getTag()).handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(pictureCallback != null){
                            // A completed capture is wrapped with the total result and a null
                            // failure.
                            pictureCallback.onCaptureCompleted(new UniqueCameraPictureCallback.CameraCaptureResult(result,null));
                        }
                    }
                });
            }else{
                if(pictureCallback != null){
                    pictureCallback.onCaptureCompleted(new UniqueCameraPictureCallback.CameraCaptureResult(result,null));
                }
            }
        }

        /**
         * Sequence-aborted, sequence-completed, progress and buffer-lost events are ignored by
         * this case.
         */
        public void onCaptureSequenceAborted(int sequenceId) {
        }

        public void onCaptureSequenceCompleted(int sequenceId, long frameNumber) {

        }

        /**
         * A failure is wrapped with a null result and the failure, and it is delivered through the
         * picture callback's onCaptureProgressed.
         */
        public void onCaptureFailed(CaptureRequest request, final CaptureFailure failure) {
            if(request != null && request.getTag() != null &&
                    request.getTag() instanceof Camera2Request && ((Camera2Request)request.getTag()).handler != null){
                ((Camera2Request)request.getTag()).handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(pictureCallback != null){
                            pictureCallback.onCaptureProgressed(new UniqueCameraPictureCallback.CameraCaptureResult(null,failure));
                        }
                    }
                });
            }else{
                if(pictureCallback != null){
                    pictureCallback.onCaptureProgressed(new UniqueCameraPictureCallback.CameraCaptureResult(null,failure));
                }
            }
        }

        public void onCaptureProgressed(CaptureRequest request, CaptureResult partialResult) {
        }

        public void onCaptureBufferLost(CaptureRequest request, Surface target, long frameNumber) {
        }

        /**
         * This is not reposted. It runs on the thread of the handler given to
         * setOnImageAvailableListener.
         */
        public void onPictureImage(CaptureImage image){
            if(pictureCallback != null){
                pictureCallback.onImageAvailable(new UniqueCameraPictureCallback.CameraPictureImage(image));
            }
        }
    }

}
