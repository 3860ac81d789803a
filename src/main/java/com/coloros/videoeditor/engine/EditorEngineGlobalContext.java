/*
 * Holds process-wide editing engine state as a lazily created singleton: one effect manager, one
 * video filter manager, one file helper, one shared Gson and a lazily built asset manager.
 * Engines, file converters and timelines are instead built fresh on each call. init counts its
 * callers, sets up the streaming SDK context on the main thread and enables engine statistics with
 * an error observer. The Gson instance carries type adapters for the interface and abstract engine
 * types, so serialized editing data can be read back into concrete classes.
 */
package com.coloros.videoeditor.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.data.BaseWaterMark;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IEffectManager;
import com.coloros.videoeditor.engine.base.interfaces.IFileConverter;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoFilterManager;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.engine.meicam.MeicamEditorEngine;
import com.coloros.videoeditor.engine.meicam.MeicamEffectManager;
import com.coloros.videoeditor.engine.meicam.MeicamFileHelper;
import com.coloros.videoeditor.engine.meicam.MeicamVideoFilterManager;
import com.coloros.videoeditor.engine.meicam.data.MeicamAssetManager;
import com.coloros.videoeditor.engine.meicam.data.MeicamFileConverter;
import com.coloros.videoeditor.engine.meicam.data.MeicamTimeline;
import com.coloros.videoeditor.engine.module.BaseCaptionAdapter;
import com.coloros.videoeditor.engine.module.BaseCaptionTemplateAdapter;
import com.coloros.videoeditor.engine.module.BaseStickerAdapter;
import com.coloros.videoeditor.engine.module.BaseVideoFxAdapter;
import com.coloros.videoeditor.engine.module.BaseWaterMarkAdapter;
import com.coloros.videoeditor.engine.module.TimelineEffectAdapter;
import com.coloros.videoeditor.engine.module.TimelineInterfaceAdapter;
import com.coloros.videoeditor.engine.module.VideoClipEffectAdapter;
import com.coloros.videoeditor.engine.satistics.EngineStatistic;
import com.coloros.videoeditor.engine.satistics.EngineStatisticHandler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meicam.sdk.NvsStreamingContext;

/**
 * Global context of meicam method.
 *
 */

public class EditorEngineGlobalContext {

    private static final String TAG = "EditorEngineGlobalContext";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile EditorEngineGlobalContext instance;
    private MeicamAssetManager assetManager;
    private IEffectManager effectManager;
    private IVideoFilterManager videoFilterManager;
    private MeicamFileHelper fileHelper;
    /**
     * Incremented on each init call; in this class it is only logged.
     */
    private int referenceCount = 0;
    private Gson gson;

    private EditorEngineGlobalContext() {
        this.effectManager = new MeicamEffectManager();
        this.videoFilterManager = new MeicamVideoFilterManager();
        this.fileHelper = new MeicamFileHelper();
        // Adapters are registered for ITimeline and for the base effect, caption, sticker, fx and
        // watermark types, which Gson cannot build on its own when reading JSON. serializeNulls
        // keeps null fields in the output. enableComplexMapKeySerialization writes maps with
        // object keys as key/value arrays. disableHtmlEscaping leaves characters such as < and &
        // as written.
        this.gson = new GsonBuilder()
                .registerTypeAdapter(ITimeline.class, new TimelineInterfaceAdapter())
                .registerTypeAdapter(BaseVideoTimelineEffect.class, new TimelineEffectAdapter())
                .registerTypeAdapter(BaseCaption.class, new BaseCaptionAdapter())
                .registerTypeAdapter(BaseSticker.class, new BaseStickerAdapter())
                .registerTypeAdapter(BaseVideoFx.class, new BaseVideoFxAdapter())
                .registerTypeAdapter(BaseVideoClipEffect.class, new VideoClipEffectAdapter())
                .registerTypeAdapter(BaseCaptionTemplate.class, new BaseCaptionTemplateAdapter())
                .registerTypeAdapter(BaseWaterMark.class, new BaseWaterMarkAdapter())
                .serializeNulls()
                .enableComplexMapKeySerialization()
                .disableHtmlEscaping()
                .create();
    }

    public static EditorEngineGlobalContext getInstance() {
        // The lock is taken only on first use; the second null check stops two threads that both
        // passed the first check from creating two instances.
        if (instance == null) {
            synchronized (EditorEngineGlobalContext.class) {
                if (instance == null) {
                    instance = new EditorEngineGlobalContext();
                }
            }
        }
        return instance;
    }

    /**
     * init the meicam context.
     * @param context context
     */
    public synchronized void init(Context context) {
        // Synchronized on the instance, so concurrent init calls count and run SDK setup one after
        // another.
        referenceCount++;
        Debugger.logDebug(TAG, "init the meicam context,and the current referenceCount is" + " = " + referenceCount);
        initStreamingContext(context);
        EngineStatistic.getInstance().enable();
        EngineStatistic.getInstance().addErrorObserver(errorObserver);
    }

    /**
     * init streaming context.
     **/
    public void initStreamingContext(final Context context) {
        String license;
        // The license asset depends on whether the running app's package name equals this fixed
        // name, compared without regard to case.
        if ("com.oplus.videoeditor".equalsIgnoreCase(context.getPackageName())) {
            license = "assets:/MEICAM_LICENSE_PLACEHOLDER_A.lic";
        } else {
            license = "assets:/MEICAM_LICENSE_PLACEHOLDER_B.lic";
        }
        // The SDK is initialised on the main thread: directly when already there, otherwise posted
        // to the main looper. In the posted case this method returns before setup has run.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // Reader limits are set before init; the posted branch repeats the same three calls.
            NvsStreamingContext.setMaxIconReader(1);
            NvsStreamingContext.setMaxReaderCount(10);
            NvsStreamingContext.init(context.getApplicationContext(), license, 3).setImageReaderCount(10);
        } else {
            final String captureLicense = license;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    NvsStreamingContext.setMaxIconReader(1);
                    NvsStreamingContext.setMaxReaderCount(10);
                    NvsStreamingContext.init(context.getApplicationContext(), captureLicense, 3).setImageReaderCount(10);
                }
            });
        }
    }

    //create EditorEngine.
    public EditorEngine createEditorEngine() {
        // Builds a new engine on every call; nothing here keeps or reuses it.
        return new MeicamEditorEngine();
    }

    //create FileConverter.
    public IFileConverter createFileConverter() {
        return new MeicamFileConverter();
    }

    //get EffectManager.
    public IEffectManager getEffectManager() {
        return effectManager;
    }

    //get AssetManager.
    public synchronized IAssetManager getAssetManager(Context context) {
        // Created on first request under the instance lock, then the same instance is returned to
        // every later caller.
        if (assetManager == null) {
            assetManager = new MeicamAssetManager();
        }
        return assetManager;
    }

    //get VideoFilterManager.
    public IVideoFilterManager getVideoFilterManager() {
        return videoFilterManager;
    }

    //get max file support speed.
    public float getFileDuration(String uri) {
        // Returns whatever fileHelper.getMaxSupportSpeed reports for the uri.
        return fileHelper.getMaxSupportSpeed(uri);
    }

    //get engine globe Gson.
    public Gson getGson() {
        return gson;
    }

    //get file message.
    public IAVFileInfo getAVFileInfo(String uri) {
        return fileHelper.createAvFileInfo(uri);
    }

    //create timeline.
    public ITimeline createTimeline(int width, int height, int fps) {
        // Each call builds a separate timeline sized and timed from the arguments; for example,
        // 1920, 1080, 30 gives a 1920x1080 timeline at 30 fps.
        MeicamTimeline timeline = new MeicamTimeline();
        timeline.setVideoSize(width, height);
        timeline.setFps(fps);
        return timeline;
    }

    /**
     * Turns engine error reports into statistic actions and submits them to EngineStatistic.
     */
    private EngineStatistic.EngineErrorObserver errorObserver = new EngineStatistic.EngineErrorObserver() {

        @Override
        public void onStatistic(EngineStatistic.EngineStatisticTarget target) {
            Debugger.logError(TAG, "EditErrorObserver,onError");
            if (target != null) {
                String functionOper = "";
                EngineStatisticHandler.DefaultStatisticAction dataTypeAction = null;
                // Codes "5" and "0" build an action of type 1. It carries the target data as its
                // operation text when that data is a String, and an empty string otherwise. Any
                // other code leaves the action null, and that null is still submitted.
                switch (target.functionOper) {
                    case "5":
                    case "0":
                        if (target.data instanceof String) {
                            functionOper = (String) target.data;
                        }
                        dataTypeAction = new EngineStatisticHandler.DefaultStatisticAction(1, target, functionOper);
                        break;
                }
                EngineStatistic.getInstance().submitAction(dataTypeAction);
            }
        }
    };
}
