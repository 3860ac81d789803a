package com.coloros.videoeditor.editor.operation;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.template.UserSegmentSelector;

import java.util.Map;
import java.util.Stack;

/**
 * 保存操作帮助类
 */
public class OperationSaveHelper {
    /**
     * Log tag shared by every Debugger call in this class.
     */
    private static final String TAG = "OperationSaveHelper";

    /**
     * 最大操作步数限制
     */
    private static final int REVERT_STACK_LIMIT = 50;

    /**
     * Stores the draft settings that later saves depend on. replaceFlag also decides whether save
     * records anything at all (see save), and aiCacheHelper and segmentSelector are dereferenced
     * inside the draft-write job, so both must be non-null before the first save that reaches that
     * job.
     */
    public void configure(long draftId, AiCacheSaveHelper aiCacheHelper,
                          UserSegmentSelector segmentSelector, boolean replaceFlag) {
        // The draft job reads this field through OperationSaveHelper.this when it runs, not when
        // it is submitted, so a configure call made while a job is still queued changes the id
        // that job writes with.
        this.draftId = draftId;
        this.aiCacheHelper = aiCacheHelper;
        this.segmentSelector = segmentSelector;
        this.replaceFlag = replaceFlag;
    }

    /**
     * Reports the saving flag. saveCurrentTimeline sets it to true once it is past its main-thread
     * check, and in this class only the constructor sets it to false.
     */
    public boolean getSaving() {
        return saving;
    }

    /**
     * Source of the picker item list that the draft-write job passes to
     * DraftDataManager.saveTimeLine; read at the moment the job runs.
     */
    private UserSegmentSelector segmentSelector;

    /**
     * Supplies getTopCache() to the draft-write job; it is read when the job runs, so it must be
     * set through configure before a step is recorded with the draft write enabled.
     */
    private AiCacheSaveHelper aiCacheHelper;

    /**
     * 引擎对象
     */
    private EditorEngine editorEngine;

    /**
     * 撤销和重做的操作栈，注意：Stack是继承Vector，自带线程安全机制，不额外加锁
     */
    private Stack<SaveInfo> undoStack;
    /**
     * Redo entries, each holding the timeline that was current just before an undo, pushed by
     * saveRevertInfo and popped by restoreRevert. A new step recorded through save clears it,
     * while a step re-recorded by revert keeps it.
     */
    private Stack<SaveInfo> revertStack;

    /**
     * 操作变更监听
     */
    private OperationSaveListener listener;

    /**
     * 基础时间线
     */
    private ITimeline basicTimeline;

    /**
     * Used to read string resources, and cast to EditorActivity inside saveCurrentTimeline to
     * fetch the timeline that is written to the draft. When it is null, undoReplaceStr is not
     * loaded in the constructor and getContraryOperaName returns names unchanged.
     */
    private Context context;

    /**
     * Cached name of the clip-replace step that isUsedReplace compares undo entries against;
     * loaded in the constructor, or on demand when the constructor had no context.
     */
    private String undoReplaceStr = null;


    /**
     * Callbacks fired from the main-thread paths. onStackChanged receives the sizes of both stacks
     * after a push, pop, trim or reset, and onOperationChanged receives the entry that undo or
     * revert just handled.
     */
    public interface OperationSaveListener {
        /**
         * 栈变更(增删)回调
         *
         * @param undoCount   剩下的撤销栈数量
         * @param revertCount 剩下的重做栈数量
         */
        void onStackChanged(int undoCount, int revertCount);

        /**
         * 操作名称回调
         */
        void onOperationChanged(SaveInfo saveInfo);
    }

    /**
     * Handle of the most recent draft-write job. saveCurrentTimeline calls cancel on it before it
     * may submit a replacement, and isSaveFinished reads its result.
     */
    private Future<Boolean> saveFuture;
    /**
     * Draft id handed to the draft-write job; the job substitutes -1 when DraftDataManager has no
     * current draft directory.
     */
    private long draftId;
    /**
     * When true, save only marks the engine ready unless skipSave is also set; the value is also
     * passed on to DraftDataManager.saveTimeLine.
     */
    private boolean replaceFlag;
    private boolean saving;
    /**
     * Together with replaceFlag this selects the save path: replaceFlag true and skipSave false
     * records nothing, while replaceFlag true and skipSave true records the step but leaves out
     * the draft write.
     */
    private boolean skipSave = false;
    /**
     * When true, each recorded step only marks the engine ready and no draft-write job is
     * submitted, whatever replaceFlag is.
     */
    private boolean forceSave = false;
    /**
     * Set when a step is recorded; cleared by setModified(false) once the result is the new
     * baseline.
     */
    private boolean modified = false;

    /**
     * Extra opposite-name pairs that getContraryOperaName checks before its chain of comparisons.
     * The map is static, so every instance reads and fills the same map.
     */
    private static volatile Map<String, String> contraryNameMap = new ArrayMap<>();

    /**
     * Both stacks start empty and basicTimeline starts null, so before saveBasicTimeline runs, an
     * undo that empties the stack gets null back from restoreTimeline and does not load a
     * timeline.
     */
    public OperationSaveHelper(Context context, EditorEngine editorEngine) {
        this.editorEngine = editorEngine;
        // Plain Stack instances; pushes and pops add and remove at the end of the underlying
        // Vector, so index 0 always holds the oldest entry still kept.
        undoStack = new Stack<>();
        revertStack = new Stack<>();
        this.context = context;
        // With a null context the replace-step name stays null here, and isUsedReplace tries again
        // with the context it is given.
        if (context != null) {
            undoReplaceStr = context.getString(R.string.editor_undo_clip_replace);
        }
        saving = false;
        // Must come after this.context is assigned, because initContraryNameMap reads that field
        // and fills nothing when it is null.
        initContraryNameMap();
    }

    /**
     * Read only by save and saveCurrentTimeline, so a change affects the next recorded step and
     * leaves existing history alone.
     */
    public void setSkipSave(boolean skipSave) {
        this.skipSave = skipSave;
    }

    /**
     * Checked at the end of saveCurrentTimeline, after the step has already been pushed, so
     * forcing it only changes whether the draft job is submitted.
     */
    public void setForceSave(boolean forceSave) {
        this.forceSave = forceSave;
    }

    /**
     * save sets this to true after each recorded step; undo and revert leave it unchanged, so only
     * callers clear it.
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * 保存当前时间轴状态到最先的基准位置
     */
    public void saveBasicTimeline() {
        Debugger.logDebug(TAG, "saveBasicTimeline");
        // Off the main thread the previous basic timeline is kept unchanged, and the caller gets
        // no indication that nothing was stored.
        if (!Utils.isMainThread()) {
            Debugger.logError(TAG, "saveCurrentAsBasic, not in main thread");
            return;
        }
        // Keeps the engine's timeline object itself; restoreTimeline loads a clone of it, so the
        // stored basic state does not take on later edits made to the loaded timeline.
        basicTimeline = editorEngine.getCurrentTimeline();
    }

    /**
     * Returns the boolean that the latest draft job got from DraftDataManager.saveTimeLine,
     * obtained through saveFuture.get(), or true when no job has been submitted since
     * construction.
     */
    public boolean isSaveFinished() {
        if (saveFuture != null) {
            return saveFuture.get().booleanValue();
        }
        return true;
    }


    /**
     * 保存当前时间线状态到操作栈,如果操作栈超出最大限制，则移除底部的操作并更新基准操作
     *
     * @param operaName 操作名称
     */
    public void save(String operaName) {
        // Same as save(operaName, des) with a null description, which is stored as the entry's
        // extra and later handed on to redo entries.
        save(operaName, null);
    }

    /**
     * 保存当前时间线状态到操作栈，如果操作栈超出最大限制，则移除底部的操作并更新基准操作
     *
     * @param operaName 操作名称
     * @param des       描述
     */
    public void save(String operaName, String des) {
        // Three cases: replaceFlag true and skipSave false only marks the engine ready, with no
        // stack entry and modified unchanged; replaceFlag true and skipSave true records the step,
        // and saveCurrentTimeline then marks the engine ready instead of writing the draft;
        // replaceFlag false records the step and writes the draft unless forceSave is set.
        if (replaceFlag && !skipSave) {
            editorEngine.setReady(true);
        } else {
            saveCurrentTimeline(operaName, des, true);
            // modified is raised here rather than inside saveCurrentTimeline, so the step that
            // revert re-records through saveCurrentTimeline does not change it.
            modified = true;
        }
    }

    /**
     * 保存当前时间线状态到操作栈，如果操作栈超出最大限制，则移除底部的操作并更新基准操作
     *
     * @param operaName  操作名称
     * @param des        描述
     * @param isSaveClip true:先清空恢复栈，false：保留恢复栈
     */
    private void saveCurrentTimeline(String operaName, String des, boolean isSaveClip) {
        // The stacks and the engine timeline are handled on the main thread only; off it nothing
        // is pushed, saving stays as it was and no draft job is queued.
        if (!Utils.isMainThread()) {
            Debugger.logError(TAG, "saveCurrentTimeline not in main thread");
            return;
        }
        saving = true;
        // A fresh step from save passes true, because redo entries describe states after the point
        // where the history now branches; revert passes false so the redo entries still waiting
        // above it remain usable.
        if (isSaveClip) {
            clearRevert();
        }
        Debugger.logDebug(TAG, "saveCurrentTimeline");
        // The snapshot is the engine's current timeline object, not a copy. When it is null no
        // entry is pushed, but the trim check, the listener and the draft write below still run.
        ITimeline timeline = editorEngine.getCurrentTimeline();
        if (timeline != null) {
            undoStack.push(new TimelineSaveInfo(timeline, operaName, des));
        }

        // 超出限制时移除最早的操作，并以其时间线作为基础时间线
        if (undoStack.size() > REVERT_STACK_LIMIT) {
            // Index 0 is the bottom of the Stack, the oldest step still held.
            SaveInfo saveInfo = undoStack.remove(0);
            if (saveInfo instanceof TimelineSaveInfo) {
                basicTimeline = ((TimelineSaveInfo) saveInfo).getTimeline();
            } else {
                // A non-timeline entry at the bottom stops the method here, after it has been
                // removed, so the listener is not told and no draft job is submitted for this
                // step.
                Debugger.logError(TAG, "saveCurrentTimeline SaveInfo type error!");
                return;
            }
        }
        // Fired after both the push and any trim, so the sizes reported are the final ones.
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), revertStack.size());
        }
        Debugger.logPerformance(TAG, "saveCurrentTimeline end");
        // The previous job is cancelled before the new state decides whether a replacement is
        // needed, so when the checks below return early no write is queued for this step.
        if (saveFuture != null) {
            saveFuture.cancel();
        }
        // replaceFlag with skipSave, or forceSave, records the step but only marks the engine
        // ready; every other case falls through to the draft write.
        if ((replaceFlag && skipSave) || forceSave) {
            editorEngine.setReady(true);
        } else {
            // A timeline without video tracks, or whose first video track has no clips, is not
            // written to the draft; the step stays on the undo stack anyway.
            if (editorEngine.getTimeline() == null || editorEngine.getTimeline().getVideoTrackCount() == 0
                    || editorEngine.getTimeline().getVideoTrack(0).getClipCount() == 0) {
                return;
            }
            // Fetched on the main thread before submission, so the job writes whatever timeline
            // the activity returned at this moment; context must be an EditorActivity for this
            // cast.
            ITimeline activityTimeline = ((EditorActivity) context).getCurrentTimeline();
            // Runs on the application's shared thread pool; the returned Future is what
            // isSaveFinished reads.
            saveFuture = BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Boolean>() {
                @Override
                public Boolean run(ThreadPool.JobContext jc) {
                    // An empty current draft directory makes the job pass -1 instead of the
                    // configured draftId.
                    long draftId = TextUtils.isEmpty(DraftDataManager.getInstance().getCurrentDraftDir()) ? -1
                            : OperationSaveHelper.this.draftId;
                    // Writes the activity timeline together with the top AI cache, the picker item
                    // list, replaceFlag and the value stored under pref_choose_resolution_ratio,
                    // which defaults to 1080P when no value is stored.
                    boolean saveTimeLine = DraftDataManager.getInstance().saveTimeLine(draftId, activityTimeline,
                            aiCacheHelper.getTopCache(), segmentSelector.getPickerItemList(), false, replaceFlag,
                            false, 0, VideoUtils.getString(context, "pref_choose_resolution_ratio", "1080P"));
                    return saveTimeLine;
                }
            });
        }
    }

    /**
     * Returns true when any undo entry, not only the top one, is named exactly like the
     * clip-replace step; the redo stack is not searched, and false comes back when that name
     * cannot be loaded.
     */
    public boolean isUsedReplace(Context context) {
        // Loads the replace-step name on demand when the constructor had no context to read it.
        if (TextUtils.isEmpty(undoReplaceStr) && context != null) {
            undoReplaceStr = context.getString(R.string.editor_undo_clip_replace);
        }
        if (TextUtils.isEmpty(undoReplaceStr)) {
            Debugger.logError(TAG, "isUsedReplace mUndoClipReplaceStr:" + undoReplaceStr + " is invalid");
            return false;
        }
        // Entries that are null or have an empty name are skipped before the comparison.
        for (SaveInfo saveInfo : undoStack) {
            if (saveInfo != null && !TextUtils.isEmpty(saveInfo.getName())
                    && undoReplaceStr.equals(saveInfo.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 撤销到上一个操作
     *
     * @return 撤销的操作名称，没有操作，返回空字符串
     */
    public String undo() {
        // An empty stack returns an empty string without calling the listener or touching the
        // engine.
        if (undoStack.size() == 0) {
            Debugger.logError(TAG, "undo with stack empty");
            return "";
        }
        Debugger.logDebug(TAG, "undo");
        // The entry is removed before the restore, so restoreTimeline reloads the step below it or
        // the basic timeline.
        SaveInfo saveInfo = undoStack.pop();
        // Order matters: saveRevertInfo must read the engine's current timeline, which still holds
        // the undone state, before restoreTimeline replaces it. Example: with undo entries A then
        // B and B showing, undo pops B, pushes the B state onto the redo stack under the opposite
        // of B's name, and loads a clone of A.
        if (saveInfo instanceof TimelineSaveInfo) {
            saveRevertInfo(getContraryOperaName(saveInfo.getName()), saveInfo.getExtra());
            // The loaded clone is written back into the popped entry, which is what the listener
            // and the caller receive.
            ITimeline timeline = restoreTimeline(true);
            ((TimelineSaveInfo) saveInfo).setTimeline(timeline);
        }
        // The listener gets the popped entry, whose name is also the return value.
        if (listener != null) {
            listener.onOperationChanged(saveInfo);
        }
        return saveInfo.getName();
    }

    /**
     * 按撤销栈中最近的时间线（没有则用基础时间线）恢复引擎时间线
     */
    public ITimeline restoreTimeline(boolean isSaveClip) {
        // Picks the timeline to load in this order: a clone of the top entry when it holds a
        // timeline, otherwise a clone of the newest timeline entry further down, otherwise a clone
        // of basicTimeline. It returns null without loading when called off the main thread, when
        // the chosen entry holds a null timeline, or when the basic timeline is needed but unset.
        // isSaveClip is passed straight to EditorEngine.loadTimeline.
        ITimeline timeline;
        if (!Utils.isMainThread()) {
            Debugger.logError(TAG, "saveCurrentTimeline not in main thread");
            return null;
        }
        Debugger.logPerformance(TAG, "undo start");
        // The stack is only read here; undo has already popped the step being undone.
        int size = undoStack.size();
        if (size > 0) {
            SaveInfo peek = undoStack.peek();
            if (peek instanceof TimelineSaveInfo) {
                ITimeline oldTimeline = ((TimelineSaveInfo) peek).getTimeline();
                if (oldTimeline == null) {
                    Debugger.logError(TAG, "TimelineSaveInfo, restoreByTop oldTimeline is null!");
                    return null;
                }
                // A clone is loaded so that edits made on the engine afterwards cannot change the
                // snapshot still kept on the stack.
                timeline = oldTimeline.clone();
            } else {
                ITimeline oldTimeline = null;
                // Scans from the top down so that the newest timeline entry wins; entries of other
                // types are passed over.
                for (int i = size - 1; i >= 0; i--) {
                    SaveInfo saveInfo = undoStack.get(i);
                    if (saveInfo instanceof TimelineSaveInfo) {
                        oldTimeline = ((TimelineSaveInfo) saveInfo).getTimeline();
                        if (oldTimeline == null) {
                            Debugger.logError(TAG, "TimelineSaveInfo, restoreByTop oldTimeline is null!");
                            return null;
                        }
                        oldTimeline = oldTimeline.clone();
                        break;
                    }
                }
                // No timeline entry anywhere in the stack, so the basic timeline is the only state
                // left to return to.
                if (oldTimeline == null) {
                    if (basicTimeline == null) {
                        Debugger.logError(TAG, "mBasicTimeline is null");
                        return null;
                    }
                    oldTimeline = basicTimeline.clone();
                }
                timeline = oldTimeline;
            }
        } else {
            // Everything has been undone, so the state is rebuilt from the basic timeline, which
            // saveBasicTimeline or the trim in saveCurrentTimeline set.
            Debugger.logDebug(TAG, "stack size is 0, restore by basic timeline");
            if (basicTimeline == null) {
                Debugger.logError(TAG, "mBasicTimeline is null");
                return null;
            }
            timeline = basicTimeline.clone();
        }
        // Only reached with a non-null clone, so every failure path above returns before the
        // engine changes.
        editorEngine.loadTimeline(timeline, isSaveClip);
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), revertStack.size());
        }
        Debugger.logPerformance(TAG, "undo end");
        return timeline;
    }

    /**
     * 恢复到上一个操作
     *
     * @return 恢复的操作名称，没有操作，返回空字符串
     */
    public String revert() {
        // An empty redo stack returns an empty string and leaves the engine and the listener
        // untouched.
        if (revertStack.size() == 0) {
            Debugger.logError(TAG, "revert with stack empty");
            return "";
        }
        Debugger.logDebug(TAG, "revert");
        // Peeked, not popped: restoreRevert removes this entry itself. Afterwards
        // saveCurrentTimeline pushes the restored timeline as a new undo entry under the opposite
        // of the redo name with isSaveClip false, so the other redo entries stay. Example: after
        // undoing B, revert loads the B state and records it under the opposite of the opposite of
        // B's name, which is B's name for every paired name.
        SaveInfo saveInfo = revertStack.peek();
        if (saveInfo instanceof TimelineSaveInfo) {
            // The loaded clone is stored back in the peeked entry so that the listener sees the
            // timeline that was actually loaded.
            ITimeline timeline = restoreRevert();
            ((TimelineSaveInfo) saveInfo).setTimeline(timeline);
            saveCurrentTimeline(getContraryOperaName(saveInfo.getName()), saveInfo.getExtra(), false);
        }
        // Called even when the entry held no timeline, with the entry as it was on the stack.
        if (listener != null) {
            listener.onOperationChanged(saveInfo);
        }
        return saveInfo.getName();
    }

    /**
     * Pops the top redo entry, loads a clone of its timeline into the engine with isSaveClip true,
     * reports the new stack sizes and returns the clone. Off the main thread, or when the entry's
     * timeline is null, it returns null before the engine is touched, with the entry already
     * popped in the latter case.
     */
    private ITimeline restoreRevert() {
        ITimeline timeline = null;
        if (!Utils.isMainThread()) {
            Debugger.logError(TAG, "restoreRevertByTop not in main thread");
            return null;
        }
        Debugger.logPerformance(TAG, "revert start");
        if (revertStack.size() > 0) {
            // Popped before the type check, so the entry leaves the stack even when it holds no
            // timeline.
            SaveInfo peek = revertStack.pop();
            if (peek instanceof TimelineSaveInfo) {
                ITimeline oldTimeline = ((TimelineSaveInfo) peek).getTimeline();
                if (oldTimeline == null) {
                    Debugger.logError(TAG, "TimelineSaveInfo, restoreByTop oldTimeline is null!");
                    return null;
                }
                // Cloned for the same reason as in restoreTimeline: the loaded timeline may be
                // edited while the snapshot must stay as it was captured.
                timeline = oldTimeline.clone();
            }
        }
        // The revert path always passes true as isSaveClip to the engine.
        editorEngine.loadTimeline(timeline, true);
        if (listener != null) {
            // Reports the sizes after the pop; revert then pushes onto the undo stack and
            // saveCurrentTimeline reports again.
            listener.onStackChanged(undoStack.size(), revertStack.size());
        }
        Debugger.logPerformance(TAG, "undo end");
        return timeline;
    }

    /**
     * 判断是否能撤销
     *
     * @return true 能进行撤销操作,false 不能进行撤销操作.
     */
    public boolean canUndo() {
        // True whenever any entry remains, including entries that hold no timeline.
        return !undoStack.empty();
    }

    /**
     * 判断是否能恢复
     *
     * @return true 能进行恢复操作,false 不能进行恢复操作
     */
    public boolean canRevert() {
        // True while at least one redo entry waits; a fresh save through save clears them and
        // makes this false.
        return !revertStack.empty();
    }

    /**
     * 返回撤销的顶部信息
     *
     * @return 撤销的顶部信息
     */
    public SaveInfo peekUndo() {
        // Returns null rather than throwing when the stack is empty, since Stack.peek throws
        // EmptyStackException in that case.
        if (undoStack.empty()) {
            return null;
        }
        // The entry stays on the stack; callers can read its name without changing the history.
        return undoStack.peek();
    }

    /**
     * 返回恢复的顶部信息
     *
     * @return 恢复的顶部信息
     */
    public SaveInfo peekRevert() {
        // Returns null on an empty stack for the same reason as peekUndo.
        if (revertStack.empty()) {
            return null;
        }
        return revertStack.peek();
    }

    /**
     * 清空撤销和恢复操作
     */
    public void clearUndo() {
        // Leaves basicTimeline and the listener alone; reset is the path that also replaces the
        // basic state and reports the new sizes.
        while (!undoStack.empty()) {
            undoStack.pop();
        }
        clearRevert();
    }

    /**
     * Starts the history afresh from the engine's current timeline: both stacks are emptied and
     * that timeline becomes the basic one, so undo cannot go back past it.
     */
    public void reset() {
        // Clearing comes first so the listener reports 0 and 0. Off the main thread the stacks are
        // still cleared, but saveBasicTimeline keeps the old basic timeline.
        clearUndo();
        saveBasicTimeline();
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), revertStack.size());
        }
    }

    /**
     * Records one undo step under operaName, as save does.
     */
    public void addSaveUndo(String operaName, String des) {
        // Goes through save, so the same replaceFlag and skipSave rules decide whether a step is
        // recorded at all, and modified is set the same way.
        save(operaName, des);
    }

    /**
     * 清空恢复操作
     */
    private void clearRevert() {
        // Does not notify the listener; clearUndo relies on reset to do that, and
        // saveCurrentTimeline reports after its own push.
        while (!revertStack.empty()) {
            revertStack.pop();
        }
    }

    /**
     * 保存撤销信息到恢复栈
     *
     * @param operaName 操作名称
     * @param des       描述
     */
    private void saveRevertInfo(String operaName, String des) {
        // Off the main thread nothing is pushed, yet undo continues and restoreTimeline then
        // returns null for the same reason, so the engine is not reloaded either.
        if (!Utils.isMainThread()) {
            Debugger.logError(TAG, "saveRevertInfo not in main thread");
            return;
        }
        // Captures the engine's timeline object before restoreTimeline loads the older state; that
        // object is what revert later clones back into the engine.
        ITimeline timeline = editorEngine.getCurrentTimeline();
        if (timeline != null) {
            // The description passed in is carried over from the undone entry, so it travels with
            // the step between the two stacks.
            revertStack.push(new TimelineSaveInfo(timeline, operaName, des));
        }
        // Reports the stack sizes that include the new redo entry.
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), revertStack.size());
        }
    }

    /**
     * 返回operaName操作名称的对应相反操作的字符串
     *
     * @param operaName 操作名称
     * @return 相反操作的字符串
     */
    private String getContraryOperaName(String operaName) {
        // With no context or a null name it returns the input unchanged. Otherwise the static map
        // is checked first, then a chain that compares the name with paired resource strings in
        // both directions. Example: a name equal to the editor_text_sort_undo string returns the
        // editor_text_sort_revert string, and that string maps back again. A name that matches
        // nothing is returned as it came in.
        if ((null == context) || (null == operaName)) {
            Debugger.logError(TAG, "getContraryOperaName, context is null");
            return operaName;
        }

        // An absent or empty map value falls through to the comparison chain below.
        String name = contraryNameMap.get(operaName);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        // The pairs below are loaded from resources on each call, so they follow the context's
        // current resources, while the map keeps whatever strings it was filled with.
        Resources res = context.getResources();
        // compareTo returning 0 is plain string equality; the first matching branch decides the
        // result.
        if (res.getString(R.string.editor_text_clip_delete_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_clip_delete_name);
        } else if (res.getString(R.string.editor_text_clip_delete_name).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_clip_delete_undo);
        } else if (res.getString(R.string.editor_text_cutting_adjust_name).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_cutting_adjust_revert);
        } else if (res.getString(R.string.editor_text_cutting_adjust_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_cutting_adjust_name);
        } else if (res.getString(R.string.editor_text_music_original_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_music_undo_original);
        } else if (res.getString(R.string.editor_text_music_undo_original).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_music_original_revert);
        } else if (res.getString(R.string.editor_text_music_mute_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_music_undo_mute);
        } else if (res.getString(R.string.editor_text_music_undo_mute).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_music_mute_revert);
        } else if (res.getString(R.string.editor_text_sort_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_sort_undo);
        } else if (res.getString(R.string.editor_text_sort_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_sort_revert);
        }  else if (res.getString(R.string.editor_text_cartoon_add_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.cartoon_undo_add);
        } else if (res.getString(R.string.cartoon_undo_add).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_cartoon_add_revert);
        } else if (res.getString(R.string.editor_text_speed_adjust_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_speed_adjust_name);
        } else if (res.getString(R.string.editor_text_speed_adjust_name).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_speed_adjust_revert);
        } else if (res.getString(R.string.editor_text_bg_color_adjust_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_background_undo_color_adjust);
        } else if (res.getString(R.string.editor_background_undo_color_adjust).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_bg_color_adjust_revert);
        } else if (res.getString(R.string.editor_text_bg_blur_adjust_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_background_undo_blur_adjust);
        } else if (res.getString(R.string.editor_background_undo_blur_adjust).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_bg_blur_adjust_revert);
        } else if (res.getString(R.string.editor_text_reverse_adjust_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_reverse_adjust_name);
        } else if (res.getString(R.string.editor_text_reverse_adjust_name).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_reverse_adjust_revert);
        } else if (res.getString(R.string.editor_text_rotate_adjust_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_rotate_adjust_name);
        } else if (res.getString(R.string.editor_text_rotate_adjust_name).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_rotate_adjust_revert);
        } else if (res.getString(R.string.editor_text_import_clip_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_import_clip_name);
        } else if (res.getString(R.string.editor_text_import_clip_name).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_import_clip_revert);
        } else if (res.getString(R.string.editor_text_aspect_redo_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_aspect_redo_name);
        } else if (res.getString(R.string.editor_text_aspect_redo_name).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_aspect_redo_revert);
        } else if (res.getString(R.string.editor_text_trim_adjust_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_trim_adjust);
        } else if (res.getString(R.string.editor_text_trim_adjust).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_trim_adjust_revert);
        } else if (res.getString(R.string.editor_text_transition_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_transition_undo);
        } else if (res.getString(R.string.editor_text_transition_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_transition_revert);
        } else if (res.getString(R.string.editor_text_add_tail_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.edit_timeline_add_tail_undo);
        } else if (res.getString(R.string.edit_timeline_add_tail_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_add_tail_revert);
        } else if (res.getString(R.string.editor_text_delete_tail_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.edit_timeline_delete_tail_undo);
        } else if (res.getString(R.string.edit_timeline_delete_tail_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_delete_tail_revert);
        } else if (res.getString(R.string.editor_text_music_cut_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_music_undo_cut);
        } else if (res.getString(R.string.editor_music_undo_cut).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_music_cut_revert);
        } else if (res.getString(R.string.editor_text_music_adjust_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.music_adjustment_undo);
        } else if (res.getString(R.string.music_adjustment_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_music_adjust_revert);
        } else if (res.getString(R.string.editor_text_voice_enhancement_adjust_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_voice_enhancement_adjust_undo);
        } else if (res.getString(R.string.editor_text_voice_enhancement_adjust_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_voice_enhancement_adjust_revert);
        } else if (res.getString(R.string.editor_text_sticker_add_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.sticker_undo_add);
        } else if (res.getString(R.string.sticker_undo_add).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_sticker_add_revert);
        } else if (res.getString(R.string.editor_text_sticker_copy_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.sticker_undo_copy);
        } else if (res.getString(R.string.sticker_undo_copy).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_sticker_copy_revert);
        } else if (res.getString(R.string.editor_text_sticker_delete_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.sticker_undo_delete);
        } else if (res.getString(R.string.sticker_undo_delete).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_sticker_delete_revert);
        } else if (res.getString(R.string.editor_text_sticker_drag_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.sticker_undo_drag);
        } else if (res.getString(R.string.sticker_undo_drag).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_sticker_drag_revert);
        } else if (res.getString(R.string.editor_text_caption_add_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_add_caption_undo);
        } else if (res.getString(R.string.editor_text_add_caption_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_caption_add_revert);
        } else if (res.getString(R.string.editor_text_caption_modify_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_modify_caption_text_undo);
        } else if (res.getString(R.string.editor_text_modify_caption_text_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_caption_modify_revert);
        } else if (res.getString(R.string.editor_text_caption_delete_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_delete_caption_undo);
        } else if (res.getString(R.string.editor_text_delete_caption_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_caption_delete_revert);
        } else if (res.getString(R.string.editor_text_caption_drag_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_update_caption_drag_undo);
        } else if (res.getString(R.string.editor_text_update_caption_drag_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_caption_drag_revert);
        } else if (res.getString(R.string.editor_text_ai_caption_recognize_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_caption_undo_recognize_ai_caption);
        } else if (res.getString(R.string.editor_caption_undo_recognize_ai_caption).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_ai_caption_recognize_revert);
        } else if (res.getString(R.string.editor_text_ai_caption_drag_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_caption_undo_drag_ai_caption);
        } else if (res.getString(R.string.editor_caption_undo_drag_ai_caption).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_ai_caption_drag_revert);
        } else if (res.getString(R.string.editor_text_ai_caption_modify_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_ai_caption_modify_undo);
        } else if (res.getString(R.string.editor_text_ai_caption_modify_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_ai_caption_modify_revert);
        } else if (res.getString(R.string.editor_text_filter_add_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_filter_add_undo);
        } else if (res.getString(R.string.editor_text_filter_add_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_filter_add_revert);
        } else if (res.getString(R.string.editor_text_fx_drag_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_fx_drag_undo);
        } else if (res.getString(R.string.editor_fx_drag_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_fx_drag_revert);
        } else if (res.getString(R.string.editor_text_fx_add_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_fx_add_undo);
        } else if (res.getString(R.string.editor_fx_add_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_fx_add_revert);
        } else if (res.getString(R.string.editor_text_fx_delete_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_fx_delete_undo);
        } else if (res.getString(R.string.editor_fx_delete_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_fx_delete_revert);
        } else if (res.getString(R.string.editor_text_fx_copy_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_fx_copy_undo);
        } else if (res.getString(R.string.editor_fx_copy_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_fx_copy_revert);
        } else if (res.getString(R.string.editor_text_pip_add_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_pip_undo_pip);
        } else if (res.getString(R.string.editor_text_pip_undo_pip).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_pip_add_revert);
        } else if (res.getString(R.string.editor_text_pip_delete_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_pip_undo_del);
        } else if (res.getString(R.string.editor_text_pip_undo_del).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_pip_delete_revert);
        } else if (res.getString(R.string.editor_text_volume_adjust_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_volume_adjust_undo);
        } else if (res.getString(R.string.editor_text_volume_adjust_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_volume_adjust_revert);
        } else if (res.getString(R.string.editor_text_pip_volume_adjust_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_pip_undo_adjust_volume);
        } else if (res.getString(R.string.editor_text_pip_undo_adjust_volume).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_pip_volume_adjust_revert);
        } else if (res.getString(R.string.editor_text_pip_hierarchy_adjust_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_pip_undo_hierarchy_adjust);
        } else if (res.getString(R.string.editor_text_pip_undo_hierarchy_adjust).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_pip_hierarchy_adjust_revert);
        } else if (res.getString(R.string.editor_text_pip_blend_mode_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_undo_blend_mode);
        } else if (res.getString(R.string.editor_text_undo_blend_mode).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_pip_blend_mode_revert);
        } else if (res.getString(R.string.editor_text_pip_adjust_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_pip_undo_adjust);
        } else if (res.getString(R.string.editor_text_pip_undo_adjust).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_pip_adjust_revert);
        } else if (res.getString(R.string.editor_text_clip_replace_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_undo_clip_replace);
        } else if (res.getString(R.string.editor_undo_clip_replace).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_clip_replace_revert);
        } else if (res.getString(R.string.editor_text_sticker_rotate_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.sticker_undo_rotate_scale);
        } else if (res.getString(R.string.sticker_undo_rotate_scale).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_sticker_rotate_revert);
        } else if (res.getString(R.string.editor_text_caption_rotate_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_update_caption_rotate_undo);
        } else if (res.getString(R.string.editor_text_update_caption_rotate_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_caption_rotate_revert);
        } else if (res.getString(R.string.editor_text_translate_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_undo_translate);
        } else if (res.getString(R.string.editor_text_undo_translate).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_translate_revert);
        } else if (res.getString(R.string.editor_text_apply_all_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_background_undo_apply_all);
        } else if (res.getString(R.string.editor_background_undo_apply_all).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_apply_all_revert);
        } else if (res.getString(R.string.editor_text_filter_adjusted_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_filter_adjust_undo);
        } else if (res.getString(R.string.editor_text_filter_adjust_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_filter_adjusted_revert);
        } else if (res.getString(R.string.editor_text_filter_add_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_filter_add_undo);
        } else if (res.getString(R.string.editor_text_filter_add_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_filter_add_revert);
        } else if (res.getString(R.string.editor_text_filter_copy_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_filter_copy_undo);
        } else if (res.getString(R.string.editor_text_filter_copy_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_filter_copy_revert);
        } else if (res.getString(R.string.editor_text_filter_delete_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_filter_delete_undo);
        } else if (res.getString(R.string.editor_text_filter_delete_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_filter_delete_revert);
        } else if (res.getString(R.string.editor_text_reselelect_material_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_reselelect_material_undo);
        } else if (res.getString(R.string.editor_text_reselelect_material_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_reselelect_material_revert);
        } else if (res.getString(R.string.editor_text_template_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_template_undo);
        } else if (res.getString(R.string.editor_template_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_template_revert);
        } else if (res.getString(R.string.editor_text_update_caption_trim_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_update_caption_trim_undo);
        } else if (res.getString(R.string.editor_text_update_caption_trim_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_update_caption_trim_revert);
        } else if (res.getString(R.string.editor_text_ai_caption_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_ai_caption_undo);
        } else if (res.getString(R.string.editor_text_ai_caption_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_ai_caption_revert);
        } else if (res.getString(R.string.editor_text_ai_caption_invisible_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_ai_caption_invisible_undo);
        } else if (res.getString(R.string.editor_text_ai_caption_invisible_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_ai_caption_invisible_revert);
        } else if (res.getString(R.string.editor_text_ai_caption_visible_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_ai_caption_visible_undo);
        } else if (res.getString(R.string.editor_text_ai_caption_visible_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_ai_caption_visible_revert);
        }  else if (res.getString(R.string.editor_text_video_subtitle_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_video_subtitle_undo);
        } else if (res.getString(R.string.editor_text_video_subtitle_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_video_subtitle_revert);
        } else if (res.getString(R.string.editor_text_music_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_music_undo);
        } else if (res.getString(R.string.editor_text_music_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_music_revert);
        } else if (res.getString(R.string.editor_text_extract_clip_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.extract_clip_cancel);
        } else if (res.getString(R.string.extract_clip_cancel).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_extract_clip_revert);
        } else if (res.getString(R.string.editor_text_narrator_adjustment_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.narrator_adjustment_undo);
        } else if (res.getString(R.string.narrator_adjustment_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_narrator_adjustment_revert);
        } else if (res.getString(R.string.editor_text_narrator_add_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.narrator_add_undo);
        } else if (res.getString(R.string.narrator_add_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_narrator_add_revert);
        } else if (res.getString(R.string.editor_text_narrator_delete_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.narrator_delete_undo);
        } else if (res.getString(R.string.narrator_delete_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_narrator_delete_revert);
        } else if (res.getString(R.string.editor_text_cartoon_adjust_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.cartoon_undo_adjust);
        } else if (res.getString(R.string.cartoon_undo_adjust).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_cartoon_adjust_revert);
        } else if (res.getString(R.string.editor_text_fx_target_apply_pip_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_fx_target_apply_pip_undo);
        } else if (res.getString(R.string.editor_fx_target_apply_pip_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_fx_target_apply_pip_revert);
        } else if (res.getString(R.string.editor_text_fx_target_apply_track_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_fx_target_apply_track_undo);
        } else if (res.getString(R.string.editor_fx_target_apply_track_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_fx_target_apply_track_revert);
        } else if (res.getString(R.string.editor_text_pip_overlay_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_pip_undo_overlay);
        } else if (res.getString(R.string.editor_text_pip_undo_overlay).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_pip_overlay_revert);
        } else if (res.getString(R.string.editor_text_pip_opaque_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_pip_undo_opaque);
        } else if (res.getString(R.string.editor_text_pip_undo_opaque).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_pip_opaque_revert);
        } else if (res.getString(R.string.editor_text_scale_rotate_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_undo_scale_rotate);
        } else if (res.getString(R.string.editor_text_undo_scale_rotate).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_scale_rotate_revert);
        } else if (res.getString(R.string.editor_text_background_picture_adjust_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_background_undo_picture_adjust);
        } else if (res.getString(R.string.editor_background_undo_picture_adjust).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_background_picture_adjust_revert);
        } else if (res.getString(R.string.undo_fade).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.revert_fade);
        } else if (res.getString(R.string.revert_fade).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.undo_fade);
        } else if (res.getString(R.string.editor_caption_revoke_copy).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_caption_recover_copy);
        } else if (res.getString(R.string.editor_caption_recover_copy).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_caption_revoke_copy);
        } else if (res.getString(R.string.repeal_image_matting).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.recover_image_matting);
        } else if (res.getString(R.string.recover_image_matting).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.repeal_image_matting);
        } else if (res.getString(R.string.editor_text_cancel_portrait_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_cancel_portrait_revert);
        } else if (res.getString(R.string.editor_text_cancel_portrait_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_cancel_portrait_undo);
        } else if (res.getString(R.string.repeal_adjust_image_matting).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.recover_adjust_image_matting);
        } else if (res.getString(R.string.recover_adjust_image_matting).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.repeal_adjust_image_matting);
        } else if (res.getString(R.string.editor_text_face_sticker_drag_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_face_sticker_drag_revert);
        } else if (res.getString(R.string.editor_text_face_sticker_drag_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_face_sticker_drag_undo);
        } else if (res.getString(R.string.editor_face_sticker_add_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_face_sticker_add_recover);
        } else if (res.getString(R.string.editor_face_sticker_add_recover).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_face_sticker_add_undo);
        } else if (res.getString(R.string.editor_face_sticker_delete_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_face_sticker_delete_recover);
        } else if (res.getString(R.string.editor_face_sticker_delete_recover).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_face_sticker_delete_undo);
        } else if (res.getString(R.string.revoke_play).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.recovery_play);
        } else if (res.getString(R.string.recovery_play).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.revoke_play);
        } else if (res.getString(R.string.editor_text_read_revocation_add_text).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_read_recover_add_text);
        } else if (res.getString(R.string.editor_text_read_recover_add_text).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_read_revocation_add_text);
        } else if (res.getString(R.string.editor_text_read_revocation_adjust_text).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_read_recover_adjust_text);
        } else if (res.getString(R.string.editor_text_read_recover_adjust_text).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_read_revocation_adjust_text);
        } else if (res.getString(R.string.editor_cloud_effect_change_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_cloud_effect_change_revert);
        } else if (res.getString(R.string.editor_cloud_effect_change_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_cloud_effect_change_undo);
        }  else if (res.getString(R.string.editor_text_key_frame_add_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_key_frame_add_undo);
        } else if (res.getString(R.string.editor_text_key_frame_del_revert).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_key_frame_del_undo);
        } else if (res.getString(R.string.editor_text_key_frame_add_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_key_frame_add_revert);
        } else if (res.getString(R.string.editor_text_key_frame_del_undo).compareTo(operaName) == 0) {
            operaName = res.getString(R.string.editor_text_key_frame_del_revert);
        }
        // Holds the opposite string when a branch matched, otherwise the input name.
        return operaName;
    }

    /**
     * Adds four pairs, each entered in both directions, so eight keys in total: mask add, mask
     * delete, mask adjust and video tailor.
     */
    private void initContraryNameMap() {
        // The map is static and filled only while empty, so it keeps the strings from the
        // resources of the first helper with a context that found it empty, and all later
        // instances share them.
        if(contraryNameMap.isEmpty() && context != null) {
            Resources res = context.getResources();
            contraryNameMap.put(res.getString(R.string.editor_mask_add_undo), res.getString(R.string.editor_mask_add_recover));
            contraryNameMap.put(res.getString(R.string.editor_mask_add_recover), res.getString(R.string.editor_mask_add_undo));
            contraryNameMap.put(res.getString(R.string.editor_mask_delete_undo), res.getString(R.string.editor_mask_delete_recover));
            contraryNameMap.put(res.getString(R.string.editor_mask_delete_recover), res.getString(R.string.editor_mask_delete_undo));
            contraryNameMap.put(res.getString(R.string.editor_mask_adjust_undo), res.getString(R.string.editor_mask_adjust_recover));
            contraryNameMap.put(res.getString(R.string.editor_mask_adjust_recover), res.getString(R.string.editor_mask_adjust_undo));
            contraryNameMap.put(res.getString(R.string.editor_video_tailor_undo), res.getString(R.string.editor_video_tailor_revert));
            contraryNameMap.put(res.getString(R.string.editor_video_tailor_revert), res.getString(R.string.editor_video_tailor_undo));
        }
    }

    /**
     * 操作变更监听
     *
     * @param listener 监听
     */
    public void setListener(OperationSaveListener listener) {
        // Only one listener is kept; a later call replaces the earlier one, and null turns all
        // callbacks off.
        this.listener = listener;
    }
}
