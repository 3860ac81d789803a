/*
 * Template-driven picker. It parses the template's clip JSON off the main thread into one slot per
 * clip, loads the slots into the adapter and hands the root view to MaterialPickerListener. As the
 * adapter's listener, it forwards removals and taps to the OnMediaSelectListener. Callers then
 * add, remove and highlight slots, and buildTemplateInfo writes the chosen files into the template
 * as replaced clip JSON. createView must run first for anything that uses mediaList or doneButton,
 * such as addSelectedItem, scrollToItem or setDoneButtonVisibility.
 */
package com.coloros.cameratemplate.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.camera.R;
import com.coloros.videoeditor.editor.pojo.SimplePickerItem;
import com.coloros.videoeditor.editor.pojo.template.TemplateInfo;
import com.coloros.videoeditor.editor.pojo.template.TemplateMediaPickerData;
import com.coloros.videoeditor.editor.pojo.template.TemplateReplaceHelper;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TemplateImportPicker extends BaseTemplateMediaImportPicker<List<SimplePickerItem>,
        TemplateInfo>
        implements CameraTemplateMediaDataAdapter.OnMediaItemUnSelectListener {
    private static final String TAG = "TemplateImportPicker";

    private HorizontalListView mediaList;
    private CameraTemplateMediaDataAdapter adapter;
    private View rootView;
    private SuitableSizeG2TextView doneButton;
    /**
     * Set by buildMediaList on an io thread and read by the done button to know how many slots
     * must be filled.
     */
    private ArrayList<EditableClipInfo> clipInfos;
    private int totalSize;

    public TemplateImportPicker(Context ctx, TemplateInfo data) {
        super(ctx, data);
        totalSize = 0;
        // The adapter exists from construction, so slot methods work before createView, but the
        // views do not.
        adapter = new CameraTemplateMediaDataAdapter(ctx, this);
    }

    @Override
    public void onMediaUnselectedWithFlag(int position, SimplePickerItem mediaItem,
            boolean isCancel) {
        if (selectListener != null) {
            // Forwards an adapter removal as a selection change, keeping its cancel flag.
            selectListener.onMediaSelectedWithFlag(
                    position, mediaItem, isCancel);
        }
    }

    @Override
    public void onMediaUnselected(int position, SimplePickerItem mediaItem) {
        if (selectListener != null) {
            selectListener.onMediaSelected(position, mediaItem);
        }
    }

    public void loadTemplate(TemplateInfo templateInfo,
            MaterialPickerListener l) {
        // The template is replaced first because the background step reads data when it runs.
        this.data = templateInfo;
        Single.create(new SingleOnSubscribe<List<TemplateMediaPickerData<SimplePickerItem>>>() {
            @Override public void subscribe(
                    SingleEmitter<List<TemplateMediaPickerData<SimplePickerItem>>> e
            )
                    throws Exception {
                // Parsing runs on an io thread; the result is applied on the main thread, where
                // the adapter may be touched.
                e.onSuccess(buildMediaList(data.timeline, data.clipInfoJson));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    onPickerDataLoaded(l, list);
                });

    }

    private void onPickerDataLoaded(MaterialPickerListener l,
            List<TemplateMediaPickerData<SimplePickerItem>> pickerDataList)
            throws Exception {
        adapter.setItems(pickerDataList);
        // Selects slot 0 so the first addMediaItem fills the first slot.
        adapter.setSelectedPosition(0);
        adapter.getItemCount();
        if (l != null) {
            l.onPickerInitFinish(rootView);
        }
    }

    /**
     * Filled slots in slot order, skipping empty ones: [A, empty, C] gives [A, C].
     */
    public List<SimplePickerItem> getSelectedItems() {
        List<TemplateMediaPickerData<SimplePickerItem>> list = getPickerData();
        List<SimplePickerItem> selectedList = new ArrayList<>();
        if (list != null) {
            for (TemplateMediaPickerData pickerData : list) {
                if (pickerData.data != null) {
                    selectedList.add((SimplePickerItem)pickerData.data);
                }
            }
        }
        return selectedList;
    }

    public List<TemplateMediaPickerData<SimplePickerItem>> getPickerData() {
        return adapter.getItems();
    }

    /**
     * Clears every slot from last to first, and the listener hears about each filled one with
     * isCancel false; slots stay in the list, so the indices remain valid, and the last call on
     * slot 0 leaves the selection at 0.
     */
    public void removeAllMedia() {
        List<TemplateMediaPickerData<SimplePickerItem>> list = getPickerData();
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                adapter.removeMediaItem(i, false);
            }
        }
    }

    /**
     * A slot's startTime is the minimum video duration addMediaItem accepts for it; an
     * out-of-range position or null slot gives 0.
     */
    public long getDuration(int pos) {
        List<TemplateMediaPickerData<SimplePickerItem>> unselectedList = getPickerData();
        if (pos >= 0 && unselectedList != null && unselectedList.size() > pos
                && unselectedList.get(pos) != null) {
            return unselectedList.get(pos).startTime;
        }
        return 0;
    }

    public boolean addSelectedItem(SimplePickerItem item) {
        boolean added = adapter.addMediaItem(item);
        if (added) {
            // After a fill the selection has moved to the next empty slot, so the list scrolls
            // there.
            mediaList.scrollToItem(adapter.getSelectedPosition());
        }
        return added;
    }

    public void setDeletable(boolean deletable) {
        adapter.setDeletable(deletable);
    }

    public void setSelection(List<Integer> selectionList) {
        // A non-empty list with the same members as the current one, in any order, is ignored: [1,
        // 2] against [2, 1] skips the rebind; a null or empty list instead sets the selected
        // position to -1.
        if (selectionList != null && selectionList.size() > 0) {
            if (adapter.getSelectionList() != null
                    && selectionList.containsAll(adapter.getSelectionList()) && adapter
                    .getSelectionList().containsAll(selectionList)) {
                Debugger.logError(TAG, "setSelectionList, the same list");
                return;
            }
            adapter.setSelectionList(selectionList);
        } else {
            adapter.setSelectedPosition(-1);
        }
    }

    /**
     * build template info from current
     * @return  the updated template info
     */
    public TemplateInfo buildTemplateInfo(List<SimplePickerItem> medias) {
        // Each slot, filled or empty, yields one clip info in slot order from its original clip
        // info, the timeline, its size, its chosen item and the template's scale type. The list is
        // saved as JSON in replacedClipsJson on the same TemplateInfo held in data, and that
        // object is returned.
        List<Object> newClipInfos = new ArrayList<>();
        List<TemplateMediaPickerData<SimplePickerItem>> pickerDataList = adapter.getItems();
        for (int i = 0; i < pickerDataList.size(); i++) {
            TemplateMediaPickerData<SimplePickerItem> pickerData = pickerDataList.get(i);
            Object clipInfo = TemplateReplaceHelper.replaceFile(pickerData.clipInfo,
                    this.data.timeline, pickerData.width, pickerData.height, pickerData.data,
                    this.data.scaleType);
            newClipInfos.add(clipInfo);
        }
        this.data.timeline.setNeedPicMove(false);
        this.data.replacedClipsJson = JsonUtil.toJson(newClipInfos);
        return data;
    }

    public boolean removeMediaItem(int position) {
        // Removal from here carries isCancel false, unlike the row's delete dialog, which passes
        // true.
        return adapter.removeMediaItem(position, false);
    }

    public int getItemCount() {
        return adapter.getItemCount();
    }

    public int getSelectedPosition() {
        return adapter.getSelectedPosition();
    }

    public void scrollToItem(int position) {
        mediaList.scrollToItem(position);
    }

    @Override
    public View createView(Context context, MaterialPickerListener l) {
        // Must run before any method that uses mediaList or doneButton.
        rootView = LayoutInflater.from(context).inflate(R.layout.camera_template_import, null);
        mediaList = rootView.findViewById(R.id.media_horizontal_list);
        doneButton = rootView.findViewById(R.id.pick_done_button);
        // Starts hidden; setDoneButtonVisibility shows it.
        doneButton.setVisibility(View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms only when filled slots number at least the parsed clip infos: with 3
                // clips and 2 filled, the tap is ignored.
                if (getSelectedItems().size() < clipInfos.size()) {
                    Debugger.logDebug(TAG, "onInitView onClick size error");
                    return;
                }
                if (selectListener != null) {
                    // 传入当前视频选中的媒体
                    selectListener.onSelectionConfirmed(getSelectedItems());
                }
            }
        });
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on the panel so it doesn't reach views underneath.
                return true;
            }
        });
        mediaList.setAdapter(adapter);
        // The view is returned at once; slots arrive later on the main thread, and only then does
        // the listener get rootView.
        Single.create(new SingleOnSubscribe<List<TemplateMediaPickerData<SimplePickerItem>>>() {
            @Override public void subscribe(
                    SingleEmitter<List<TemplateMediaPickerData<SimplePickerItem>>> e
            )
                    throws Exception {
                e.onSuccess(buildMediaList(data.timeline, data.clipInfoJson));
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(list -> {
            onPickerViewLoaded(l, list);
        });
        return rootView;
    }

    private void onPickerViewLoaded(MaterialPickerListener l,
            List<TemplateMediaPickerData<SimplePickerItem>> pickerDataList)
            throws Exception {
        adapter.setItems(pickerDataList);
        adapter.setSelectedPosition(0);
        adapter.getItemCount();
        if (l != null) {
            l.onPickerInitFinish(rootView);
        }
    }

    /**
     * Needs createView to have run.
     */
    public void setDoneButtonVisibility(int visibility) {
        doneButton.setVisibility(visibility);
    }

    public void setSelectedPosition(int pos) {
        if (adapter != null) {
            adapter.setSelectedPosition(pos);
        }
    }

    private ArrayList<TemplateMediaPickerData<SimplePickerItem>> buildMediaList(ITimeline timeline,
            String json) {
        // The clip infos are parsed and kept even when the timeline is null.
        clipInfos = JsonUtil.fromJsonType(json,
                new TypeToken<ArrayList<EditableClipInfo>>() {
                }
        );
        // A null timeline gives null instead of a slot list.
        if (timeline == null) {
            Debugger.logError(TAG, "initAdapter timeline == null:");
            return null;
        }
        ArrayList<TemplateMediaPickerData<SimplePickerItem>> pickerList =
                TemplateReplaceHelper.createPickerData(timeline, clipInfos);
        totalSize = pickerList.size();
        Debugger.logDebug(TAG, "initAdapter, mTotalSize:" + totalSize);
        return pickerList;

    }
}
