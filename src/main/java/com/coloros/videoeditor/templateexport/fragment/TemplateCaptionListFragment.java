/*
 * Shows the captions handed over by the hosting TemplateExportActivity in a vertical RecyclerView,
 * ordered by caption in time, and maps the user's selections back to the activity's caption data.
 * setupCaptionList runs from onViewCreated and is the only place the adapter is created, so
 * getSelectedIndexes returns an empty list before that or when the host has no captions.
 */
package com.coloros.videoeditor.templateexport.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.templateexport.TemplateExportActivity;
import com.coloros.videoeditor.templateexport.adapter.TemplateCaptionListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TemplateCaptionListFragment extends BaseFragment {

    /**
     * Starts empty but is replaced by whatever list the activity returns, which may be null; its
     * sorted order is what adapter positions refer to.
     */
    private List<BaseCaption> mCaptions = new ArrayList<>();
    private TemplateCaptionListAdapter mCaptionListAdapter;

    private RecyclerView mCaptionListView;

    public static TemplateCaptionListFragment newInstance() {
        return new TemplateCaptionListFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_template_export_caption, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupCaptionList(view);
    }

    private void setupCaptionList(View view) {
        mCaptionListView = view.findViewById(R.id.caption_list);
        FragmentActivity activity = getActivity();
        if (activity instanceof TemplateExportActivity) {
            mCaptions = ((TemplateExportActivity) activity).getCaptionListData();
            // The adapter and layout manager are set up only when there is at least one caption,
            // so an empty or missing list leaves the RecyclerView without an adapter.
            if (mCaptions != null && mCaptions.size() > 0) {
                // Sorts ascending by in time: for in times 3000 and 1000 the difference 2000 is
                // positive, so the caption starting at 1000 comes first.
                Collections.sort(mCaptions, new Comparator<BaseCaption>() {
                    @Override
                    public int compare(BaseCaption caption1, BaseCaption caption2) {
                        return (int) (caption1.getInTime() - caption2.getInTime());
                    }
                });
                mCaptionListAdapter = new TemplateCaptionListAdapter(getActivity(), mCaptions);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.VERTICAL, false);
                mCaptionListView.setLayoutManager(layoutManager);
                mCaptionListView.setAdapter(mCaptionListAdapter);
            }
        }
    }

    /**
     * Translates adapter positions, which index the sorted mCaptions, into indexes of the
     * activity's current caption list by equality, so the result lines up with the activity's data
     * rather than with the display order.
     */
    public ArrayList<Integer> getSelectedIndexes() {
        ArrayList<Integer> selectedIndexes = new ArrayList<>();
        if (mCaptionListAdapter != null) {
            if (mCaptionListAdapter.getSelectedPositions().size() > 0) {
                FragmentActivity activity = getActivity();
                if (activity instanceof TemplateExportActivity) {
                    List<BaseCaption> captionsExport = ((TemplateExportActivity) activity)
                            .getCaptionListData();
                    for (Integer selectedPosition : mCaptionListAdapter.getSelectedPositions()) {
                        //save index for select
                        for (int i = 0; i < captionsExport.size(); i++) {
                            // Positions past the end of mCaptions are skipped, and the scan stops
                            // at the first equal caption, so two selected captions that are equal
                            // both map to the first matching index.
                            if (selectedPosition < mCaptions.size()
                                    && mCaptions.get(selectedPosition).equals(captionsExport.get(i))) {
                                selectedIndexes.add(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return selectedIndexes;
    }
}
