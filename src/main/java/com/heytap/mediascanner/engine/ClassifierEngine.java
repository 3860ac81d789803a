/*
 * Labels images and videos with a native classifier and keeps results in a label table so a URI
 * already labelled is not classified again. A factory builds the engine only when the native
 * libraries in the static block loaded, then loads the models from a path map. classify returns a
 * Single that first checks the table and otherwise starts a classifier task whose callbacks emit a
 * LabelInfo. On success, new non-empty labels are written to the table, and disposing the Single
 * cancels the running task. Work is subscribed on the IO scheduler.
 */
package com.heytap.mediascanner.engine;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.heytap.mediascanner.engine.classifier.IClassifier;
import com.heytap.mediascanner.engine.classifier.OuaClassifier;
import com.heytap.mediascanner.resource.room.entity.LabelEntity;
import com.heytap.mediascanner.resource.room.helper.LabelTable;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class ClassifierEngine {
    private static final String TAG = "ClassifierEngine";
    /**
     * Written by the static block when the class loads; create refuses to build an engine while it
     * is false.
     */
    private static boolean soLoaded = false;
    private OuaClassifier classifier;

    /**
     * Result of one classify call: whether it came from the table and whether it still needs
     * storing, plus the URI, media type and label scores.
     */
    public static class LabelInfo {
        private boolean mIsFromDb = false;
        private boolean mNeedStore = false;
        private Uri mUri = null;
        private int mediaType = -1;
        private Map<String, Float> mLabel = null;

        public LabelInfo(boolean isFromDb, boolean needStore, Uri uri, int mediaType, Map<String, Float> label) {
            this.mIsFromDb = isFromDb;
            this.mNeedStore = needStore;
            this.mUri = uri;
            this.mediaType = mediaType;
            this.mLabel = label;
        }

        public Map<String, Float> getLabels() {
            return mLabel;
        }

        @Override
        public String toString() {
            return "LabelInfo{" +
                    "mIsFromDb=" + mIsFromDb +
                    ", mNeedStore=" + mNeedStore +
                    ", mUri=" + mUri +
                    ", mediaType=" + mediaType +
                    ", mLabel=" + mLabel +
                    '}';
        }
    }

    private ClassifierEngine() {
        classifier = new OuaClassifier();
    }

    private LabelEntity findEntity(Uri uriInfo) {
        return LabelTable.getInstance().getEntityByPath(uriInfo.toString());
    }

    /**
     * Returns null instead of an engine when the native libraries failed to load, so callers must
     * check the result.
     */
    public static final ClassifierEngine create(Context context, Map<String, String> modelMap) {
        if (!soLoaded) {
            Debugger.logError(TAG, "create error ,initInnerSoSuceess fail");
            return null;
        }
        ClassifierEngine engine = new ClassifierEngine();
        engine.initClassifier(context, modelMap);
        return engine;
    }

    private void initClassifier(Context context, Map<String, String> modelMap) {
        String videoModel = modelMap.get("video_model");
        String imageModel = modelMap.get("image_model");
        // The same labelFile entry serves as the label list for both the video and the image
        // model.
        String videoLabels = modelMap.get("labelFile");
        String imageLabels = modelMap.get("labelFile");
        classifier.loadModels(context, videoModel, imageModel, videoLabels, imageLabels);
    }

    public Single<LabelInfo> classify(final Uri uri, final int mediaType) {
        // One-element array so the anonymous callback can store the task id that the dispose
        // action needs for cancelling. It stays empty when labels come from the table, so nothing
        // is cancelled then.
        final String[] taskIds = {""};
        return Single.create(new SingleOnSubscribe<LabelInfo>() {

            @Override
            public void subscribe(final SingleEmitter<LabelInfo> emitter) throws Exception {
                LabelEntity entity = findEntity(uri);
                // A stored entry with a non-empty label map skips classification and is emitted
                // with needStore false, so doOnSuccess does not insert it again.
                if (hasLabels(entity)) {
                    emitter.onSuccess(new LabelInfo(true, false, uri, entity.getMediaType(), entity.getLabels()));
                    return;
                }
                Debugger.logDebug(TAG, "runOnSingleAsync, run:" + uri.toString());
                taskIds[0] = classifier.classify(uri, mediaType, new IClassifier.IClassifierListener() {
                    @Override
                    public void onSuccess(String taskId, Map<String, Float> labels) {
                        boolean hasLabel = labels != null && !labels.isEmpty();
                        emitter.onSuccess(new LabelInfo(false, hasLabel, uri, mediaType, labels));
                    }

                    @Override
                    public void onCancel(String taskId, Map<String, Float> labels) {
                        // A cancelled task still emits its partial labels as a success; they are
                        // stored when the map is not empty.
                        boolean hasLabel = labels != null && !labels.isEmpty();
                        emitter.onSuccess(new LabelInfo(false, hasLabel, uri, mediaType, labels));
                    }

                    @Override
                    public void onError(String taskId) {
                        // tryOnError does not throw if the Single was already disposed. The
                        // message carries whatever string the classifier passed, which is not
                        // always a task id.
                        emitter.tryOnError(new Throwable(taskId));
                    }
                });
            }
        }).doOnDispose(new Action() {
            @Override
            public void run() throws Exception {
                if (!TextUtils.isEmpty(taskIds[0])) {
                    ClassifierEngine.this.cancel(taskIds[0]);
                }
            }
        }).doOnSuccess(new Consumer() {
            @Override
            public void accept(Object labelInfo) throws Exception {
                store((LabelInfo) labelInfo);
            }

            public void store(LabelInfo entity) throws Exception {
                // Only fresh, non-empty results are inserted; table hits and empty results are
                // skipped.
                if (entity.mNeedStore) {
                    LabelEntity labelEntity = new LabelEntity();
                    labelEntity.setMediaType(entity.mediaType);
                    labelEntity.setPath(entity.mUri.toString());
                    labelEntity.setLabels(entity.mLabel);
                    LabelTable.getInstance().insert(labelEntity);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * False for a missing entry, a null label map or an empty one.
     */
    private boolean hasLabels(LabelEntity entity) {
        boolean notEmpty = entity != null && entity.getLabels() != null && !entity.getLabels().isEmpty();
        if (notEmpty) {
            Debugger.logDebug(TAG, "isLabelNotEmpty. not empty:" + JsonUtil.toJson(entity.getLabels()));
        }
        return notEmpty;
    }

    public void cancel(String taskId) {
        classifier.cancel(taskId);
    }

    /**
     * Closing runs on a new thread so the caller does not wait; the catch only covers starting
     * that thread, not errors inside close.
     */
    public void close() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    classifier.close();
                }
            }).start();
        } catch (Exception e) {
            Debugger.logError(TAG, " ouaClassifier close error = " + e.getMessage());
        }
    }

    public String getVersion() {
        return classifier.getVersion();
    }

    static {
        // Both native libraries must load for soLoaded to become true. UnsatisfiedLinkError is
        // caught along with exceptions, so class loading does not fail.
        try {
            System.loadLibrary("opencv_java4");
            System.loadLibrary("c++_shared");
            soLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            Debugger.logError(TAG, "initInnerSo error e:" + e.getMessage());
            soLoaded = false;
        }
    }
}
