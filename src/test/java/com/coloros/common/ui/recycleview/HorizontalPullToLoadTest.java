/*
 * Drives the horizontal pull-to-load row and its footer adapter under Robolectric with made-up
 * touches and an adapter observer. items builds a fixed-count adapter of blank views, pull lays
 * out a row of three of them, replays a drag through dispatchTouchEvent and returns whatever the
 * slide listener received, and the tests compare those counts and the observer's event list.
 */
package com.coloros.common.ui.recycleview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The horizontal row that opens the full list when pulled past its end, and its footer. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalPullToLoadTest {

    /**
     * Each holder is a bare 50x50 View with nothing bound, so three items take 150 px and fit well
     * inside the 400 px row used by pull.
     */
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> items(int count) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(50, 50));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        };
    }

    /**
     * xs[0] is the DOWN x, each further value is a MOVE 10 ms after the last, and the last x is
     * repeated for the UP at 100 ms, all at y 50, the middle of the 100 px row; one list entry per
     * listener call.
     */
    private static List<Integer> pull(float... xs) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalPullToloadLoadRecyclerView list = new HorizontalPullToloadLoadRecyclerView(activity);
        list.setAdapter(items(3));
        List<Integer> slides = new ArrayList<>();
        list.setOnSlideListener(slides::add);
        activity.setContentView(list, new FrameLayout.LayoutParams(400, 100));
        // Layout must run before the touches, or the row has no laid-out children to drag.
        ShadowLooper.idleMainLooper();
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xs[0], 50, 0));
        for (int i = 1; i < xs.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, xs[i], 50, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, xs[xs.length - 1], 50, 0));
        return slides;
    }

    /** Pulled well past the end and let go, the row asks for its full list; a short pull does not. */
    @Test
    public void pullPastThresholdOpensFullListOnlyThen() {
        // Both drags move left: 300 to 150 is 150 px and fires once, 300 to 260 is 40 px and fires
        // nothing, so the trigger distance lies between these two.
        assertEquals(1, pull(300, 290, 150).size());
        assertEquals(0, pull(300, 290, 260).size());
    }

    /** Adding or clearing the loading footer tells the list an item came or went. */
    @Test
    public void footerAddedOrClearedIsAnInsertOrRemove() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToLoadAdapter adapter = new PullToLoadAdapter(activity, items(3));
        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("inserted " + positionStart);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                events.add("removed " + positionStart);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                events.add("changed " + positionStart);
            }
        });
        // With three items the footer goes at position 3; clearing it removes that same position,
        // and no change event is expected between them.
        adapter.setFooterView(new View(activity));
        adapter.setFooterView(null);
        assertEquals("[inserted 3, removed 3]", events.toString());
    }
}
