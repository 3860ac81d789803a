/*
 * Keeps a horizontal, scaled gallery of clip items in step with the editor engine's playback of
 * the first video track. Construction reads that track's clips into ExtractClipData items, wires
 * the adapter, touch listener and GalleryLayoutManager, and builds a list of cumulative start
 * times. Play progress looks up the item for the current position in that list and scrolls to it.
 * Tapping an item seeks to its in point, dragging stops playback, and indexes posted on a
 * LiveDataBus channel seek while paused. The paths share mCurrentIndex so the same item is not
 * scrolled to twice.
 */
package com.coloros.videoeditor.ui.main.moments;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.Observer;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.GalleryLayoutManager;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.ui.ScaleTransformer;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.data.ExtractClipData;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListenerImpl;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.meicam.MeicamEditorEngine;

import java.util.ArrayList;
import java.util.List;

public class MyMomentTimeLineUIController implements IVideoPlayerListenerImpl,
    MyMomentTimeLineAdapter.MyMomentViewHolderListener {
    private static final String TAG = "MyMomentUIController";
    /**
     * Channel key whose Integer values are used directly as indexes into mDataList by the observer
     * registered in setupTimeline.
     */
    private static final String NOTICE_MYMOMENT_TIMELINE_POSITION_KEY = "notice_my_moment_timeline_cur_position_change";

    private Context mContext;
    private HorizontalListView mListView;
    private float mLastTouchX;
    private EditorEngine mEditorEngine;
    private GalleryLayoutManager mGalleryLayoutManager;
    private MyMomentTimeLineAdapter mAdapter;
    /**
     * One offset per adapter item, rebuilt by updateClipsStartTimeList and scanned from the end in
     * onPlayProgress.
     */
    private List<Long> mClipsStartTimeList = new ArrayList<>();
    private ArrayList<ExtractClipData> mDataList;
    /**
     * Item last scrolled to or sought; onIndexChange compares against it to skip repeated scrolls
     * during playback.
     */
    private int mCurrentIndex = 0;
    /**
     * Handed to setRatio only when the list view is a FlingAdjustableHorizonListView.
     */
    private final float ratio = 0.1f;

    /**
     * Fields are assigned before setupTimeline runs because it reads all three.
     */
    MyMomentTimeLineUIController(Context context, View listView,
        EditorEngine editorEngine) {
        mContext = context;
        mListView = (HorizontalListView) listView;
        mEditorEngine = editorEngine;

        setupTimeline();
    }

    /**
     * Rebuilds items from track 0 after the timeline changes; start times are recomputed before
     * the notify because updateClipsStartTimeList reads the adapter's items, which setItems has
     * just replaced.
     */
    public void updateDataList() {
        if (mEditorEngine == null || mEditorEngine.getTimeline() == null
            || mEditorEngine.getTimeline().getVideoTrack(0) == null) {
            Debugger.logDebug(TAG, "[updateDataList] error, something is null");
        }

        mDataList = getExtractClipData(
            mEditorEngine.getTimeline().getVideoTrack(0));
        mAdapter.setItems(mDataList);
        updateClipsStartTimeList();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter is created here before updateClipsStartTimeList runs at the end, since that
     * method reads mAdapter.
     */
    private void setupTimeline() {
        if (mEditorEngine == null || mEditorEngine.getTimeline() == null
            || mEditorEngine.getTimeline().getVideoTrack(0) == null
            || mListView == null) {
            Debugger.logDebug(TAG, "[updateDataList] error, something is null");
        }

        mDataList = getExtractClipData(
            mEditorEngine.getTimeline().getVideoTrack(0));
        mAdapter = new MyMomentTimeLineAdapter(mContext, mDataList);
        mAdapter.setRecyclerView(mListView);
        mAdapter.setViewHolderListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOverScrollEnable(false);
        mListView.setOnFlingListener(null);

        if (mListView instanceof FlingAdjustableHorizonListView) {
            ((FlingAdjustableHorizonListView) mListView).setRatio(ratio);
        }

        // Stop playback as soon as the user drags the timeline
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN records the baseline x; only a move with a nonzero x change stops
                // the engine, so a still finger does not halt playback.
                float x = event.getX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastTouchX = x;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (x - mLastTouchX != 0) {
                            mLastTouchX = x;
                            mEditorEngine.stop();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the list view, so it still scrolls.
                return false;
            }
        });

        mGalleryLayoutManager = new GalleryLayoutManager(GalleryLayoutManager.HORIZONTAL);
        mGalleryLayoutManager.attach(mListView, 0);
        ScaleTransformer scaleTransformer = new ScaleTransformer();
        mGalleryLayoutManager.setItemTransformer(scaleTransformer);

        // The observer is tied to the activity as its lifecycle owner, so LiveData stops
        // delivering once that activity is destroyed; other contexts get no observer.
        if (mContext instanceof MyMomentUndertakeActivity) {
            LiveDataBus.getInstance()
                    .getChannel(NOTICE_MYMOMENT_TIMELINE_POSITION_KEY,
                            Integer.class)
                    .observe((MyMomentUndertakeActivity) mContext,
                            new Observer() {
                                @Override
                                public void onChanged(Object obj) {
                                    handleIndexChange((Integer) obj);
                                }

                                public void handleIndexChange(Integer index) {
                                    // Ignored while playing, because onPlayProgress drives the
                                    // index then.
                                    if (mEditorEngine.isPlaying()) {
                                        return;
                                    }
                                    int pos = index.intValue();
                                    long in = mDataList.get(pos).getInPoint();
                                    long out = mDataList.get(pos).getOutPoint();
                                    if (mEditorEngine instanceof MeicamEditorEngine) {
                                        long currentPos =
                                                ((MeicamEditorEngine) mEditorEngine)
                                                        .getCurrentPosition();
                                        // Seeks only when the position lies outside [in, out).
                                        // With in 2000 and out 5000, a position of 3000 keeps the
                                        // current state, while 5000 seeks to 2000 and records the
                                        // index. No scroll is made here.
                                        if (currentPos < in || currentPos >= out) {
                                            mEditorEngine.seekTo(in, 0);
                                            mCurrentIndex = index;
                                        }
                                    }
                                }
                            });
        }
        updateClipsStartTimeList();
    }

    /**
     * Copies every non-null clip whose type is not 1, with its path, duration, trim-in and in/out
     * points; a null track yields an empty list.
     */
    public ArrayList<ExtractClipData> getExtractClipData(
        IVideoTrack videoTrack) {
        ArrayList<ExtractClipData> dataList = new ArrayList<>();
        if (videoTrack == null) {
            Debugger.logError(TAG,
                "getExtractClipData,video track is null");
            return dataList;
        }
        List<IVideoClip> clipList = videoTrack.getClipList();
        for (int i = 0; i < clipList.size(); i++) {
            IVideoClip Clip = clipList.get(i);
            if (Clip == null) {
                continue;
            }
            if (Clip.getClipType() != 1) {
                ExtractClipData mData = new ExtractClipData(Clip.getFilePath(),
                    Clip.getDuration(), Clip.getTrimIn());
                mData.setInPoint(Clip.getInPoint());
                mData.setOutPoint(Clip.getOutPoint());
                dataList.add(mData);
            }
        }
        return dataList;
    }

    @Override
    public void onPlayProgress(long currentPosition) {
        // Progress is ignored while the activity's moreEditShown flag is set.
        if (mContext instanceof MyMomentUndertakeActivity
            && ((MyMomentUndertakeActivity) mContext).moreEditShown) {
            return;
        }
        // Within 40 * 1000 of the engine duration, in the same units as currentPosition, the
        // layout manager is told playback reached the end.
        if (currentPosition >= (mEditorEngine.getDuration() - 40 * 1000)) {
            Debugger.logDebug(TAG,
                "onPositionChange play to end");
            mGalleryLayoutManager.onPlayToEnd();
        }

        int index = -1;
        // The scan runs from the end, so the last start not above the position wins. With starts
        // [0, 3000, 7000] and position 5000, index 2 fails and index 1 matches. A position below
        // every start, or an empty list, leaves -1 and returns early.
        for (int i = mClipsStartTimeList.size() - 1; i >= 0; i--) {
            if (currentPosition >= mClipsStartTimeList.get(i)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        onIndexChange(index);
    }

    /**
     * Scrolls only when the index differs from the last one, so steady progress within one clip
     * causes no scrolling.
     */
    private void onIndexChange(int index) {
        if (index == mCurrentIndex) {
            return;
        }
        mCurrentIndex = index;
        Debugger.logDebug(TAG,
            "[onIndexChange],mCurrentIndex" + mCurrentIndex);
        mListView.scrollToItem(mCurrentIndex);
    }

    @Override
    public void onTimelineItemClick(int position) {
        // Out-of-range positions are ignored. The index is recorded after the seek so later
        // progress inside this clip does not scroll again.
        if (position >= 0 && position <= mDataList.size() - 1 && mEditorEngine
            != null && mListView != null) {
            long start = mDataList.get(position).getInPoint();
            mEditorEngine.seekTo(start, 0);
            Debugger.logDebug(TAG,
                "[onItemClick] position:" + position + "inPoint:" + start);
            mListView.scrollToItem(position);
            mCurrentIndex = position;
        }
    }

    /**
     * Each entry is the sum of getStartTime over the preceding items. For values 3000, 4000 and
     * 2000 this gives [0, 3000, 7000]; the last item's value is not added. The list is cleared
     * first, so repeated calls do not append.
     */
    public void updateClipsStartTimeList() {
        List<ExtractClipData> data = mAdapter.getItems();
        Debugger.logDebug(TAG,
            "[updateClipsStartTimeList] data.size:" + data.size());
        if (data == null) {
            return;
        }
        mClipsStartTimeList.clear();
        long sum = 0;
        for (int i = 0; i < data.size(); ++i) {
            Debugger.logDebug(TAG,
                "[updateClipsStartTimeList] add(sum)" + data.size());
            mClipsStartTimeList.add(sum);
            sum = sum + (data.get(i).getStartTime());
        }
        Debugger.logDebug(TAG,
            "updateClipsStartTimeList,mClipsStartTimeList:"
                + mClipsStartTimeList);
    }
}
