/*
 * Shows interest labels, passed in as JSON under the argument "KEY_INTEREST_LABEL", in a
 * two-column staggered grid. onViewCreated parses the argument, sets up the grid and its spacing,
 * and hands the list to the adapter. Clicks go to the listener stored in the field, so
 * setOnItemClickListener has to be called before the view is created.
 */
package com.coloros.videoeditor.template.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.adapter.TemplateInterestLabelAdapter;
import com.coloros.videoeditor.template.pojo.UserInterestLabelVO;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 兴趣标签列表
 *
 */

public class TemplateInterestLabelFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private TemplateInterestLabelAdapter mTemplateInterestLabelAdapter;
    /**
     * Null when no arguments were set; otherwise it holds whatever JsonUtil parsed.
     */
    private List<UserInterestLabelVO.InterestLabelVO> mInterestLabelVOList;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {

        void onItemClick(UserInterestLabelVO.InterestLabelVO interestLabelVO);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.template_interes_label_pager_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recyclerview);
        Bundle bundle = getArguments();
        if (null != bundle){
            String labelsJson = bundle.getString("KEY_INTEREST_LABEL");
            // The TypeToken keeps the generic element type, so JsonUtil can build a list of
            // InterestLabelVO items.
            mInterestLabelVOList = JsonUtil.fromJsonType(labelsJson, new TypeToken<List<UserInterestLabelVO.InterestLabelVO>>() {
            });
        }
        // Two columns stacked vertically; the decoration's left padding for odd positions depends
        // on this.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // The 8 ends up in the decoration's mColums field and sets its spacing in dp.
        mRecyclerView.addItemDecoration(new ItemDecoration(getContext(), 8));
        // The listener's current value is copied into the adapter, so setting one later does not
        // reach it.
        mTemplateInterestLabelAdapter = new TemplateInterestLabelAdapter(onItemClickListener);
        mRecyclerView.setAdapter(mTemplateInterestLabelAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        // An empty or missing list leaves the adapter untouched.
        bindLabels();
    }

    /**
     * Spacing from one value n: odd positions get n/2 dp on the left, positions 0 and 1 get
     * (n-1)*2 dp on top, and all others get n dp. With n = 8, position 1 gets 4 dp left and 14 dp
     * top, and position 4 gets 0 left and 8 dp top.
     */
    static class ItemDecoration extends RecyclerView.ItemDecoration {

        private final Context mContext;

        private final int mColums;

        public ItemDecoration(Context context, int colums) {
            this.mContext = context;
            mColums = colums;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (mContext == null) {
                return;
            }

            int position = parent.getChildAdapterPosition(view);
            int interest = 0;
            int interestVertical = 0;

            if (position % 2 == 1) {
                interest = mColums / 2;
            }

            if (position == 0 || position == 1) {
                interestVertical = (mColums - 1) * 2;
            } else {
                interestVertical = mColums;
            }

            // Converts the dp values to pixels with the display metrics.
            outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    interestVertical, mContext.getResources().getDisplayMetrics());

            outRect.right = 0;
            outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    interest, mContext.getResources().getDisplayMetrics());
            outRect.bottom = 0;
        }
    }

    public List<UserInterestLabelVO.InterestLabelVO> getInterestLabels(){
        return mInterestLabelVOList;
    }

    private void bindLabels(){
        if (null != mInterestLabelVOList && mInterestLabelVOList.size() > 0){
            mTemplateInterestLabelAdapter.setLabels(mInterestLabelVOList);
        }
    }

    /**
     * Only tells the adapter to redraw its data; the adapter is not cleared.
     */
    public void releaseAdapter(){
        if (null != mTemplateInterestLabelAdapter){
            mTemplateInterestLabelAdapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }
}
