package com.coloros.videoeditor.drafts.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.base.EditorProject;
import com.coloros.videoeditor.base.StoryProject;
import com.coloros.videoeditor.base.editorproject.BaseEditorProjectLoader;
import com.coloros.videoeditor.base.editorproject.EditProjectDataConverter;
import com.coloros.videoeditor.drafts._api.IDraftResourceProvider;
import com.coloros.videoeditor.drafts.entity.DraftParseParam;
import com.coloros.videoeditor.drafts.entity.DraftUpdateResult;
import com.coloros.videoeditor.drafts.loader.BaseDraftProjectLoader;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.pojo.ICheckResourceStatusListener;
import com.coloros.videoeditor.editor.pojo.IDraftResourceDownloadListener;
import com.coloros.videoeditor.editor.pojo.IUpdateCaptionListener;
import com.coloros.videoeditor.editor.pojo.drafs.BaseWorksOrDraftEntity;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.editor.ui.ConvertProgressDialog;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.data.ResourceStatusResponseBeanV2;
import com.coloros.videoeditor.story.data.BaseProjectEntity;
import com.coloros.videoeditor.template._api.ITemplateProvider;
import com.coloros.videoeditor.util.DraftUtils;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.DraftStatistics;
import com.pribelio.statistic.impl.MainMineFragmentPageStatistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Opens editing page helper that manages open draft, process reverse, hints etc.
 */
public class OpenEditPageHelper<Entity extends BaseWorksOrDraftEntity>
        implements DialogInterface.OnClickListener,
        EditProjectDataConverter.ProcessConvertFilesCallback {
    private static final String logTag = OpenEditPageHelper.class.getSimpleName();
    
    ITemplateProvider mITemplateProvider;
    /**
     * Provider for status checks, downloads and caption updates; release, goPageByType and the
     * resource dialog's cancel path check it for null, while checkResourceStatus,
     * updateCaptionOrGoPage and updateCaptions call it directly and need it set.
     */
    IDraftResourceProvider mIDraftResourceProvider;
    // ==================== Field ====================

    private Activity activity;
    /**
     * Converts files of a timeline and reports back through this class's
     * ProcessConvertFilesCallback methods; created in initWithArgs.
     */
    private EditProjectDataConverter projectConverter;
    /**
     * Loader used to check, parse and delete drafts; parseAndEnterEditor and initWithArgs tolerate
     * null, but checkDraftUpdate and the delete path call it directly.
     */
    private BaseDraftProjectLoader<Entity> draftLoader;
    /**
     * Draft currently being opened; it is replaced at the start of every openEditPage call, even
     * one that is then rejected, and dialog clicks, conversion callbacks and delete results all
     * act on this latest value.
     */
    private DraftInfo draftInfo;
    private DraftStatistics draftStatistics;
    /**
     * Optional; every selection report through it is skipped while it is null.
     */
    private MainMineFragmentPageStatistics mainStatistics;
    /**
     * Dialogs are built lazily on first use and then reused, so onClick can tell which one was
     * pressed by comparing references.
     */
    private CustomAlertDialog deleteDialog;
    private CustomAlertDialog deleteVideoDialog;
    private CustomAlertDialog updateDialog;
    /**
     * Origin of the open request; it is passed to the editor activity, and the value "works" tells
     * the template editor that it was opened from works.
     */
    private String sourceType;
    /**
     * Applied to the delete dialogs only when they are first built, so changes after the first
     * show do not reach them.
     */
    private String dialogTitle;
    private String dialogMessage;
    /**
     * Convert dialog.
     */
    private ConvertProgressDialog convertProgressDialog;
    /**
     * Total count of files to be process.
     */
    private int totalFileCount = 0;
    /**
     * Converted count of files to be process.
     */
    private int convertedFileCount = 0;
    /**
     * The result and resource dialogs are shown and dismissed only through handler messages.
     */
    private CustomAlertDialog resultDialog;
    private CustomAlertDialog resourceDialog;
    private OpenEditPageListener<DraftInfo> pageListener;
    /**
     * Main-looper handler created in initWithArgs; background callbacks post onto it and the
     * MsgType messages run on it.
     */
    private Handler handler;
    /**
     * Set only when the resource check reports the draft off shelf; when non-null, a positive
     * click on the update dialog hands it to the listener and asks whether editing can proceed.
     */
    private ResourceStatusResponseBeanV2 resourceStatusBean;
    /**
     * Whether the resource is updated.
     */
    private boolean hasResourceUpdate = false;
    /**
     * Whether is dealing draft.
     */
    private boolean isDealing = false;
    /**
     * When true, the next editor launch from parseAndEnterEditor reloads the project; it is
     * cleared right after that launch.
     */
    private boolean forceReload = false;

    public void setMainStatistics(MainMineFragmentPageStatistics mainMineFragmentPageStatistics) {
        this.mainStatistics = mainMineFragmentPageStatistics;
    }

    /**
     * Same as initWithArgs with no custom dialog title or message, so the delete dialogs keep
     * their default text.
     */
    public void init(Activity from, BaseDraftProjectLoader<Entity> loader) {
        initWithArgs(from, loader, null, null);
    }

    /**
     * Must run before openEditPage and the dialog helpers, which use the handler, converter and
     * statistics object created here.
     */
    public void initWithArgs(Activity from, BaseDraftProjectLoader<Entity> loader,
                             String title, String message) {
        setDialogTitle(title);
        setDialogMessage(message);
        activity = from;
        // Inject fields
        ARouter.getInstance().inject(this);

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each message kind is pending at most once, because both delayed senders remove
                // all three kinds before queueing a new one.
                switch (msg.what) {
                    case MsgType.MSG_SHOW_RESOURCE_DIALOG: {
                        // Cancelling the resource dialog clears whatever resources the provider
                        // holds.
                        resourceDialog = CustomDialogHelper.showCancelableDialog(activity,
                            resourceDialog, dialog -> {
                                if (mIDraftResourceProvider != null) {
                                    mIDraftResourceProvider.clearResources();
                                }
                            });
                        break;
                    }
                    case MsgType.MSG_SHOW_RESULT_DIALOG: {
                        resultDialog = CustomDialogHelper.showDialog(activity, resultDialog
                        );
                        break;
                    }
                    case MsgType.MSG_DISMISS_DIALOGS: {
                        CustomDialogHelper.dismissDialog(resultDialog);
                        CustomDialogHelper.dismissDialog(resourceDialog);
                        break;
                    }
                }
            }
        };
        // Initialize
        draftLoader = loader;
        // Attached with no lifecycle owner and no data listener; results arrive only through the
        // per-call listeners given to processCheck and parseSingleProjectAsync.
        if (null != draftLoader) {
            draftLoader.attach((LifecycleOwner) null, (BaseEditorProjectLoader.ProjectDataListener) null);
        }
        projectConverter = new EditProjectDataConverter();
        draftStatistics = new DraftStatistics();
    }

    public void setDialogTitle(String title) {
        dialogTitle = title;
    }

    public void setDialogMessage(String message) {
        dialogMessage = message;
    }

    public void setPageListener(OpenEditPageListener<DraftInfo> listener) {
        pageListener = listener;
    }

    // ==================== Public methods ====================
    public void openEditPage(DraftInfo info, String sourceType) {
        // draftInfo and sourceType are replaced before either guard below, so even a rejected call
        // changes the draft that later dialog clicks act on.
        draftInfo = info;
        this.sourceType = sourceType;
        if (null == draftInfo) {
            Debugger.logError(logTag, "openEditPage mDraftInfo == null");
            return;
        }
        // isDealing stays true until a path ends through notifyListenerStatus, onEditPageClosed,
        // cancelConvert or resetDealingState; until then every further open is ignored.
        if (isDealing) {
            Debugger.logDebug(logTag, "openEditPage mIsDealing");
            return;
        }
        isDealing = true;
        // check if parsed
        if (!draftInfo.captionChanged) {
            // When captionChanged is false the loader's check decides the next step
            // asynchronously; otherwise the flags already on the draft decide it right here.
            checkDraftUpdate(draftInfo);
        } else {
            // If there is no valid data, the delete dialog is displayed.
            if (draftInfo.invalid) {
                showDeleteDialog();
            } else if (draftInfo.cacheHit || draftInfo.resourceMissing || draftInfo.networkUpdated) {
                // Any of these flags means files are converted first; onAllComplete then routes to
                // the editor, and a failed start falls back to the delete dialog.
                boolean processResult = processReverseFiles(draftInfo.editorTimeline);
                if (!processResult) {
                    showDeleteDialog();
                }
            } else {
                // With no timeline there is nothing to check resources against, so the draft goes
                // straight to goPageByType and no click report is sent.
                if (draftInfo.editorTimeline == null) {
                    goToEditPage(draftInfo);
                    return;
                }
                // Otherwise the online resources used by the timeline are checked before the
                // editor opens.
                checkResourceStatus(0, draftInfo);
            }
        }
        // The click report is sent for every accepted open except the early return above, before
        // any asynchronous step finishes, so is_destroy reflects invalid as known at this moment.
        StatisticsEvent event = draftStatistics.createEvent("click");
        event.putParam("video_id",
                StatisticsHelper.getDraftDateText(draftInfo.getEntity().getProjectPath()));
        event.putParam("is_destroy", draftInfo.invalid ? "true" : "false");
        draftStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Resets dealing state.
     */

    public void resetDealingState() {
        // Lets outside code unblock openEditPage when it abandons a flow.
        isDealing = false;
    }

    /**
     * Checks if draft update is needed.
     */
    private void checkDraftUpdate(final DraftInfo info) {
        // If you haven't analysed it, re-analyse it
        draftLoader.processCheck(info, new BaseEditorProjectLoader.ProjectResultUpdateListener<DraftUpdateResult>() {
                    @Override
                    public void onResultUpdated(DraftUpdateResult result) {
                        // The result is handled on the main handler; pending dialog messages are
                        // replaced by a dismiss first.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialogsDelayed(0);
                                DraftUpdateResult updateResult = result;
                                if (updateResult != null) {
                                    // A clean check (nothing to restore) goes on to the resource check.
                                    if (updateResult.isStoryChanged()) {
                                        // A changed story goes on to the online resource check.
                                        checkResourceStatus(0, info);
                                    } else {
                                        // An invalid draft is flagged and marked through the
                                        // listener, then offered for deletion.
                                        if (updateResult.isInvalid()) {
                                            info.invalid = true;
                                            if (pageListener != null) {
                                                pageListener.onDraftMarked(info);
                                            }
                                            showDeleteDialog();
                                        } else if (updateResult.isNetworkUpdated()
                                            || updateResult.isResourceMissing()
                                            || updateResult.isCacheHit()) {
                                            // Same conversion path as in openEditPage; when the
                                            // story is unchanged and none of these flags is set,
                                            // this callback ends without navigating or notifying
                                            // the listener.
                                            boolean processResult = processReverseFiles(
                                                    info.editorTimeline);
                                            if (!processResult) {
                                                showDeleteDialog();
                                            }
                                        }
                                    }
                                } else {
                                    // A null result is treated like an invalid draft, but without
                                    // flagging or marking it.
                                    showDeleteDialog();
                                }
                            }
                        });
                    }
                });
    }

    private void checkResourceStatus(int checkType, final DraftInfo info) {
        // Without a network connection the open ends at once with status 4 and a retry toast.
        if (!NetworkUtils.isConnected(activity)) {
            notifyListenerStatus(4);
            dismissDialogsDelayed(0);
            ScreenUtils.showToast(activity, R.string.data_load_fail_for_retry);
            return;
        }
        // The last status bean and update flag are cleared so values from an earlier draft cannot
        // steer the dialogs for this one.
        resourceStatusBean = null;
        hasResourceUpdate = false;
        mIDraftResourceProvider
            .checkResourceStatus(checkType,
                info,
                info.editorTimeline,
                new ICheckResourceStatusListener() {
                    @Override
                    public void onCheckResult(final boolean offShelf,
                                           final boolean destroyed,
                                           final boolean isUpdated,
                                           ResourceStatusResponseBeanV2 bean) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialogsDelayed(0);
                                // Recorded for every result; updateCaptionOrGoPage later uses it
                                // to decide whether resources must be downloaded.
                                hasResourceUpdate = isUpdated;
                                // Off shelf takes priority over an update: the draft is flagged
                                // for refresh and marked, and the bean is kept for the update
                                // dialog's positive button.
                                if (offShelf) {
                                    info.needRefresh = true;
                                    if (pageListener != null) {
                                        pageListener.onDraftMarked(info);
                                    }
                                    if (info.getEntity() instanceof BaseWorksOrDraftEntity) {
                                        resourceStatusBean = bean;
                                        BaseWorksOrDraftEntity mData = info.getEntity();
                                        // For draft types 1, 2 and 4 a destroyed draft gets the
                                        // delete-video dialog instead; every other case shows the
                                        // off-shelf variant of the update dialog.
                                        if (mData.getDraftType() == 1
                                            || mData.getDraftType() == 2
                                            || mData.getDraftType() == 4) {
                                            if (destroyed) {
                                                showDeleteVideoDialog();
                                            } else {
                                                showUpdateDialog(true);
                                            }
                                        } else {
                                            showUpdateDialog(true);
                                        }
                                    } else {
                                        // A null entity also fails the instanceof test and ends
                                        // here with only a log.
                                        Debugger.logError(logTag, "onResourceStatusResponse run. ProjectEntity is not BaseWorksOrDraftEntity");
                                    }
                                } else if (isUpdated) {
                                    forceReload = true;
                                    info.needRefresh = true;
                                    if (pageListener != null) {
                                        pageListener.onDraftMarked(info);
                                    }
                                    showUpdateDialog(false);
                                } else {
                                    // Neither off shelf nor updated: the draft opens directly.
                                    goToEditPage(info);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCheckFailed(String error) {
                        Debugger.logError(logTag, "onResourceStatusFail:" + error);
                        // A failed status check does not block opening; the draft opens as if
                        // nothing changed, parsing directly when the entity has the wrong type.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialogsDelayed(0);
                                if (info.getEntity() instanceof BaseWorksOrDraftEntity) {
                                    goToEditPage(info);
                                } else {
                                    Debugger.logError(logTag, "onResourceStatusFail ProjectEntity is not BaseWorksOrDraftEntity");
                                    parseAndEnterEditor(false, info);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Routes without the ready flag; onAllComplete is the only caller that passes true.
     */
    private void goToEditPage(DraftInfo info) {
        goPageByType(info, false);
    }

    /**
     * Clears provider resources, then picks the editor by draft type: types 1, 3 and 4 set
     * modified and parse, type 2 opens the template editor directly, other types parse unchanged.
     */
    private void goPageByType(DraftInfo info, boolean isReady) {
        // Report value: "0" for types 1, 3 and 4, "2" for type 2, and "1" for other types or an
        // entity of the wrong type.
        String type = "1";
        if (mIDraftResourceProvider != null) {
            mIDraftResourceProvider.clearResources();
        }
        if (info.getEntity() instanceof BaseWorksOrDraftEntity) {
            BaseWorksOrDraftEntity mData = info.getEntity();
            switch (mData.getDraftType()) {
                case 1:
                    info.modified = true;
                    parseAndEnterEditor(isReady, info);
                    type = "0";
                    break;
                case 3:
                case 4:
                    info.modified = true;
                    parseAndEnterEditor(isReady, info);
                    type = "0";
                    break;
                case 2:
                    // The template path does not parse, so it dismisses dialogs and ends the
                    // dealing state itself before launching.
                    dismissDialogsDelayed(0);
                    onEditPageClosed();
                    boolean fromWorks = "works".equals(sourceType);
                    DraftUtils.gotoTemplateEditActivity(activity,
                        info, false, fromWorks);
                    type = "2";
                    break;
                default:
                    parseAndEnterEditor(isReady, info);
                    type = "1";
                    break;
            }
        } else {
            Debugger.logError(logTag, "goPageByType ProjectEntity is not BaseWorksOrDraftEntity");
            parseAndEnterEditor(isReady, info);
        }
        MainMineFragmentPageStatistics mainMineFragmentPageStatistics = mainStatistics;
        // Without the page statistics object only the report is skipped; navigation has already
        // started above.
        if (null == mainMineFragmentPageStatistics) {
            Debugger.logDebug(logTag, "goPageByType mMainMineFragmentPageStatistics == null");
            return;
        }
        StatisticsEvent event = mainMineFragmentPageStatistics.createEvent("select");
        event.putParam("draft_type", type);
        event.putParam("draft_oper_type", "0");
        event.putParam("item_id", "draft_media");
        mainStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    private void parseAndEnterEditor(boolean isReady, final DraftInfo info) {
        // The same parse type 6 is checked on the result below before the editor project is copied
        // into the draft.
        DraftParseParam params = new DraftParseParam<>(info.getEntity(), 6, true);
        // With no loader nothing happens: no dialog is dismissed and isDealing stays set.
        if (null == draftLoader) {
            return;
        }
        draftLoader.parseSingleProjectAsync(params, new BaseEditorProjectLoader.ProjectResultUpdateListener<DraftUpdateResult>() {
            @Override
            public void onResultUpdated(DraftUpdateResult result) {
                Debugger.logDebug(logTag, "parseSingleProjectAsync,onUpdate");
                /**
                 * Gets story cache data.
                 */
                StoryProject captionCache = (StoryProject) result.getExtra("draft_story_cache");
                // A missing story cache clears any earlier timeline instead of keeping it.
                info.timeline = (null == captionCache ? null : captionCache.getTimeline());
                /**
                 * Gets AI caption cache data.
                 */
                info.aiCaptionsCache = (AiCaptionsCache)
                        result.getExtra("draft_ai_captions_cache");
                if (result.getParam() != null
                        && result.getParam().getParseType() == 6) {
                    /**
                     * Gets timeline cache data.
                     */
                    EditorProject editorProject =
                            (EditorProject) result.getExtra("draft_project");
                    // When the project extra is absent, the editor timeline and picker list keep
                    // their earlier values.
                    if (null != editorProject) {
                        info.editorTimeline = editorProject.getTimeline();
                        info.pickList = (ArrayList) editorProject.getPickerList();
                    }
                }
                BaseProjectEntity entity = info.getEntity();
                if (entity instanceof BaseWorksOrDraftEntity) {
                    int appVersionCode = PhoneUtils.getVersionCode(BaseApplication.getAppContext().getApplicationContext());
                    // Drafts saved by an older app version lose every caption of type 3 before
                    // editing; example: draft version code 100 with app version code 101 removes
                    // them, equal codes keep them.
                    if (((BaseWorksOrDraftEntity) entity).getDraftVersionCode()
                           < appVersionCode) {
                        if (info.editorTimeline != null) {
                            List<BaseCaption> captions = info.editorTimeline.getCaptionList();
                            for (BaseCaption caption : captions) {
                                if (caption.getCaptionType() == 3) {
                                    info.editorTimeline.removeCaption(caption);
                                }
                            }
                        }
                    }
                } else {
                    Debugger.logError(logTag, "gotoEditorActivity ProjectEntity is not BaseWorksOrDraftEntity");
                }
                // The launch runs on the main handler; a null editor timeline is only logged and
                // the editor still opens.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogsDelayed(0);
                        if (null == info.editorTimeline) {
                            Debugger.logError(logTag, "mCurrentDraft.mData.timeline is null");
                        }
                        onEditPageClosed();
                        DraftUtils.gotoEditorActivity(activity, info, false, forceReload, sourceType);
                        // Reset so only this launch gets the forced reload.
                        forceReload = false;
                    }
                });
            }
        });
    }

    /**
     * Built once with this object as both listeners, so onClick recognises it by reference; the
     * custom title and message apply only at creation.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = CustomDialogHelper.createMessageDialog(activity,
                com.coloros.common.R.string.draft_delete_content, this, this);
            if (!TextUtils.isEmpty(dialogTitle)) {
                deleteDialog.setTitleText(dialogTitle);
            }
            if (!TextUtils.isEmpty(dialogMessage)) {
                deleteDialog.setMessage(dialogMessage);
            }
        }
        if (deleteDialog != null && !deleteDialog.isShowing()) {
            deleteDialog.show();
        }
        // Status 2 also ends the dealing state, so a new open is accepted while this dialog is up.
        notifyListenerStatus(2);
        statisticDialogSelect("1");
    }

    /**
     * Like the delete dialog but with its own text, no custom message and no selection report; its
     * positive button deletes the draft the same way.
     */
    public void showDeleteVideoDialog() {
        if (deleteVideoDialog == null) {
            deleteVideoDialog = CustomDialogHelper.createMessageDialog(activity,
                R.string.draft_delect_video, this, this);
            if (!TextUtils.isEmpty(dialogTitle)) {
                deleteVideoDialog.setTitleText(dialogTitle);
            }
        }
        if (deleteVideoDialog != null && !deleteVideoDialog.isShowing()) {
            deleteVideoDialog.show();
        }
        notifyListenerStatus(2);

    }

    /**
     * Does nothing once the activity is gone; otherwise reports status 2 for the off-shelf variant
     * or 3 for a plain update, then shows the shared confirm dialog with matching text.
     */
    private void showUpdateDialog(boolean marked) {
        if (null == activity) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        notifyListenerStatus(marked ? 2 : 3);
        if (updateDialog == null) {
            updateDialog = CustomDialogHelper.createConfirmDialog(activity, this, this
            );
        }
        // Text changes only while the dialog is hidden, so a dialog already on screen keeps its
        // current variant.
        if (updateDialog != null && !updateDialog.isShowing()) {
            if (marked) {
                updateDialog.setMessage(R.string.draft_material_off_shelf);
                updateDialog.setPositiveText(R.string.draft_material_clear);
            } else {
                updateDialog.setMessage(com.coloros.common.R.string.draft_update_content);
                updateDialog.setPositiveText(R.string.draft_update);
            }
            updateDialog.show();
        }
    }

    /**
     * Delays to show resource dialog.
     * @param delayMillis
     */
    public void showResourceDialogDelayed(int delayMillis) {
        // Removing all three kinds first makes the latest request win; example: a show queued for
        // 500 ms is dropped when dismissDialogsDelayed(0) follows 200 ms later.
        handler.removeMessages(MsgType.MSG_SHOW_RESULT_DIALOG);
        handler.removeMessages(MsgType.MSG_DISMISS_DIALOGS);
        handler.removeMessages(MsgType.MSG_SHOW_RESOURCE_DIALOG);
        handler.sendEmptyMessageDelayed(MsgType.MSG_SHOW_RESOURCE_DIALOG, delayMillis);
    }

    /**
     * Delays to dismiss the dialog.
     * @param delayMillis
     */
    public void dismissDialogsDelayed(int delayMillis) {
        // Callbacks call this with 0 as their first step, which also cancels any pending
        // resource-dialog show.
        handler.removeMessages(MsgType.MSG_SHOW_RESULT_DIALOG);
        handler.removeMessages(MsgType.MSG_DISMISS_DIALOGS);
        handler.removeMessages(MsgType.MSG_SHOW_RESOURCE_DIALOG);
        handler.sendEmptyMessageDelayed(MsgType.MSG_DISMISS_DIALOGS, delayMillis);
    }

    /**
     * Shows progress dialog.
     */
    public void showConvertProgress() {
        // Both steps are posted with runOnUiThread; the first call builds the dialog, which the
        // builder displays, and later calls reshow the same instance.
        if (convertProgressDialog == null) {
            activity.runOnUiThread(() -> createConvertProgressDialog());
        } else {
            activity.runOnUiThread(() -> displayConvertProgress());
        }

    }

    private void createConvertProgressDialog() {
        // The dialog's cancel button stops conversion through cancelConvert.
        convertProgressDialog = new ConvertProgressDialog.Builder()
            .setButtonText(activity.getString(R.string.editor_text_file_convert_cancel)).setTipText(activity.getString(R.string.draft_loading)).setListener(() -> {
                 cancelConvert();
                }).showDialog(activity);
        convertProgressDialog.setProgressColors(R.color.draft_dialog_reverse_dialog_round,
                R.color.draft_dialog_reverse_dialog_round_progress,
                R.color.draft_dialog_reverse_dialog_text);
    }


    /**
     * Stops conversion only while the progress dialog is showing, then always ends the dealing
     * state so another draft can be opened.
     */
    private void cancelConvert() {
            // 用户点击了取消按钮
            cancelConvertIfShowing();
            resetDealingState();
    }

    private void displayConvertProgress() {
        convertProgressDialog.show();
    }

    /**
     * Reports a dialog selection: "1" when the delete dialog appears, "2" or "3" for its negative
     * or positive button.
     */
    private void statisticDialogSelect(String operationType) {
        MainMineFragmentPageStatistics mainMineFragmentPageStatistics = mainStatistics;
        if (null == mainMineFragmentPageStatistics) {
            Debugger.logDebug(logTag,
                    "draftDialogSelectStatistic mMainMineFragmentPageStatistics == null");
            return;
        }
        StatisticsEvent event = mainMineFragmentPageStatistics.createEvent(
                "select");
        event.putParam("draft_oper_type", operationType);
        event.putParam("item_id", "draft_media");
        mainStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Processes resources.
     * @param project
     */
    private boolean processReverseFiles(ITimeline project) {
        // Collect clips to process
        totalFileCount = projectConverter.collectConvertClips(project);

        // Set up callback to receive result
        projectConverter.setCallback(this);

        // Show progress dialog
        showConvertProgress();

        // Start process
        boolean result = projectConverter.startConvert(project);
        // A failed start closes the dialog and zeroes the counters, and the caller then offers
        // deletion; on success the outcome arrives later through onAllComplete or onConvertFailed.
        if (!result) {
            Debugger.logError(logTag, "processReverseFiles failed!");
            // Whatever the reason was, dismiss dialog and finish processing
            dismissConvertProgress();
            return false;
        }
        return result;
    }

    /**
     * reset runs only while the dialog is visible, so cancelling after it has closed leaves the
     * converter untouched.
     */
    private void cancelConvertIfShowing() {
        if (convertProgressDialog != null && convertProgressDialog.isShowing()) {
            projectConverter.reset();
            // Dismiss dialog directly
            dismissConvertProgress();
        }
    }

    // ==================== DialogInterface.OnClickListener ====================
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Rapid repeated clicks are ignored before any dialog is told apart.
        if (ClickUtil.isFastClick()) {
            Debugger.logWarn(logTag, "onClick, isDoubleClick");
            return;
        }
        // Both delete dialogs share this branch: the positive button deletes the entity of the
        // current draftInfo, and either button is reported.
        if (dialog == deleteDialog || dialog == deleteVideoDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Delete
                draftLoader.deleteProject(draftInfo.getEntity(),
                        (entity, deleteResult) -> onDeleteResult((BaseWorksOrDraftEntity) entity, deleteResult));
            }
            StatisticsEvent event =
                    draftStatistics.createEvent("draft_popup");
            event.putParam("item_id",
                    which == DialogInterface.BUTTON_POSITIVE ? "delete"
                            : "cancel");
            event.putParam("popup_type", "delete");
            draftStatistics.dispatchReport(new BaseStatistic.EventReport(event));
            statisticDialogSelect(
                    which == DialogInterface.BUTTON_POSITIVE ? "3"
                            : "2");
        } else if (dialog == updateDialog) {
            // Stays false unless the listener says the draft is ready, and then decides whether
            // editing continues when no resource update is pending.
            boolean isReady = false;
            StatisticsEvent event =
                    draftStatistics.createEvent("draft_popup");
            event.putParam("item_id",
                    which == DialogInterface.BUTTON_POSITIVE ? "update"
                            : "cancel");
            event.putParam("popup_type", "update");
            draftStatistics.dispatchReport(new BaseStatistic.EventReport(event));
            // The negative button only reports; the dealing state was already cleared when the
            // dialog was shown.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (null == draftInfo) {
                    return;
                }
                // A stored bean means the draft was off shelf: the refresh flag is cleared, the
                // listener prepares the edit and a reload is forced.
                if (null != resourceStatusBean) {
                    if (draftInfo.getEntity() instanceof BaseWorksOrDraftEntity) {
                        draftInfo.needRefresh = false;
                        if (null != pageListener) {
                            pageListener.onDraftMarked(draftInfo);
                            DraftInfo info = draftInfo;
                            isReady = pageListener.onReadyToEdit(info, info.editorTimeline, info.aiCaptionsCache,
                                    info.pickList, resourceStatusBean);
                        }
                        forceReload = true;
                        updateCaptionOrGoPage(draftInfo, isReady);
                    } else {
                        Debugger.logError(logTag, "onClick mDraftUpdateDialog ProjectEntity is not BaseWorksOrDraftEntity");
                    }
                } else {
                    // Without a bean, as after a plain update, editing proceeds as ready.
                    updateCaptionOrGoPage(draftInfo, true);
                }
            }
        }
    }
    
    /**
     * Only a successful delete reaches the listener, posted through MainSwitchHandler; it receives
     * the helper's current draftInfo, not the entity argument.
     */
    private void onDeleteResult(BaseWorksOrDraftEntity entity, boolean deleteResult) {
        if (!deleteResult) {
            Debugger.logError(logTag, "onDeleteResult delete failed entity:" + entity);
        } else {
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (null != pageListener) {
                        pageListener.onDraftDeleted(draftInfo);
                    }
                }
            });
        }
    }

    private void updateCaptionOrGoPage(DraftInfo info, boolean isReady) {
        // Returns without any navigation or status when the draft has no timeline.
        if (null == info || null == info.editorTimeline) {
            return;
        }
        List<BaseCaption> captionList = info.editorTimeline.getCaptionList();
        // After a resource update the resource dialog is shown, captions are updated for drafts of
        // version code 0, and resources are downloaded.
        if (hasResourceUpdate) {
            showResourceDialogDelayed(0);
            if (null != captionList && captionList.size() > 0) {
                // The caption update needs at least one caption and version code 0; it runs
                // alongside the download below, and each completion calls goToEditPage.
                if (info.getEntity().getDraftVersionCode() == 0) {
                    // Update caption
                    forceReload = true;
                    updateCaptions(captionList, info);
                }
            }
            mIDraftResourceProvider.downloadResources(info, new IDraftResourceDownloadListener() {
                    @Override
                    public void onSuccess(ITimeline timeline) {
                        Debugger.logDebug(logTag, "updateCaptionOrGoPage,onResourceUpdateSuccess");
                        dismissDialogsDelayed(0);
                        if (null != pageListener) {
                            // On success the listener gets the draft fields and the stored bean
                            // before the editor opens.
                            pageListener.onReadyToEdit(draftInfo, draftInfo.editorTimeline,
                                    draftInfo.aiCaptionsCache, draftInfo.pickList, resourceStatusBean);
                        }
                        goToEditPage(info);
                    }

                    @Override
                    public void onProgress(int code) {
                        // onProgress is handled as a failure here: the code is logged and the
                        // editor still opens.
                        Debugger.logError(logTag, "updateCaptionOrGoPage,onResourceUpdateFail errorCode:"
                                + code);
                        dismissDialogsDelayed(0);
                        goToEditPage(info);
                    }
                });
        } else {
            // When nothing was updated and the draft is not ready, no navigation happens.
            if (isReady) {
                goToEditPage(info);
            }
        }
    }

    private void updateCaptions(List<BaseCaption> captions, final DraftInfo info) {
        // Like checkResourceStatus, stops with status 4 and a retry toast when offline; otherwise
        // the provider remaps caption styles and fonts.
        if (!NetworkUtils.isConnected(activity)) {
            notifyListenerStatus(4);
            dismissDialogsDelayed(0);
            ScreenUtils.showToast(activity, R.string.data_load_fail_for_retry);
            return;
        }
        mIDraftResourceProvider.updateCaptions(captions, new IUpdateCaptionListener() {
                @Override
                public void onCaptionUpdated(Map<String, String> map,
                                             Map<String, Integer> mapId, Map<Integer, String> mapPath) {
                    // Captions are read again from the draft's timeline rather than taken from the
                    // list passed in.
                    List<BaseCaption> captions1 = info.editorTimeline.getCaptionList();
                    if (null != captions1 && captions1.size() > 0) {
                        for (BaseCaption caption : captions1) {
                            // Captions with the default style id stay as they are; example: a
                            // caption with style id s gets map.get(s) as its new style id and
                            // mapId.get(s) as its font id, and is skipped entirely when that font
                            // id is missing.
                            if (!"defaultCaptionId".equals(caption.getCaptionStyleId())) {
                                String stylePackId = map.get(caption.getCaptionStyleId());
                                Integer fontId = mapId.get(caption.getCaptionStyleId());
                                if (null == fontId) {
                                    continue;
                                }
                                String zipPath = mapPath.get(fontId);
                                caption.setCaptionStyleId(stylePackId);
                                // The font file is registered with the engine only when a
                                // non-empty path exists for the font id; the font id is set either
                                // way.
                                if (!TextUtils.isEmpty(zipPath)) {
                                    String font =
                                            EditorEngineGlobalContext.getInstance().getAssetManager(
                                                    BaseApplication.getAppContext().getApplicationContext()
                                            ).registerFontByFilePath(zipPath);
                                    caption.setFontFamily(font);
                                }
                                caption.setFontID(String.valueOf(fontId));
                            }
                        }
                    }
                    dismissDialogsDelayed(0);
                    if (null != pageListener) {
                        pageListener.onReadyToEdit(draftInfo, draftInfo.editorTimeline,
                                draftInfo.aiCaptionsCache, draftInfo.pickList, resourceStatusBean);
                    }
                    // Forces a reload on the coming editor launch.
                    forceReload = true;
                    goToEditPage(info);
                }

                @Override
                public void onProgress(int code) {
                    // A progress code ends the update: with a connection the editor opens anyway,
                    // without one the open stops with status 4.
                    dismissDialogsDelayed(0);
                    if (NetworkUtils.isConnected(activity)) {
                        goToEditPage(info);
                    } else {
                        notifyListenerStatus(4);
                        ScreenUtils.showToast(activity, R.string.data_load_fail_for_retry);
                    }
                }
            });
    }

    /**
     * Notifies when complete all.
     */
    // ==================== ProcessConvertFilesCallback ====================
    @Override
    public void onAllComplete() {
        // Reset parsed flag
        draftInfo.cacheHit = false;
        // Clearing the flags means a later open of this draft with captionChanged still set skips
        // conversion.
        draftInfo.networkUpdated = false;
        draftInfo.resourceMissing = false;

        // Routing moves to the UI thread; the progress dialog closes there, zeroing the counters,
        // before goPageByType runs with isReady true.
        activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissConvertProgress();
                        Debugger.logDebug(logTag, "onProcessConvertFilesFinish gotoEditorActivity.");
                        goPageByType(draftInfo, true);
                    }
                });
    }

    /**
     * Notifies when convert failed.
     */
    @Override
    public void onConvertFailed() {
        // Conversion failure closes progress and offers to delete the draft, which also ends the
        // dealing state.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissConvertProgress();
                showDeleteDialog();
            }
        });
    }

    @Override
    public void onProgress(int count) {
        // Overall percent adds the current file's fraction to the finished files; example: 4
        // files, 1 done, count 50 gives (1 + 0.5) × 25 = 37.5, cast to 37.
        if (convertProgressDialog != null) {
            // Set progress
            convertProgressDialog.setProgress(
                    (int) ((convertedFileCount + (count / 100.0f)) * (100.0f / totalFileCount))
            );
        }
    }

    /**
     * Each finished file raises the base of the progress formula by one whole file.
     */
    @Override
    public void onFileConverted(String newPath) {
        // Increase converted file count
        convertedFileCount++;
    }

    /**
     * Counters are zeroed with the dialog so the next conversion starts from 0 percent.
     */
    private void dismissConvertProgress() {
        if (convertProgressDialog != null) {
            convertProgressDialog.dismiss();
        }
        convertedFileCount = 0;
        totalFileCount = 0;
    }

    /**
     * Release.
     */
    public void release() {
        CustomDialogHelper.dismissDialog(resultDialog);
        CustomDialogHelper.dismissDialog(resourceDialog);
        if (null != handler) {
            // Drops every pending message and posted runnable, so queued dialog changes and
            // listener notifications never run.
            handler.removeCallbacksAndMessages(null);
        }
        if (null != projectConverter) {
            projectConverter.release();
        }
        if (null != mIDraftResourceProvider) {
            mIDraftResourceProvider.reset();
            mIDraftResourceProvider.clearResources();
        }
    }

    /**
     * isDealing is cleared at once, while the listener hears onEditFinished later on the main
     * handler.
     */
    private void onEditPageClosed() {
        isDealing = false;
        if (null == handler) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != pageListener) {
                    pageListener.onEditFinished();
                }
            }
        });
    }

    /**
     * Every status report also ends the dealing state at once; the listener call is posted. Codes
     * used: 2 for delete and off-shelf dialogs, 3 for the plain update dialog, 4 for no network.
     */
    private void notifyListenerStatus(int statusCode) {
        isDealing = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != pageListener) {
                    pageListener.onStatusChanged(statusCode);
                }
            }
        });
    }

    /**
     * Notifies the status.
     */
    public interface OpenEditPageListener<Info> {
        void onStatusChanged(int statusCode);

        /**
         * Called whenever invalid or needRefresh changes on the draft.
         */
        void onDraftMarked(Info info);

        /**
         * Only the update dialog's positive button uses the returned value; the other callers
         * ignore it.
         */
        boolean onReadyToEdit(Info info, ITimeline result,
                              AiCaptionsCache captionsCache,
                              List<PickerUtils.PickerItemInfo> pickerLists,
                              ResourceStatusResponseBeanV2 resourceStatusBean);

        /**
         * Called on MainSwitchHandler after a successful delete.
         */
        void onDraftDeleted(Info info);

        /**
         * Posted when an editor or the template editor is about to launch.
         */
        void onEditFinished();
    }

    interface MsgType {
        int MSG_SHOW_RESOURCE_DIALOG = 6;
        int MSG_SHOW_RESULT_DIALOG = 7;
        int MSG_DISMISS_DIALOGS = 8;
    }
}
