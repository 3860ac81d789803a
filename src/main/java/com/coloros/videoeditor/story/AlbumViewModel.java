/*
 * Loads memory albums on the app thread pool in two waves and hands one merged list to the
 * OnResult listener. load starts five first-wave loaders, each with its own listener from
 * createFirstListener, and all of them count into finishedCount. The loader that brings that count
 * to loaderCount starts the second wave. That wave always runs the timeline loader, adds the
 * this-year loader only when the first wave stored nothing, and adds the year-end loader in the
 * new-year season; its loaders share one listener whose own counter triggers deliverResult. Every
 * loader writes its non-empty results into memoryDataMap, locking on the map for each put.
 */
package com.coloros.videoeditor.story;

import android.os.Environment;

import androidx.collection.SparseArrayCompat;

import com.coloros.common.base.BaseViewModel;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.dataloader.strategy.AlbumConstants;
import com.coloros.videoeditor.gallery.dataloader.strategy.IAlbumLoader;
import com.coloros.videoeditor.gallery.dataloader.strategy.MemoryData;
import com.coloros.videoeditor.gallery.dataloader.strategy.impl.FestivalAlbumLoader;
import com.coloros.videoeditor.gallery.dataloader.strategy.impl.LabelAlbumLoader;
import com.coloros.videoeditor.gallery.dataloader.strategy.impl.LocationAlbumLoader;
import com.coloros.videoeditor.gallery.dataloader.strategy.impl.PersonAlbumLoader;
import com.coloros.videoeditor.gallery.dataloader.strategy.impl.ThisYearAlbumLoader;
import com.coloros.videoeditor.gallery.dataloader.strategy.impl.TimelineAlbumLoader;
import com.coloros.videoeditor.gallery.dataloader.strategy.impl.TodayAlbumLoader;
import com.coloros.videoeditor.gallery.dataloader.strategy.impl.YearEndAlbumLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Album View Model
 */
public class AlbumViewModel extends BaseViewModel {
    static {
        // Runs once when the class loads, before any loader exists, and points AlbumConstants at
        // the public DCIM directory.
        AlbumConstants.setStoragePath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString());
    }

    /**
     * Counts first-wave completions; load resets it to 0, and each completion compares it with
     * loaderCount.
     */
    private AtomicInteger finishedCount = new AtomicInteger(0);

    private List<Future> futures = new LinkedList<>();
    private int loaderCount = 0;
    private IAlbumLoader thisYearLoader;
    private IAlbumLoader timelineLoader;
    private OnResult resultListener;

    /**
     * Size of the second wave, from 1 to 3. It is set before that wave starts, so the second
     * listener always compares against the final value.
     */
    private int expectedCount = 1;

    private IAlbumLoader yearEndLoader;

    /**
     * Results keyed by the title each loader passes to onDataLoaded. A later put with the same key
     * replaces the earlier list, and key -1 holds entries that skip the priority ranking.
     */
    private SparseArrayCompat<List<MemoryData>> memoryDataMap = new SparseArrayCompat<>();

    public void setResultListener(OnResult resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void load() {
        List<IAlbumLoader> loaders = new ArrayList<>();

        IAlbumLoader todayLoader = new TodayAlbumLoader();
        todayLoader.setOnLoadListener(createFirstListener());
        loaders.add(todayLoader);

        IAlbumLoader festivalLoader = new FestivalAlbumLoader();
        festivalLoader.setOnLoadListener(createFirstListener());
        loaders.add(festivalLoader);

        IAlbumLoader personLoader = new PersonAlbumLoader();
        personLoader.setOnLoadListener(createFirstListener());
        loaders.add(personLoader);

        IAlbumLoader labelLoader = new LabelAlbumLoader();
        labelLoader.setOnLoadListener(createFirstListener());
        // In the new-year season the year-end loader is created here so it can serve as the label
        // loader's item filter; it runs on its own only in the second wave.
        if (AlbumConstants.isNewYearSeason()) {
            yearEndLoader = new YearEndAlbumLoader();
            labelLoader.setItemFilter(yearEndLoader);
        }
        loaders.add(labelLoader);

        IAlbumLoader locationLoader = new LocationAlbumLoader();
        locationLoader.setOnLoadListener(createFirstListener());
        loaders.add(locationLoader);

        // There are five first-wave loaders, so the second wave starts on the fifth completion.
        loaderCount = loaders.size();

        // second loaders
        thisYearLoader = new ThisYearAlbumLoader();
        timelineLoader = new TimelineAlbumLoader();
        // Cleared before any job is submitted, so a repeated load counts from 0 again.
        finishedCount.set(0);

        runLoaders(loaders);
    }

    private void runLoaders(List<IAlbumLoader> loaders) {
        for (IAlbumLoader loader : loaders) {
            Future future = AppUtil.getInstance().getAppGlobal().getThreadPool().submit(new ThreadPool.Job<Object>() {
                @Override
                public Object run(ThreadPool.JobContext context) {
                    loader.startLoadData();
                    return null;
                }
            });
            futures.add(future);
        }
    }

    private IAlbumLoader.OnLoadListener createFirstListener() {
        return new IAlbumLoader.OnLoadListener() {
            @Override
            public void onLoadStarted(int what) {
                Debugger.logDebug("AlbumViewModel", "newListener onStart " + what + ";" + finishedCount.get());
            }

            @Override
            public void onDataLoaded(int title, List<MemoryData> memoryDataList) {
                Debugger.logDebug("AlbumViewModel", "onDataLoaded " + memoryDataList);
                // Null or empty lists are not stored, so a loader that finds nothing leaves the
                // map empty and keeps the this-year loader eligible.
                if (memoryDataList != null && !memoryDataList.isEmpty()) {
                    synchronized (memoryDataMap) {
                        memoryDataMap.put(title, memoryDataList);
                    }
                }
            }

            @Override
            public void onLoadFinished(int what) {
                // incrementAndGet gives each finishing loader a distinct number, so exactly one
                // callback sees loaderCount. If five loaders finish at once they get 1 to 5, and
                // only the one holding 5 starts the second wave.
                int finished = finishedCount.incrementAndGet();
                Debugger.logDebug("AlbumViewModel", "onFinish " + what + ";" + finished);
                if (finished == loaderCount) {
                    IAlbumLoader.OnLoadListener secondListener = createSecondListener();
                    timelineLoader.setOnLoadListener(secondListener);
                    List<IAlbumLoader> loaders = new ArrayList<>();
                    // this year's album only when the first loaders found nothing
                    if (memoryDataMap.isEmpty()) {
                        thisYearLoader.setOnLoadListener(secondListener);
                        loaders.add(thisYearLoader);
                    }
                    loaders.add(timelineLoader);

                    if (yearEndLoader != null) {
                        yearEndLoader.setOnLoadListener(secondListener);
                        loaders.add(yearEndLoader);
                    }

                    // The timeline loader always runs, plus this-year when nothing was found and
                    // year-end in season. For example, an empty map in the new-year season gives
                    // 3, and found data outside the season gives 1.
                    expectedCount = loaders.size();
                    runLoaders(loaders);
                }
            }
        };
    }

    private IAlbumLoader.OnLoadListener createSecondListener() {
        return new IAlbumLoader.OnLoadListener() {
            // There is one counter per listener object; every second-wave loader shares this
            // single listener, so they also share the counter.
            final AtomicInteger finishCount = new AtomicInteger(0);

            @Override
            public void onLoadStarted(int what) {
                Debugger.logDebug("AlbumViewModel", "mOnLoadListener onStart " + what + ";" + finishCount.get());
            }

            @Override
            public void onDataLoaded(int title, List<MemoryData> memoryDataList) {
                if (memoryDataList != null && !memoryDataList.isEmpty()) {
                    synchronized (memoryDataMap) {
                        memoryDataMap.put(title, memoryDataList);
                    }
                }
            }

            @Override
            public void onLoadFinished(int what) {
                Debugger.logDebug("AlbumViewModel", "mOnLoadListener onFinish " + what + ";" + finishedCount.get());
                int finished = finishCount.incrementAndGet();
                // Runs when the shared count reaches expectedCount, on the thread of that final
                // callback.
                if (finished == expectedCount) {
                    deliverResult(memoryDataMap);
                }
            }
        };
    }

    /**
     * Nothing is computed without a listener. Each list except key -1 is sorted in place so that
     * entries whose calendar day is nearest today come first. Rank j from 0 to 2 is then taken
     * across the types in priority order until three items are picked. Example: with priorities A,
     * B, C, where A holds two items, B one and C none, the picks are A[0] and B[0] at rank 0, then
     * A[1] at rank 1. All key -1 entries are appended afterwards, so the list can exceed three,
     * and keys missing from the priority array are never picked.
     */
    private void deliverResult(SparseArrayCompat<List<MemoryData>> data) {
        if (resultListener == null) {
            return;
        }
        List<MemoryData> topThreeList = new ArrayList<>();
        List<MemoryData> memoryDataList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            int type = data.keyAt(i);
            if (type == -1) {
                continue;
            }
            List<MemoryData> list = data.get(type);
            if (list != null) {
                Collections.sort(list, (o1, o2) -> compareByDateDistance(o1, o2));
                data.put(type, list);
            }
        }
        int[] types = AlbumConstants.Priority.getPriorities();
        int length = types.length;
        int topCnt = 3;
        int maxLoop = 3;
        ct: for (int j = 0; j < maxLoop; j++) {
            for (int p = 0; p < length; p++) {
                int type = types[p];
                List<MemoryData> list = data.get(type);
                if (list == null || j >= list.size()) {
                    continue;
                }
                topThreeList.add(list.get(j));
                if (topThreeList.size() >= topCnt) {
                    break ct;
                }
            }
        }
        // Others
        List<MemoryData> list = data.get(-1);
        if (list != null) {
            topThreeList.addAll(list);
        }
        resultListener.onResult(topThreeList);
    }

    /**
     * Null entries or memories compare as equal. Otherwise the smaller absolute aligned difference
     * sorts first: with today on June 10, a memory from June 8 of any year (2 days away) comes
     * before one from March 1.
     */
    private static int compareByDateDistance(MemoryData o1, MemoryData o2) {
        long now = System.currentTimeMillis();
        if (o1 == null || o2 == null || o1.getMemory() == null || o2.getMemory() == null) {
            return 0;
        }
        long timeDelta = Math.abs(alignedTimeDiff(o1.getMemory().startTime, now)) - Math.abs(alignedTimeDiff(o2.getMemory().startTime, now));
        if (timeDelta > 0) {
            return 1;
        } else if (timeDelta < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Difference between now and the given time moved into the current year.
     */
    private static long alignedTimeDiff(long time, long now) {
        // The given time keeps its month, day and time of day but moves into this year; the
        // lenient Calendar turns February 29 into March 1 in a non-leap year. The gap does not
        // wrap across the year end, so December 30 against January 2 counts as about 362 days.
        Calendar calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.YEAR, thisYear);
        long alignedTime = calendar.getTimeInMillis();
        calendar.setTimeInMillis(now);
        long alignedNow = calendar.getTimeInMillis();
        calendar.set(Calendar.YEAR, thisYear);
        return alignedNow - alignedTime;
    }

    public interface OnResult {
        /**
         * On album result
         */
        void onResult(List<MemoryData> data);
    }

}
