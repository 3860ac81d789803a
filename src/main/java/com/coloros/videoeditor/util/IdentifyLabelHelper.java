/*
 * Classifies images and videos with a native engine and counts how often each label appears across
 * a set of picked items. createInstance builds the engine off the main thread from SDK resource
 * paths and, once it is ready, starts any queued work. Each URI becomes a task held in a queue and
 * an index. Every classification result is stored in a label cache keyed by the URI string, and
 * every finished task starts the next one. identifyLabels races a one-second timer against a pass
 * that reads the cache, so callers get either a success or a timeout carrying whatever counts were
 * available. All engine callbacks are observed on the main thread, which is where the shared maps
 * are updated.
 */
package com.coloros.videoeditor.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.common.repository.SDKConfigRepository;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.UriUtils;
import com.heytap.mediascanner.engine.ClassifierEngine;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class IdentifyLabelHelper {
    private static final String TAG = "IdentifyLabelHelper";

    /**
     * Engine used by executeTask; it stays null until initialization succeeds, and tasks submitted
     * before then only wait in the queue.
     */
    private ClassifierEngine classifierEngine;
    /**
     * Tasks that have not been handed to the engine yet. executeTask polls from the head, so a
     * task that is running is no longer in this list.
     */
    private LinkedList<ClassifierMediaTask> pendingTasks = new LinkedList<>();
    /**
     * Every submitted task, whether waiting or running, keyed by the URI string. It blocks
     * duplicate submissions until removeTask drops the entry.
     */
    private HashMap<String, ClassifierMediaTask> tasksByUri = new HashMap<>();
    /**
     * Subscription of each running classify call, keyed by the Uri object, so that a single task
     * or all of them can be cancelled.
     */
    private HashMap<Uri, Disposable> disposablesByUri = new HashMap<>();
    /**
     * Label-to-confidence maps from successful classifications, keyed by the URI string. Entries
     * are only added, never cleared.
     */
    private HashMap<String, Map<String, Float>> labelCache = new HashMap<>();

    /**
     * Private, so instances come from createInstance, which also starts engine setup.
     */
    private IdentifyLabelHelper() {
    }

    /**
     * Chains two steps on a new thread: read the resource map, then build the engine from it. A
     * null map or a null engine ends the chain with an error, which is only logged, and
     * classifierEngine stays null.
     */
    private void initClassifierEngine() {
        Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, String>> emitter) throws Exception {
                Map<String, String> SDKResourceList = SDKConfigRepository.getInstance().querySdkResourceList("oua_classifier");
                if (SDKResourceList == null) {
                    emitter.tryOnError(new Throwable("initClassifierEngine SDKResourceList empty"));
                } else {
                    emitter.onNext(SDKResourceList);
                }
            }
        }).concatMap(new Function<Map<String, String>, ObservableSource<ClassifierEngine>>() {
            @Override
            public ObservableSource<ClassifierEngine> apply(final Map<String, String> map) throws Exception {
                return Observable.create(new ObservableOnSubscribe<ClassifierEngine>() {
                    @Override
                    public void subscribe(ObservableEmitter<ClassifierEngine> emitter) throws Exception {
                        // createClassifierEngine releases any existing engine first, so calling it
                        // again replaces the previous engine.
                        ClassifierEngine engine = createClassifierEngine(AppUtil.getInstance().getAppGlobal().getAppContext(), map);
                        if (engine == null) {
                            emitter.tryOnError(new Throwable("initClassifierEngine engine create error"));
                        } else {
                            emitter.onNext(engine);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ClassifierEngine>() {
                    @Override
                    public void accept(ClassifierEngine engine) throws Exception {
                        classifierEngine = engine;
                        if (classifierEngine != null) {
                            Debugger.logDebug(TAG, "initClassifierEngine success. version:" + classifierEngine.getVersion());
                        }
                        // Starts one queued task with priority; after that, each completion starts
                        // the next one.
                        executeTask(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logError(TAG, "initClassifierEngine finish error " + throwable.getMessage());
                    }
                });
    }

    public static IdentifyLabelHelper createInstance() {
        IdentifyLabelHelper identifyLabelHelper = new IdentifyLabelHelper();
        identifyLabelHelper.initClassifierEngine();
        return identifyLabelHelper;
    }

    /**
     * Reports through the listener exactly once per call. It reports an error for a null or empty
     * list; otherwise it reports success or timeout, whichever source emits first.
     */
    public void identifyLabels(final List<PickerUtils.PickerItemInfo> items, final OnIdentifyListener listener) {
        if (null == items || items.isEmpty()) {
            notifyError(listener, "data is empty");
            return;
        }

        // firstElement keeps only the first emission and disposes the other source. The label
        // source runs synchronously on the main thread and emits without waiting for
        // classification, so its result counts only labels that were already cached; the Long from
        // the timer means the timer won.
        Observable.merge(createTimeoutObservable(), buildLabelSource(items)).firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object data) throws Exception {
                        // timeout
                        if (data instanceof Long) {
                            // On timeout, the counts are rebuilt using labels that already exist
                            // on the item first, and the cache for its path otherwise.
                            HashMap<String, Integer> labelMap = new HashMap<String, Integer>();
                            for (PickerUtils.PickerItemInfo item : items) {
                                if (item.labelNames != null && !item.labelNames.isEmpty()) {
                                    accumulateLabelCounts(labelMap, item.labelNames);
                                    continue;
                                }
                                accumulateLabelCounts(labelMap, getLabelCache().get(item.path));
                            }
                            notifyTimeout(listener, labelMap);
                        } else {
                            // Anything that is not a Long can only be the HashMap emitted by
                            // buildLabelSource.
                            HashMap<String, Integer> result = (HashMap<String, Integer>) data;
                            notifySuccess(listener, result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        notifyError(listener, throwable.getMessage());
                    }
                });
    }

    /**
     * Counts labels for items that are already cached and queues classification for the rest, so a
     * later call can find them in the cache.
     */
    private Observable<Object> buildLabelSource(final List<PickerUtils.PickerItemInfo> items) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                HashMap<String, Integer> labelMap = new HashMap<String, Integer>();
                for (PickerUtils.PickerItemInfo item : items) {
                    String path = item.path;
                    Uri imageUri = UriUtils.toUri(path);
                    // Items with an empty path, or a path that cannot be turned into a Uri, are
                    // skipped and add nothing to the counts.
                    if (TextUtils.isEmpty(item.path) || imageUri == null) {
                        Debugger.logError(TAG, "path is empty!");
                        continue;
                    }
                    Map<String, Float> values = getLabelCache().get(path);
                    if (values != null) {
                        accumulateLabelCounts(labelMap, values);
                    } else {
                        // An uncached item is queued without priority; its labels are not counted
                        // in this emission.
                        submitUriTask(imageUri, item.isPicture());
                    }
                }
                emitter.onNext(labelMap);
                emitter.onComplete();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns null when the map is null or empty, when any of the four paths is missing, or when
     * any file does not exist. Only after all four checks pass is the native library loaded and
     * the engine created.
     */
    public ClassifierEngine createClassifierEngine(Context context, Map<String, String> resMap) {
        // The old engine is closed even when no new one can be built, which leaves
        // classifierEngine null afterwards.
        releaseClassifierEngine();
        if (resMap == null || resMap.isEmpty()) {
            return null;
        }

        String soPath = resMap.get("decoder_so");
        String imgModelPath = resMap.get("image_model");
        String videoModelPath = resMap.get("video_model");
        String labelFilePath = resMap.get("labelFile");
        if (soPath == null || imgModelPath == null
                || videoModelPath == null || labelFilePath == null
                || !new File(soPath).exists()
                || !new File(imgModelPath).exists()
                || !new File(videoModelPath).exists()
                || !new File(labelFilePath).exists()) {
            return null;
        }
        Debugger.logDebug(TAG, "createClassifier so:" + soPath);
        // The native library has to be loaded before ClassifierEngine.create.
        System.load(soPath);
        Debugger.logError(TAG, "createImageClassifier, success");
        return ClassifierEngine.create(context.getApplicationContext(), resMap);
    }

    private void releaseClassifierEngine() {
        if (classifierEngine != null) {
            classifierEngine.close();
            classifierEngine = null;
        }
    }

    public HashMap<String, Map<String, Float>> getLabelCache() {
        return labelCache;
    }

    public void submitUriTask(Uri uri, boolean isPicture) {
        submitClassifierTask(false, uri, isPicture);
    }

    /**
     * hasPriority is passed on to executeTask, so it decides whether this call may start work when
     * five or more tasks are waiting.
     */
    public void submitClassifierTask(boolean hasPriority, Uri uri, boolean isPicture) {
        Debugger.logDebug(TAG, "submitClassifierTask,uri:" + uri.toString());
        // A URI that is already cached, or already has a task, is ignored, so repeated calls
        // create no duplicate work.
        Map<String, Float> value = labelCache.get(uri.toString());
        if (value != null) {
            Debugger.logDebug(TAG, "submitClassifierTask, has cache");
            return;
        }
        ClassifierMediaTask currentTask = tasksByUri.get(uri.toString());
        if (currentTask != null) {
            Debugger.logDebug(TAG, "submitClassifierTask, already In task");
            return;
        }
        // Task type is 1 for pictures and 2 for everything else.
        ClassifierMediaTask task = new ClassifierMediaTask(uri, isPicture ? 1 : 2);
        tasksByUri.put(uri.toString(), task);
        pendingTasks.add(task);
        // The task stays queued when there is no engine yet; initClassifierEngine starts it once
        // the engine is ready.
        if (classifierEngine == null) {
            Debugger.logError(TAG, "submitClassifierTask,ClassifierEngine == null");
            return;
        }
        executeTask(hasPriority);
    }

    /**
     * A task that is still waiting is dropped from the queue. A running task has its subscription
     * disposed, which suppresses its callbacks, so the entry is removed here and the next task is
     * started in their place.
     */
    public void removeClassifierTask(String uri) {
        ClassifierMediaTask currentTask = tasksByUri.get(uri);
        // For an unknown URI, currentTask is null; contains then finds nothing, and the disposable
        // lookup below falls through to return.
        boolean isContains = pendingTasks.contains(currentTask);
        Debugger.logDebug(TAG, "removeClassifierTask,uri" + uri + ",isContains:" + isContains);
        if (isContains) {
            removeTask(currentTask);
            return;
        }
        // disposables are keyed by the task's Uri, not by its string form
        Disposable disposable = (currentTask != null) ? disposablesByUri.get(currentTask.uri) : null;
        if (disposable == null || disposable.isDisposed()) {
            return;
        }
        disposable.dispose();
        removeTask(currentTask);
        executeTask(true);
    }

    /**
     * Runs the next pending task.
     *
     * @param hasPriority run even when five or more tasks are pending
     */
    private void executeTask(boolean hasPriority) {
        // Starts at most one task per call. Each success or error calls this again with priority,
        // which drains the queue one completion at a time. For example, with 6 tasks waiting, a
        // plain submit starts nothing, but the next completion starts the following task.
        int size = pendingTasks.size();
        Debugger.logDebug(TAG, "executeTask:" + size);
        if (!hasPriority && size >= 5) {
            return;
        }
        if (size <= 0) {
            return;
        }
        // poll removes the task from the queue before it runs; tasksByUri still holds it until
        // removeTask.
        final ClassifierMediaTask task = pendingTasks.poll();
        if (task == null || task.uri == null) {
            Debugger.logError(TAG, "executeTask task null");
            if (task != null) {
                removeTask(task);
            }
            return;
        }
        // Local copy of the field, so the classify call below uses the same engine that was just
        // checked for null.
        ClassifierEngine engine = classifierEngine;
        if (engine == null) {
            Debugger.logError(TAG, "executeTask error: mClassifierEngine == null");
            return;
        }
        engine.classify(task.uri, task.taskType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ClassifierEngine.LabelInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored as soon as the subscription is made, so removeClassifierTask and
                        // cancelIdentifyLabel can reach a task that is running.
                        disposablesByUri.put(task.uri, d);
                    }

                    @Override
                    public void onSuccess(ClassifierEngine.LabelInfo labelInfo) {
                        if (labelInfo != null && labelInfo.getLabels() != null && !labelInfo.getLabels().isEmpty()) {
                            // Only non-empty label maps are cached; a task with an empty result
                            // can therefore be submitted again later.
                            labelCache.put(task.uri.toString(), labelInfo.getLabels());
                            Debugger.logDebug(TAG, "executeTask onSuccess:" + labelInfo.toString());
                        } else {
                            Debugger.logDebug(TAG, "executeTask onSuccess, label empty");
                        }
                        removeTask(task);
                        // The task is cleared before the next one starts, so an identical URI may
                        // be queued again after this point.
                        executeTask(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        removeTask(task);
                        executeTask(true);
                    }
                });
    }

    /**
     * Clears the task from all three task structures; the Uri-based entries are skipped when the
     * task has no Uri.
     */
    private void removeTask(ClassifierMediaTask task) {
        pendingTasks.remove(task);
        if (task.uri != null) {
            tasksByUri.remove(task.uri.toString());
            disposablesByUri.remove(task.uri);
        }
    }

    /**
     * One unit of classification work. taskType is passed straight to ClassifierEngine.classify.
     */
    public static class ClassifierMediaTask {
        public Uri uri;
        public int taskType;

        public ClassifierMediaTask(Uri uri, int type) {
            this.uri = uri;
            this.taskType = type;
        }
    }

    /**
     * Accumulate the number of each label in the media.
     *
     * @param labels input labels
     */
    public static void accumulateLabelCounts(HashMap<String, Integer> labelMap, Map<String, Float> labels) {
        // Adds one to a label's count for each item that carries it; confidence values are
        // ignored. For example, {cat:1} merged with {cat:0.9, dog:0.4} becomes {cat:2, dog:1}.
        if (labels == null || labels.isEmpty()) {
            return;
        }
        for (String label : labels.keySet()) {
            int categoryNum = 1;
            if (labelMap.containsKey(label)) {
                Integer num = labelMap.get(label);
                if (num != null) {
                    categoryNum = num + 1;
                }
            }
            labelMap.put(label, categoryNum);
        }
    }

    /**
     * Accumulate the number of each label in the media.
     *
     * @param labels input labels
     */
    public static void accumulateLabelCounts(HashMap<String, Integer> labelMap, List<String> labels) {
        if (labels == null || labels.isEmpty()) {
            return;
        }
        // Unlike the Map form, a label that is repeated in the list is counted once per
        // occurrence, so ["cat","cat"] adds 2 to cat.
        for (String label : labels) {
            int categoryNum = 1;
            if (labelMap.containsKey(label)) {
                Integer num = labelMap.get(label);
                if (num != null) {
                    categoryNum = num + 1;
                }
            }
            labelMap.put(label, categoryNum);
        }
    }

    /**
     * Emits a single Long after 1000 ms; identifyLabels treats that value as its timeout signal.
     */
    private Observable<Long> createTimeoutObservable() {
        return Observable.timer(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Disposes every live classify subscription. Disposed calls deliver no further callbacks, so
     * their entries stay in the maps and no next task is started from them.
     */
    public void cancelIdentifyLabel() {
        try {
            if (!disposablesByUri.isEmpty()) {
                Iterator<Map.Entry<Uri, Disposable>> it = disposablesByUri.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Uri, Disposable> entry = it.next();
                    Disposable value = entry.getValue();
                    if (value != null && !value.isDisposed()) {
                        value.dispose();
                    }
                }
            }
        } catch (Exception e) {
            Debugger.logError(TAG, "IdentifyLabelHelper cancelIdentifyLabel error");
        }
    }

    /**
     * Cancels running work before closing the engine.
     */
    public void destroy() {
        cancelIdentifyLabel();
        releaseClassifierEngine();
    }

    private void notifyTimeout(OnIdentifyListener listener, HashMap<String, Integer> result) {
        Debugger.logError(TAG, "identify label timeout");
        if (null != listener) {
            listener.onIdentifyTimeout(result, "identify timeout");
        }
    }

    private void notifySuccess(OnIdentifyListener listener, HashMap<String, Integer> result) {
        Debugger.logDebug(TAG, "identify label success");
        if (null != listener) {
            listener.onIdentifySuccess(result, "identify success");
        }
    }

    private void notifyError(OnIdentifyListener listener, String message) {
        Debugger.logError(TAG, "an error occurred in the identify label, msg = " + message);
        if (null != listener) {
            listener.onIdentifyError(message);
        }
    }

    /**
     * Receives exactly one of the three outcomes for each identifyLabels call.
     */
    public interface OnIdentifyListener {
        void onIdentifyTimeout(HashMap<String, Integer> result, String msg);

        void onIdentifyError(String message);

        void onIdentifySuccess(HashMap<String, Integer> result, String message);
    }
}
