/*
 * Loads story memories and timeline moments for the moments screen and publishes them to a
 * LiveData or to a listener. The data comes either from the local cache helper or from an album
 * loader run through AlbumViewModel. Memories with a type become one option item, deduplicated and
 * sorted by type; untyped memories become timeline items, paged six at a time. Each page goes
 * through preferChoices, which asks MeiyanMediaTool to pick media for one timeline at a time and
 * chains to the next timeline from that callback. The shared loading flag makes overlapping load
 * requests return early; completion callbacks or reset() clear it.
 */
package com.coloros.videoeditor.ui.main.moments;

import androidx.lifecycle.MutableLiveData;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.ui.data.BaseItemData;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.data.LocalImage;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.dataloader.strategy.IAlbumLoader;
import com.coloros.videoeditor.gallery.dataloader.strategy.MemoryData;
import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;
import com.coloros.videoeditor.gallery.dataloader.strategy.impl.TimelineAlbumLoader;
import com.coloros.videoeditor.story.AlbumViewModel;
import com.heytap.mediascanner.MeiyanMediaTool;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 加载模型
 */

public class MyMomentModel {
    /**
     * Page length for timeline items: the first page and each loadNextPage take at most this many.
     */
    private static final int PAGE_SIZE = 6;
    /**
     * 加载TimeLine数据用
     */
    AlbumViewModel albumViewModel=null;
    /**
     * Zero-based index of the last page handed out; loadMoments resets it to 0 and loadNextPage
     * increments it before slicing.
     */
    private int pageIndex = 0;
    /**
     * Every untyped memory from the last load, in load order; pages are sliced from this list by
     * index.
     */
    List<ItemDataMomentTimeline> timelineItems=new ArrayList<>();

    /**
     * Typed memory mapped to its media items, kept in insertion order; getMediaItems reads it and
     * syncMemories receives it.
     */
    LinkedHashMap<StoryMemory, List<MediaItem>> memoryMediaMap=new LinkedHashMap<>();
    LocalMomentCacheHelper cacheHelper=new LocalMomentCacheHelper();

    /**
     * Target of the current loadMoments call; applyMemoriesWithListener posts to it once and then
     * sets it to null, so a later result cannot post to it again.
     */
    private MutableLiveData<List<BaseItemData>> liveData;
    /**
     * True while a load or selection chain runs; loadData, loadMoments and loadNextPage return
     * early while it is set.
     */
    private boolean loading=false;
    /**
     * Typed memories from the last load; loadData hands a non-empty list straight back instead of
     * loading again.
     */
    private List<MemoryData> memoryDataList = new ArrayList<>();

    /**
     * 单例模式
     */
    private static class Holder {
        /**
         * Holder idiom: the single instance is created when Holder is first touched, which is the
         * first getInstance call.
         */
        static MyMomentModel instance = new MyMomentModel();
    }

    public static MyMomentModel  getInstance(){
        return Holder.instance;
    }
    private MyMomentModel(){

    }

    /**
     * Receives the typed memories, or null when storage permission is missing or the loaded list
     * is null or empty.
     */
    public interface OnDataLoadListener{
        void onDataLoaded(List<MemoryData> dataList);
    }


    /**
     * Uses a fresh instance rather than the singleton, so it never sees the singleton's cached
     * memoryDataList or its loading flag; the card values are only logged.
     */
    public static void loadForDesktopCard(int cardType,int cardId, int hostType, final OnDataLoadListener listener) {
        Debugger.logDebug("MyMomentModel","useOnlyByDesktopCard, cardId: "+cardId
                + "cardType: "+cardType + ", hostId: "+ hostType);
        new MyMomentModel().loadData(listener);

    }

    /**
     * A non-empty cached list is returned synchronously; without storage permission the listener
     * gets null; while another load is running the method returns without calling this listener at
     * all.
     */
    public void loadData(OnDataLoadListener listener) {
        if (memoryDataList != null && !memoryDataList.isEmpty()) {
            listener.onDataLoaded(memoryDataList);
            return;
        }
        if (!Utils.checkStoragePermission(BaseApplication.getAppContext())) {
            listener.onDataLoaded(null);
            return;
        }
        if(loading){
            return;
        }
        loading=true;
        if(albumViewModel==null){
            albumViewModel=new AlbumViewModel();
        }
        // The result listener is set again on each call, so only the latest caller's listener gets
        // the loader result.
        albumViewModel.setResultListener(new AlbumViewModel.OnResult() {
            @Override
            public void onResult(List<MemoryData> dataList) {
                applyMemoriesWithListener(dataList, listener);
            }
        });
        albumViewModel.load();
    }

    /**
     * Same handling without a listener, used by the loadMoments paths, whose results go to
     * liveData.
     */
    private void applyMemories(List<MemoryData> dataList) {
        applyMemoriesWithListener(dataList, null);
    }

    /**
     * Splits loaded memories into typed and untyped items and reports the typed ones to the
     * listener. It then runs preference selection on the first page and posts the option item plus
     * the selected timeline items to liveData. albumViewModel is dropped so the next load builds a
     * new one.
     */
    private void applyMemoriesWithListener(List<MemoryData> dataList, final OnDataLoadListener listener) {
        if(albumViewModel!=null){
            albumViewModel=null;
        }
        if(dataList==null){
            liveData=null;
            loading=false;
            if (listener != null) {
                listener.onDataLoaded(null);
            }
            return;
        }

        // Both collections are cleared first so a reload replaces the previous results instead of
        // appending to them.
        timelineItems.clear();
        memoryMediaMap.clear();
        if(!dataList.isEmpty()){
            List<BaseItemData> newList=new ArrayList<>();
            List<StoryMemory> allStories=new ArrayList<>();
            List<ItemDataMomentTimeline> preFeatchList=new ArrayList<>(6);
            memoryDataList.clear();
            for(MemoryData data:dataList){
                // Typed memories feed the map, the option list and memoryDataList; untyped ones
                // become timeline items. Only the first PAGE_SIZE untyped items are prefetched:
                // with 10 untyped memories, timelineItems holds 10 and preFeatchList holds 6.
                if(!data.getMemory().isNoType()){
                    memoryMediaMap.put(data.getMemory(),data.getItems());
                    allStories.add(data.getMemory());
                    memoryDataList.add(data);
                    continue;
                }
                ItemDataMomentTimeline line = new ItemDataMomentTimeline(data);
                timelineItems.add(line);
                if(preFeatchList.size()<PAGE_SIZE){
                    preFeatchList.add(line);
                }
            }
            // The listener is called before selection finishes and sees only the typed memories.
            if (listener != null) {
                listener.onDataLoaded(memoryDataList);
            }
            cacheHelper.syncMemories(memoryMediaMap,timelineItems);
            if(!allStories.isEmpty()){
                //去重并排序
                List<StoryMemory> allStoryList = dedupeAndSortMemories(allStories);
                // The option item goes into newList first, so it comes before the timeline items
                // appended in onPreferred.
                ItemDataMomentOpt opt=new ItemDataMomentOpt(allStoryList);
                newList.add(opt);
            }
            // Starts the chain at index 0 with an empty accumulator; passing false lets memories
            // already marked selected be reused unchanged.
            preferChoices(preFeatchList, new OnPreferListener() {
                @Override
                public void onPreferred(List<ItemDataMomentTimeline> resultList) {
                    newList.addAll(resultList);
                    cacheHelper.saveTimelineMemories(resultList);
                    // Posts only if a loadMoments caller is still waiting, then clears the
                    // reference so the same list is not posted twice.
                    if(liveData!=null) {
                        liveData.postValue(newList);
                        liveData=null;
                    }
                    loading=false;
                }
            },0,new ArrayList<ItemDataMomentTimeline>(),false);

        }else{
            // For an empty load, the listener gets null and any waiting LiveData gets an empty
            // list rather than null.
            loading=false;
            if (listener != null) {
                listener.onDataLoaded(null);
            }
            cacheHelper.syncMemories(memoryMediaMap,timelineItems);
            if (liveData != null) {
                liveData.postValue(new ArrayList<>());
                liveData = null;
            }
        }
    }

    /**
     * Keeps the first memory seen for each type value and then sorts by type in descending order.
     * For types [2, 5, 2, 1], the second 2 is dropped and the result is [5, 2, 1].
     */
    private List<StoryMemory> dedupeAndSortMemories(List<StoryMemory> allStories) {
        List<StoryMemory> allStoryList = new ArrayList<>();
        Map<Integer, StoryMemory> allStoriesHashMap = new HashMap<>();
        for (StoryMemory alldata : allStories) {
            int key = alldata.type;
            if (allStoriesHashMap.containsKey(key)) {
                continue;
            }
            allStoriesHashMap.put(key, alldata);
        }
        Set<Map.Entry<Integer, StoryMemory>> allStorysets = allStoriesHashMap.entrySet();
        for (Map.Entry<Integer, StoryMemory> en : allStorysets) {
            allStoryList.add(en.getValue());
        }
        allStoryList.sort((o1, o2) -> compareMemories(o1, o2));

        return allStoryList;
    }

    private static int compareMemories(StoryMemory o1, StoryMemory o2) {
        // o2 minus o1 puts higher type values first.
        return o2.type - o1.type;
    }

    List<MediaItem> getMediaItems(StoryMemory data){
        // Returns null for a memory that is not in the map.
        return memoryMediaMap.get(data);
    }
    /**
     * 加载
     * @param liveData
     */
    public void loadMoments(MutableLiveData<List<BaseItemData>> liveData, MutableLiveData<BaseItemData> todayLiveData){

        // Stored before the permission check so that the null post below reaches this LiveData.
        this.liveData=liveData;
        //无权限的情况
        if (!Utils.checkStoragePermission(BaseApplication.getAppContext())) {
            // A null value tells the observer that storage permission is missing.
            this.liveData.postValue(null);
            return;
        }
        if(loading){
            return;
        }
        loading=true;
        pageIndex=0;
        // Without cached story memories, everything comes from the album loader. Otherwise the
        // cache is shown first and then refreshed or followed by today's load.
        if(!cacheHelper.hasStoryMemories()){
            if(albumViewModel==null){
                albumViewModel=new AlbumViewModel();
            }
            albumViewModel.setResultListener(new AlbumViewModel.OnResult() {
                @Override
                public void onResult(List<MemoryData> dataList) {
                    applyMemories(dataList);
                }
            });
            albumViewModel.load();

        }else{
            cacheHelper.loadMemories(new LocalMomentCacheHelper.OnDataLoaded() {
                @Override
                public void onDataLoaded(List<MemoryData> list) {
                    memoryMediaMap.clear();
                    timelineItems.clear();
                    List<BaseItemData> newList=new ArrayList<>();
                    List<StoryMemory> allStories=new ArrayList<>();
                    memoryDataList.clear();
                    if(list!=null){
                        // Counts untyped items placed on the first page, capped at PAGE_SIZE; the
                        // rest stay in timelineItems for paging.
                        int linePosCount=0;
                        for(MemoryData data:list){
                            if(data.getMemory()==null){
                                continue;
                            }
                            StoryMemory memory=data.getMemory();
                            // Memories whose cover has an empty file path are left out of every
                            // list.
                            if(memory.getCover().getFilePath().isEmpty()){
                                continue;
                            }
                            if(memory.isNoType()){
                                ItemDataMomentTimeline line = new ItemDataMomentTimeline(data);
                                timelineItems.add(line);
                                if(linePosCount<PAGE_SIZE){
                                    newList.add(line);
                                    linePosCount++;
                                }
                                continue;
                            }
                            memoryDataList.add(data);
                            allStories.add(memory);
                            memoryMediaMap.put(memory,data.getItems());
                        }
                    }
                    if(!allStories.isEmpty()){
                        //去重并排序
                        List<StoryMemory> allStoryList = dedupeAndSortMemories(allStories);
                        ItemDataMomentOpt opt=new ItemDataMomentOpt(allStoryList);
                        // Inserted at position 0 so the option item comes before the timeline
                        // items already added.
                        newList.add(0,opt);
                    }

                    // liveData is not cleared here, so a refresh started just below through
                    // applyMemories posts a second, fresh list to the same LiveData.
                    MyMomentModel.this.liveData.postValue(newList);

                    // loading stays true on both branches until the refresh or today's selection
                    // finishes.
                    if(cacheHelper.isPullDue()){
                        if(albumViewModel==null){
                            albumViewModel=new AlbumViewModel();
                        }
                        albumViewModel.setResultListener(new AlbumViewModel.OnResult() {
                            @Override
                            public void onResult(List<MemoryData> dataList) {
                                applyMemories(dataList);
                            }
                        });
                        albumViewModel.load();
                    }else{
                        loadToday(todayLiveData);
                    }
                }
            });

        }
    }

    /**
     * Runs TimelineAlbumLoader on the io scheduler and keeps its last reported batch, emitting it
     * on finish or an error if there was none. On the main thread it selects media for up to 20
     * candidates and posts the first result to todayLiveData. The error consumer only clears
     * loading.
     */
    private void loadToday(final MutableLiveData<BaseItemData> todayLiveData) {
        Debugger.logDebug("MyMomentModel","loadToday");
        Observable.create(new ObservableOnSubscribe<List<MemoryData>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<MemoryData>> emitter) throws Exception {
                TimelineAlbumLoader loader=new TimelineAlbumLoader();
                loader.setOnLoadListener(new IAlbumLoader.OnLoadListener() {
                    // Overwritten by each onDataLoaded call, so only the last batch reported
                    // before onLoadFinished is emitted.
                    List<MemoryData> loadedData=null;
                    @Override
                    public void onLoadStarted(int count) {

                    }

                    @Override
                    public void onDataLoaded(int loaded, List<MemoryData> timeslineMemoryDataList) {
                        loadedData=timeslineMemoryDataList;
                    }

                    @Override
                    public void onLoadFinished(int count) {
                        if(loadedData!=null){
                            emitter.onNext(loadedData);
                            emitter.onComplete();
                        }else{
                            emitter.onError(new Throwable("loadToday no datas."));
                        }

                    }
                });
                loader.startLoadData();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MemoryData>>() {
                    @Override
                    public void accept(List<MemoryData> list) throws Exception {
                        if(list==null||list.isEmpty()){
                            loading=false;
                            return;
                        }
                        List<ItemDataMomentTimeline> candidateList=new ArrayList<>();
                        for(MemoryData m:list){
                            ItemDataMomentTimeline i=new ItemDataMomentTimeline(m);
                            candidateList.add(i);
                            // Caps the candidates at 20 memories.
                            if(candidateList.size()>=20){
                                break;
                            }
                        }
                        //挑出一条最好的.
                        preferChoices(candidateList, new OnPreferListener() {
                            @Override
                            public void onPreferred(List<ItemDataMomentTimeline> resultList) {
                                loading=false;
                                if(resultList==null||resultList.isEmpty()){
                                    return;
                                }
                                // Every preferred result is saved to the cache, but only the first
                                // is posted as today's item.
                                ItemDataMomentTimeline r=resultList.get(0);
                                cacheHelper.saveTimelineMemories(resultList);
                                if(r!=null){
                                    todayLiveData.postValue(r);
                                }
                            }
                        },0,new ArrayList<ItemDataMomentTimeline>(),false);
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loading=false;
                        return;
                    }
                });
    }

    /**
     * 加载剩余
     * @param liveData
     */
    public void loadNextPage(final MutableLiveData<List<BaseItemData>> liveData){
        // Ignored while a load runs. Otherwise the next page is sliced, put through preferences
        // and posted as its own list.
        if(loading){
            return;
        }
        loading=true;
        pageIndex++;
        List<ItemDataMomentTimeline> candidateList=new ArrayList<>();
        // After the increment, page 1 of 14 items covers indices 6 to 11. A page past the end
        // gives an empty candidate list, which preferChoices returns at once, so an empty list is
        // posted.
        for(int i=pageIndex*PAGE_SIZE;i<timelineItems.size();i++){
            candidateList.add(timelineItems.get(i));
            if(candidateList.size()>=PAGE_SIZE){
                break;
            }
        }
        preferChoices(candidateList, new OnPreferListener() {
            @Override
            public void onPreferred(List<ItemDataMomentTimeline> resultList) {
                loading=false;
                List<BaseItemData> newPage=new ArrayList<>(resultList);
                cacheHelper.saveTimelineMemories(resultList);
                liveData.postValue(newPage);
            }
        },0,new ArrayList<ItemDataMomentTimeline>(),false);


    }

    boolean isAllLoaded(){
        // With 14 timeline items this stays false for pageIndex 0 to 2 (0, 6, 12 are below 14) and
        // becomes true at pageIndex 3 (18).
        int paged=PAGE_SIZE*pageIndex;
        if(paged >=timelineItems.size()){
            return true;
        }
        return false;
    }

    Single<List<MediaItem>> loadMediaItems(StoryMemory memory, List<MediaItem> mediaItems) {
        return cacheHelper.loadMemoryItems(memory, mediaItems);
    }

    void updateMemory(StoryMemory memory) {
        // Updating a memory means removing it from the cache helper.
        cacheHelper.deleteMemory(memory);
    }
    /**
     * 释放
     */
    void reset(){
        // Clears the load state so the next call starts from page 0, and releases MeiyanMediaTool.
        loading=false;
        pageIndex=0;
        MeiyanMediaTool.getInstance().release();
    }

    /**
     * Called once per preferChoices chain with the accumulated timeline items.
     */
    interface OnPreferListener{
        /**
         * 挑选完成的回调.
         * @param itemDataMomentTimeline
         */
        void onPreferred(List<ItemDataMomentTimeline> itemDataMomentTimeline);
    }


    /**
     * 通过MeiyanMediaTool依次为每条时间线挑选优质内容.
     * @param candidateList
     */
    public static void  preferChoices(final List<ItemDataMomentTimeline> candidateList, final OnPreferListener listener,
                                      final int index, final List<ItemDataMomentTimeline> newList, boolean notChangeOriginal) {
        // Handles candidateList[index] and appends at most one item to newList. It moves on with
        // index + 1 either at once (skipped or cached entries) or from the MeiyanMediaTool
        // callback, and the listener gets newList when index reaches the end. Entries without
        // items or without a memory add nothing, so the result can be shorter than the candidate
        // list.
        if(candidateList==null||candidateList.isEmpty()){
            if(listener!=null){
                listener.onPreferred(newList);
            }
            return;
        } else {
            Debugger.logDebug("MyMomentModel","tryPreferChoice called");
        }
        if(index>=candidateList.size()){
            if(listener!=null){
                listener.onPreferred(newList);
            }
            return;
        }
        MemoryData memoryData = candidateList.get(index).data;
        if(memoryData==null||memoryData.getItems()==null){
            Debugger.logDebug("MyMomentModel","tryPreferChoice (memoryData == null) || (memoryData.getMediaItems() == null");
            preferChoices(candidateList, listener, index+1,newList,notChangeOriginal);
            return;
        }

        StoryMemory storyMemory = memoryData.getMemory();
        if(storyMemory==null){
            Debugger.logDebug("MyMomentModel","tryPreferChoice memoryData.getStoryMemory() == null");
            preferChoices(candidateList, listener, index+1,newList,notChangeOriginal);
            return;
        }
        //如果已经选好了.(有缓存)
        if (storyMemory.getSelected() && !notChangeOriginal) {
            newList.add(new ItemDataMomentTimeline(memoryData));
            Debugger.logDebug("MyMomentModel","tryPreferChoice memoryData.getStoryMemory().isPrefered()");
            preferChoices(candidateList, listener, index+1,newList,notChangeOriginal);
            return;
        }
        final List imageList = new ArrayList<>();
        final List videoList = new ArrayList<>();

        // Scans the memory's items, collecting content URIs and original positions by media kind.
        // For items [image, video, image], imageIndexList is [0, 2] and videoIndexList is [1].
        int all=memoryData.getItems().size();
        final List<Integer> videoIndexList=new ArrayList<>();
        final List<Integer> imageIndexList=new ArrayList<>();
        for(int i=0;i<all;i++){
            MediaItem media = memoryData.getItems().get(i);
            if(media instanceof LocalImage){
                imageList.add(media.getContentUri());
                imageIndexList.add(i);
            } else if(media instanceof LocalVideo){
                videoList.add(media.getContentUri());
                videoIndexList.add(i);
            }
            //最多取前20条,图片或视频任一满20条即停止
            if(i+1>=20||imageList.size()>=20||videoList.size()>=20){
                break;
            }
        }
        final int nextIndex=index+1;


        final MemoryData memmm=memoryData;
        final List<ItemDataMomentTimeline> orignilList=newList;
        final List<Integer> vList=videoIndexList;
        final List<Integer> iList=imageIndexList;
        // The returned arrays index into imageList and videoList; iList and vList map them back to
        // positions in memmm.getItems().
        MeiyanMediaTool.getInstance().runSelection(videoList, imageList,
                new MeiyanMediaTool.OnSelectionResult() {
                    @Override
                    public void onSelected(int[] imageResultIdx, int[] videoResultIdx) {
                        Debugger.logDebug("MyMomentModel","doPrefer onResult imageResultIdx:" + imageResultIdx + ";videoResultIdx:" + videoResultIdx);
                        List<Integer> finalPlayList = new ArrayList<>();
                        List<MediaItem> newPlayMedia=new ArrayList<>();


                        // Counts every returned image index, including duplicates that
                        // finalPlayList skips.
                        int leashImage=0;
                        if (imageResultIdx != null) {
                            for (int imageIndex : imageResultIdx) {
                                if(!finalPlayList.contains(iList.get(imageIndex))){
                                    finalPlayList.add(iList.get(imageIndex));
                                }
                                leashImage++;
                            }
                        }

                        int leashVideo=0;
                        if (videoResultIdx != null) {
                            for (int videoIndex : videoResultIdx) {
                                if(!finalPlayList.contains(vList.get(videoIndex))){
                                    finalPlayList.add(vList.get(videoIndex));
                                }
                                leashVideo++;
                            }
                        }

                        //没有挑选结果时,使用前20条内容
                        if(finalPlayList.isEmpty()){
                            // With no selection, the counts are the scanned list sizes and the
                            // first 20 items are used, or all items when there are 20 or fewer.
                            memmm.getMemory().videoCount = videoList.size();
                            memmm.getMemory().imageCount = imageList.size();
                            if(all>20){
                                newPlayMedia.addAll(memmm.getItems().subList(0, 20));
                            }else{
                                newPlayMedia.addAll(memmm.getItems());
                            }
                        }else {
                            // Positions are sorted in descending order, so the media run from the
                            // highest item position to the lowest: [2, 7, 4] becomes [7, 4, 2].
                            Collections.sort(finalPlayList, Collections.<Integer>reverseOrder());
                            for (Integer i : finalPlayList) {
                                if (i != null) {
                                    newPlayMedia.add(memmm.getItems().get(i));
                                }
                            }
                            //如果挑出来的内容太少,补充图片和视频
                            if (newPlayMedia.size() < 3) {

                                // Adds images in scan order until three items are present, then
                                // the first scanned video if one exists. One selected item
                                // therefore grows to 3 and then to 4 when a video exists.
                                for (Integer j : iList) {
                                    if (j == null) {
                                        continue;
                                    }
                                    newPlayMedia.add(memmm.getItems().get(j));
                                    leashImage++;
                                    if (newPlayMedia.size() >= 3) {
                                        break;
                                    }
                                }

                                Integer jj = vList.isEmpty() ? null : vList.get(0);
                                if (jj != null) {
                                    newPlayMedia.add(memmm.getItems().get(jj));
                                    leashVideo++;
                                }
                            }
                            // The stored counts are the selection counts plus any top-ups.
                            memmm.getMemory().videoCount = leashVideo;
                            memmm.getMemory().imageCount = leashImage;

                        }

                        // Marks the shared StoryMemory so later chains with notChangeOriginal
                        // false reuse it instead of selecting again.
                        memmm.getMemory().setSelected(true);

                        // A new MemoryData wraps the same StoryMemory with the chosen items;
                        // memmm's own item list is left as it was.
                        MemoryData selectedData=new MemoryData(memmm.getMemory());
                        selectedData.setItems(newPlayMedia);
                        ItemDataMomentTimeline line=new ItemDataMomentTimeline(selectedData);
                        orignilList.add(line);
                        Debugger.logDebug("MyMomentModel","tryPreferChoice newList.add(line)");

                        // The chain continues from the selection callback, one timeline after
                        // another.
                        MyMomentModel.preferChoices(candidateList, listener, nextIndex, orignilList, notChangeOriginal);

                    }

                });
    }
}
