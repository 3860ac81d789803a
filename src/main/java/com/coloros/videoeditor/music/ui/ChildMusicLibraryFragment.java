/*
 * Shows one page of a music library as a paged list, turns taps into preview playback, downloads,
 * favorite toggles or a selection, and reports statistics events to the hosting editor.
 * onViewCreated reads the arguments, then builds the list and adapter, then attaches the view
 * model, whose LiveData feeds every load result into processData. processData fills or appends to
 * the adapter and advances the view model's page, while the scroll listener asks for the next page
 * near the end of the list. Selections from the "use" button and from the LiveDataBus channel both
 * go through handleMusicSelected to the selection listener. Page timing starts in onResume and is
 * reported in onPause.
 */
package com.coloros.videoeditor.music.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.editor.EditViewModel;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.editor.data.music.TemplateMusicVO;
import com.coloros.videoeditor.editor.ui.adapter.BaseMusicLibraryAdapter;
import com.coloros.videoeditor.editor.ui.adapter.ChildMusicLibraryAdapter;
import com.coloros.videoeditor.editor.ui.adapter.MusicListDataAdapter;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.manager.MusicFavoriteManager;
import com.coloros.videoeditor.resource.manager.MusicInTemplateManager;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.manager.NarratorFavoriteManager;
import com.coloros.videoeditor.resource.manager.NarratorManager;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;
import com.coloros.videoeditor.resource.room.helper.MusicInTemplateTableHelper;
import com.coloros.videoeditor.viewmodel.ChildMusicLibraryViewModel;
import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.MusicStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildMusicLibraryFragment extends BaseFragment
    implements View.OnClickListener, IMusicContext {

    //tag
    private static final String TAG = "ChildMusicLibraryFragment";

    /**
     * Placeholder category used until the arguments or a loaded MusicEntity supply a real one.
     */
    private static final int INIT_MUSIC_CATEGORY = -1;

    /**
     * Updated on every scroll step; true only while the last step moved downward, so paging never
     * starts from an upward or zero-distance scroll.
     */
    private boolean isSlidingToLast;

    /**
     * Set to true only by an EMPTY result; once set, the scroll listener stops asking for more
     * pages.
     */
    private boolean hasNoMore;

    private DataLoadView emptyView;

    private ChildMusicLibraryAdapter adapter;

    /**
     * Also compared with -1000 to fill the "is_local" statistic and to decide whether a tapped
     * item must be downloaded before playing; processData may overwrite it from loaded MusicEntity
     * items.
     */
    private int categoryId = INIT_MUSIC_CATEGORY;

    private boolean isPaused = true;

    private NearRecyclerView musicList;

    /**
     * Starts at -1 so the first favorite tap on any row counts as a new position for the
     * statistics in onCollectClick.
     */
    private int lastClickPosition = -1;
    /**
     * Holds the song type, id and name of the last newly tapped row; reportItemClick and
     * reportMoreMusicClick read "music_id" from it.
     */
    private Map<String, String> statisticsParams = Collections.synchronizedMap(new HashMap<>());
    /**
     * Arms reportMoreMusicClick: the first new-position favorite tap only sets it, and each later
     * one sends an event and sets it again.
     */
    private boolean needMoreMusicStatistics = false;

    /**
     * Reset in every onResume; onPause and reportMoreMusicClick subtract it from the current time
     * to get durations in milliseconds.
     */
    private long pageStartTime;
    //当前页面activity名称
    private String activityName;

    /**
     * Comes from the "music_path_list" argument and is handed out unchanged by getSelectedPaths,
     * so it stays null when the fragment has no arguments.
     */
    private ArrayList<String> musicPathList;
    /**
     * Captured once in initViews; processData uses it for the network check and for toasts.
     */
    private Activity hostActivity;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_child_music_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be read before initViews, because initRecyclerView passes categoryId
        // to the adapter's pending-play setup.
        if (getArguments() != null) {
            categoryId = getArguments().getInt("category");
            musicPathList = getArguments().getStringArrayList("music_path_list");
        }
        FragmentActivity ac = getActivity();
        if (ac != null) {
            activityName = ac.getClass().getSimpleName();
        }
        // initViews must run before initViewModel, since initViewModel ends with loadIfEmpty,
        // which reads the adapter's item count.
        initViews(view);
        initViewModel();

        // Observing with the view lifecycle owner means selections posted on this bus channel
        // reach the fragment only while its view exists.
        LiveDataBus.getInstance().with("music_all_people_use_page_use_music", MusicData.class)
            .observe(getViewLifecycleOwner(), new Observer<MusicData>() {
                @Override
                public void onChanged(MusicData data) {
                    handleMusicSelected(data);
                }
            });

    }

    /**
     * Shared by the bus observer and the "use" button. A BaseMusicEntity is handed to the listener
     * as is, while a TemplateMusicVO is first resolved to its stored MusicInTemplateEntity by feed
     * id; if no entity is stored, the selection is dropped. Nothing happens for null data, other
     * payload types, or when no listener is set.
     */
    private void handleMusicSelected(MusicData<?> data) {
        if (data != null) {
            if (data.getData() instanceof BaseMusicEntity) {
                BaseMusicEntity musicEntity = (BaseMusicEntity) data.getData();
                Debugger.logDebug(TAG, "onBtnClick musicSelectListener is null : " + (musicSelectListener == null));

                if (musicSelectListener != null) {
                    musicSelectListener.onMusicSelected(musicEntity, categoryId, sourceTag);
                }

            } else if (data.getData() instanceof TemplateMusicVO) {
                TemplateMusicVO item = (TemplateMusicVO) data.getData();
                MusicInTemplateEntity musicEntity = MusicInTemplateTableHelper.getInstance().
                    getEntityByKey(item.getFeedId());

                if (musicEntity == null) {
                    Debugger.logDebug(TAG, "onBtnClick musicEntity is null");
                    return;
                }
                Debugger.logDebug(TAG, "onBtnClick musicSelectListener is null : " + (musicSelectListener == null));
                if (musicSelectListener != null) {
                    musicSelectListener.onMusicSelected(musicEntity, categoryId, sourceTag);
                }
            }
        }
    }

    private void initViews(View view) {
        hostActivity = getActivity();
        initEmptyView(view);
        initRecyclerView(view);
    }

    private void initEmptyView(View view) {
        emptyView = (DataLoadView) view.findViewById(R.id.draft_empty_view);
        emptyView.setOnClickListener(this);
    }

    private void initRecyclerView(View view) {
        musicList = (NearRecyclerView) view.findViewById(R.id.music_list);

        WrapperLinearLayoutManager musicListLayoutManager
            = new WrapperLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        musicList.setLayoutManager(musicListLayoutManager);
        musicList.setHasFixedSize(true);
        musicList.setItemAnimator(null);
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is checked only once scrolling stops, so a fling sends at most one
                // request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Without an attached activity the network check is skipped and paging may
                    // still be requested.
                    if (getActivity() != null) {
                        if (!NetworkUtils.isConnected(getActivity())) {
                            Debugger.logError(TAG, "onScrollStateChanged, network error");
                            return;
                        }
                    }

                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int last = layoutManager.findLastVisibleItemPosition();
                        Debugger.logDebug(TAG, "last visible : " + last + "; mIsSlidingToLast : " + isSlidingToLast);
                        // Loads more when the last visible row is within five of the end, the last
                        // move was downward and no EMPTY result has come back. Example: with 40
                        // items, last visible position 35 or higher triggers it, while 34 does
                        // not.
                        if (last >= adapter.getItemCount() - 5 && isSlidingToLast && !hasNoMore) {
                            // Unlike loadFirstPage, which passes true with 1, 3 and 2, this passes
                            // false with 3 only.
                            viewModel.requestMusicTypes(false, 3);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }
            }
        };
        musicList.addOnScrollListener(onScrollListener);

        // The scroll listener reads the adapter field only when it runs, so the adapter can be
        // created after the listener is added.
        adapter = new ChildMusicLibraryAdapter(this, musicList);
        adapter.playPendingAfterDownload(categoryId);

        musicList.setAdapter(adapter);


        if (musicList.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) musicList.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // The adapter observes the view lifecycle, so it receives lifecycle callbacks only for as
        // long as this view exists.
        getViewLifecycleOwner().getLifecycle().addObserver(adapter);
        adapter.setAudioListener(new BaseMusicLibraryAdapter.IAudioListener() {
            @Override
            public void onPlayStateChanged(boolean isPlaying,
                                           int position, boolean needChange, boolean isPlayError) {
                onAudioStateChanged(isPlaying, position, needChange, isPlayError);
            }

            @Override
            public void onPositionChanged(int position) {

            }
        });

        // Registered for every new view; processData unregisters it when the first page fails or
        // comes back empty.
        adapter.registerDownloadReceiver();

        adapter.setItemClickListener(new MusicListDataAdapter.ItemClickListener<MusicData<?>>() {
            @Override
            public void onUseClick(MusicData<?> data, int position) {
                handleMusicSelected(data);
            }

            @Override
            public void onItemActionClick(int position, MusicData<?> t) {

            }

            @Override
            public void onCollectClick(MusicData<?> item, int position) {
                // Statistics are gathered only when the tapped row differs from the previous
                // favorite tap; repeat taps on the same row still toggle the favorite below.
                if (lastClickPosition != position) {
                    lastClickPosition = position;
                    if (item != null) {
                        if (item.getData() instanceof BaseMusicEntity) {
                            BaseMusicEntity musicEntity = (BaseMusicEntity) item.getData();
                            statisticsParams.put("song_type", String.valueOf(musicEntity.getSongType()));
                            statisticsParams.put("music_id", musicEntity.getStatisticMusicId());
                            // Runs after the new id is stored, so any event sent carries the newly
                            // tapped row's id; the flag is set again only afterwards, which is why
                            // the very first tap sends nothing.
                            reportMoreMusicClick();
                            updateMusicName(musicEntity);
                            needMoreMusicStatistics = true;
                        }
                    }
                }


                if (item != null) {

                    if (item.getData() instanceof BaseMusicEntity) {
                        boolean alreadyCollect;
                        BaseMusicEntity data = (BaseMusicEntity) item.getData();
                        // Music and narrator entries use separate favorite managers; any other
                        // BaseMusicEntity subtype counts as not collected.
                        boolean isMusicEntity = data instanceof MusicEntity;

                        if (isMusicEntity) {
                            alreadyCollect = MusicFavoriteManager.getInstance().isMusicCollect(data.getSongId());
                        } else if (data instanceof NarratorEntity) {
                            alreadyCollect = NarratorFavoriteManager.getInstance().isMusicCollect(data.getSongId());
                        } else {
                            alreadyCollect = false;
                        }

                        if (alreadyCollect) {
                            if (isMusicEntity) {
                                MusicFavoriteManager.getInstance().deleteFavoriteMusic((MusicEntity) data);
                            } else if (data instanceof NarratorEntity) {
                                NarratorFavoriteManager.getInstance().deleteFavorite(data);
                            }

                            // The toast is shown only while the host activity is alive and not
                            // finishing.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                ScreenUtils.showToast(getContext(), R.string.music_collect_cancel_success);
                            }
                            //视频页音乐取消收藏
                            reportItemClick("5");
                        } else {
                            if (isMusicEntity) {
                                MusicFavoriteManager.getInstance().insertFavoriteMusic((MusicEntity) data);
                            } else if (data instanceof NarratorEntity) {
                                NarratorFavoriteManager.getInstance().insertFavorite((NarratorEntity) data);
                            }

                            if (getActivity() != null && !getActivity().isFinishing()) {
                                ScreenUtils.showToast(getContext(), R.string.music_collect_success);
                            }
                            //音乐收藏
                            reportItemClick("4");
                        }
                    }

                }
            }

            @Override
            public void onExtraData(MusicData<?> data, String itemId) {
                // Events are built only when the context is an EditorActivity; template items add
                // music and template ids, and category items add their menu id as the second tab.
                Context ac = getContext();
                if (ac instanceof EditorActivity) {
                    MusicStatistics statistics = ((EditorActivity) ac).getEditorStatistics().getMusicStatistics();
                    StatisticsEvent event = statistics.createEvent("music_library");
                    fillCommonParams(event);
                    event.putParam("item_id", itemId);
                    if (data.getData() instanceof TemplateMusicVO) {
                        TemplateMusicVO music = (TemplateMusicVO) data.getData();
                        event.putParam("music_id", String.valueOf(music.getMusicId()));
                        event.putParam("music_template_id", music.getFeedId());
                    } else if (data.getData() instanceof CategoryVO) {
                        CategoryVO item = (CategoryVO) data.getData();
                        event.putParam("second_tab_id", String.valueOf(item.getMusicMenuId()));
                    }

                    statistics.dispatchReport(new BaseStatistic.EventReport(event));
                }
            }

            @Override
            public void onItemClick(View view, int position, MusicData<?> item, boolean isSelected) {
                if (item != null) {
                    if (item.getData() instanceof BaseMusicEntity) {
                        BaseMusicEntity info = (BaseMusicEntity) item.getData();

                        // A song type of -1 marks an entry still loading, so the tap is ignored.
                        if (info.getSongType() == -1) {
                            Debugger.logError(TAG,"onItemViewClick, music is loading");
                            return;
                        }
                        // Another row that is still playing is stopped before the tapped row is
                        // handled; a tap on the playing row itself leaves it running.
                        int preSelectPosition = adapter.getPlayingPosition();
                        if (preSelectPosition != -1) {
                            if (position != preSelectPosition) {
                                adapter.onStopAudio(preSelectPosition);
                            }
                        }

                        // Entries not yet downloaded go to the download path, except in categories
                        // -1000 and -1002, where the tap always goes straight to playback.
                        if (!info.isDownloaded() && (categoryId != -1000)
                            && (categoryId != -1002)) {

                            int progress = MusicManager.getInstance().getProgress(info.getSongId());
                            // Progress from 0 to 99 means a download is already running, so a
                            // second one is not started.
                            if (progress >= 0 && progress < 100) {
                                Debugger.logDebug(TAG, "onItemViewClick, music is downloading,return");
                                return;
                            }

                            boolean connected = NetworkUtils.isConnected(getContext());
                            if (!connected) {
                                ScreenUtils.showToast(getContext(), R.string.editor_music_download_failed);
                                Debugger.logError(TAG, "onItemViewClick, no network connect, return");
                                // Clears the trial selection and redraws the row so it does not
                                // stay marked as selected after the failed attempt.
                                adapter.clearTryMusicSelection();
                                adapter.notifyItemChanged(position);
                                return;
                            }
                            // The download is dispatched by entity subtype to the matching
                            // manager; another subtype starts nothing.
                            if (info instanceof NarratorEntity) {
                                NarratorManager.getInstance().download((NarratorEntity) info);
                            } else if (info instanceof MusicEntity) {
                                MusicManager.getInstance().download((MusicEntity) info);
                            } else if (info instanceof MusicInTemplateEntity) {
                                MusicInTemplateManager.getInstance().
                                    startDownload((MusicInTemplateEntity) info);
                            }
                        } else {
                            boolean preSelectPlayerStopStatus = false;
                            // True when the tap is on the already selected row and its player is
                            // not playing, meaning the row was paused or stopped.
                            if (position == adapter.getSelectedPosition()
                                && !adapter.getAudioPlayer().isPlaying(adapter.getCurrentPosition())) {
                                preSelectPlayerStopStatus = true;
                            }

                            //播放点击的音乐
                            boolean isPlayMusic = adapter.setItemSelected(position, info, isSelected);

                            // Arguments are passed in order, so the stop flag goes into isPlaying,
                            // isSelected into needChange and the setItemSelected result into
                            // isPlayError.
                            onAudioStateChanged(preSelectPlayerStopStatus, position,
                                isSelected, isPlayMusic);
                        }
                    }
                }
            }

            @Override
            public boolean onItemLongClick(int position, MusicData<?> musicData) {
                return false;
            }
        });

    }

    /*
     * 融合统计埋点
     * */
    public void reportItemClick(String itemId) {

        // Statistics come from the EditViewModel scoped to the hosting EditorActivity; the report
        // is skipped for other hosts or when the editor statistics or music statistics are
        // missing.
        Context ac = getActivity();
        if (ac instanceof EditorActivity) {
            EditViewModel vd = ViewModelProviders.of((EditorActivity) ac).get(EditViewModel.class);
            if (vd.getEditorStatistics() == null) {
                return;
            }
            MusicStatistics statistics = vd.getEditorStatistics().getMusicStatistics();
            if (statistics == null) return;
            StatisticsEvent event = statistics.createEvent("music_library");
            event.putParam("first_tab_id", "music_library");
            event.putParam("page_id", getPageName());
            event.putParam("is_aicreate", String.valueOf(vd.getPortraitEnabled()));
            // Category -1000 is reported as local; every other category counts as not local.
            event.putParam("is_local", categoryId == -1000
                ? "true"
                : "false");
            event.putParam("music_id", statisticsParams.get("music_id"));
            event.putParam("item_id", itemId);
            //添加试听时长
            if ("7".equals(itemId) || "14".equals(itemId)) {
                // Only item ids "7" and "14" add the current play position of the selected row, in
                // milliseconds, as the listening time.
                event.putParam("listen_time", String.valueOf(adapter.getCurrentPositionMs(adapter.getSelectedPosition())));
            }
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }


    private String getPageName() {
        // Returns the runtime class's simple name, so a subclass reports its own name as the page
        // id.
        return getClass().getSimpleName();
    }

    private void updateMusicName(BaseMusicEntity item) {
        if (item == null) {
            Debugger.logDebug(TAG, "updateMusicName entity is null.");
            return;
        }
        // The statistics name follows the system language: the Chinese name when it is Chinese,
        // the English name otherwise.
        if (ResourceUtils.isChineseLanguage()) {
            statisticsParams.put("music_name", item.getZhName());
        } else {
            statisticsParams.put("music_name", item.getEnName());
        }
    }


    public void reportMoreMusicClick() {
        Context ac = getActivity();
        if (ac instanceof EditorActivity) {

            // Returns without reporting unless onCollectClick armed the flag; clearing it before
            // the other checks means one armed tap produces at most one attempt.
            if (!needMoreMusicStatistics) {
                return;
            }
            Debugger.logDebug(TAG, "onStatisticsMoreMusicClick map = " + statisticsParams);
            needMoreMusicStatistics = false;

            EditViewModel vd = ViewModelProviders.of((EditorActivity) ac).get(EditViewModel.class);
            if (vd.getEditorStatistics() == null) {
                return;
            }
            MusicStatistics statistics = vd.getEditorStatistics().getMusicStatistics();
            if (statistics == null) return;
            StatisticsEvent event = statistics.createEvent("music_library");
            event.putParam("is_aicreate", String.valueOf(((EditorActivity) getActivity()).isStickerEditing()));
            event.putParam("is_local", categoryId == -1000
                ? "true"
                : "false");
            event.putParam("is_in", statisticsParams.get("is_in"));
            event.putParam("music_id", statisticsParams.get("music_id"));
            // The page duration runs from the last onResume to this tap.
            event.putParam("page_duration", String.valueOf(System.currentTimeMillis() - pageStartTime));
            statistics.dispatchReport(new BaseStatistic.EventReport(event));

        }
    }

    private void fillCommonParams(StatisticsEvent event) {
        // Unlike reportItemClick, is_local is always "false" here and is_aicreate comes from the
        // activity's isAiCreate.
        event.putParam("is_aicreate", String.valueOf(activity instanceof EditorActivity && ((EditorActivity) activity).isAiCreate()));
        event.putParam("source_tab_id", sourceName);
        event.putParam("first_tab_id", sourceTag);
        event.putParam("is_local", String.valueOf(false));
        event.putParam("page_id", activityName);
    }

    private void reportPageDuration(String duration) {
        Context ac = getContext();
        if (ac instanceof EditorActivity) {
            // Called from onPause, so one duration event is sent for each resumed stretch while
            // the host is an EditorActivity.
            MusicStatistics statistics = ((EditorActivity) ac).getEditorStatistics().getMusicStatistics();
            StatisticsEvent event = statistics.createEvent("music_library");
            fillCommonParams(event);
            event.putParam("duration", duration);
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    private ChildMusicLibraryViewModel viewModel;
    private LiveData<Resource<List<MusicData<?>>>> resourceLiveData;

    private void initViewModel() {
        // The view model is scoped to this fragment and built by its factory with 0 and
        // "from_parent_list".
        viewModel = ViewModelProviders.of(this, new ChildMusicLibraryViewModel.MusicLibraryModelFactory(
            0, "from_parent_list"))
            .get(ChildMusicLibraryViewModel.class);
        resourceLiveData = viewModel.getLiveData();
        // Observing before loadIfEmpty lets the first LOADING status reach processData and hide
        // the empty view.
        resourceLiveData.observe(getViewLifecycleOwner(), new Observer<Resource<List<MusicData<?>>>>() {
            @Override
            public void onChanged(Resource<List<MusicData<?>>> listResource) {
                processData(listResource);
            }
        });
        loadIfEmpty();
    }

    /**
     * Converts one load result into view state. SUCCESS with data scans the items, replaces the
     * list on the first page or appends to it otherwise, sets the footer and moves the view model
     * to the next page. ERROR and EMPTY on the first page show a full-page state and unregister
     * the adapter's download receiver, while on later pages they only change the footer or show a
     * toast. LOADING hides the empty view or shows a loading footer.
     */
    private void processData(Resource<List<MusicData<?>>> listResource) {
        Status status = listResource.status;

        // Read before any page change, because viewModel.nextPage() at the end of SUCCESS would
        // otherwise alter the result.
        boolean isFirstPage = viewModel.isFirstPage();
        switch (status) {
            case SUCCESS:
                Debugger.logDebug(TAG, "processData, status: success");
                onDataLoaded();
                List<MusicData<?>> searchBaseDataList = listResource.data;
                // A success without data shows the empty view and stops before nextPage, so the
                // same page is requested again.
                if (searchBaseDataList == null) {
                    showLoadingView();
                    Debugger.logDebug(TAG, "processData, searchBaseDataList is null.");
                    break;
                }
                int categoryCount = 0;
                // stop scanning once two music or category items have been handled
                dataLoop:
                for (MusicData baseData : searchBaseDataList) {
                    switch (baseData.getType()) {
                        case 1:
                            if (baseData.getData() instanceof MusicEntity) {
                                MusicEntity entity = (MusicEntity) baseData.getData();
                                // Each type-1 MusicEntity overwrites categoryId, so the last one
                                // scanned before the loop stops wins.
                                categoryId = entity.getCategoryId();
                                Debugger.logDebug(TAG, "processData mCategoryId:" + categoryId);
                                categoryCount++;
                                if (categoryCount == 2) break dataLoop;
                            }
                            break;
                        case 4:
                            if (baseData.getData() instanceof ArrayList) {
                                ArrayList<CategoryVO> list = (ArrayList<CategoryVO>) baseData.getData();
                                categoryCount++;
                                CategoryVO categoryVO = null;
                                // Picks the first template-music category; if none matches, the
                                // loop leaves the last element in place. Example: [A, B(template),
                                // C] gives B, and [A, C] gives C. An empty list leaves null and
                                // the adapter is not updated.
                                for (int i = 0; i < list.size(); i++) {
                                    categoryVO = list.get(i);
                                    if (categoryVO.isTemplateMusicCategory()) {
                                        break;
                                    }
                                }
                                Debugger.logDebug(TAG, "processData categoryVO:" + categoryVO);
                                if (categoryVO != null) {
                                    adapter.setCategory(categoryVO);
                                }

                                if (categoryCount == 2) break dataLoop;
                            }
                            break;
                        default:
                            break;
                    }
                }

                // The old footer is removed before the rows change, and a fresh footer message is
                // set below.
                adapter.removeNoMoreFooter();
                if (isFirstPage) {
                    adapter.setMusicList(searchBaseDataList);
                    // The scroll is posted so it runs after the new list has been laid out.
                    musicList.post(new Runnable() {
                        @Override
                        public void run() {
                            musicList.scrollToPosition(0);
                        }
                    });
                } else {
                    adapter.appendMusicList(searchBaseDataList);
                }

                // A short page means the end of the data. Example: with a page size of 20, a
                // result of 12 items shows the "no more" footer, and 20 items show no message.
                if (searchBaseDataList.size() < viewModel.getPageSize()) {
                    adapter.setFooterMessage("type_no_more");
                } else {
                    adapter.setFooterMessage("no_value");
                }
                viewModel.nextPage();
                break;
            case ERROR:
                Debugger.logDebug(TAG, "processData, status: error");
                // When the network is up, the first page shows the load-failed view, and otherwise
                // the no-network view; later pages only show a retry toast.
                if (NetworkUtils.isConnected(hostActivity)) {
                    Debugger.logDebug(TAG, "processData, error: net error");
                    if (viewModel.isFirstPage()) {
                        showLoadingView();
                        adapter.unregisterDownloadReceiver();
                    } else {
                        ScreenUtils.showToast(hostActivity, getText(R.string.page_retry_for_network_abnormal).toString(), Toast.LENGTH_LONG);
                        adapter.setFooterMessage("no_value");
                    }
                } else {
                    Debugger.logDebug(TAG, "processData, error: no net work");
                    if (viewModel.isFirstPage()) {
                        showErrorView();

                        adapter.unregisterDownloadReceiver();
                    } else {
                        ScreenUtils.showToast(hostActivity, getText(R.string.page_retry_for_network_abnormal).toString(), Toast.LENGTH_LONG);
                        adapter.setFooterMessage("no_value");
                    }
                }

                break;
            case EMPTY:
                Debugger.logDebug(TAG, "processData, status: empty");
                if (isFirstPage) {
                    showNoContentView();
                    adapter.unregisterDownloadReceiver();
                } else {
                    adapter.setFooterMessage("type_no_more");
                }
                // Stops further scroll paging, including after an empty first page.
                hasNoMore = true;
                break;
            case LOADING:
                Debugger.logDebug(TAG, "processData, status: loading");
                if (isFirstPage) {
                    hideEmptyView();
                } else {
                    adapter.setFooterMessage("type_loading_more");
                }
                break;
            default:
                break;
        }
    }

    private void onDataLoaded() {

    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
        // The duration is measured from the matching onResume.
        reportPageDuration(String.valueOf(System.currentTimeMillis() - pageStartTime));

    }

    private void loadFirstPage() {
        // Passes true with 1, 3 and 2; the scroll listener passes false with 3 only when asking
        // for later pages.
        viewModel.requestMusicTypes(true, 1, 3, 2);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    private void showErrorView() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showNoNetwork();
    }

    private void showLoadingView() {
        emptyView.setVisibility(View.VISIBLE);
        // Despite the method name, this shows the load-failed state, used for a first page with no
        // data or a network-side error.
        emptyView.showLoadFailed();
    }

    private void showNoContentView() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showNoData(getString(R.string.no_qualified_content));
    }

    /**
     * Requests the first page only when the adapter holds nothing; the return value tells whether
     * a request was sent.
     */
    public boolean loadIfEmpty() {
        if (adapter.getItemCount() == 0) {
            loadFirstPage();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the duration clock used by onPause and reportMoreMusicClick.
        pageStartTime = System.currentTimeMillis();
        isPaused = false;
        // The null check covers a resume before any view has been created.
        if (adapter != null) {
            loadIfEmpty();
            // Redraws every row so play and download states changed while paused are shown.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.music_unavailable_setting_btn == v.getId()) {
            // Opens the system Wi-Fi settings screen.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (R.id.draft_empty_view == v.getId()) {
            // Tapping the empty view retries the first page.
            loadFirstPage();
        }
    }


    @Override
    public IAudioAdapter getAudioAdapter() {
        return adapter;
    }


    @Override
    public List<String> getSelectedPaths() {
        return musicPathList;
    }


    @Override
    public void onMusicItemClick(BaseMusicEntity entity, int categoryId, String pageId) {
        if (musicSelectListener != null) {
            musicSelectListener.onMusicSelected(entity, categoryId, pageId);
        }
    }


    @Override
    public void setLoading(boolean loading) {
        if (adapter != null) {
            // When the selected row is also the playing row it is marked as playing again; a
            // loading state then pauses playback through the adapter's hook.
            if (adapter.getSelectedPosition() == adapter.getPlayingPosition()) {
                adapter.setItemPlaying(adapter.getSelectedPosition(), true);
            }
            if (loading) {
                adapter.onPauseHook();
            }
        }
    }

    /**
     * Empty here; called with the adapter's play-state changes and after a tap starts playback, so
     * subclasses can react.
     */
    protected void onAudioStateChanged(boolean isPlaying, int position,
                                       boolean needChange, boolean isPlayError) {
        //may be the subclass needs to override
    }
}
