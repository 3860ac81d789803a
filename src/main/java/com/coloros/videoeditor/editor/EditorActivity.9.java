package com.coloros.videoeditor.editor;

import android.animation.AnimatorSet;
import android.os.Handler;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.ui.NodeSeekBar;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.aiextract.AiExtractExecutor;
import com.coloros.videoeditor.editor.convert.Converter;
import com.coloros.videoeditor.editor.listener.CaptionTemplateRectListener;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.state.AiEditorExtractState;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorFaceStickerState;
import com.coloros.videoeditor.editor.state.EditorMusicTrackState;
import com.coloros.videoeditor.editor.state.EditorPipState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorStickerLibraryState;
import com.coloros.videoeditor.editor.state.EditorStickerState;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.EditorAspectRatioAdjustView;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.editor.ui.MusicRecommendTipView;
import com.coloros.videoeditor.editor.ui.PlayAndPauseButton;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorTemplateUIController;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.ISeekingListener;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.opeffect.CustomClipEffect;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.theme.aspectratio.AspectRatio;
import com.coloros.videoeditor.util.PickerUtils;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.StatisticDataHelper;
import com.pribelio.statistic.impl.AiEditorStatistics;
import com.pribelio.statistic.impl.EditorStatistics;
import java.util.ArrayList;
import java.util.List;

public class EditorActivity extends BaseActivity implements View.OnClickListener , EditorStateContext , OperationSaveHelper.OperationSaveListener ,
		EditorStateManager.OnMonitorStateChangeForShowMaterialSelectListener, AiCacheSaveHelper.IAiCacheCallback,
		EditorTemplateState.TemplateListener,
		EditorControlView.OnCaptionListener, EditorControlView.OnFaceStickerListener, EditorControlView.OnStickerListener
		, EditorControlView.OnPipListener, EditorControlView.OnUISeekingTimelineListener, EditorEngine.ITimelineChangedListener
		, ISeekingListener , IVideoPlayerListener, IStreamingEngineListener {

	protected OperationSaveHelper operationSaveHelper;
	protected EditorControlView editorControlView; //编辑操作视图
	protected EditorPreviewView previewView; //播放器视图
	protected EditorStatistics editorStatistics;
	protected AiEditorStatistics aiEditorStatistics;
	protected TimeConsumingStatistics                   mTimeConsumingStatistics;
	protected ImageView actionBarUpIcon;
	private PlayAndPauseButton                  playAndPauseButton;                       //控制播放/暂停的播放按钮
	private SuitableSizeG2TextView actionText;
	private EditorAspectRatioAdjustView aspectRatioAdjustView;
	private AnimatorSet animatorSet;
	private AiExtractExecutor aiExtractExecutor;
	private MusicRecommendTipView musicRecommendTipView;
	private NodeSeekBar nodeSeekBar;
	public boolean isTemplateApplied;
	private boolean isBackToCompile;
	private CaptionTemplateRectListener mCaptionTemplateRectListener;
	private EditorActivityPanelWrapper panelWrapper;
	public UserSegmentSelector userSegmentSelector;
	protected EditorEngine editorEngine;
	// 是否是AI编辑模式
	protected boolean isAiEditor;
	protected boolean isTemplateMode;
	protected String sourcePath;
	protected boolean isInitialized = false;
	protected boolean isPaused = false;
	public boolean autoPlay = true;
	public boolean autoPlay2 = true;
	protected String aiCacheStackId = null;
	protected int pendingIndex = -1;
	protected boolean isRestoring = false;
	protected boolean hasUnsavedChanges = false;
	protected Converter converter = new Converter();
	private long lastPlaybackPosition = 0L;
	String pendingTag = null;
	private String pendingName = null;
	private long lastPlayTime = -1L;
	BaseCaption mCurCaption = null;
	private boolean isAspectChanging = false;
	private boolean pendingRefresh = false;
	// 为true时跳过下一次引擎就绪设置
	private boolean skipEngineReadyOnce = false;
	private boolean isPipEditing = false;
	/**
	 * This is read once when the activity is created; restoreEditorState reads the same flag again
	 * each time.
	 */
	private boolean abTestResult = CommonConfigMgr.getInstance().isFeatureEnabled("ai_editor_ab_test_rnd_result");

	
	/**
	 * 导入实现
	 * @param timeline
	 * @param videoTrack
	 * @param pos
	 */
	protected void importPickedClips(ITimeline timeline, IVideoTrack videoTrack, long pos){
		Debugger.logDebug("EditorActivity_TAG", "timelineImportClip pos :" + pos);
		int templateId = timeline.getTemplateId();
		Template template = TemplateManager.getInstance().getTemplate(templateId);
		//获取在[pos]位置的片段
		IVideoClip currentVideoClip = videoTrack.getClipByTimelinePostion(pos);
		//获取片段的位置
		int insertClipIndex = videoTrack.getClipIndex(currentVideoClip) + 1;
		// The picked items are copied, so the loop works on a snapshot of the list.
		ArrayList<PickerUtils.PickerItemInfo> pickedItems = new ArrayList<PickerUtils.PickerItemInfo>(
				PickerUtils.getPickedItems());	
		int size = pickedItems.size();
		//转换成IVideoclip,并插入SDK中
		for (int i = 0 ; i < size ; i++ ){
			PickerUtils.PickerItemInfo pickItem = pickedItems.get(i);
			if (pickItem == null){
				Debugger.logError("EditorActivity_TAG", "picker info is null");
				continue;
			}
			IVideoClip newAddVideoClip;
			if (pickItem.mediaType == 0){
				
				newAddVideoClip= videoTrack.insertVideoClip(
						insertClipIndex, pickItem.path, pickItem.srcFilePath,
						pickItem.mediaType, pickItem.needConvert, 0,
						pickItem.duration, pickItem.width, pickItem.height, pickItem.fileSystemPath);
			}else{
				//添加图片视频,时长为3秒
				newAddVideoClip = videoTrack
						.insertVideoClip(insertClipIndex, pickItem.path, pickItem.srcFilePath, pickItem.mediaType,
								pickItem.needConvert, 0, 3*1000*1000,
								pickItem.width, pickItem.height, pickItem.fileSystemPath);
			}
			//不支持panscan
			if (newAddVideoClip != null){
				newAddVideoClip.setFullPicture(false);
				//类型为1的片段取消画面动效
				if (newAddVideoClip.getVideoType() == 1) {
					newAddVideoClip.setImageMotionAnimationEnabled(false);
				}
			}
			if (newAddVideoClip != null) {
				if (template == null) {
					newAddVideoClip.setDefaultSourceBackground();
				} else {
					template.applyBackgroundToClip(timeline.getWidth(), timeline.getHeight(), newAddVideoClip);
				}
			}
			//标题重新排版
			shiftCaptionsAfterInsert(timeline, currentVideoClip,
					newAddVideoClip, pickItem.mediaType);
			// The index advances only when an insert succeeds, so picked items keep their picker
			// order right after the clip at pos, and a failed item leaves no gap.
			insertClipIndex = newAddVideoClip == null ? insertClipIndex : insertClipIndex+1;
		}
		// This runs after all inserts, because every clip after the insert point has a new in
		// point and the effect times depend on it.
		updateEffectTimes(timeline);
	}

	/**
	 * 更新贴纸的时间信息
	 * @param timeline
	 */
	private void updateEffectTimes(ITimeline timeline){
		// Only track 0 is walked; effects on other tracks keep their times.
		IVideoTrack videoTrack = timeline.getVideoTrack(0);
		if(videoTrack == null){
			Debugger.logError("EditorActivity_TAG", "changeClipFaceSticker videoTrack == null");
			return;
		}
		List<IVideoClip> mClipList = videoTrack.getClipList();
		for(IVideoClip videoClip : mClipList){
			//获取生效在本clip的贴纸
			CustomClipEffect currentFaceStickerEffect =
					(CustomClipEffect) videoClip.getEffectByType(7);
			if (currentFaceStickerEffect != null) {
				// Face sticker effects are kept as fractions of their clip's duration. For
				// example, duration 4,000,000 with offset 0.25 and percentage 0.5 at in point
				// 10,000,000 gives in time 11,000,000 and out time 13,000,000. The casts truncate.
				long range = (long)(videoClip.getDuration() * currentFaceStickerEffect.getDurationPercentage());
				long x = (long)(videoClip.getDuration() * currentFaceStickerEffect.getClipOffset());
				currentFaceStickerEffect.setInTime(videoClip.getInPoint() + x);
				// The out time is built from the in time just set, so setInTime must come first.
				currentFaceStickerEffect.setOutTime(currentFaceStickerEffect.getInTime() + range);
			}
		}
	}
	/**
	 * 导入片段后，对标题时间进行重新排版
	 * @param timeline
	 * @param currentVideoClip
	 * @param newAddVideoClip
	 * @param mediaType
	 */
	private void shiftCaptionsAfterInsert(ITimeline timeline, IVideoClip currentVideoClip, IVideoClip newAddVideoClip, int mediaType) {
		if(timeline == null){
			Debugger.logError("EditorActivity_TAG", "timeline is null");
			return;
		}
		if(currentVideoClip == null){
			Debugger.logError("EditorActivity_TAG", "currentVideoClip is null");
			return;
		}
		if(newAddVideoClip == null){
			Debugger.logError("EditorActivity_TAG", "newAddVideoClip is null");
			return;
		}
		List<BaseCaption> captions = timeline.getCaptionList();
		if(captions == null){
			Debugger.logError("EditorActivity_TAG", "captions is null");
			return;
		}
		//对标题重新排版
		long currentOutPoint = currentVideoClip.getOutPoint();
		int index = -1;
		// This finds the first caption starting at or after the end of the clip the new one
		// follows. If no caption starts there, nothing is shifted.
		for(int i = 0 ; i< captions.size() ; i++){
			BaseCaption caption = captions.get(i);
			if(caption.getInTime() >= currentOutPoint){
				index = i;
				break;
			}
		}
		if (index != -1){
			if (mediaType == 0){
				// Videos shift by the duration the inserted clip reports, not by the picker's
				// duration.
				timeline.addCaptionInAndOutTime(index, newAddVideoClip.getDuration());
			}else{

				// Images must shift captions by the same fixed 3,000,000 used when inserting them,
				// or later captions drift off their clips.
				timeline.addCaptionInAndOutTime(index, 3*1000*1000);
			}
		}

	}

	// ITimelineChangedListener
	@Override
	public void onTimelineChanged(ITimeline timeline, boolean doUpdateTimeline) {
		Debugger.logDebug("EditorActivity_TAG", "onCurrentTimelineChanged,");
		if (timeline == null) {
			Debugger.logWarn("EditorActivity_TAG", "onCurrentTimelineChanged timeline is null, updateTimelineView = " + doUpdateTimeline);
			return;
		}
		// Duration is adjusted only while there are unsaved changes.
		if (hasUnsavedChanges && converter != null) {
			Debugger.logDebug("EditorActivity_TAG", "onCurrentTimelineChanged to doTimelineDurationAdjust");
			converter.doTimelineDurationAdjust(timeline);
		}
		AspectRatio aspectRatio = null;
		Object videoAspectRatio = StatisticDataHelper.getInstance().get("key_aspect_ratio");
		if (videoAspectRatio instanceof AspectRatio) {
			aspectRatio = (AspectRatio) videoAspectRatio;
			// Movie templates keep their own video size, even when an aspect ratio is stored.
			if (!isMovieTemplate()) {
				Size size = aspectRatio.getVideoAspectRatioSize();
				timeline.setVideoSize(size.getWidth(), size.getHeight());
			}
		}
		autoPlay2 = true;
		restoreAiCacheStack(timeline.getAiCacheStackId());
		timeline.syncAudioToVideo();
		if (editorControlView != null) {
			if (doUpdateTimeline) {
				editorControlView.detachTimeline(timeline);
			} else {
				editorControlView.setTimeline(timeline);
			}
		}
		// The position is read before updateDuration so the seek restores where playback was
		// before the change.
		long currentPos = editorEngine.getCurrentPosition();
		updateDuration(timeline);
		onSeekProgress2(currentPos);

		previewView.applyTimelineRatio(timeline, false ,isAiEditor);
		EditorBaseState topState = editorControlView != null ?
                editorControlView.getEditorStateManager().getTopState() : null;
		int index;
		if (topState instanceof AiEditorExtractState) {
			ITimeline engineTimeline = editorEngine.getTimeline();
			Size imageSize = new Size(engineTimeline.getWidth(), engineTimeline.getHeight());
			if (aspectRatio != null) {
				imageSize = aspectRatio.getVideoAspectRatioSize();
			}
			index = VideoUtils.getRatioIndex(imageSize.getWidth(), imageSize.getHeight(), true);
		} else if (isMovieTemplate()) {
			index = 5;
			// The skip flag covers exactly one callback and is reset when used.
			if (skipEngineReadyOnce) {
				skipEngineReadyOnce = false;
			} else {
				editorEngine.setReady(true);
			}
		} else if (isAiEditor) {
			if (skipEngineReadyOnce) {
				skipEngineReadyOnce = false;
			} else {
				editorEngine.setReady(true);
			}
			boolean isTemplateMovieChanged = false;
			if (topState instanceof EditorTemplateState) {
				EditorTemplateState templateState = (EditorTemplateState) topState;
				isTemplateMovieChanged = templateState.isMovieChanged();
				// The movie-changed flag is cleared once read, so only this callback takes the
				// engine's video size.
				templateState.setMovieStateChanged(false);
			}
			Size imageSize = new Size(timeline.getWidth(), timeline.getHeight());
			if (isTemplateMovieChanged) {
				imageSize = editorEngine.getVideoSize();
			}
			// A stored aspect ratio overrides both the timeline size and the engine size.
			if (aspectRatio != null) {
				imageSize = aspectRatio.getVideoAspectRatioSize();
			}
			index = VideoUtils.getRatioIndexBasic(imageSize.getWidth(), imageSize.getHeight());
		} else {
			index = VideoUtils.getExactRatioIndex(timeline.getWidth(), timeline.getHeight());
		}
		updateAspectRatioText(index);
		EditorBaseState state = editorControlView != null ?
				editorControlView.getEditorStateManager().getTopState() : null;
		if (state instanceof EditorStickerState) {
			((EditorStickerState) state).refreshTimeline(timeline);
		} else if (state instanceof EditorTemplateState) {
			((EditorTemplateState) state).onCurrentTimelineChanged(timeline, false);
		} else if (state instanceof EditorMusicTrackState) {
            ((EditorMusicTrackState) state).onRelease();
        }
		if (mCurCaption != null) {
			updateCaptionDrawRect(mCurCaption);
		}
		if (previewView.getCurrSticker() != null ) {
			previewView.showStickerRect(previewView.getCurrSticker());
		}

	}

	// IStreamingEngineListener
	@Override
	public void onStateChanged(int newState) {
		switch (newState) {
			case 0:
				if (isBackToCompile) {
					// Navigation is posted to the UI thread. The flag is cleared straight away, so
					// one request gives one navigation.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gotoCompileActivity();
						}
					});
					isBackToCompile = false;
				}
				break;
			// Engine state 3 maps to play state 2: the pause button shows and the pip rect is
			// locked.
			case 3:
				updatePlayState(2);
				break;
			default:
				break;
		}
		long currentPos = editorEngine.getCurrentPosition();
		updateDrawFlags(currentPos);
		// 刷新动画矩形边框
		if (null != mCaptionTemplateRectListener) {
			mCaptionTemplateRectListener.updateRectVisibility(currentPos);
		}
		previewView.updateStickerRectVisibility(currentPos);
		initHandler();
	}

	@Override
	public void onPlayProgress(long position) {
		onSeekProgress2(position);
		if (isAiEditor) {
			EditorBaseState state = editorControlView.getEditorStateManager().getPreviewState();
			boolean isTemplateState = state instanceof EditorTemplateState;
			if (isTemplateState) {
				((EditorTemplateState) state).updateExtractButton(position);
			}
			// In the AI editor, when the A/B flag is off, playback loops to 0 once it is within
			// 40,000 of the end. With a duration under 40,000, every progress callback seeks to 0.
			if (editorEngine != null && !abTestResult && position >= editorEngine.getDuration() - 40000L) {
				Debugger.logDebug("EditorActivity_TAG", "onPositionChange play to end " + ", state:" + state.getClass().getSimpleName());
				editorEngine.seekTo(0, 0);
				updateTimeCodeText(0, lastPlaybackPosition);
				if (isTemplateState) {
					EditorTemplateUIController uiController = (EditorTemplateUIController) state.getUiController();
					uiController.updateProgress(0);
				}
			}
		}
		previewView.updateStickerRectVisibility(position);
	}
	
	private void updatePlayState(int playState) {
		EditorBaseState state = getEditorState();
		if (state instanceof EditorStickerState) {
			((EditorStickerState) state).setPlayState(playState);
		} else if (state instanceof EditorMusicTrackState) {
            ((EditorMusicTrackState) state).reportMusicDuration(playState);
        } else if (state instanceof EditorPipState) {
            ((EditorPipState) state).setPipState(playState);
        }
		// Play state 1 shows the play button and unlocks the pip rect. State 2 shows the pause
		// button and locks it. Other values only reach the state handlers above.
		if (playState == 1) {
			playAndPauseButton.showPlayState();
			if (musicRecommendTipView != null && musicRecommendTipView.isShowing()) {
				musicRecommendTipView.setPlaying(false);
			}
			if (previewView != null) {
				previewView.updatePipRectLock(false);
			}
		} else if (playState == 2) {
			playAndPauseButton.showPauseState();
			if (musicRecommendTipView != null && musicRecommendTipView.isShowing()) {
				musicRecommendTipView.setPlaying(true);
			}
			if (previewView != null) {
				previewView.updatePipRectLock(true);
			}
		}
	}

	// IVideoPlayerListener
	@Override
	public void onPlayPause() {
		editorControlView.refreshActiveState();
		long currentPos = editorEngine.getCurrentPosition();
		updateDrawFlags(currentPos);
		previewView.updateStickerRectVisibility(currentPos);
		// 刷新动画矩形边框
		if (null != mCaptionTemplateRectListener) {
			mCaptionTemplateRectListener.updateRectVisibility(currentPos);
		}
		updatePlayState(1);
		// The start time is reset to -1 after reporting, so each play session is reported once and
		// a pause without a recorded start reports nothing.
		if(lastPlayTime > 0) {
			//报播放时长数据
			reportVideoStatistics("play", System.currentTimeMillis() - lastPlayTime);
			reportAiPlayStatistics(System.currentTimeMillis() - lastPlayTime);
			lastPlayTime = -1;
		}

		// 预览贴纸返回时，重新定位时间轴
		EditorBaseState topState = editorControlView.getEditorStateManager().getTopState();
		if ((topState instanceof EditorStickerLibraryState || (topState instanceof EditorStickerState && isAiEditor))
				&& previewView.isStickerPreviewBackSeek()) {
			// The seek is posted so it runs after the current pause handling has finished.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The preview sticker is checked again when the posted task runs, since it may
					// have been cleared in between.
					if (previewView.getPreviewLongTimeSticker() != null) {
						if (isAiEditor) {
							// The AI editor keeps the current position; otherwise the timeline
							// jumps back to the sticker's in time.
							editorControlView.seekTo(editorEngine.getCurrentPosition(),
									4,
									true);
						} else {
							editorControlView.seekTo(previewView.getPreviewLongTimeSticker().getInTime(),
									4,
									true);
						}
						previewView.setIsStickerPreviewBackSeek(false);
					}
				}
			});
		}

		if (panelWrapper != null) {
			panelWrapper.showMaskFrame();
		}

		if (!isStickerEditing() || isPreviewPlaying()) {
			previewView.checkFaceStickerTipAt(editorEngine.getCurrentPosition());
		}
	}

	@Override
	public void onPlayStateChanged(boolean isPlay) {
		if (panelWrapper != null) {
			panelWrapper.setMaskFrameVisible(isPlay);
		}
	}
	
	@Override
	public void initStatistics() {
		updatePlayState(1);
	}

	@Override
	public void onSeekPositionChanged(long position) {
		updateTimeCodeText(position, lastPlaybackPosition);
		EditorBaseState state = getEditorState();
		if (state instanceof ICaptionStickerEditor) {
			((ICaptionStickerEditor) state).onTimeCodeChanged(position, lastPlaybackPosition);
		}
	}
	
	@Override
	public void onSeeking(long position) {
		EditorBaseState topStateCopy = editorControlView.getEditorStateManager().getTopState();
        // In the pip state seeking skips every update below, including the play state.
        if (topStateCopy instanceof EditorPipState) {
            return;
        }

		updateDrawFlags(position);
		Debugger.logDebug("EditorActivity_TAG", "onSeekingTimelinePosition,mCurCaption:" + (mCurCaption == null ));
		updateCaptionDrawRect(mCurCaption);

		if (null != mCaptionTemplateRectListener) {
			// 更新动画矩形边框的可见性
			mCaptionTemplateRectListener.updateRectVisibility(position);
			// 刷新动画矩形边框的顶点
			mCaptionTemplateRectListener.refreshRectVertices();
		}

		previewView.updateStickerRectVisibility(position);
		//防止贴纸size按钮消失
		previewView.showStickerRect(previewView.getCurrSticker());

		//更新播放状态，需要在刷新滤镜等之前
		updatePlayState(1);
		// 更新跟video相关的效果
		if (!(topStateCopy instanceof EditorFaceStickerState)) {
			if (topStateCopy instanceof ICaptionStickerEditor) {
				if (!isStickerEditing() || isPreviewPlaying()) {
					previewView.checkFaceStickerTipAt(editorEngine.getCurrentPosition());
				}
			} else {
				previewView.setCurrFaceSticker(null);
				previewView.setFaceStickerTipVisible(false);
			}
		}
		if (topStateCopy != null) {
			topStateCopy.onRangeChanged(position, lastPlaybackPosition);
		}
		previewView.setOnPauseImage(null);
	}

	protected void initTimeline() {
		if (editorEngine == null) {
			Debugger.logDebug("EditorActivity_TAG", "failed to initTimeline for mEditorEngine is null");
			return;
		}
		// With no picker list, or an empty one, the timeline is left without a track.
		if (userSegmentSelector.getPickerItemList() == null) {
			return;
		}
		List<PickerUtils.PickerItemInfo> pickerList =  userSegmentSelector.getPickerItemList();
		if (pickerList.isEmpty()) {
			Debugger.logDebug("EditorActivity_TAG", "file list is empty");
			return;
		}
		Size fileSize = getPickerItemSize(pickerList.get(0));
		if (fileSize == null) {
			return;
		}
		// The format uses a fixed 30 fps and the size of the first picked item only.
		int frameRate = 30;
		int videoWidth = fileSize.getWidth();
		int videoHeight = fileSize.getHeight();
		editorEngine.setVideoFormat(frameRate, videoWidth, videoHeight);
		ITimeline timeline = editorEngine.getTimeline();
		if (timeline == null) {
			Debugger.logDebug("EditorActivity_TAG", "failed to initTimeline for timeline is null");
			return;
		}
		timeline.setVideoSize(videoWidth, videoHeight);
		// 添加视频轨道
		IVideoTrack videoTrack = timeline.appendVideoTrack();
		if (videoTrack == null) {
			Debugger.logDebug("EditorActivity_TAG", "failed to initTimeline for videoTrack is null");
			return;
		}
		// 添加视频片段
		for (PickerUtils.PickerItemInfo tempInfo : pickerList) {
			if (tempInfo.mediaType == 0) {
				IVideoClip clip = videoTrack.appendVideoClip(tempInfo.path, tempInfo.srcFilePath, tempInfo.mediaType,
						tempInfo.needConvert, 0,
						tempInfo.duration, tempInfo.width, tempInfo.height, tempInfo.fileSystemPath);
				if (clip != null) {
					// Pan and scan is set only on video clips; images are appended as 3,000,000
					// clips without it.
					clip.setPanAndScan(0.0f, 0.0f, timeline.isMainTrack(videoTrack));
				}
			} else {
				videoTrack.appendVideoClip(tempInfo.path, tempInfo.srcFilePath, tempInfo.mediaType,
						tempInfo.needConvert, 0,
						3 * 1000 * 1000, tempInfo.width, tempInfo.height, tempInfo.fileSystemPath);// 添加图片视频,时长为3秒
			}
		}

	}

	public void refreshEditor() {
		isAspectChanging = false;
		previewView.setupEngine(editorEngine, isAiEditor);
		// The ratio index depends on the engine size and on whether the AI editor is active.
		int currentRatioIndex = VideoUtils.getRatioIndex(editorEngine.getWidth(), editorEngine.getHeight(), isAiEditor);
		aspectRatioAdjustView.setCurrentAspectRatio(currentRatioIndex);
		updateAspectRatioText(currentRatioIndex);
		editorControlView.seekTo(0, 0, true);
		// The basic timeline is saved after seeking to 0, so it captures the refreshed state.
		operationSaveHelper.saveBasicTimeline();

		if (nodeSeekBar != null) {
			isPipEditing = true;
			updateResolutionAsync(8);
		}
	}

	private void restoreEditorState() {
		setPlaybackControlsVisible(true);
		setPreviewLocked(false);
		// The flag is read fresh here instead of using the cached value.
		if (CommonConfigMgr.getInstance().isFeatureEnabled("ai_editor_ab_test_rnd_result")) {
			EditorStateManager manager = editorControlView.getEditorStateManager();
			EditorBaseState previewState = manager.getPreviewState();
			if (previewState instanceof EditorTemplateState) {
				EditorTemplateState templateState = (EditorTemplateState) previewState;
				templateState.startAiExtract();
				updateTemplateButtonVisibility(false);
			}
		} else {
			updateTemplateButtonVisibility(true);
		}
	}

}
