/*
 * Fills the base draft list with a vertical LinearLayoutManager and a DraftViewModel obtained from
 * ViewModelProviders for this fragment. A tap outside select mode opens the draft in the editor
 * through an OpenEditPageHelper, which is created on the first tap, reset on resume and released
 * in onDestroy. onReadyToEdit saves the timeline, captions, picker items and resource status
 * through DraftDataManager, and only for drafts backed by a DraftEntity.
 */
package com.coloros.videoeditor.drafts.ui.fragment;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.base.room.entity.DraftEntity;
import com.coloros.videoeditor.drafts.entity.DraftItem;
import com.coloros.videoeditor.drafts.loader.DraftProjectLoader;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.drafts.manager.OpenEditPageHelper;
import com.coloros.videoeditor.drafts.viewmodel.BaseDraftViewModel;
import com.coloros.videoeditor.drafts.viewmodel.DraftViewModel;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.data.ResourceStatusResponseBeanV2;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.util.StatisticsHelper;

import java.util.List;

/**
 * Draft List Main UI Content
 */

public class DraftListFragment extends BaseDraftListFragment {
    private static final String TAG = DraftListFragment.class.getSimpleName();

    /**
     * Null until the first normal click creates it; it is reset in onResume and released in
     * onDestroy.
     */
    private OpenEditPageHelper openEditPageHelper;

    /**
     * draft must be a DraftInfo; the save result is returned to the caller.
     */
    @Override
    public boolean onReadyToEdit(Object draft, ITimeline timelineDataInfo, AiCaptionsCache captionDataInfo, List pickerItemInfo, ResourceStatusResponseBeanV2 intellictArrangementDataInfo) {
        return updateDraftInfo((DraftInfo) draft, timelineDataInfo, captionDataInfo, pickerItemInfo, intellictArrangementDataInfo);
    }

    @Override
    protected BaseDraftViewModel createViewModel() {
        return newDraftViewModel();
    }

    @Override
    protected void initViews(View fragmentView) {
        super.initViews(fragmentView);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    protected DraftViewModel newDraftViewModel() {
        // ViewModelProviders.of(this) returns the same DraftViewModel for this fragment each time
        // it is asked.
        return ViewModelProviders.of(this)
                .get(DraftViewModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (openEditPageHelper != null) {
            // The helper's dealing state is cleared whenever the fragment resumes, for example on
            // returning from the editor.
            openEditPageHelper.resetDealingState();
        }
    }

    @Override
    protected boolean handleNormalClick(View view, int position, DraftItem draftItem) {
        if (!super.handleNormalClick(view, position, draftItem)) {
            return false;
        }

        // Built once, with a DraftProjectLoader, the page statistics and this fragment as its
        // listener; later clicks reuse it.
        if (openEditPageHelper == null) {
            openEditPageHelper = new OpenEditPageHelper<>();
            openEditPageHelper.init(getActivity(), new DraftProjectLoader());
            openEditPageHelper.setMainStatistics(pageStatistics);
            openEditPageHelper.setPageListener(this);
        }

        openEditPageHelper.openEditPage(draftItem.data, "draft");

        // After opening, the draft's timestamp for its project path is reported with type "draft"
        // through reportSelect.
        reportSelect(StatisticsHelper.getDraftTimestamp(draftItem.data.getEntity().getProjectPath()),
                "draft");

        return true;
    }

    public boolean updateDraftInfo(
            DraftInfo draftInfo, ITimeline timelineDataInfo, AiCaptionsCache captionDataInfo, List<PickerUtils.PickerItemInfo> pickerItemInfo, ResourceStatusResponseBeanV2 intellictArrangementDataInfo) {
        // Only a non-null draft whose entity is a DraftEntity is saved; anything else logs and
        // returns false.
        if (draftInfo == null || !(draftInfo.getEntity() instanceof DraftEntity)) {
            Debugger.logError(TAG, "onUpdate draftInfo is null, or it's Entity is not DraftEntity");
            return false;
        }

        return DraftDataManager.getInstance().updateDraftInfoWithResource((DraftEntity) draftInfo.getEntity(), timelineDataInfo, captionDataInfo, pickerItemInfo, intellictArrangementDataInfo);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (openEditPageHelper != null) {
            openEditPageHelper.release();
        }
    }
}
