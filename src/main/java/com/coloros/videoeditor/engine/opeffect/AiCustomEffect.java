/*
 * Applies pose-driven particle effects to video frames through a custom video fx, using one shared
 * Renderer singleton for every pass of every instance. getRendererList reads the pass count from
 * the effect directory's config file and adds that same renderer once per pass; creating it loads
 * the pose model and starts the native engine. setInTime and setOutTime move the timeline fx and
 * patch the matching entry in the static effectParamList, which the renderer reads on every frame.
 * Each onRender copies the input texture into a CPU buffer, picks the entry active at the frame
 * time, runs detection on the pixels, passes the results to PoseEffectRenderer and draws into the
 * output texture. onInit must run before onRender, because it creates the native pose renderer
 * that onRender uses.
 */
package com.coloros.videoeditor.engine.opeffect;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.effect.filter.EffectRenderer;
import com.coloros.videoeditor.engine.effect.data.FxConfigInfo;
import com.coloros.videoeditor.engine.utils.AiEffectHelper;
import com.google.gson.reflect.TypeToken;
import com.meicam.sdk.NvsCustomVideoFx;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.daltedor.component.PoseEffectRenderer;
import com.daltedor.lib.VFXEngineHelper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Ai效果处理器
 */
public class AiCustomEffect extends CustomEffect {
    private static final String TAG = "AiCustomEffect";
    //特效参数表
    protected static final ArrayList effectParamList = new ArrayList<PoseEffectRenderer.EffectParam>();
    /**
     * Built lazily by getRendererList; it holds the same Renderer object repeated once per
     * configured pass.
     */
    private transient List<NvsCustomVideoFx.Renderer> rendererList2;

    /**
     * Pass-through vertex shader: position and texture coordinate are forwarded unchanged; used
     * only by renderFilter.
     */
    private static String vertexShaderSource =
            "precision highp float; attribute vec4 posAttr; attribute vec2 texCoordAttr;" +
                    "varying vec2 textureCoordinate; void main() { " +
                    "    gl_Position = posAttr;" +
                    "     textureCoordinate = texCoordAttr;" +
                    "}";

    /**
     * Samples the video texture and writes the texel unchanged, so renderFilter is a plain copy
     * from input to output.
     */
    private static String fragmentShaderSource =
            "precision highp float;" +
                    "varying vec2 textureCoordinate;" +
                    "uniform sampler2D videoTexture;" +
                    "void main(void){" +
                    "\tvec4 color = vec4(texture2D(videoTexture, textureCoordinate).rgba);" +
                    "\tgl_FragColor = color;" +
                    "}";

    /**
     * 特殊定制的custom effect，多个pass共用同一个renderer
     */
    public AiCustomEffect(String effectFilePath, int border) {
        super(effectFilePath, border);
        classType = "AiCustomEffect";
    }

    /**
     * 设置effect的params
     */
    public void setEffectParamList(ArrayList list) {
        // Clearing the shared static list first means a new call replaces the parameters seen by
        // all instances; the element references are added, so later time edits change the caller's
        // objects as well.
        effectParamList.clear();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            effectParamList.add(list.get(i));
        }
    }

    /**
     * 更新特效的入点和出点
     *
     * @param inTimeOneEffect  入点
     * @param outTimeOneEffect 出点
     */
    private void updateEffectParamTime(long inTimeOneEffect, long outTimeOneEffect) {
        // Finds the entry with this effect's name and pass -1 for whichever edge is not changing;
        // only the first matching entry is edited, then it returns.
        String name = getEffectName();
        int len = effectParamList.size();
        for (int i = 0; i < len; i++) {
            PoseEffectRenderer.EffectParam pm = (PoseEffectRenderer.EffectParam) effectParamList.get(i);
            Debugger.logDebug(TAG, "abc defg pm id:" + pm.id + ", pm.outTime:" + pm.outTime + ", pm.inTime:"
                    + pm.inTime + ", mOutTime:" + mOutTime + ",inTime:" + inTimeOneEffect);
            if (TextUtils.equals(pm.name, name)) {
                // Matching on the unchanged edge tells apart several entries with the same name.
                // Example: entry "rain" in 2000 out 5000 with mOutTime 5000; setInTime(3000) sets
                // that entry's inTime to 3000.
                if (inTimeOneEffect >= 0 && mOutTime == pm.outTime) {
                    pm.inTime = inTimeOneEffect;
                    return;
                }

                if (outTimeOneEffect >= 0 && mInTime == pm.inTime) {
                    pm.outTime = outTimeOneEffect;
                    return;
                }
            }
        }
    }

    /**
     * 设置出点
     */
    @Override
    public void setOutTime(long outTimeOneEffect) {
        // Every timeline fx gets the new out point before the parameter entry and the base class
        // are updated.
        if (timelineFxList != null) {
            for (NvsTimelineVideoFx timelineFx : timelineFxList) {
                timelineFx.changeOutPoint(outTimeOneEffect);
            }
        }

        Debugger.logDebug(TAG, "abc defg setOutTime outTime:" + outTimeOneEffect + ",id:" + getFxId());

        // The -1 in-time skips the in-point branch, so only an entry whose inTime equals mInTime
        // gets the new outTime.
        updateEffectParamTime(-1, outTimeOneEffect);

        super.setOutTime(outTimeOneEffect);
    }

    /**
     * 设置入点
     */
    @Override
    public void setInTime(long inTimeOneEffect) {
        if (timelineFxList != null) {
            for (NvsTimelineVideoFx timelineFx : timelineFxList) {
                timelineFx.changeInPoint(inTimeOneEffect);
            }
        }

        updateEffectParamTime(inTimeOneEffect, -1);

        Debugger.logDebug(TAG, "abc defg setInTime inTime:" + inTimeOneEffect + ",id:" + getFxId());

        super.setInTime(inTimeOneEffect);
    }

    /**
     * 获取特效目录内config对应的renderer
     */
    @Override
    public List<NvsCustomVideoFx.Renderer> getRendererList() {
        // Built once; later calls return the cached list even if the config file changes.
        if (rendererList2 == null) {
            rendererList2 = new ArrayList<NvsCustomVideoFx.Renderer>();

            Debugger.logDebug(TAG, "getrenderlist:" + mName + File.separator + "config");
            // Reads mName/config as JSON into FxConfigInfo; if parsing yields null, the list stays
            // empty and no passes render.
            File path = new File(mName + File.separator + "config");
            fxConfigInfo = JsonUtil.fromJsonType(FileUtil.readFileContent(path),
                    new TypeToken<FxConfigInfo>() {
                    });

            if (fxConfigInfo != null) {
                getFxId();
                Debugger.logDebug(TAG, "abc defg passcount:" + fxConfigInfo.getPassCount()
                        + ", tid:" + Thread.currentThread().getId());
                // Every pass receives the same singleton, so all passes share detection buffers,
                // counters and the native scene; the first call constructs it on the calling
                // thread.
                for (int i = 0; i < fxConfigInfo.getPassCount(); i++) {
                    NvsCustomVideoFx.Renderer renderer = Renderer.getInstance();
                    rendererList2.add(renderer);
                }
            }
        }

        Debugger.logDebug(TAG, "abc defg mRendererList::" + rendererList2.size());
        return rendererList2;
    }

    @Override
    public void seekTo(long timeStamp) {
        Debugger.logDebug(TAG, "seekTo :" + timeStamp);
        // Resets the pose models and clears mCounter and the last effect time in the shared
        // renderer, so skip checks and alternate-frame hand detection start over after a seek.
        Renderer.getInstance().setCurrentTime(timeStamp);
    }

    /**
     * 支持OpenGL ES形式的效果渲染
     */
    private static class Renderer implements NvsCustomVideoFx.Renderer {
        /**
         * Created on the first getInstance call and reused for every pass of every AiCustomEffect.
         */
        private static Renderer instance;
        private EffectRenderer effectRenderer;
        private PoseEffectRenderer poseEffectRenderer = null;

        private PoseEstimation poseEstimation;
        private String contextPath = "";

        public Renderer() {
            Debugger.logDebug(TAG, "abc defg Renderer create ");
            // The default path is the app files directory; it is replaced below by the parent
            // directory of the AI resource path when that is available.
            contextPath = AppUtil.getInstance().getAppGlobal().getContext().getApplicationContext().getFilesDir().getPath() + File.separator;
            try {
                // An early return exits the constructor, so initEngine runs only when the helper
                // is available and the path is non-null, or after an IOException; otherwise
                // poseEstimation stays null.
                if (!AiEffectHelper.getInstance().isAvailable()) {
                    return;
                }

                String tmp = AiEffectHelper.getInstance().getResourcePath();
                if (tmp == null) {
                    return;
                }
                // Keeps the directory part with a trailing separator. Example: "/data/res/model"
                // becomes "/data/res/".
                contextPath = tmp.substring(0, tmp.lastIndexOf(File.separator)) + File.separator;
                Debugger.logDebug(TAG, "mContextPath =" + contextPath);
                poseEstimation = PoseEstimation.getInstance(contextPath);
            } catch (IOException e) {
                Debugger.logError(TAG, "PoseEstimation Create Error");
                e.printStackTrace();
            }

            initEngine();
        }

        private static Renderer getInstance() {
            if (instance == null) {
                Debugger.logDebug(TAG, "abc defg  Renderer getInstance  ");
                instance = new Renderer();
            }

            return instance;
        }

        /**
         * Called on seek; mLastEffectTime takes the seek time, so the first frame rendered at that
         * time counts as already rendered in isSkipSameEffectRender.
         */
        public void setCurrentTime(long timeStamp) {
            PoseEstimation.resetModels();
            mLastEffectTime = timeStamp;
            mCounter = 0;
        }

        private void initEngine() {
            Debugger.logDebug(TAG, "abc defg Renderer initCocos thread id = " + Thread.currentThread().getId());
            // Clears the currently bound framebuffer to opaque black before the native library and
            // VFX engine start.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            try {
                System.loadLibrary("charging");
            } catch (Exception e) {
                e.printStackTrace();
            }
            VFXEngineHelper.init(AppUtil.getInstance().getAppGlobal().getContext().getApplicationContext());
            Debugger.logDebug(TAG, "VFXEngineHelper.init finished");
        }

        @Override
        public void onPreloadResources() {

        }

        @Override
        public void onInit() {
            Debugger.logDebug(TAG, "abc defg @Renderer onInit threadid = " + Thread.currentThread().getId());
            // The singleton keeps its pose renderer, so later onInit calls from other passes reuse
            // the existing scene.
            if (poseEffectRenderer == null) {
                Debugger.logDebug(TAG, "abc defg  particalTest, @create poserender ");
                poseEffectRenderer = new PoseEffectRenderer(2);

                // The id returned for the scene is kept in mVfxID and given back to the renderer
                // with setVFXID.
                int ret = poseEffectRenderer.setSceneNativeCocos2d(
                        2,
                        Thread.currentThread().getId(),
                        ResourceUtils.getDownloadPath("videofx") + File.separator);

                mVfxID = ret;

                poseEffectRenderer.setVFXID(ret);
                // A fixed 1024x1024 size is set here; renderCocoEffect later sends the real frame
                // size through refreshFrameSize when it changes.
                poseEffectRenderer.setScreenWidthAndHeight(1024, 1024);
                poseEffectRenderer.initNativeCocos2d();
                if (poseEstimation != null) {
                    // poseEstimation can be null when the constructor returned early, hence the
                    // guard.
                    poseEstimation.resetHandDetection();
                }
            }
        }

        @Override
        public void onCleanup() {

        }

        @Override
        public void onRender(NvsCustomVideoFx.RenderContext renderContext) {
            //获取currentTime和StartTime和endTime
            double tick = System.currentTimeMillis();
            long currentTime = renderContext.effectTime;
            long startTime = renderContext.effectStartTime;
            long endTime = renderContext.effectEndTime;

            // At effect time 0 the native state is reset, so playing from the start does not carry
            // over particles from earlier frames.
            if (currentTime == 0) {
                Debugger.logDebug(TAG, "resetState condition: curTime == 0");
                poseEffectRenderer.resetState();
            }

            // The whole parameter list goes to the native renderer on each frame together with the
            // frame time.
            poseEffectRenderer.setEffectParamList(effectParamList, currentTime);
            Debugger.logDebug(TAG, "abc defg  #curTime:" + currentTime + ", startTime:" + startTime + ",endTime " + endTime);

            //记录当前绑定的FBO，读取像素后恢复
            int[] old_fbo = new int[1];
            // Saves the framebuffer binding, because readTexturePixels binds and deletes a
            // temporary FBO; it is rebound after the read, so renderCocoEffect attaches the output
            // to the original framebuffer.
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, old_fbo, 0);
            long tick1 = System.currentTimeMillis();
            /**************************************获取原始Buffer******************************************/
            int width = renderContext.inputVideoFrame.width;
            int height = renderContext.inputVideoFrame.height;
            // Kept in fields so the detection helpers and effect calls use the current frame size.
            mImageWidth = width;
            mImageHeight = height;

            //采用前一次请求的响应的buffer size作为判定，如果一致，就可以清除buffer重用
            //如果不一致，就重新生成
            if (width != previousWidth || height != previousHeight) {
                // Four bytes per RGBA pixel; 1920x1080 gives 8,294,400 bytes. previousWidth and
                // previousHeight start at 0 and change only in renderCocoEffect, so the first
                // frame of a new size always allocates.
                int length = width * height * 4;
                mPixelBytes = new byte[length];
                mPixelBuffer = ByteBuffer.allocateDirect(length);
            } else {
                // Moves the position back to 0 so glReadPixels fills the buffer from its start;
                // the get below leaves the position at the end.
                mPixelBuffer.rewind();
                mPixelBuffer.clear();
            }

            // The GPU read fills the direct buffer, which is then copied into mPixelBytes for the
            // detectors that take byte arrays.
            readTexturePixels(renderContext.inputVideoFrame.texId, 0, 0, width, height, mPixelBuffer);
            mPixelBuffer.get(mPixelBytes, 0, mPixelBytes.length);

            long tick2 = System.currentTimeMillis();
            //恢复之前绑定的FBO
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, old_fbo[0]);
            //渲染特效
            renderCocoEffect(renderContext);
            Debugger.logDebug(TAG, "##defg onRender renderCocoEffect time:" + (System.currentTimeMillis() - tick));
        }

        /**
         * 执行手部检测
         *
         * @return 手部结果
         */
        private int detectHandPoints() {
            //### 手部检测
            int[] handResultCnt = new int[1];
            // Exceptions are logged and swallowed, leaving the count at 0, so the caller treats
            // the frame as having no hands; the points themselves are read from
            // poseEstimation.handResults.
            try {
                poseEstimation.setView(mImageWidth, mImageHeight);
                poseEstimation.detectHands(mPixelBytes, handResultCnt);
            } catch (Exception e) {
                Debugger.logDebug(TAG, "@doHandDetection  Error:" + e);
                e.printStackTrace();
            }

            return handResultCnt[0];
        }

        private int detectFeaturePoints() {
            //### 特征点检测
            int[] handResultCnt = new int[1];
            try {
                poseEstimation.setView(mImageWidth, mImageHeight);
                // Same pattern as hand detection; the caller ignores the count and reads
                // poseEstimation.featurePoints.
                poseEstimation.detectFeaturePoints(mPixelBytes, handResultCnt);
            } catch (Exception e) {
                Debugger.logDebug(TAG, "@doHandDetection  Error:" + e);
                e.printStackTrace();
            }

            return handResultCnt[0];
        }

        /**
         * 查询有效特效id
         *
         * @param currentTime 当前特效时间
         * @return 特效id
         */
        private String queryValidEffect(long currentTime) {
            // Searches in round-robin order from mEffectIter, which persists across calls. With
            // entries A(0-5s) and B(3-8s), at 4s the first call returns A and the next returns B,
            // so passes sharing a frame pick active entries in turn.
            int len = effectParamList.size();
            Debugger.logDebug(TAG, "##defg pm queryValidEffect");
            String curEffectName;
            long inTime;
            long outTime;
            int counter = 0;

            while (true) {
                Debugger.logDebug(TAG, "##defg queryValidEffect loop, mEffectIter:" + mEffectIter + ", len:" + len);
                // The list must be non-empty here, since the index is taken modulo its size.
                PoseEffectRenderer.EffectParam pm = (PoseEffectRenderer.EffectParam) effectParamList.get(mEffectIter % len);
                mEffectIter = (mEffectIter + 1) % len;
                inTime = pm.inTime;
                outTime = pm.outTime;

                Debugger.logDebug(TAG, "##defg pm name:" + pm.name
                        + ", mEffectIter:" + mEffectIter
                        + ", len:" + len
                        + ", in:" + inTime
                        + ",out:" + outTime);

                curEffectName = null;
                if (currentTime >= inTime && currentTime <= outTime) {
                    curEffectName = pm.name;
                    break;
                }

                counter++;

                // Stops once counter exceeds len, so up to len+1 entries are probed before null is
                // returned when nothing covers currentTime.
                if (counter > len) {
                    break;
                }
            }

            return curEffectName;
        }

        /**
         * 渲染filter效果
         * @param renderContext
         */
        private void renderFilter(NvsCustomVideoFx.RenderContext renderContext) {
            // The copy program is built on first use and rebuilt whenever it reports as invalid.
            if (effectRenderer == null || !effectRenderer.isProgramValid()) {
                effectRenderer = new EffectRenderer(vertexShaderSource, fragmentShaderSource);
                effectRenderer.createProgram();
            }

            // Copies input to output unchanged; used when a duplicate pass of an already drawn
            // effect is skipped.
            effectRenderer.setTextureSize(renderContext.inputVideoFrame.width, renderContext.inputVideoFrame.height);
            effectRenderer.setInputTexture(renderContext.inputVideoFrame.texId);
            effectRenderer.setOutputTexture(renderContext.outputVideoFrame.texId);
            effectRenderer.drawToOutput();
        }

        /**
         * 渲染特效
         * @param renderContext contextInfo
         */
        private void renderCocoEffect(NvsCustomVideoFx.RenderContext renderContext) {
            long currentTime = renderContext.effectTime;
            // On the first frame or a size change, record the new size so onRender can reuse
            // buffers, tell the native side the size and reset its state.
            if (previousWidth != renderContext.inputVideoFrame.width || previousHeight != renderContext.inputVideoFrame.height) {
                Debugger.logDebug(TAG, "resetState Condition: mPreviousWidth:" + previousWidth + ", inputw:" + renderContext.inputVideoFrame.width);
                previousWidth = renderContext.inputVideoFrame.width;
                previousHeight = renderContext.inputVideoFrame.height;
                poseEffectRenderer.refreshFrameSize(renderContext.inputVideoFrame.width, renderContext.inputVideoFrame.height);
                poseEffectRenderer.resetState();
            }

            // Returns null when no entry covers this time.
            String curEffectName = queryValidEffect(renderContext.effectTime);
            Debugger.logDebug(TAG, "##defg  renderCocoEffect  thread:" + Thread.currentThread().getId() + ", mVfxID:" + mVfxID);
            //将outputTexture绑定到绘制的fbo上, texture -> fbo
            poseEffectRenderer.setInputTextureId(renderContext.inputVideoFrame.texId);
            // Attaches the output texture to the framebuffer restored in onRender, so native
            // drawing lands in outputVideoFrame.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, renderContext.outputVideoFrame.texId, 0);
            GLES20.glEnableVertexAttribArray(0);
            GLES20.glEnableVertexAttribArray(1);

            //说明应该直接渲染渲染输入,则本次直接出去
            if (!"bokeh".equals(curEffectName)
                    && !"feature_point".equals(curEffectName)
                    && currentTime < 100 * 1000) {
                // Taken when the effect is neither bokeh nor feature_point and the time is below
                // 100000: the native scene is drawn with no detection.
                renderCocosWithoutEffect();
                resetGlState();
            } else {
                // Two entries with the same name active at once make the effect requested twice in
                // one frame; the later pass copies the input instead of drawing again.
                boolean ret = isSkipSameEffectRender(curEffectName, currentTime);
                Debugger.logDebug(TAG, "##defg  0isSkipSameEffectRender @renderCocoEffect effect: " + curEffectName + ", skip:" + ret);
                if (ret) {
                    Debugger.logDebug(TAG, "##defg  isSkipSameEffectRender return  ");
                    renderFilter(renderContext);
                    mLastEffectTime = currentTime;
                    resetGlState();
                } else {
                    if ("lightening".equals(curEffectName)) {
                        //隔帧做手部检测
                        if (mCounter % 2 == 0) {
                            // Hand detection runs only when mCounter is even; on odd frames the
                            // previous mLighteningState is kept.
                            int cnt = detectHandPoints();
                            mLighteningState = poseEffectRenderer.showHandEffect(poseEstimation.handResults, cnt, curEffectName, mImageWidth, mImageHeight);
                            Debugger.logDebug(TAG, "##defg type3state:" + mLighteningState + ",personCount: " + cnt);
                        }

                        //#### 人体检测
                        if (mLighteningState == 1) {
                            // Body segmentation runs only while the last hand effect call returned
                            // state 1.
                            poseEstimation.setView(mImageWidth, mImageHeight);
                            poseEstimation.processSegmentationMask(mPixelBuffer);
                            poseEffectRenderer.showBodySegmentEffect(poseEstimation.maskBytes, curEffectName, mImageWidth, mImageHeight);
                        }
                    } else if ("star".equals(curEffectName)) {
                        //#### 人体检测轮廓
                        poseEstimation.setView(mImageWidth, mImageHeight);
                        // The star effect uses the body segmentation contour points.
                        poseEstimation.detectSegmentationContour(mPixelBuffer);
                        poseEffectRenderer.showBodyEffect(poseEstimation.contourPoints, curEffectName);
                    } else if ("rain".equals(curEffectName)) {
                        //### 手部检测
                        int cnt = detectHandPoints();
                        //### 绘制手部 Effect
                        poseEffectRenderer.showHandEffect(poseEstimation.handResults, cnt, curEffectName, mImageWidth, mImageHeight);
                    } else if ("bokeh".equals(curEffectName)) {
                        //#### 人体检测
                        poseEstimation.setView(mImageWidth, mImageHeight);
                        poseEstimation.processSegmentationMask(mPixelBuffer);
                        // The bokeh effect uses the segmentation mask bytes produced from
                        // mPixelBuffer.
                        poseEffectRenderer.showBodySegmentEffect(poseEstimation.maskBytes, curEffectName, mImageWidth, mImageHeight);
                    } else if ("feature_point".equals(curEffectName)) {
                        detectFeaturePoints();
                        // The feature_point effect uses the points left in
                        // poseEstimation.featurePoints.
                        poseEffectRenderer.showFeatureEffect(poseEstimation.featurePoints, curEffectName);
                    }

                    poseEffectRenderer.renderNativeCocos2d();

                    // Detaches the output texture so later GL work on this framebuffer does not
                    // write into it.
                    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
                    resetGlState();

                    mLastEffectTime = currentTime;
                    // mCounter advances only on frames that took the detection path, which drives
                    // the every-other-frame hand detection.
                    mCounter++;
                }
            }
        }

        private void renderCocosWithoutEffect() {
            // Draws the native scene with no new detection input, then glFinish blocks until the
            // GPU has finished the drawing.
            poseEffectRenderer.renderNativeCocos2d();
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
            GLES20.glFinish();
        }

        private static int sRenderCount;
        /**
         * Static, shared with onRender, where they decide whether the pixel buffers must be
         * reallocated.
         */
        private static int previousWidth;
        private static int previousHeight;
        //效果参数表游标
        private int mEffectIter = 0;
        //最后渲染特效的时间
        private long mLastEffectTime = -1L;
        //特效渲染计数
        private int mCounter = 0;
        //各种特效的渲染次数计数
        private int[] mEffectNum = new int[5];
        /**
         * Counts entries with this name active at currentTime; with exactly one it never skips.
         * Example: two "star" entries cover 4s. Pass 1 sees a new time, resets the counts and sets
         * mEffectNum[0] to 1, so it renders and mLastEffectTime becomes 4s. Pass 2 sees the same
         * time with a non-zero count and returns true.
         */
        private boolean isSkipSameEffectRender(String effect, long currentTime) {
            int type = -1;
            if (effect == null) {
                return false;
            }
            // The name is mapped to an index 0 to 4 into mEffectNum.
            switch (effect) {
                case "star":
                    type = 0;
                    break;
                case "bokeh":
                    type = 1;
                    break;
                case "lightening":
                    type = 2;
                    break;
                case "rain":
                    type = 3;
                    break;
                case "feature_point":
                    type = 4;
                    break;
            }

            switch (type) {
                case 0:
                    type = 0;
                    break;
                case 1:
                    type = 1;
                    break;
                case 2:
                    type = 2;
                    break;
                case 3:
                    type = 3;
                    break;
                case 4:
                    type = 4;
                    break;
            }

            boolean isSameType = false;
            int len = effectParamList.size();
            int counter = 0;

            //遍历同一时刻生效的所有特效，统计其中同一类型特效的个数
            for (int i = 0; i < len; i++) {
                PoseEffectRenderer.EffectParam pm = (PoseEffectRenderer.EffectParam) effectParamList.get(i);
                if (TextUtils.equals(pm.name, effect)
                        && currentTime >= pm.inTime
                        && currentTime <= pm.outTime) {
                    counter++;
                }
            }

            if (counter == 1) {
                return isSameType;
            }

            //同一时刻同一类型特效已渲染过，则跳过本次渲染
            if (mLastEffectTime == currentTime) {
                if (mEffectNum[type] != 0) {
                    isSameType = true;
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    mEffectNum[i] = 0;
                }
            }

            mEffectNum[type]++;

            Debugger.logDebug(TAG, "parui check sameCount = " + counter + "isSkip = " + isSameType);
            return isSameType;
        }

        /**
         * 从GPU中读取texture像素到buffer中
         *
         * @param texId  输入的textureID
         * @param x      像素读取起始位置x坐标
         * @param y      像素读取起始位置y坐标
         * @param width  像素读取宽度
         * @param height 像素读取高度
         * @param buffer byteBuffer，用来接收读取的像素
         */
        private void readTexturePixels(int texId, int x, int y, int width, int height, ByteBuffer buffer) {
            //用来生成FBO，用来绑定读取的纹理
            int[] textures = new int[1];

            //生成FBO，并存放进数组
            GLES20.glGenFramebuffers(1, textures, 0);

            //绑定FBO
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, textures[0]);

            //帧缓冲区对象并不是一个真正可用的缓冲区，为了让它真正可用，我们需要将一个纹理附加到它上面
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texId, 0);

            //读取纹理
            GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

            //删除生成的Framebuffers
            GLES20.glDeleteFramebuffers(1, textures, 0);
        }

        /**
         * Restores GL state the native draw may have changed: unpack alignment 4, blending off,
         * texture units 0 to 2 unbound with unit 0 active, and vertex attributes 0 to 2 disabled.
         */
        private void resetGlState() {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);

            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glDisableVertexAttribArray(0);
            GLES20.glDisableVertexAttribArray(1);
            GLES20.glDisableVertexAttribArray(2);
        }

        /**
         * The initial size sets only the first allocation of mPixelBytes; onRender replaces both
         * buffers on the first frame.
         */
        private int mTextureWidth = 1920;
        private int mTextureHeight = 1080;
        ByteBuffer mPixelBuffer = null;
        byte[] mPixelBytes = new byte[mTextureWidth * mTextureHeight * 4];
        //当前的VFX ID
        private int mVfxID = -1;
        private Bitmap mBitmap = null;
        private boolean mFirstFrame = true;
        private int mImageWidth = 0;
        private int mImageHeight = 0;
        private boolean mInitialized = false;

        /**
         * The last value returned by showHandEffect for lightening; it persists across odd frames,
         * and 1 enables body segmentation.
         */
        private int mLighteningState = 0;
        private int mRenderState = 0;
        private int mPendingState = 0;
    }
}
