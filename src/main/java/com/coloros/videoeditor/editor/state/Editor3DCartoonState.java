/*
 * Swaps a selected timeline clip for the output of a cloud effect, or back to its original file,
 * and then either commits or rolls back that swap. setSelectedClip takes clones of the clip and of
 * the whole timeline, and saves the play position. The controller later calls onUseResult with a
 * result, which builds a PickerItemInfo and hands it to replaceClipMaterial; that method edits the
 * clip in place, re-prepares the timeline and notifies OnReplaceListener. onDone may warn first
 * when a recognised cloud effect has made the clip shorter, then records undo and seeks. onCancel
 * reloads the cloned timeline only if a swap happened.
 */
package com.coloros.videoeditor.editor.state;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.Editor3DCartoonUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.utils.TimelineUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.CloudEffectDealResultEntity;
import com.coloros.videoeditor.threedcartoon.bean.CloudEffectUseResultBean;
import com.coloros.videoeditor.threedcartoon.manager.CloudEffectUseManager;
import com.coloros.videoeditor.threedcartoon.model.ThreeDCartoonModel;
import com.coloros.videoeditor.util.PickerUtils;

import java.util.List;

/**
 * 3D卡通效果
 */
public class Editor3DCartoonState  extends EditorBaseState implements Editor3DCartoonUIController.On3DCartoonListener {

    private static final String TAG = Editor3DCartoonState.class.getSimpleName();

    /**
     * Activity-scoped model shared with the UI controller. It stays null when the context is not a
     * FragmentActivity, and then setSelectedClip ignores every call.
     */
    private ThreeDCartoonModel mCartoonModel;
    
    /**
     * OnReplaceListener 监听器
     */
    private OnReplaceListener replaceListener = null;

    private CloudEffectDealResultEntity dealResultEntity = null;

    /**
     * These are snapshots cloned at selection time. Cancel restores originalTimeline whole, and
     * done records an undo entry only when the clip was replaced since selection.
     */
    private IVideoClip originalClip;
    private ITimeline originalTimeline;
    /**
     * This is true once replaceClipMaterial has edited the selected clip since selection.
     */
    private boolean clipReplaced = false;
    /**
     * The live clip passed to setSelectedClip, which replacements edit in place. onDone compares
     * its duration with the clone, and resetPlayback seeks inside its in and out points.
     */
    private IVideoClip selectedClip;
    /**
     * 选中片段时的播放位置
     */
    private long playPosition = 0;

    /**
     * Mirrors the dialog checkbox. It is read only when the confirm button is pressed, to persist
     * the CHECK_BOX_NOT_TIPS preference.
     */
    private boolean tipsNotShowAgain = false;

    /**
     * Preference key. Once it is stored as true, onDone skips the shortened-clip dialog and goes
     * straight to resetPlayback.
     */
    private String CHECK_BOX_NOT_TIPS = "use_three_d_effect_not_tips";

    /**
     * Built lazily the first time onDone needs it, then reused by later calls.
     */
    private CustomAlertDialog tipsDialog;

    /**
     * Set at selection time when the clip's cloud effect list is non-null and non-empty.
     * resetPlayback uses it to pick which undo label to record.
     */
    private boolean hadCloudEffect = false;
     
    public Editor3DCartoonState(Context context, EditorControlView controlView) {
        super(TAG, context, controlView);
    }

    @Override
    protected EditorBaseUIController createUiController() {
        if (context instanceof FragmentActivity) {
            // ViewModelProviders scopes the model to the activity, so the controller created below
            // and this state share one instance.
            mCartoonModel = ViewModelProviders.of((FragmentActivity) context)
                           .get(ThreeDCartoonModel.class);
            // Reset drops any use result left in the shared model from an earlier use of this
            // state, so the new controller does not receive it again.
            mCartoonModel.resetUseResultLiveData();
        }

        Editor3DCartoonUIController controller = new Editor3DCartoonUIController(context, controlView, this);

        controller.setCartoonModel(mCartoonModel);
        controller.setListener(this);
        return controller;
    }


    @Override
    public boolean onBackPressed() {
        // Back acts as cancel, which restores the cloned timeline when needed, before the base
        // class handles the key.
        onCancel();
        return super.onBackPressed();
    }


    public void setOnReplaceListener(OnReplaceListener replaceListener) {
        this.replaceListener = replaceListener;
    }

    /**
     * 设置Selected 片段
     * @param iVideoClip  选中的片段
     */
    public void setSelectedClip(IVideoClip iVideoClip) {
        // A null clip is ignored, so any earlier clones and position stay as they were.
        if (iVideoClip == null) {
            return;
        }
        if (mCartoonModel != null) {
            Debugger.logDebug(TAG, "setSelectedClip iVideoClip:" + iVideoClip + "CurrentPosition" +  getEditorEngine().getCurrentPosition());
            // The clones are taken before anything edits the clip. Cancel and the
            // shortened-duration check therefore compare against the state at selection, not
            // against later edits.
            originalClip = iVideoClip.clone();
            originalTimeline = getEditorEngine().getTimeline().clone();
            selectedClip = iVideoClip;
            // Each new selection starts as not replaced, so cancelling without a use result skips
            // the timeline reload.
            clipReplaced = false;
            playPosition = getEditorEngine().getCurrentPosition();
            mCartoonModel.setSelectedClip(iVideoClip);
            hadCloudEffect = iVideoClip.getCloudEffectList()!=null&&!iVideoClip.getCloudEffectList().isEmpty();
        }
    }

    @Override
    public void resetPlayPosition() {
        // Limits playback to the selected clip's span on the timeline, so selectedClip must
        // already have been set.
        getEditorEngine().setTrimRange(selectedClip.getInPoint(), selectedClip.getOutPoint());
    }

    @Override
    public void onDone() {
        IVideoClip iVideoClip = mCartoonModel.getSelectedClip();
        if (iVideoClip == null) {
            return;
        }
        // Looks for any effect that CloudEffectUseManager recognises. A null or empty list leaves
        // hasThreeDEffect false.
        List<BaseCloudEffectInfo> cloudEffectList = iVideoClip.getCloudEffectList();
        boolean hasThreeDEffect = false;
        if (cloudEffectList != null && cloudEffectList.size() > 0) {
            for (BaseCloudEffectInfo baseCloudEffectInfo : cloudEffectList) {
                if (CloudEffectUseManager.getInstance().isCloudEffectInfo(baseCloudEffectInfo)) {
                    hasThreeDEffect = true;
                    break;
                }
            }
        }
        // The warning appears only when both conditions hold. Example: a clip with a duration of
        // 10000 at selection that now holds an output of duration 4000 shows the dialog, unless
        // the preference is set; in every other case playback resets directly.
        if (hasThreeDEffect && selectedClip.getDuration() < originalClip.getDuration()) {
            //三维卡通是视频，片段比原来短
            if (!PrefUtils.getBoolean(context, CHECK_BOX_NOT_TIPS, false)) {
                if (tipsDialog == null) {
                    tipsDialog = createUseTipsDialog();
                }
                tipsDialog.show();
            } else {
                resetPlayback();
            }
        } else {
            resetPlayback();
        }
    }
    
    private void resetPlayback() {
        // An undo entry is recorded only when the clip was really replaced. Its label depends on
        // whether the clip had a cloud effect when it was selected.
        if (clipReplaced) {
            if (hadCloudEffect) {
                recordOperation(context.getResources().getString(R.string.editor_cloud_effect_change_undo));
            } else {
                recordOperation(context.getResources().getString(R.string.revoke_play));
            }
        }
        
        // The saved position is kept if it still falls inside the clip's in and out points, both
        // ends included. Otherwise playback jumps to the in point. Example: with in 0, out 4000
        // and a saved position of 6000, it seeks to 0.
        if (playPosition >= selectedClip.getInPoint() && playPosition <= selectedClip.getOutPoint()) {
            controlView.seekTo(playPosition, 0, false);
        } else {
            controlView.seekTo(selectedClip.getInPoint(), 0, false);
        }
        // Leaves the state through the base class only after the undo entry and the seek are done.
        onClickDone();
    }

    /**
     * 创建带有checkbox CustomDialog
     */
    private CustomAlertDialog createUseTipsDialog() {
        // The confirm button stores the preference if asked, dismisses the dialog and continues to
        // resetPlayback. The other button only dismisses, so the user stays in this state and can
        // press done again.
        CustomAlertDialog aiAsrTipsDialog = CustomDialogHelper.createConfirmDialog(context,
                context.getString(R.string.editor_three_d_use_effect_dialog_title),
                context.getString(R.string.editor_three_d_use_dialog_tips),
                context.getString(R.string.common_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                        // The checkbox value is read only here, so ticking it and then pressing
                        // the other button stores nothing.
                        if (tipsNotShowAgain) {
                            PrefUtils.setBoolean(context,
                                    CHECK_BOX_NOT_TIPS,
                                    true);
                        }
                        tipsDialog.dismiss();
                        resetPlayback();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        tipsDialog.dismiss();
                    }
                });

        // The checkbox is built on the dialog's own context and attached as the dialog's custom
        // view. Its checked state feeds tipsNotShowAgain.
        CheckBox aiAsrTipsCheckBox = new CheckBox(aiAsrTipsDialog.getContext());
        aiAsrTipsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tipsNotShowAgain = isChecked;
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                (int) context.getResources().getDimension(R.dimen.draft_video_checkbox_height)
        );

        params.leftMargin = (int) context.getResources().getDimension
                (R.dimen.editor_three_d_effect_checkbox_margin_left);
        params.topMargin = (int) context.getResources().getDimension
                (R.dimen.editor_ai_caption_tip_checkbox_margin_top);
        params.bottomMargin = (int) context.getResources().getDimension
                (R.dimen.editor_ai_caption_tip_checkbox_margin_bottom);


        aiAsrTipsCheckBox.setLayoutParams(params);
        aiAsrTipsCheckBox.setText(R.string.editor_caption_ai_no_tip);
        aiAsrTipsCheckBox.setTextColor(context.getColor(R.color.white_55));
        aiAsrTipsCheckBox.setButtonDrawable(R.drawable.icon_checkbox_button);
        aiAsrTipsCheckBox.setPadding((int) context.getResources().
                getDimension(R.dimen.editor_ai_caption_tip_checkbox_margin_top), 0, 0, 0);

        aiAsrTipsDialog.setCustomView(aiAsrTipsCheckBox);
        // Not cancelable, so the dialog closes only through its two buttons.
        aiAsrTipsDialog.setCancelable(false);
        return aiAsrTipsDialog;
    }
    
    @Override
    public void onCancel() {
        // Without a clone there is nothing to restore, so the method returns without leaving the
        // state.
        if (originalClip == null) {
            Debugger.logError(TAG, "onReplace threeDCartoonDealResultEntity == null || mSelectClip == null");
            return;
        }
        // When no replacement happened, the timeline is not reloaded.
        if (!clipReplaced) {
            Debugger.logError(TAG, "onCancel, effect not change");
            controlView.seekTo(playPosition,0,false);
            onClickCancel();
            return;
        }
        // Loads the timeline cloned at selection, which replaces the in-place clip edits made by
        // replaceClipMaterial, and then seeks back to the saved position.
        getEditorEngine().loadTimeline(originalTimeline, true);
        controlView.seekTo(playPosition, 0,false);
        onClickCancel();
    }

    @Override
    public void onUseResult(boolean cancel3DCartoon, CloudEffectUseResultBean threeDCartoonUseResultBean) {
        Debugger.logDebug(TAG, "onReplace cancel3DCartoon:"+ cancel3DCartoon + " threeDCartoonDealResultEntity:" + threeDCartoonUseResultBean);
        if (threeDCartoonUseResultBean == null) {
            return;
        }
        CloudEffectDealResultEntity threeDCartoonDealResultEntity = threeDCartoonUseResultBean.dealResultEntity;
        if (threeDCartoonDealResultEntity == null) {
            Debugger.logError(TAG, "onReplace threeDCartoonDealResultEntity == null || mSelectClip == null");
            return;
        }
        IVideoClip clip = mCartoonModel.getSelectedClip();
        if (clip == null) {
            Debugger.logError(TAG, "onReplace threeDCartoonDealResultEntity == null || mSelectClip == null");
            return;
        }

        IAVFileInfo iAVFileInfo;
        IAVFileInfo iAVFileInfo2 = null;
        // When cancel3DCartoon is true, the original file becomes the clip's media and the output
        // file only has to resolve. When it is false, only the output file is looked up and used.
        if (cancel3DCartoon) {
            iAVFileInfo = EditorEngineGlobalContext.getInstance().getAVFileInfo(threeDCartoonDealResultEntity.getOrgFilePath());
            iAVFileInfo2 = EditorEngineGlobalContext.getInstance().getAVFileInfo(threeDCartoonDealResultEntity.getOutputFilePath());
        }
        else {
            iAVFileInfo = EditorEngineGlobalContext.getInstance().getAVFileInfo(threeDCartoonDealResultEntity.getOutputFilePath());
        }
        Debugger.logDebug(TAG, "onReplace cancel3DCartoon:"+ cancel3DCartoon + " fileInfo:" + iAVFileInfo  + " outputFileInfo:" + iAVFileInfo2);
        if (iAVFileInfo == null || (cancel3DCartoon && iAVFileInfo2 == null)) {
            Debugger.logDebug(TAG, "onReplace. fileInfo == null");
            return;
        }

        // A file type of -1 from the engine stops the replacement before anything is changed.
        if (iAVFileInfo.getAVFileType() == -1) {
            Debugger.logDebug(TAG, "onReplace. failed to getVideoResolution for file info is invalid");
            return;
        }
        String orgFilePath = threeDCartoonDealResultEntity.getOrgFilePath();
        String srcFilePath = clip.getSrcFilePath();
        String fileSystemPath = clip.getFileSystemPath();
        String outputFilePath = threeDCartoonDealResultEntity.getOutputFilePath();


        PickerUtils.PickerItemInfo pickerItemInfo = new PickerUtils.PickerItemInfo();

        // Points the clip at the chosen file but keeps the clip's current source and file-system
        // paths. mediaType is 1 when the file type is 2 and 0 otherwise; duration, width and
        // height come from the chosen file.
        pickerItemInfo.path = cancel3DCartoon ? orgFilePath : outputFilePath;
        pickerItemInfo.srcFilePath = srcFilePath;
        pickerItemInfo.fileSystemPath = fileSystemPath;
        pickerItemInfo.mediaType = iAVFileInfo.getAVFileType() == 2 ? 1 : 0;
        pickerItemInfo.needConvert = false;
        pickerItemInfo.duration = iAVFileInfo.getDuration();
        pickerItemInfo.width = iAVFileInfo.getVideoWidth();
        pickerItemInfo.height = iAVFileInfo.getVideoHeidht();

        BaseCloudEffectInfo baseCloudEffectInfo = null;
        // Only applying an effect creates an effect record, holding the effect id and the original
        // path. Reverting passes null, so replaceClipMaterial leaves the clip with no cloud
        // effect.
        if (!cancel3DCartoon) {
            baseCloudEffectInfo = new BaseCloudEffectInfo();
            baseCloudEffectInfo.setCloudEffectId(threeDCartoonDealResultEntity.getCloudEffectId());
            baseCloudEffectInfo.setOrgPath(orgFilePath);
            baseCloudEffectInfo.setEffectType(0);
            baseCloudEffectInfo.setLimitType(1);
        }

        // Seeks to a fixed offset of 43333 past the clip's in point before the clip is rewritten.
        controlView.seekTo(selectedClip.getInPoint() + 43333L, 0, false);

        // keepOtherCloudEffect is false here, so no effects from the cloned clip are copied back.
        replaceClipMaterial( pickerItemInfo, baseCloudEffectInfo, mCartoonModel.getSelectedClip(), false);
    }


    /**
     * 替换当前时间轴上选中片段的原素材
     */
    public void replaceClipMaterial(PickerUtils.PickerItemInfo info, BaseCloudEffectInfo baseCloudEffectInfo, IVideoClip selectedClip, boolean keepOtherCloudEffect) {
        // A null info, a missing engine or an empty video track each stop the method before any
        // state or clip changes.
        if (info == null) {
            Debugger.logError(TAG, "onPickMaterialComplete, empty");
            return;
        }

        EditorEngine engine = getEditorEngine();
        if (engine == null) {
            Debugger.logError(TAG, "onPickMaterialComplete, editorEngine null");
            return;
        }
        ITimeline timeline = engine.getTimeline();
        if (TimelineUtil.isVideoTrackEmpty(timeline)) {
            Debugger.logError(TAG, "onPickMaterialComplete, getCurrentTimeline null");
            return;
        }

        IVideoClip preClip = selectedClip;
        if (preClip == null) {
            return;
        }
        // Set before any edit, so onDone records undo and onCancel reloads the cloned timeline.
        clipReplaced = true;
        // A nonzero matting state stops matting and removes the matting effect from the clip
        // before its file changes.
        if (viewModel != null && viewModel.getMattingState() != 0) {
            Debugger.logDebug(TAG, "onPickMaterialComplete, stop matting");
            viewModel.removeMattingEffect(preClip);
            viewModel.stopMatting();
        }

        // For a picture, the duration is overwritten with the clip's current duration. When an
        // effect is applied, that value then sets the trim out point.
        if (info.isPicture()) {
            info.duration =preClip.getDuration();
        }

        Debugger.logDebug(TAG, "onPickMaterialComplete,info.srcFilePath:" + info.srcFilePath
                + "duration " + info.duration);

        // delete the cached reverse file
        String reversePath = preClip.getReversePath();
        // A cached reverse file that exists is deleted and reverse play turned off before the
        // media is swapped.
        if (!TextUtil.isEmpty(reversePath) && FileUtil.isPathExists(reversePath)) {
            FileUtil.deleteFile(new File(reversePath));
            preClip.setReversePlay(false);
        }
        // Swaps the media in place, keeping the current trim in and out, with the new width and
        // height.
        preClip.replaceFile(
                info.path,
                info.srcFilePath,
                info.mediaType,
                info.needConvert,
                preClip.getTrimIn(),
                preClip.getTrimOut(),
                info.width,
                info.height,
                info.fileSystemPath,
                false);
        // remove all special effects
        preClip.setImageMotionMode(0);
        preClip.setPipInitPointFList(null);
        preClip.removeAllCloudEffect();
        // Trims go back to the cloned clip's values, so trims set by an earlier replacement since
        // selection do not carry over.
        if (originalClip != null) {
            preClip.setTrimOutPoint(originalClip.getTrimOut(), true);
            preClip.setTrimInPoint(originalClip.getTrimIn(), true);
        }

        if (baseCloudEffectInfo != null) {
            // 三维卡通 持续时长从零开始 到三维卡通的总时长
            if (CloudEffectUseManager.getInstance().isCloudEffectInfo(baseCloudEffectInfo) ) {
                preClip.setTrimInPoint(0, true );
                preClip.setTrimOutPoint(info.duration,  true );
            }

            preClip.addCloudEffect(baseCloudEffectInfo);

        } else if (keepOtherCloudEffect && originalClip != null ) {
           List<BaseCloudEffectInfo> list = originalClip.getCloudEffectList();
           if (list != null) {
               for (BaseCloudEffectInfo cloudEffectInfo : list) {
                   preClip.addCloudEffect(cloudEffectInfo);
               }
           }

        }

        // The timeline is prepared again after the clip edits, and audio is then turned off.
        engine.prepareTimeline(timeline, true, false);
        editorEngine.setAudioEnabled(false, 0);

        if (replaceListener != null) {
            replaceListener.onClipReplaced(preClip);
        }

        //变成可以调整范围的状态
        if (baseCloudEffectInfo != null ) {
            editorEngine.setTrimRange(preClip.getInPoint(), preClip.getInPoint() + preClip
                    .getDuration());
        }
    }


    /**
     * 选中片段替换成功的监听
     */
    public interface OnReplaceListener {
        /**
         * The clip passed in is the same object that was edited in place.
         */
        void onClipReplaced(IVideoClip newClip);
    }


    @Override
    public boolean isPanelVisible(){
        return false;
    }


}
