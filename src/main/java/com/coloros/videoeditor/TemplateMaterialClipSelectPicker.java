/*
 * Runs the screen where a user picks media to replace a template's clips and turns the picks into
 * an edited timeline. createView builds the views and an adapter, then parses the template's
 * clip-info and material-id JSON on an io thread. parseTemplateData merges repeated clips into
 * shared slots and hands the slots to the adapter on the main thread. Users fill and drag-reorder
 * those slots. The done button either reports the picks to the listener or first collects
 * cloud-effect entries through getCloudEffectInfos. applyPickerItems then expands the slots back
 * to one pick per clip and writes the result into a clone of the original timeline. Most members
 * read mediaDataAdapter or rootView, so createView must run before them.
 */
package com.coloros.videoeditor;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
import com.coloros.common.utils.ItemShortHelper;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.TextureVideoViewOutlineProvider;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.editor.pojo.SimplePickerItem;
import com.coloros.videoeditor.editor.pojo.template.TemplateCloudEffectInfo;
import com.coloros.videoeditor.editor.pojo.template.TemplateInfo;
import com.coloros.videoeditor.editor.pojo.template.TemplateMediaPickerData;
import com.coloros.videoeditor.editor.pojo.template.TemplateReplaceHelper;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.BaseMaterialImportPicker;
import com.coloros.videoeditor.picker.IMaterialPicker;
import com.coloros.videoeditor.portrait.DetectType;
import com.coloros.videoeditor.threedcartoon.listener.OnCloudEffectImportListener;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.google.gson.reflect.TypeToken;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.MaterialPickStatistics;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * LongDescription：打开模板预览素材替换界面
 */
public class TemplateMaterialClipSelectPicker extends BaseMaterialImportPicker implements TemplateMediaDataAdapter.OnMediaItemUnSelectListener {
    private static final String TAG = "TemplateMaterialClipSelectPicker";
    private HorizontalListView mediaListView;
    private SuitableSizeG2TextView mediaCountText;
    private SuitableSizeG2TextView pickDoneButton;
    private TemplateMediaDataAdapter mediaDataAdapter = null;
    private CommonTipView guideTipView;
    private View rootView;

    /**
     * One entry per template clip, in clip order. It is left non-empty only when repeated clips
     * were merged into shared slots, and that tells applyPickerItems and getCloudEffectInfos to
     * expand the adapter's slots back to clips.
     */
    private ArrayList<TemplateMediaPickerData<MediaItem>> templateMediaDataList;
    private ArrayList<EditableClipInfo> clipInfoList;
    private ArrayList<Long> materialIdList;
    /**
     * Holds the number of slots that parseTemplateData produced, not the number of items the user
     * picked. It stays 0 until the parse finishes and is used as the required total when enabling
     * the done button.
     */
    private int selectedCount = 0;
    private View guideCircleView;
    private FrameLayout pickDoneLayout;
    /**
     * Makes the first root-click notification after the guide appears leave the guide in place, so
     * the click that triggered the guide does not dismiss it at once.
     */
    private boolean guideJustShown = false;
    private AnimatorSet guideAnimatorSet;
    private TextView warningTextView;
    private ImageView sortImageView;
    private boolean hasCloudEffectItem;
    private ItemShortHelper itemSortHelper;
    private boolean showGuide;
    /**
     * Set only on a drag release that changed position while the context supplies statistics, and
     * never reset afterwards.
     */
    private boolean orderChanged = false;
    /**
     * Start and end positions of the last move in the current drag, compared on release to decide
     * whether a reorder happened.
     */
    private int moveStartPosition;
    private int moveEndPosition;
    private OnCloudEffectImportListener cloudEffectImportListener;
    private ArrayList<TemplateCloudEffectInfo> cloudEffectInfoList;
    private boolean isRtl;
    private TextureVideoViewOutlineProvider outlineProvider;
    public static boolean sEnabled;

    public TemplateMaterialClipSelectPicker(Context context, TemplateInfo data, boolean showGuide) {
        super(context, data);
        this.showGuide = showGuide;
        // Cached once because onItemRemoveStarted mirrors the floating drag image's margins for
        // right-to-left layouts.
        isRtl = ScreenUtils.isLayoutRtl(context);
    }

    /**
     * 数据实例转换
     *
     * @param data 待转换的数据
     */
    @Override
    public void setPickerData(Object data) {
        // Any object that is not a TemplateInfo fails the cast with a ClassCastException.
        setTemplateInfo((TemplateInfo) data);
    }

    /**
     * 构建数据
     *
     * @param data 已选条目
     */
    @Override
    public Object resolveData(Object data) {
        // Expects the picked items in the same index order as the adapter's slots, because
        // applyPickerItems pairs them by index.
        List<PickerUtils.PickerItemInfo> pickerItemList = (List<PickerUtils.PickerItemInfo>) data;
        return applyPickerItems(pickerItemList);
    }

    /**
     * Reports the slot count after duplicate merging, so a template with three clips where two
     * repeat the same source gives 2.
     */
    public int getTemplateClipCount() {
        return selectedCount;
    }

    /**
     * Called on the io thread from createView. It fills clipInfoList, materialIdList,
     * templateMediaDataList, hasCloudEffectItem and selectedCount, and returns the list of slots
     * the adapter shows.
     */
    private ArrayList<TemplateMediaPickerData<MediaItem>> parseTemplateData(String materialIdJson, String clipInfo) {
        boolean isAllImage = false;
        clipInfoList = JsonUtil.fromJsonType(clipInfo,
                new TypeToken<ArrayList<EditableClipInfo>>() {
                }
        );
        materialIdList = JsonUtil.fromJsonType(materialIdJson,
                new TypeToken<ArrayList<Long>>() {
                }
        );
        ArrayList<TemplateMediaPickerData<MediaItem>> uniquePickerDataList = new ArrayList<>();
        if (clipInfoList != null) {
            // Without material ids, the per-clip data is derived from the original timeline. With
            // material ids, it is built at the positions the ids give.
            if (materialIdList == null) {
                templateMediaDataList = TemplateReplaceHelper.createPickerData(((TemplateInfo) data).originalTimeline,
                        clipInfoList);
            } else {
                templateMediaDataList = TemplateReplaceHelper.createPickerDataAtPositions(
                        materialIdList,
                        clipInfoList);
            }
        }
        if (templateMediaDataList != null) {
            // If the per-clip list does not line up one-to-one with the clip infos, every entry
            // becomes a slot as is. The full list is also cleared so that no later slot-to-clip
            // remapping happens.
            if (clipInfoList == null || templateMediaDataList.size() != clipInfoList.size()) {
                uniquePickerDataList.addAll(templateMediaDataList);
                templateMediaDataList.clear();
                for (TemplateMediaPickerData<MediaItem> curPickerData : uniquePickerDataList) {
                    if (curPickerData.hasCloudEffect()) {
                        hasCloudEffectItem = true;
                    }
                }
            } else {
                // Starts out true and drops to false as soon as one clip is neither of material
                // type 1 nor a cloud-effect clip.
                isAllImage = true;
                for (int i = 0; i < templateMediaDataList.size(); i++) {
                    TemplateMediaPickerData<MediaItem> curPickerData = templateMediaDataList.get(i);
                    boolean isRepeatClip = false;
                    // Only clips flagged as repeats are compared against existing slots, so an
                    // unflagged clip with the same thumbnail still gets its own slot.
                    if (clipInfoList.get(i).getIsRepeat() == 1) {
                        for (int j = 0; j < uniquePickerDataList.size(); j++) {
                            TemplateMediaPickerData<MediaItem> item = uniquePickerDataList.get(j);
                            if (curPickerData.thumbnailPath != null && item.thumbnailPath != null
                                    && curPickerData.thumbnailPath.equals(item.thumbnailPath)) {
                                // The slot keeps the position of the first occurrence but takes
                                // the data of the occurrence with the later startTime. Example: A
                                // at 0, then B, then repeated A at 5 gives slots [A at 5, B],
                                // while the per-clip list keeps all three clips.
                                if (item.startTime < curPickerData.startTime) {
                                    uniquePickerDataList.set(j, curPickerData);
                                }
                                isRepeatClip = true;
                                break;
                            }
                        }
                    }
                    if (!isRepeatClip) {
                        uniquePickerDataList.add(curPickerData);
                    }
                    final boolean isImage = curPickerData.clipInfo.getMaterialType() == 1 || curPickerData.hasCloudEffect();
                    if (!isImage) {
                        isAllImage = false;
                    }
                    if (curPickerData.hasCloudEffect()) {
                        hasCloudEffectItem = true;
                    }
                }
                // With no merges the slots already map one-to-one to clips, so clearing the
                // per-clip list makes the later remapping steps skip.
                if (uniquePickerDataList.size() == templateMediaDataList.size()) {
                    templateMediaDataList.clear();
                }
            }
        } else {
            isAllImage = true;
        }
        // Progress value 2 is reported from the io thread that runs this method, not from the main
        // thread.
        if (isAllImage) {
            if (cloudEffectImportListener != null) {
                cloudEffectImportListener.onImportProgress(2);
            }
        }

        selectedCount = uniquePickerDataList.size();
        return uniquePickerDataList;
    }

    /**
     * Builds the replaced timeline from the picks. First it lines the picks up with clips, then it
     * walks the clips, choosing a pick for each and passing it to
     * TemplateReplaceHelper.replaceFile. It stores the cloned timeline and the JSON of the
     * replaced items back into the template data and returns that same object.
     */
    public TemplateInfo applyPickerItems(List<PickerUtils.PickerItemInfo> pickerItemList) {
        List<PickerUtils.PickerItemInfo> newPickerList = pickerItemList;
        List<Object> simplePickerItemList = new ArrayList<>();
        List<TemplateMediaPickerData<MediaItem>> pickerDataList = mediaDataAdapter.getItems();
        if (templateMediaDataList != null && pickerDataList != null && templateMediaDataList.size() != 0) {
            //按模板片段的原始顺序重排已选条目
            newPickerList = new ArrayList<>();
            // Each clip finds the first slot with an equal thumbnail path, copies that slot's
            // media and takes the pick at the slot's index. Example: slots [A, B] with picks [p0,
            // p1] and clips [A, B, A] give [p0, p1, p0].
            for (TemplateMediaPickerData<MediaItem> curPickerData : templateMediaDataList) {
                for (int i = 0; i < pickerDataList.size(); i++) {
                    TemplateMediaPickerData<MediaItem> item = pickerDataList.get(i);
                    if (curPickerData.thumbnailPath != null && item.thumbnailPath != null
                            && curPickerData.thumbnailPath.equals(item.thumbnailPath)) {
                        curPickerData.data = item.data;
                        // A slot index past the end of the pick list adds nothing, so every later
                        // clip's pick shifts one place earlier.
                        if (pickerItemList.size() > i) {
                            newPickerList.add(pickerItemList.get(i));
                        }
                        break;
                    }
                }
            }
            pickerDataList = templateMediaDataList;
        }
        int pickedItemIndex = 0;
        int unpickedItemIndex = 0;
        int pickerItemCount = newPickerList.size();
        // The original timeline is cloned so that applying picks again starts from the unmodified
        // template.
        ITimeline timeline = ((TemplateInfo) data).originalTimeline.clone();
        if (pickerDataList != null) {
            Debugger.logDebug(TAG, "doProgressData list.size:" + pickerDataList.size()
                    + ",pickerItemList:" + pickerItemCount);
            int i = 0;
            while (i < pickerDataList.size()) {
                TemplateMediaPickerData<MediaItem> pickerData = pickerDataList.get(i);
                PickerUtils.PickerItemInfo pickerItem;
                // Clips with no media draw from their own counter and wrap around the picks by
                // modulo. Example: 2 picks and 3 such clips use indices 0, 1 and 0.
                if (pickerData.data == null) {
                    if (pickerItemCount > unpickedItemIndex) {
                        pickerItem = newPickerList.get(unpickedItemIndex);
                    } else {
                        //没有替换资源, 需要复用
                        pickerItem = newPickerList.get(unpickedItemIndex % pickerItemCount);
                    }
                    unpickedItemIndex++;
                } else {
                    // Filled clips draw picks in order from a separate counter. Once that counter
                    // passes the list end, the clip gets null and is left out of the output.
                    if (pickerItemCount > pickedItemIndex) {
                        pickerItem = newPickerList.get(pickedItemIndex);
                    } else {
                        pickerItem = null;
                    }
                    pickedItemIndex++;
                }
                if (pickerItem != null) {
                    SimplePickerItem simplePickerItem;
                    // A clip with a named cloud effect uses the effect's name, path and start
                    // time, but the picked item's duration and size.
                    if ((pickerData.hasCloudEffect() && pickerData.cloudEffectInfo != null)
                            && !TextUtil.isEmpty(pickerData.cloudEffectInfo.name)) {
                        simplePickerItem = new SimplePickerItem(
                                pickerData.cloudEffectInfo.name,
                                pickerData.cloudEffectInfo.path,
                                pickerData.cloudEffectInfo.startTime,
                                pickerItem.duration,
                                pickerItem.width,
                                pickerItem.height
                        );
                    } else {
                        simplePickerItem = new SimplePickerItem(
                                pickerItem.path,
                                pickerItem.srcFilePath,
                                pickerItem.mediaType,
                                pickerItem.duration,
                                pickerItem.width,
                                pickerItem.height
                        );
                    }
                    // Neither constructor call passes these two fields, so they are copied over
                    // separately.
                    simplePickerItem.needConvert = pickerItem.needConvert;
                    simplePickerItem.fileSystemPath = pickerItem.fileSystemPath;
                    Object replacedFile = TemplateReplaceHelper
                            .replaceFile(pickerData.clipInfo,
                                    timeline,
                                    pickerData.width,
                                    pickerData.height,
                                    simplePickerItem,
                                    ((TemplateInfo) data).scaleType);
                    simplePickerItemList.add(replacedFile);
                }
                ++i;
            }
        }

        ((TemplateInfo) data).timeline = timeline;
        ((TemplateInfo) data).pickerItemsJson = JsonUtil.toJson(simplePickerItemList);
        ((TemplateInfo) data).timeline.setNeedPicMove(false);
        return (TemplateInfo) data;
    }

    @Override
    public int getSortLayoutHeight() {
        // Measures with unspecified width and height, so the result is the layout's natural height
        // regardless of its parent. rootView exists only after createView.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return rootView.getMeasuredHeight();
    }

    public void setCloudEffectImportListener(OnCloudEffectImportListener importListener) {
        this.
                cloudEffectImportListener = importListener;
    }

    /**
     * 获取三 四幕效果信息.
     *
     * @return 三 四幕效果信息
     */
    public List<TemplateCloudEffectInfo> getCloudEffectInfos() {
        if (cloudEffectInfoList == null) {
            cloudEffectInfoList = new ArrayList<>();
        } else {
            cloudEffectInfoList.clear();
        }
        List<TemplateMediaPickerData<MediaItem>> pickerDataList = mediaDataAdapter.getItems();
        // Uses the same thumbnail matching as applyPickerItems to copy slot media onto each clip.
        // Unlike there, it does not reorder any picks.
        if (templateMediaDataList != null && templateMediaDataList.size() != 0) {
            for (TemplateMediaPickerData<MediaItem> curPickerData : templateMediaDataList) {
                for (int i = 0; i < pickerDataList.size(); i++) {
                    TemplateMediaPickerData<MediaItem> item = pickerDataList.get(i);
                    if (curPickerData.thumbnailPath != null && item.thumbnailPath != null
                            && curPickerData.thumbnailPath.equals(item.thumbnailPath)) {
                        //模板素材的数据提取到缓存中
                        curPickerData.data = item.data;
                        break;
                    }
                }
            }
            pickerDataList = templateMediaDataList;
        }
        // Clips with no media take the selected media in order and wrap around by modulo. The
        // counter advances for every empty clip, even one without a cloud effect that is skipped
        // just below.
        List<MediaItem> pickedMediaItemList = getSelectedItems();
        int pickedItemIndex = 0;
        int pickedItemCount = pickedMediaItemList.size();
        for (TemplateMediaPickerData<MediaItem> pickerData : pickerDataList) {
            MediaItem curMedia;
            if (pickerData.data == null) {
                //已使用的素材中获取待选选择的
                if (pickedItemCount > pickedItemIndex) {
                    curMedia = pickedMediaItemList.get(pickedItemIndex);
                } else {
                    //如果没有,则复用已选的素材
                    curMedia = pickedMediaItemList.get(pickedItemIndex % pickedItemCount);
                }
                ++pickedItemIndex;
            } else {
                curMedia = pickerData.data;
            }
            if (!(pickerData.clipInfo != null && pickerData.clipInfo.hasCloudEffect())) {
                continue;
            }
            TemplateCloudEffectInfo cloudEffectInfo = new TemplateCloudEffectInfo();
            cloudEffectInfo.path = curMedia.getFilePath();
            cloudEffectInfo.mediaType = curMedia.getMediaType();
            cloudEffectInfo.requiredMediaType = 2;
            // The effect id comes from the first editable cloud effect in the clip's info. An
            // entry is kept only when the chosen media's type equals the required type 2.
            cloudEffectInfo.type = pickerData.clipInfo
                    .getEditableCloudEffectInfoList().get(0).getCloudEffectId();
            if (cloudEffectInfo.requiredMediaType != cloudEffectInfo.mediaType) {
                continue;
            }
            cloudEffectInfoList.add(cloudEffectInfo);
            pickerData.cloudEffectInfo = cloudEffectInfo;

        }
        return cloudEffectInfoList;
    }

    public void setTemplateInfo(TemplateInfo templateInfo) {
        // createView reads the JSON fields from this data, so the template info must be set before
        // the view is created.
        this.data = templateInfo;
    }

    @Override
    public List<MediaItem> getSelectedItems() {
        // Empty slots are skipped, so positions in the returned list match slot positions only
        // when every slot before them is filled.
        List<TemplateMediaPickerData<MediaItem>> pickerDataList = mediaDataAdapter.getItems();
        List<MediaItem> pickedMediaItemList = new ArrayList<MediaItem>();
        if (pickerDataList != null) {
            for (TemplateMediaPickerData<MediaItem> pickerData : pickerDataList) {
                if (pickerData.data != null) {
                    pickedMediaItemList.add(pickerData.data);
                }
            }
        }
        return pickedMediaItemList;
    }

    @Override
    public void setPickViewVisible(int viewVisible) {
        Debugger.logDebug(TAG, "setPickViewVisible viewVisible:" + viewVisible);
        // Only VISIBLE is acted on; any other value leaves both views as they are.
        if (viewVisible == View.VISIBLE) {
            mediaCountText.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public long getItemId(int position) {
        if (mediaDataAdapter != null) {
            // Uses the slot's startTime as its id and returns 0 before the adapter exists.
            return mediaDataAdapter.getItems().get(position).startTime;
        } else {
            return 0;
        }
    }

    @Override
    public boolean selectItem(MediaItem item) {
        // On success, the list scrolls to the position the adapter reports as selected after the
        // add, then the done button is refreshed before the listener hears of it. On failure, a
        // limit toast is shown instead.
        boolean ret = mediaDataAdapter.addMediaItem(item);
        if (ret) {
            mediaListView.scrollToPosition(mediaDataAdapter.getSelectedPosition());
            refreshNextStepState();
            if (listener != null) {
                listener.onItemSelected(item, mediaDataAdapter.getSelectedPosition());
            }
        } else {
            ScreenUtils.showToast(mContext, R.string.editor_material_lib_material_limit);
        }
        return ret;
    }

    @Override
    public boolean removeItem(int position) {
        // True, and a button refresh, only when the adapter's remove call returns null.
        MediaItem item = mediaDataAdapter.removeMediaItem(position);
        if (item == null) {
            refreshNextStepState();
        }
        return item == null;
    }

    private void updateCountText() {
        // Chooses one message by precedence: portrait hint, then cloud-effect hint, then the
        // slot's selected-flag face hint, and otherwise a count message.
        if (mediaDataAdapter.getItems().get(mediaDataAdapter.getSelectedPosition()).hasPortrait()) {
            //如果是人像的则单独提示
            mediaCountText.setText(R.string.this_segment_use_portrait_better);
        } else if (mediaDataAdapter.getItems().get(mediaDataAdapter.getSelectedPosition()).hasCloudEffect()) {
            //如果是三四幕则单独提示
            mediaCountText.setText(mContext.getText(R.string.valid_for_pictures));
        } else if (mediaDataAdapter.getItems().get(mediaDataAdapter.getSelectedPosition()).getSelected()) {
            //如果是人脸则单独提示
            mediaCountText.setText(mContext.getText(R.string.tip_use_face_material));
        } else {
            int maxSelectCount = mediaDataAdapter.getItemCount();
            // A single-slot template has nothing to reorder, so the sort warning is hidden and the
            // list's bottom margin is set in its place.
            if (maxSelectCount == 1) {//只包含一段素材的模板没有交换提示
                warningTextView.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mediaListView.getLayoutParams();
                params.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.dp_27);
            }
            // More than two slots uses the formatted string with selectedCount. One or two slots
            // use the plural resource with the slot count as both quantity and argument.
            String text = maxSelectCount > 2 ? String.format(
                    mContext.getResources().getString(R.string.editor_material_lib_select_material),
                    selectedCount) : mContext.getResources().getQuantityString(R.plurals.template_select_material, maxSelectCount, maxSelectCount);
            mediaCountText.setText(text);
        }
    }

    @Override
    public int getSelectedCount() {
        // Counts filled slots only, by rebuilding the selected list each time.
        return getSelectedItems().size();
    }

    @Override
    public int getMaxSelectCount() {
        // Refreshes the count text as a side effect, then returns the adapter's selected position.
        updateCountText();
        return mediaDataAdapter.getSelectedPosition();
    }

    @Override
    public int getPickViewVisibility() {
        return rootView.getVisibility();
    }

    @Override
    public View createView(final Context context, final MaterialPickerListener listener) {
        rootView = LayoutInflater.from(context).inflate(R.layout.template_material_import, null);
        mediaListView = rootView.findViewById(R.id.media_horizontal_list);
        mediaCountText = rootView.findViewById(R.id.media_count_text);
        FontSizeAdaptiveHelper.applyAutoSize(mediaCountText, 14, 12);
        pickDoneButton = rootView.findViewById(R.id.pick_done_button);
        // Stays disabled until refreshNextStepState finds enough slots filled.
        pickDoneButton.setEnabled(false);
        guideCircleView = rootView.findViewById(R.id.guide_circle);
        pickDoneLayout = rootView.findViewById(R.id.pick_done_layout);
        pickDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<TemplateMediaPickerData<MediaItem>> pickerDataList = mediaDataAdapter.getItems();

                if (pickerDataList != null
                        && mediaDataAdapter.getSelectedPosition() < pickerDataList.size()) {
                    TemplateMediaPickerData<MediaItem> pickerData = pickerDataList.get(mediaDataAdapter.getSelectedPosition());
                    if (pickerData != null){
                        EditableClipInfo editableClipInfo = pickerData.getClipInfo();
                        // A selected slot whose clip uses matting portrait detection blocks the
                        // done action with a toast.
                        if (editableClipInfo != null && editableClipInfo.getPortraitType() == DetectType.Matting.getId()){
                            ScreenUtils.showToast(context, context.getResources().getString(com.coloros.common.R.string.can_not_open_template));
                            return;
                        }
                    }
                }
                // With cloud-effect clips and an import listener, effect entries are gathered
                // first. If none qualify, the flow falls back to plain onPickDone; otherwise the
                // effects and selections go to the import listener.
                if ((cloudEffectImportListener != null && hasCloudEffectItem)) {
                    getCloudEffectInfos();
                    if (cloudEffectInfoList == null || cloudEffectInfoList.size() == 0) {
                        if (TemplateMaterialClipSelectPicker.this.listener != null) {
                            TemplateMaterialClipSelectPicker.this.listener.onPickDone(getSelectedItems());
                        }
                    } else {
                        cloudEffectImportListener.onEffectsImported(cloudEffectInfoList,
                                getSelectedItems());
                    }
                } else if (TemplateMaterialClipSelectPicker.this.listener != null) {
                    TemplateMaterialClipSelectPicker.this.listener.onPickDone(getSelectedItems());
                }
            }
        });

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps touches on the picker from reaching views beneath
                // it.
                return true;
            }
        });

        mediaDataAdapter = new TemplateMediaDataAdapter(context, this);
        mediaDataAdapter.setThumbnailLoader(thumbnailLoader);
        mediaListView.setAdapter(mediaDataAdapter);
        warningTextView = rootView.findViewById(R.id.txt_warning);
        sortImageView = rootView.findViewById(R.id.img_sort);
        // The floating drag image gets rounded corners with a dp_8 radius.
        outlineProvider = new TextureVideoViewOutlineProvider(this.mContext.getResources().getDimensionPixelSize(R.dimen.dp_8));
        sortImageView.setOutlineProvider(outlineProvider);
        sortImageView.setClipToOutline(true);
        itemSortHelper = new ItemShortHelper(context);
        itemSortHelper.attach(mediaListView,
                sortImageView, new ItemShortHelper.Callback() {
                    @Override
                    public void onItemMoved(int draggedPosition, int targetPosition) {
                        // Moves are ignored while the adapter is animating.
                        if (mediaDataAdapter.animating) {
                            return;
                        }

                        Debugger.logDebug(TAG, "onMoveView startPosition" + draggedPosition + "mEndAddPosition" + mediaDataAdapter.lastFilledPosition);
                        // A drag past the last filled slot is clamped to that slot. Example: with
                        // 5 slots, the last filled at 2 and a target of 4, the item moves to 2.
                        if (targetPosition > mediaDataAdapter.lastFilledPosition) {
                            if (mediaDataAdapter.lastFilledPosition != itemSortHelper.getTargetPosition()) {
                                itemSortHelper.setTargetPosition(mediaDataAdapter.lastFilledPosition);
                                itemSortHelper.setSelected(mediaDataAdapter.lastFilledPosition);
                                mediaDataAdapter.moveItem(draggedPosition, mediaDataAdapter.lastFilledPosition, mediaListView);
                                moveStartPosition = draggedPosition;
                                moveEndPosition = mediaDataAdapter.lastFilledPosition;
                            }
                            return;
                        }

                        // Moving only when the target changes prevents repeated moves while the
                        // finger stays over the same position.
                        if (targetPosition != itemSortHelper.getTargetPosition()) {
                            itemSortHelper.setTargetPosition(targetPosition);
                            itemSortHelper.setSelected(targetPosition);
                            mediaDataAdapter.moveItem(draggedPosition, targetPosition, mediaListView);
                            moveStartPosition = draggedPosition;
                            moveEndPosition = targetPosition;
                        }

                    }

                    @Override
                    public View getItemView(int position) {
                        // Returns the thumbnail inside the row view the layout manager currently
                        // has at that position.
                        return mediaListView.getLayoutManager().findViewByPosition(position).findViewById(R.id.thumbnailView);
                    }

                    @Override
                    public void onItemReleased(int position) {
                        // The gap is filled before the last filled position is recomputed, and the
                        // drag state is cleared before the full refresh so rows rebind without
                        // drag styling.
                        mediaDataAdapter.fillFirstGap();
                        mediaDataAdapter.updateLastFilledPosition();
                        mediaDataAdapter.draggingPosition = -1;
                        mediaDataAdapter.removeMode = false;
                        mediaDataAdapter.notifyDataSetChanged();
                        updateWarningText();
                        sortImageView.setVisibility(View.INVISIBLE);
                        mediaListView.smoothScrollToPosition(position);
                        updateCountText();

                        // The reorder is reported, and orderChanged set, only when the context
                        // supplies statistics and the drag ended at a different position than it
                        // began.
                        if (TemplateMaterialClipSelectPicker.this.mContext instanceof IMaterialPicker
                                && ((IMaterialPicker) TemplateMaterialClipSelectPicker.this.mContext).getStatistics() != null
                                && (moveStartPosition != moveEndPosition)) {

                            MaterialPickStatistics statistics = ((IMaterialPicker) TemplateMaterialClipSelectPicker.this.mContext).getStatistics();
                            StatisticsEvent event = statistics.createEvent("media_order")
                                    .putParam("order_type", StatisticsHelper.compareSizes(moveStartPosition, moveEndPosition));
                            event.putParam("enter_page", "template_enter");
                            statistics.dispatchReport(new BaseStatistic.EventReport(event));
                            orderChanged = true;
                        }

                    }

                    @Override
                    public void onItemSelected(RecyclerView.ViewHolder holder) {
                    }
                });
        itemSortHelper.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Parsing runs on the io scheduler and the result is delivered on the main thread, where
        // onMediaLoaded touches views.
        Single.create(new SingleOnSubscribe<List<TemplateMediaPickerData<MediaItem>>>() {
                    @Override
                    public void subscribe(SingleEmitter<List<TemplateMediaPickerData<MediaItem>>> emitter) throws Exception {
                        emitter.onSuccess(parseTemplateData(
                                ((TemplateInfo) data).materialIdsJson,
                                ((TemplateInfo) data).clipInfoJson));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onMediaLoaded(listener, list));
        return rootView;
    }

    private void onMediaLoaded(final MaterialPickerListener listener,
                               List<TemplateMediaPickerData<MediaItem>> list)
            throws Exception {
        // The first slot is selected before the texts are computed, because updateCountText reads
        // the selected slot.
        mediaDataAdapter.setItems(list);
        mediaDataAdapter.setSelectedPosition(0);
        updateCountText();
        updateDoneButtonText();
        if (listener != null) {
            listener.onViewCreated(rootView);
        }
    }

    public boolean isOrderChanged() {
        // Returns true once a statistics-reported reorder has happened.
        return orderChanged;
    }

    /**
     * Lists the 1-based numbers of filled slots whose chosen video's getDurationMillis() times
     * 1000 is less than the slot's startTime. Example: slots 1 and 3 give "1、3" in the warning
     * color. With none, it shows the sort tip instead.
     */
    public void updateWarningText() {
        if (mediaDataAdapter.getItems().isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mediaDataAdapter.getItems().size(); i++) {
            if (mediaDataAdapter.getItems().get(i) != null && mediaDataAdapter.getItems().get(i).data != null) {
                MediaItem item = mediaDataAdapter.getItems().get(i).data;
                if (item instanceof LocalVideo && (((LocalVideo) item).getDurationMillis() * 1000L) < mediaDataAdapter.getItems().get(i).startTime) {
                    if (sb.length() == 0) {
                        sb.append(i + 1);
                    } else {
                        sb.append("、");
                        sb.append(i + 1);
                    }
                }
            }
        }
        if (sb.length() == 0) {
            warningTextView.setTextColor(mContext.getResources().getColor(R.color.color_template_sort_tips));
            warningTextView.setText(mContext.getString(R.string.tip_long_press_and_drag_to_sort));
        } else {
            warningTextView.setTextColor(mContext.getResources().getColor(R.color.color_delete_alert_dialog_button_warning_color));
            warningTextView.setText(mContext.getString(R.string.tip_the_material_segments_will_be_played_loop, sb.toString()));
        }
    }

    /**
     * Updates the done button's text and enabled state, shows the first-time guide when allowed
     * and registers the root-click observer.
     */
    private void refreshNextStepState() {
        updateDoneButtonText();
        boolean enable;
        int selectedCount = getSelectedCount();
        // Fewer than two slots require every slot filled, compared against selectedCount.
        // Otherwise two filled slots suffice. Example: a five-slot template enables the button at
        // 2 picks.
        if (mediaDataAdapter.getItemCount() < 2f) {
            enable = selectedCount >= this.selectedCount;
        } else {
            enable = selectedCount >= 2;
        }
        pickDoneButton.setEnabled(enable);

        if (enable && VideoUtils.getBoolean(mContext, "is_first_show_next_step_guide", true)
                && guideTipView == null && showGuide) {
            //第一次显示引导信息
            VideoUtils.saveBoolean(mContext, "is_first_show_next_step_guide", false);
            guideTipView = new CommonTipView(mContext, 104, 4);
            int dp_12 = (int) mContext.getResources().getDimension(com.coloros.common.R.dimen.dp_12);
            guideTipView.setPaddingBottom(dp_12);
            guideTipView.setText(mContext.getResources().getString(R.string.same_template_guide_preview_tip));
            guideTipView.setCloseVisible(true);
            guideTipView.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideTipView.dismissAndRelease();
                }
            });
            guideTipView.showTipView(pickDoneLayout);
            guideCircleView.setVisibility(View.VISIBLE);
            // Alpha fades from 1 to 0 while the scale grows from 0 to 1, repeating endlessly with
            // a one-second cycle to give a pulse on the done button.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(guideCircleView, "alpha", 1f, 0);
            alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(guideCircleView, "scaleX", 0f, 1f);
            scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ValueAnimator.RESTART);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(guideCircleView, "scaleY", 0f, 1f);
            scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ValueAnimator.RESTART);
            guideAnimatorSet = new AnimatorSet();
            guideAnimatorSet.setDuration(1000);
            guideAnimatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
            guideAnimatorSet.start();
            guideJustShown = true;
        }

        //收到素材根布局点击通知时清除引导
        LiveDataBus.get().with("notice_material_root_view_click", String.class).observe((LifecycleOwner) mContext, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (guideTipView != null) {
                    if (!guideJustShown) {
                        guideTipView.dismissAndRelease();
                        guideTipView = null;
                        if (guideAnimatorSet != null) {
                            guideAnimatorSet.cancel();
                            guideCircleView.setVisibility(View.GONE);
                        }
                    } else {
                        guideJustShown = false;
                    }
                }
            }
        });
    }

    @Override
    public TextView getDoneButton() {
        return pickDoneButton;
    }

    @Override
    public void updateDoneButtonText() {
        // Chinese locales show the filled count and the slot count through the format string.
        // Other locales show plain text.
        if (pickDoneButton != null) {
            if (SystemUtils.isChineseLocale()) {
                int selectCount = getSelectedCount();
                pickDoneButton.setText(String.format(mContext.getResources().getString(R.string.editor_material_lib_select_ok_param), selectCount, this.selectedCount));
            } else {
                pickDoneButton.setText(mContext.getResources().getString(R.string.editor_material_lib_select_ok));
            }
        }
    }

    /**
     * The guide, selection and tip-text hooks of the base picker have no effect in this picker.
     */
    @Override
    public void setGuideVisible(int position) {
        // do nothing
    }

    @Override
    public void clearSelection() {
        // do nothing
    }

    @Override
    public void showTipText() {
        // do nothing
    }

    @Override
    public void hideTipText() {
        // do nothing
    }

    @Override
    public void onMediaItemUnselected(int position, MediaItem item) {
        refreshNextStepState();
        updateWarningText();

        if (listener != null) {
            listener.onItemUnselected(position, item);
        }
    }

    @Override
    public void onItemRemoveStarted(int position) {
        RecyclerView.ViewHolder holder = mediaListView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            sortImageView.setTranslationX(0);
            sortImageView.setTranslationY(0);
            ImageView iv = holder.itemView.findViewById(R.id.thumbnailView);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) sortImageView.getLayoutParams();
            // Margins are taken from the screen edge that matches the layout direction. Example
            // for right-to-left: screen 1080, row right 900 and image width 200 give a right
            // margin of 180 and a left margin of 700.
            if (!isRtl) {
                lp.leftMargin = holder.itemView.getLeft();
                lp.rightMargin = ScreenUtils.getScreenWidth() - (lp.leftMargin + sortImageView.getWidth());
            } else {
                lp.rightMargin = ScreenUtils.getScreenWidth() - holder.itemView.getRight();
                lp.leftMargin = ScreenUtils.getScreenWidth() - (lp.rightMargin + sortImageView.getWidth());
            }
            // The top aligns with the list's top offset by dp_8.
            lp.topMargin = mediaListView.getTop() + (int) mContext.getResources().getDimension(R.dimen.dp_8);
            sortImageView.setLayoutParams(lp);
            sortImageView.setVisibility(View.VISIBLE);
            if (iv != null) {
                iv.setVisibility(View.INVISIBLE);
            }
        }
        itemSortHelper.setSelected(position);
        TemplateMediaPickerData<MediaItem> pickerData = mediaDataAdapter.getItem(position);
        ImageLoader.getInstance().loadUrl(mContext, pickerData.data.getFilePath(), sortImageView);
        warningTextView.setTextColor(mContext.getResources().getColor(R.color.white));
        warningTextView.setText(mContext.getString(R.string.tip_long_press_and_drag_to_sort));
        // Recomputed here so that onItemMoved clamps against the current last filled slot.
        mediaDataAdapter.updateLastFilledPosition();
    }

    public void setTimeline(ITimeline timeline) {
        ((TemplateInfo) data).originalTimeline = timeline;
    }
}
