/*
 * Shows one category of music or narrator entries in a recycler list, loads them page by page
 * through the presenter, and lets the user preview, download, collect and use an entry. Data
 * enters through showItemList, which appends to musicEntities, rebuilds the id-to-position map and
 * hands the list to the adapter; user actions come back through the adapter's item listener.
 * Previews run on the shared AudioPlayerWrapper through the playerId handle. Local download-state
 * broadcasts update progress rows, swap in downloaded entities and start queued previews. Most
 * actions also fill statisticsParams and dispatch analytics events, whose per-click counters are
 * cleared after each click report.
 */
package com.coloros.videoeditor.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.EditorStateContext;
import com.coloros.videoeditor.editor.ui.adapter.MusicListDataAdapter;
import com.coloros.videoeditor.editor.ui.holder.MusicViewHolder;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.ui.AudioWaveView;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.AudioPlayerWrapper;
import com.coloros.videoeditor.music.MusicLibraryContract;
import com.coloros.videoeditor.music.data.category.MusicCategoryStrategyInfo;
import com.coloros.videoeditor.music.strategy.MusicCategoryStrategy;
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
import com.coloros.videoeditor.resource.util.TxReportHelper;
import com.google.android.exoplayer2.Player;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.EditorStatistics;
import com.pribelio.statistic.impl.MusicStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class MusicListFragment extends BaseFragment implements View.OnClickListener,
        MusicLibraryContract.ListView {
    private final String TAG = "MusicListFragment";
    protected MusicLibraryContract.ListPresenter presenter;
    /**
     * Starts at -1, which makes loadCategory look the id up from categoryKey; showItemList may
     * later overwrite it with the id from the returned strategy info. The negative values -1000 to
     * -1004 switch behavior throughout the class: network checks, download-before-preview, reload
     * rules, empty messages and statistics tab ids.
     */
    private int category = -1;
    private String categoryKey;
    private String title;
    private DataLoadView dataLoadView;
    private MusicFragmentListener fragmentListener;
    private NearRecyclerView musicRecyclerView;
    private LinearLayoutManager layoutManager;
    private MusicListDataAdapter adapter;
    private LocalReceiver downloadReceiver;
    /**
     * Position of the row last tapped or collected, -1 before any tap. A change of position is
     * what triggers a new click report and records location_value.
     */
    private int selectedPosition = -1;
    /**
     * Gate for reportMoreMusicClick: set by a preview, a collect on a new row or a use, and
     * cleared only once that report actually goes out, so one interaction produces one click
     * event.
     */
    private boolean needsReport = false;
    /**
     * Lets incrementPlayClickCount count only the first player init of a cycle; playback
     * completion and item deletion set it back to true.
     */
    private boolean isFirstPlay = true;
    private long pageStartTime;
    private String activityName;
    /**
     * True when the last onScrolled delta was downward; paging only starts when the list comes to
     * rest after a downward scroll, not after an upward one.
     */
    private boolean isSlidingToLast = false;
    /**
     * Paging cursor kept from the last non-empty page; its offset plus one is the next request
     * offset. While it is null, scrolling to the end requests nothing.
     */
    private MusicCategoryStrategyInfo categoryStrategyInfo;
    /**
     * Ids whose download the user started by tapping, newest on top. Template entries push getId
     * and others getSongId, the same keys idPositionMap and the broadcasts use. Only the top id
     * can auto-play on completion, and the stack is emptied once something plays.
     */
    private Stack<Integer> pendingDownloads = new Stack<>();
    /**
     * Guards against overlapping list requests; set before each presenter request and cleared by
     * showItemList, both showError paths, an unresolvable category and onDestroy.
     */
    private boolean isLoading = false;
    /**
     * Adapter position last handed to the player, or -1. doPlay resumes rather than restarts when
     * this same position is tapped again; stopAudioPlay and a deletion of the tried row reset it.
     */
    private int playingPosition = -1;
    /**
     * Handle returned by AudioPlayerWrapper.play and passed to every pause, resume, stop,
     * isPlaying and release call. It stays -1 until the first preview starts and is replaced by
     * every new play.
     */
    private long playerId = -1;
    /**
     * Collect taps since the last click report, stored into statisticsParams as a string after
     * each tap and zeroed together with discollectCount when a click or exit report is sent.
     */
    private long collectCount = 0L;
    private long discollectCount = 0L;
    /**
     * Set by onTabChanged and cleared in onResume; in onPause it chooses between stopping the
     * preview outright and only pausing it.
     */
    private boolean tabChanged = false;
    /**
     * True between onPause and onResume; while set, seeks from the wave view are ignored and a
     * finished download does not auto-play.
     */
    private boolean paused = false;
    /**
     * onSelected loads only after initViews has run, because loadCategory touches the recycler and
     * load views.
     */
    private boolean viewCreated = false;
    /**
     * Shared by the 600 ms placeholder runnable and the one-second exposure runnable;
     * removeCallbacksAndMessages(null) on it cancels both at once.
     */
    private Handler handler = new Handler();
    private EditorStatistics editorStatistics;
    private IMusicFavoriteClickListener favoriteClickListener;
    /**
     * Maps the resource id carried in download broadcasts to the row position; it must be rebuilt
     * whenever musicEntities is appended to or shrinks, or broadcasts would land on the wrong row.
     */
    private ArrayMap<Integer, Integer> idPositionMap = new ArrayMap<>();
    /**
     * Shared bag of analytics values written by the click handlers and read by the report methods.
     * The synchronized wrapper makes each single get or put synchronized; read-then-write
     * sequences such as counter increments are separate calls.
     */
    private Map<String, String> statisticsParams =
            Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Backing list handed to the adapter once a real page arrives; pages are appended, downloaded
     * entries replace their slot in place, and deletions remove by position.
     */
    private List<BaseMusicEntity> musicEntities = new ArrayList<>();
    private boolean isNarrator;// 是否是旁白列表
    /**
     * Download start time per song id, read when a completion or failure broadcast arrives to
     * compute the duration sent in the download report.
     */
    private Map<Integer, Long> downloadStartTimes = new HashMap<>();
    private ViewGroup musicPickerContainer;
    private View pickUpMusicButton;
    /**
     * Must be set before onViewCreated, since it is read there and in initViews; it decides
     * whether statistics objects are built, the adapter's collect mode, exposure reporting and the
     * onResume reload rules.
     */
    private boolean fromEditor;
    private TemplateStatistics templateStatistics;
    private TimeConsumingStatistics timeConsumingStatistics;
    /**
     * Set when the user uses an entry while fromEditor is true, so the following onPause stops the
     * preview and clears the tried row instead of pausing; cleared again in onResume.
     */
    private boolean overseaUse;

    /**
     * Creates a music list fragment.
     *
     * @param category          category
     * @param categoryKey       categoryKey
     * @param title             title
     * @param selectedMusicPath selected music paths
     * @param isNarrator        isNarrator
     * @param fragmentListener  fragmentListener
     * @return MusicListFragment
     */
    public static MusicListFragment newInstance(int category, String categoryKey, String title,
                                                ArrayList<String> selectedMusicPath, boolean isNarrator,
                                                MusicFragmentListener fragmentListener) {
        // Arguments go into the Bundle, which the framework restores on fragment recreation; the
        // listener is only a field and is told about the fragment immediately, before any view
        // exists.
        MusicListFragment fragment = new MusicListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        bundle.putString("categoryKey", categoryKey);
        bundle.putString("title", title);
        bundle.putStringArrayList("music_path_list", selectedMusicPath);
        bundle.putBoolean("is_narrator", isNarrator);
        fragment.setArguments(bundle);
        fragment.setFragmentListener(fragmentListener);
        if (null != fragmentListener) {
            fragmentListener.onListViewAttached(fragment);
        }
        return fragment;
    }

    public void setFromEditor(boolean fromEditor) {
        this.fromEditor = fromEditor;
    }

    public int getCategory() {
        return category;
    }

    public long getPlayerId() {
        return playerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered first so broadcasts arriving during view setup are not missed; the receiver
        // is removed in onDestroy, not in a view-teardown callback.
        registerDownloadReceiver();
        if (null != getArguments()) {
            category = getArguments().getInt("category");
            categoryKey = getArguments().getString("categoryKey");
            title = getArguments().getString("title");
            isNarrator = getArguments().getBoolean("is_narrator");
            isNarrator = getArguments().getBoolean("is_narrator");
        }
        // source_tab_id comes from categoryKey and is later the prefix of the source string built
        // in notifyLibraryFragment.
        statisticsParams.put("source_tab_id", categoryKey);
        if (isNarrator) {
            statisticsParams.put("music_tab_id", "narrator");
            statisticsParams.put("category_tab_id", "narrator");
            statisticsParams.put("music_library_id", "narrator");
        } else {
            statisticsParams.put("category_tab_id", "music_library");
            statisticsParams.put("music_library_id", "music_library");
        }
        // initViews reads category and fromEditor, so both have to be settled before this call.
        initViews(view);
        viewCreated = true;
        FragmentActivity ac = getActivity();
        if (null != ac) {
            activityName = ac.getClass().getSimpleName();
            // The three statistics objects exist only in editor mode; outside it they stay null,
            // and the report paths that fall back to them expect the host activity to be an
            // EditorActivity instead.
            if (fromEditor) {
                String parentName = OverSeaMainActivity.class.getSimpleName();
                editorStatistics = new EditorStatistics();
                editorStatistics.setPageId(activityName);
                editorStatistics.setPrePageId(parentName);
                editorStatistics.initWithStartTime(ac, AppLaunchStatistics.getInstance().getStartTimestamp());
                timeConsumingStatistics = new TimeConsumingStatistics();
                timeConsumingStatistics.initWithStartTime(ac, AppLaunchStatistics.getInstance().getStartTimestamp());
                timeConsumingStatistics.setPrePageId(parentName);
                timeConsumingStatistics.setPageId(activityName);
                templateStatistics = new TemplateStatistics(activityName);
                templateStatistics.initWithStartTime(getActivity(),
                        AppLaunchStatistics.getInstance().getStartTimestamp());
                templateStatistics.setPrePageId(parentName);
                templateStatistics.setPageId(activityName);
            }
        }
    }

    @Override
    public void stopEngine() {
        super.stopEngine();
        // Every engine stop made through this fragment is also reported as music action 3.
        reportMusicAction("3");
    }

    @Override
    public void onPause() {
        Debugger.d(TAG, "onPause mTabChanged:" + tabChanged + ",mOverseaUse:" + overseaUse);
        paused = true;
        super.onPause();
        // A tab switch or a use from the editor ends the preview completely: the tried row is
        // redrawn only when its index is still inside the item list, then the tried entry is
        // cleared. Otherwise the preview is only paused so a later tap on the same row can resume
        // it.
        if (tabChanged || overseaUse) {
            stopAudioPlay();
            int curTryIndex = adapter.getTryMusicSelection();
            List<BaseMusicEntity> entityList = adapter.getItems();
            if (null != entityList && curTryIndex >= 0 && curTryIndex < entityList.size()) {
                adapter.notifyItemChanged(curTryIndex);
            }
            adapter.clearTryMusic();
        } else {
            pauseAudioPlay();
        }
        // The waveform animation stops in both branches.
        adapter.stopWave();
    }

    /**
     * onSelected
     */
    public void onSelected() {
        Debugger.d(TAG, "onSelect");
        // Before the view exists nothing is loaded here; onResume performs the first load instead.
        if (viewCreated) {
            loadCategory();
        }
    }

    private void initViews(View parentView) {
        dataLoadView = parentView.findViewById(R.id.music_unavailable_layout);
        dataLoadView.setVisibility(View.GONE);
        dataLoadView.setOnClickListener(this);
        musicPickerContainer = parentView.findViewById(R.id.music_picker_container);
        pickUpMusicButton = parentView.findViewById(R.id.pick_up_music_button);
        musicRecyclerView = parentView.findViewById(R.id.music_list);
        // Category -1002 shows the picker container and its button, and gives the list bottom
        // padding equal to the container height so the last rows can scroll out from under it; the
        // bottom mask is hidden only outside editor mode.
        if (category == -1002) {
            musicPickerContainer.setVisibility(View.VISIBLE);
            pickUpMusicButton.setOnClickListener(this);
            if (!fromEditor) {
                parentView.findViewById(R.id.view_bottom_mask).setVisibility(View.GONE);
            }
            musicRecyclerView.setPadding(0, 0, 0,
                    musicPickerContainer.getLayoutParams().height);
        }
        layoutManager = new WrapperLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        musicRecyclerView.setLayoutManager(layoutManager);
        musicRecyclerView.setHasFixedSize(true);
        int spacing = getResources().getDimensionPixelSize(R.dimen.dp_6);
        // Each row gets dp_6 of space above it, the first row included, because the decoration
        // sets only the top offset.
        musicRecyclerView.addItemDecoration(new SpaceItemDecoration(spacing));
        musicRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure reporting is rescheduled on every idle state and before the network
                // check, so it still runs offline.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 加载更多数据
                    scheduleExposeReport();
                    FragmentActivity context = getActivity();
                    if (null != context && !NetworkUtils.isConnected(getActivity())) {
                        Debugger.e(TAG, "onScrollStateChanged, network error");
                        return;
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (null != layoutManager) {
                        int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        Debugger.d(TAG, "last visible : " + lastVisibleItemPosition +
                                "; mIsSlidingToLast : " + isSlidingToLast + "; mLoadingStart : " + isLoading);
                        // Paging starts when the last fully visible row is within five of the end
                        // of musicEntities and the last scroll was downward. Example: with 30
                        // entries, coming to rest at position 25 after scrolling down requests
                        // offset getOffset() + 1 with isClear false, so the page is appended.
                        if (lastVisibleItemPosition >= musicEntities.size() - 5 && isSlidingToLast) {
                            //判断是否滚动到底部
                            if (categoryStrategyInfo != null && presenter != null && !isLoading) {
                                isLoading = true;
                                presenter.requestCategoryItemList(category,
                                        categoryStrategyInfo.getOffset() + 1, categoryKey, false);
                                // Indicator type 2, set by showItemList after a short page, is
                                // kept; any other type becomes 1 while the next page loads.
                                if (adapter.getIndicatorType() != 2) {
                                    adapter.setIndicatorType(1);
                                }
                                // removeLastItem redraws the final adapter row so it picks up the
                                // new indicator type; nothing is removed from the list.
                                removeLastItem();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    //大于0表示正在向下滑动
                    isSlidingToLast = true;
                } else {
                    //小于等于0 表示停止或向上滑动
                    isSlidingToLast = false;
                }
            }
        });
        // Runs after each layout until the list has at least one child, then detaches itself and
        // schedules the first exposure report; while the list is empty it stays attached.
        musicRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (musicRecyclerView.getChildCount() > 0) {
                    musicRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scheduleExposeReport();
                }
            }
        });
        ArrayList<String> selectedMusicPathList = null;
        if (null != getArguments()) {
            selectedMusicPathList = getArguments().getStringArrayList("music_path_list");
        }
        // The last flag is false for categories -1000, -1002 and -1003 and true for every other
        // category.
        adapter = new MusicListDataAdapter(getActivity(), null,
                editorEngine, selectedMusicPathList,
                category != -1000 && category != -1002 && category != -1003);
        adapter.setWaveScrollListener(waveScrollListener);
        adapter.setCollectMode(fromEditor);
        adapter.setFragment(this);
        adapter.setPlayStatus(audioPlayStatus);
        // With no item animator, the many notifyItemChanged calls made for download progress and
        // play state redraw rows without change animations.
        musicRecyclerView.setItemAnimator(null);
        if (musicRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) musicRecyclerView.getItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);
        }
        musicRecyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new MusicListDataAdapter.ItemClickListener<BaseMusicEntity>() {
            @Override
            public void onCollectClick(BaseMusicEntity entity, int position) {
                // A collect on a different row first flushes the previous row's pending click
                // report, then records this row's song type, id and name and arms the next report.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    statisticsParams.put("song_type", String.valueOf(entity.getSongType()));
                    statisticsParams.put("music_id", entity.getStatisticMusicId());
                    reportMoreMusicClick();
                    updateMusicName(entity);
                    needsReport = true;
                }
                boolean isCollected = false;
                // The collected state is read from the favorite manager matching the entity type;
                // other entity types start as not collected.
                if (entity instanceof MusicEntity) {
                    isCollected = MusicFavoriteManager.getInstance().isMusicCollect(
                            entity.getSongId());
                } else if (entity instanceof NarratorEntity) {
                    isCollected = NarratorFavoriteManager.getInstance().isMusicCollect(
                            entity.getSongId());
                }
                MusicInTemplateEntity musicFromTemplateEntity = null;
                // In editor mode an entry not found in the favorites is looked up by id in the
                // adapter's template music list, whose own flag decides; the matched list item is
                // kept so its flag can be flipped after the database change.
                if (!isCollected && fromEditor) {
                    int id = entity.getId();
                    List<MusicInTemplateEntity> musicList = adapter.getMusicInTemplateList();
                    for (int i = 0; i < musicList.size(); i++) {
                        MusicInTemplateEntity musicInTemplateEntity = musicList.get(i);
                        if (musicInTemplateEntity.getId() == id) {
                            isCollected = musicInTemplateEntity.isHasCollect();
                            musicFromTemplateEntity = musicInTemplateEntity;
                            break;
                        }
                    }
                }
                // Toggle: a collected entry is removed from the store matching its type, otherwise
                // it is inserted; the favorite listener, a toast (only while the activity is
                // alive) and a statistics action follow in both cases.
                if (isCollected) {
                    if (entity instanceof MusicEntity) {
                        MusicFavoriteManager.getInstance().deleteFavoriteMusic((MusicEntity) entity);
                    } else if (entity instanceof NarratorEntity) {
                        NarratorFavoriteManager.getInstance().deleteFavorite(entity);
                    } else if (entity instanceof MusicInTemplateEntity) {
                        MusicInTemplateTableHelper.getInstance().delete((MusicInTemplateEntity) entity);
                        if (null != musicFromTemplateEntity) {
                            musicFromTemplateEntity.setHasCollect(false);
                        }
                    }
                    if (null != favoriteClickListener) {
                        favoriteClickListener.onFavoriteStateChanged(false);
                    }
                    FragmentActivity context = getActivity();
                    if (null != context && !context.isFinishing()) {
                        ScreenUtils.showToast(getContext(), R.string.music_collect_cancel_success);
                    }
                    // Counts accumulate until the next click report zeroes them; for example two
                    // collects and one un-collect send collect_cnt 2 and discollect_cnt 1.
                    // Un-collects report action 5 and collects action 4.
                    ++discollectCount;
                    statisticsParams.put("discollect_cnt", String.valueOf(discollectCount));
                    reportMusicAction("5");
                } else {
                    if (entity instanceof MusicEntity) {
                        MusicFavoriteManager.getInstance().insertFavoriteMusic((MusicEntity) entity);
                    } else if (entity instanceof NarratorEntity) {
                        NarratorFavoriteManager.getInstance().insertFavorite((NarratorEntity) entity);
                    } else if (entity instanceof MusicInTemplateEntity) {
                        MusicInTemplateEntity insertEntity = (MusicInTemplateEntity) entity;
                        MusicInTemplateTableHelper.getInstance().insert(insertEntity);
                        if (null != musicFromTemplateEntity) {
                            musicFromTemplateEntity.setHasCollect(true);
                        }
                    }
                    if (null != favoriteClickListener) {
                        favoriteClickListener.onFavoriteStateChanged(true);
                    }
                    FragmentActivity context = getActivity();
                    if (null != context && !context.isFinishing()) {
                        ScreenUtils.showToast(getContext(), R.string.music_collect_success);
                    }
                    ++collectCount;
                    statisticsParams.put("collect_cnt", String.valueOf(collectCount));
                    reportMusicAction("4");
                }
            }

            @Override
            public void onUseClick(BaseMusicEntity entity, int position) {
                // musicSelectListener and sourceTag are inherited; with no listener attached the
                // use is still recorded in statisticsParams and reported as action 7, which also
                // carries the listen time.
                Debugger.d(TAG, "onBtnClick mOnMusicSelectListener is null : " + (musicSelectListener == null));
                if (musicSelectListener != null) {
                    if (fromEditor) {
                        overseaUse = true;
                    }
                    musicSelectListener.onMusicSelectedAt(entity, category, sourceTag, position);
                }
                recordMusicUsed(entity);
                reportMusicAction("7");
            }

            @Override
            public void onItemClick(View view, int position, BaseMusicEntity entity
                    , boolean isLaunchItem) {
                if (null == entity) {
                    Debugger.e(TAG, "onItemViewClick, music entity is null");
                    return;
                }
                // Song type -1 marks the placeholder rows added by showLoadingPlaceholders, so
                // taps on them are ignored until real data arrives.
                if (entity.getSongType() == -1) {
                    Debugger.e(TAG, "onItemViewClick, music is loading");
                    return;
                }
                // Tapping a different row stops the current preview first, so at most one row
                // plays at a time.
                if (playingPosition != -1 && position != playingPosition) {
                    stopAudioPlay();
                }
                if (selectedPosition != position) {
                    // location_value receives the previous selected position before it is
                    // overwritten, so it is -1 for the first tap on the page.
                    statisticsParams.put("location_value", String.valueOf(selectedPosition));
                    selectedPosition = position;
                    statisticsParams.put("music_id", entity.getStatisticMusicId());
                    // is_in records whether the tapped view was the poster layout rather than
                    // another part of the row.
                    statisticsParams.put("is_in", String.valueOf(view.getId() == R.id.music_poster_layout));
                    reportMoreMusicClick();
                }
                // An entry that is not downloaded, outside categories -1000 and -1002, starts a
                // download instead of a preview.
                if (!entity.isDownloaded()
                        && category != -1000
                        && category != -1002) {
                    // stopEngine also reports action 3; the selection is cleared before anything
                    // else so no row looks selected while its file is missing.
                    stopEngine();
                    if (null != adapter) {
                        adapter.clearSelection();
                    }
                    int downloadState = MusicManager.getInstance().getProgress(entity.getSongId());
                    // Any progress value outside 0 to 99 falls through and starts a new download;
                    // within that range the tap is dropped.
                    if (downloadState >= 0 && downloadState < 100) {
                        // 音频正在下载，等待下载完成后自动试听
                        Debugger.d(TAG, "onItemViewClick, music is downloading,return");
                        return;
                    }
                    // Offline, the tried entry is cleared and the row redrawn so it does not keep
                    // a pending look, and a failure toast is shown.
                    if (!NetworkUtils.isConnected(getContext())) {
                        ScreenUtils.showToast(getContext(), R.string.editor_music_download_failed);
                        Debugger.e(TAG, "onItemViewClick, no network connect, return");
                        adapter.clearTryMusic();
                        adapter.notifyItemChanged(position);
                        return;
                    }
                    // The pushed key matches what idPositionMap and the broadcast use for this
                    // type; earlier taps stay below it, so only the newest one is first in line to
                    // play.
                    pendingDownloads.push(entity instanceof MusicInTemplateEntity ? entity.getId() :
                            entity.getSongId());
                    if (entity instanceof NarratorEntity) {
                        NarratorManager.getInstance().download((NarratorEntity) entity);
                    } else if (entity instanceof MusicEntity) {
                        MusicManager.getInstance().download((MusicEntity) entity);
                    } else if (entity instanceof MusicInTemplateEntity) {
                        MusicInTemplateManager.getInstance().startDownload((MusicInTemplateEntity) entity);
                    }
                    // The start time is keyed by song id for every entity type, and the broadcast
                    // handler looks it up with the resource id it receives.
                    downloadStartTimes.put(entity.getSongId(), System.currentTimeMillis());
                    reportMusicAction("6");
                } else {
                    // Downloaded entries, and every entry in categories -1000 and -1002, are
                    // previewed directly; is_audit becomes true and an exit event with the current
                    // counters goes out right away.
                    needsReport = true;
                    updateMusicName(entity);
                    statisticsParams.put("is_audit", "true");
                    doPlay(position, entity, isLaunchItem);
                    reportMoreMusicExit();
                }
            }

            @Override
            public boolean onItemLongClick(int position, BaseMusicEntity entity) {
                // Long clicks are fully delegated; without a listener they are not consumed.
                if (null != fragmentListener) {
                    return fragmentListener.onItemLongClick(category, position, entity);
                }
                return false;
            }

            @Override
            public void onItemActionClick(int position, BaseMusicEntity entity) {
                // Rapid repeated taps are dropped. Outside editor mode every clip on the last
                // audio track is removed before the listener is told, and the preview is paused
                // rather than stopped.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                if (!fromEditor) {
                    removeLastAudioTrackClips();
                }
                if (null != fragmentListener) {
                    fragmentListener.onMoreClick(category, position, entity);
                }
                Debugger.d(TAG, "onMoreClick position:" + position);
                pauseAudioPlay();
                reportMusicAction("15");
            }
        });
        // Seeds the statistics bag once the view is built, so the first report has starting
        // values.
        resetStatisticsParams();
    }

    private void removeLastItem() {
        // Redraws the final adapter row, whose look depends on the indicator type; used after that
        // type changes.
        MusicListDataAdapter adapter = this.adapter;
        int size = adapter.getItemCount();
        if (size > 0) {
            adapter.notifyItemChanged(size - 1);
        }
    }

    private void resetStatisticsParams() {
        /* 初始化埋点参数 */
        statisticsParams.put("is_used", String.valueOf(false));
        statisticsParams.put("is_audit", String.valueOf(false));
        statisticsParams.put("play_click_cnt", String.valueOf(0));
    }

    private void doPlay(int position, BaseMusicEntity entity, boolean isLaunchItem) {
        String statisticsField = null;
        boolean music_play = false;
        int curTryMusicSelection = adapter.getTryMusicSelection();

        // Counts as playing only when this row is the tried row and the player reports playing;
        // then the tap pauses, otherwise it resumes or starts a preview.
        if (position == curTryMusicSelection && AudioPlayerWrapper.getInstance().isPlaying(playerId)) {
            music_play = true;
        }
        Debugger.d(TAG, "doPlay flag:" + music_play + ",position:" + position +
                ",getCurTryMusicSelection:" + adapter.getTryMusicSelection());
        if (music_play) {
            // The counter key depends on the action and where the tap landed: pausing picks
            // suspend_in_cnt or suspend_out_cnt, starting picks play_in_cnt or play_out_cnt, with
            // isLaunchItem choosing the in variant.
            statisticsField = isLaunchItem ? "suspend_in_cnt" : "suspend_out_cnt";
            stopEngine();
            pauseAudioPlay();
        } else {
            statisticsField = isLaunchItem ? "play_in_cnt" : "play_out_cnt";
            // The same row as the last started preview resumes the existing player instead of
            // reloading the file; onAudioPlay receives false here and true only on the first ready
            // state of a fresh play.
            if (position == playingPosition) {
                try {
                    Debugger.d(TAG, "doPlay resume play");
                    AudioPlayerWrapper.getInstance().resume(playerId);
                    adapter.onAudioPlay(false, position);
                } catch (Exception e) {
                    Debugger.e(TAG, "doPlay start play error:" + e.getMessage());
                }
            } else {
                playAudio(position, entity);
            }
            reportMusicAction("2");
        }
        // Read, increment, write back: an absent value starts at 1, and a stored "3" becomes "4".
        // Only strings produced by String.valueOf are stored under these keys.
        if (!TextUtils.isEmpty(statisticsField)) {
            String playInCount = statisticsParams.get(statisticsField);
            int count = 1;
            if (!TextUtils.isEmpty(playInCount)) {
                count += Integer.parseInt(playInCount);
            }
            statisticsParams.put(statisticsField, String.valueOf(count));
        }
        adapter.setSelection(position);
        // Replaces the inherited player listener on every tap: completion re-arms isFirstPlay and
        // clears the selection, and init counts one play click.
        playerListener = new IPlayerListener() {

            @Override
            public void onComplete() {
                isFirstPlay = true;
                adapter.clearSelection();
            }

            @Override
            public void onInit() {
                incrementPlayClickCount();
            }

            @Override
            public void onPause() {
            }
        };
    }

    /**
     * Returns null when the row is off screen or not yet laid out, so callers must check before
     * touching its views.
     */
    public MusicViewHolder getViewHolder(int position) {
        RecyclerView.ViewHolder holder = musicRecyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof MusicViewHolder) {
            return ((MusicViewHolder) holder);
        }
        return null;
    }

    private void pauseAudioPlay() {
        // Pauses the shared player and updates the adapter's tried row; playingPosition is kept,
        // so a later tap on the same row resumes rather than restarts.
        Debugger.d(TAG, "pauseAudioPlay");
        AudioPlayerWrapper.getInstance().pause(playerId);
        adapter.onAudioPause(adapter.getTryMusicSelection());
    }

    private void stopAudioPlay() {
        // Stops the player and sets playingPosition to -1, so the next tap on any row starts a
        // fresh play from the file.
        Debugger.d(TAG, "stopAudioPlay");
        AudioPlayerWrapper.getInstance().stop(playerId);
        adapter.onAudioStop(playingPosition);
        playingPosition = -1;
    }

    private void playAudio(final int position, BaseMusicEntity entity) {
        if (entity == null) {
            Debugger.d(TAG, "playAudio entity == null ");
            return;
        }
        Debugger.d(TAG, "playAudio name:" + entity.getZhName());
        // Plays only if the adapter still holds this exact entity object at the position, so a
        // list replaced between tap and call skips the play.
        if (adapter.getItems().get(position) == entity) {
            TxReportHelper.getInstance().setCurrentMusic(entity);
            FragmentActivity activity = getActivity();
            // A finishing or destroyed activity gets no new playback.
            if (null == activity || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            try {
                final AudioPlayerWrapper player = AudioPlayerWrapper.getInstance();
                // playingPosition and the adapter's play info are set before the player is asked
                // to play.
                playingPosition = position;
                adapter.resetPlayInfo(position);
                // Each play replaces playerId with a new handle; the listener captures position,
                // so its callbacks always refer to the row tapped when this play began.
                playerId = player.play(entity.getFilePath(), new Player.EventListener() {
                    // Per-play flag: only the first ready-and-playing state tells the adapter a
                    // fresh play started; later ready states after a resume or seek only restart
                    // the play timing.
                    boolean firstPlay = true;

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        Debugger.d(TAG, "onPlayerStateChanged playbackState:" + playbackState);
                        switch (playbackState) {
                            case Player.STATE_ENDED:
                                // At the end the player is paused and rewound to the start instead
                                // of being released, so the same playerId can be resumed by the
                                // next tap.
                                AudioPlayerWrapper.getInstance().pause(playerId);
                                AudioPlayerWrapper.getInstance().seekByFraction(0.0F);
                                adapter.onAudioPlayCompletion(position);
                                Debugger.d(TAG, "onPlayerStateChanged STATE_ENDED:");
                                break;
                            case Player.STATE_READY:
                                Debugger.d(TAG, "onPlayerStateChanged STATE_READY, playWhenReady: " + playWhenReady);
                                // Ready with playWhenReady true starts the play timing, ready with
                                // it false ends it, so paused time is left out.
                                if (playWhenReady) {
                                    if (firstPlay) {
                                        adapter.onAudioPlay(true, position);
                                    }
                                    firstPlay = false;
                                    TxReportHelper.getInstance().startPlayTiming();
                                } else {
                                    TxReportHelper.getInstance().endPlayTiming();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            } catch (IOException ex) {
                Debugger.e(TAG, "playAudio error:" + ex.getMessage());
            }
        }
    }

    private void removeLastAudioTrackClips() {
        // editorEngine is inherited. Clears every clip of the highest-index audio track in the
        // timeline; with no timeline or no audio tracks nothing happens.
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.e(TAG, "startToPlay, timeline is null");
            return;
        }
        int trackCount = timeline.getAudioTrackCount();
        IAudioTrack iAudioTrack = null;
        if (trackCount > 0) {
            iAudioTrack = timeline.getAudioTrack(trackCount - 1);
        }
        if (iAudioTrack != null) {
            iAudioTrack.removeAllClips();
        }
    }

    private void incrementPlayClickCount() {
        // Counts at most one play click per cycle: the flag is dropped here and re-armed by
        // playback completion or item deletion, so repeated inits of one preview count once.
        if (isFirstPlay) {
            isFirstPlay = false;
            String playClickCount = statisticsParams.get("play_click_cnt");
            if (!TextUtils.isEmpty(playClickCount)) {
                int count = Integer.parseInt(playClickCount);
                count++;
                statisticsParams.put("play_click_cnt", String.valueOf(count));
            }
        }
    }

    private void showLoadingPlaceholders() {
        // Fills the adapter with nine references to one entity of song type -1; they are not added
        // to musicEntities, so the first real page replaces them when showItemList calls setItems.
        List<BaseMusicEntity> dummyEntities = new ArrayList<>();
        BaseMusicEntity dummyEntity;
        if (isNarrator) {
            dummyEntity = new NarratorEntity();
        } else {
            dummyEntity = new MusicEntity();
        }
        dummyEntity.setSongType(-1);
        for (int i = 0; i < 9; i++) {
            dummyEntities.add(dummyEntity);
        }
        dataLoadView.setVisibility(View.GONE);
        musicRecyclerView.setVisibility(View.VISIBLE);
        if (null != adapter) {
            adapter.setItems(dummyEntities);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the page clears the tab-switch, paused and use flags so the next onPause
        // starts from the default pause behavior.
        tabChanged = false;
        paused = false;
        overseaUse = false;
        // Start of the page duration sent as page_duration by the click and exit reports.
        pageStartTime = System.currentTimeMillis();
        if (fromEditor) {
            List<BaseMusicEntity> entities = musicEntities;
            // In editor mode category -1001 reloads only when its list is empty while -1004 always
            // reloads, and the favorite listener is told; outside editor mode both always reload.
            // A non-empty -1001 list in editor mode falls through to the checks below.
            if (category == -1001 && (entities == null || entities.size() == 0) || category == -1004) {
                loadCategory();
                if (null != favoriteClickListener) {
                    favoriteClickListener.onFavoriteClick();
                }
                return;
            }
        } else if (category == -1001 || category == -1004) {
            loadCategory();
            if (null != favoriteClickListener) {
                favoriteClickListener.onFavoriteClick();
            }
            return;
        }
        // Other network categories reload only after an error view, an unresolved category or an
        // empty list; if items are already shown the whole list is redrawn.
        if (category != -1000 && category != -1002 && category != -1003) {
            if (dataLoadView.getVisibility() == View.VISIBLE || this.category == -1
                    || musicEntities.isEmpty()) {
                Debugger.d(TAG, "onResume loadMusicData.");
                loadCategory();
            }
            MusicListDataAdapter adapter = this.adapter;
            if (null != adapter && adapter.getItems() != null && this.adapter.getItems().size() > 0) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // Categories -1000, -1002 and -1003 reload on every resume.
            loadCategory();
        }
    }

    private void loadCategory() {
        // Only categories outside -1000 to -1004 need the network; offline they show the
        // no-network view, make no request and leave isLoading unchanged.
        if (category != -1000
                && category != -1002
                && category != -1003
                && category != -1001
                && category != -1004
                && getActivity() != null && !NetworkUtils.isConnected(getActivity())) {
            musicRecyclerView.setVisibility(View.GONE);
            dataLoadView.setVisibility(View.VISIBLE);
            dataLoadView.showNoNetwork();
        } else {
            // A request still in flight makes this call a no-op, so repeated resumes or selections
            // cannot stack requests.
            if (isLoading) {
                Debugger.d(TAG, "loadCategory, last loading not finish");
                return;
            }
            isLoading = true;
            dataLoadView.setVisibility(View.GONE);
            // Placeholders appear only if after 600 ms the list is visible and the adapter is
            // still empty, so a fast response never shows them.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (musicRecyclerView.getVisibility() == View.VISIBLE
                            && adapter.getItemCount() == 0) {
                        showLoadingPlaceholders();
                    }
                }
            }, 600L);
            // -1 is looked up from categoryKey; if the lookup also gives -1, loading ends at once
            // with the empty view below.
            if (category == -1) {
                category = MusicCategoryStrategy.getInstance().getCategoryId(categoryKey);
            }
            // 记录 music_type
            if (!TextUtils.isEmpty(title)) {
                statisticsParams.put("music_type", title);
            }
            // This overwrites any music_tab_id put in onViewCreated, the narrator value included:
            // -1000 and -1002 become local, -1001 and -1004 favorite, all others recommend.
            if (category == -1000) {
                statisticsParams.put("music_tab_id", "local");
            } else if (category == -1002) {
                statisticsParams.put("music_tab_id", "local");
            } else if (category == -1001) {
                statisticsParams.put("music_tab_id", "favorite");
            } else if (category == -1004) {
                statisticsParams.put("music_tab_id", "favorite");
            } else {
                statisticsParams.put("music_tab_id", "recommend");
            }
            if (category == -1) {
                isLoading = false;
                showEmptyState();
            } else if (null != presenter) {
                // First page: offset 0 and isClear true, so showItemList replaces the whole list
                // rather than appending.
                presenter.requestCategoryItemList(category, 0, categoryKey, true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The error view retries the load, the settings button opens Wi-Fi settings and the picker
        // button opens the material picker; each reports its own action id.
        if (view.getId() == R.id.music_unavailable_layout) {
            loadCategory();
            reportMusicAction("12");
        } else if (view.getId() == R.id.music_unavailable_setting_btn) {
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            startActivity(intent);
            reportMusicAction("11");
        } else if (view.getId() == R.id.pick_up_music_button) {
            openMaterialPicker();
            reportMusicAction("8");
        }
    }

    protected void showError() {
        // Results arriving after the fragment is detached are ignored; otherwise loading ends and
        // the list is swapped for the load-failed view.
        if (!isAdded()) {
            Debugger.e(TAG, "showError, fragment is not add");
            return;
        }
        isLoading = false;
        musicRecyclerView.setVisibility(View.GONE);
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showLoadFailed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Flushes any pending click report, drops queued downloads, releases the adapter and the
        // player handle, and cancels both delayed runnables on the handler. playerId is -1 here if
        // no preview ever started.
        isLoading = false;
        unregisterDownloadReceiver();
        reportMoreMusicClick();
        pendingDownloads.clear();
        if (null != adapter) {
            adapter.release();
        }
        try {
            AudioPlayerWrapper.getInstance().release(playerId);
        } catch (Exception e) {
            Debugger.e(TAG, "onDestroy error:" + e.getMessage());
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void refreshAdapter() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    public void resetPlaybackState() {
        // Clears the adapter selection and forgets queued downloads, so a later completion
        // broadcast does not start a preview.
        if (null != adapter) {
            adapter.clearSelection();
        }
        pendingDownloads.clear();
    }

    public void clearPendingDownloads() {
        pendingDownloads.clear();
    }

    protected void appendMusicEntities(List<BaseMusicEntity> entityList) {
        // Null or empty input leaves the list as is but still rebuilds the id map.
        if (!(null == entityList || entityList.isEmpty())) {
            musicEntities.addAll(entityList);
        }
        refreshIdPositionMap();
    }

    private void refreshIdPositionMap() {
        buildIdPositionMap();
    }

    /**
     * Seeking on the waveform moves the player to the dragged fraction and resumes it if it was
     * paused; for example, dragging to 0.25 of a paused song seeks to a quarter of its length and
     * plays from there. Each seek reports action 14 with the listen time.
     */
    private AudioWaveView.OnWaveScrollListener waveScrollListener = new AudioWaveView.OnWaveScrollListener() {

        @Override
        public void onScrolled(float percentage) {
            Debugger.d(TAG, "onSeekEnd");
            if (paused) {
                Debugger.d(TAG, "onSeekEnd paused return");
                return;
            }
            Fragment parentFragment = getParentFragment();
            // When the parent ImportMusicFragment's requestCategory returns true the seek is
            // ignored.
            if (parentFragment instanceof ImportMusicFragment) {
                if (((ImportMusicFragment) parentFragment).requestCategory()) {
                    Debugger.d(TAG, "onSeekEnd dialog show return");
                    return;
                }
            }
            try {
                AudioPlayerWrapper player = AudioPlayerWrapper.getInstance();
                if (player.isPlaying(playerId)) {
                    player.seekByFraction(percentage);
                } else {
                    player.seekByFraction(percentage);
                    player.resume(playerId);
                }
                int curPlaySelection = adapter.getTryMusicSelection();
                adapter.onAudioResume(curPlaySelection);
                reportMusicAction("14");
            } catch (Exception e) {
                Debugger.e(TAG, "onSeekEnd MediaPlayer seekerror:" + e.getMessage());
            }
        }
    };

    /**
     * Empty implementation handed to the adapter in initViews; it overrides nothing.
     */
    private MusicListDataAdapter.AudioPlayStatus audioPlayStatus = new MusicListDataAdapter.AudioPlayStatus() {

    };

    private void buildIdPositionMap() {
        // Template entries are keyed by getId and all others by getSongId, matching the resource
        // id in broadcasts; a duplicate key keeps the later position. Example: song ids [7, 9]
        // give {7: 0, 9: 1}.
        if (null != musicEntities) {
            idPositionMap.clear();
            for (int i = 0; i < musicEntities.size(); i++) {
                BaseMusicEntity musicEntity = musicEntities.get(i);
                if (musicEntity instanceof MusicInTemplateEntity) {
                    idPositionMap.put(musicEntity.getId(), i);
                } else {
                    idPositionMap.put(musicEntity.getSongId(), i);
                }
            }
        }
    }

    private void onDownloadStateChanged(Context context, Intent intent) {
        // Only the download-state action is handled; any other broadcast is ignored.
        if (null == context
                || null == intent
                || !TextUtils.equals(intent.getAction(), "com.coloros.videoeditor.musicDownloadState")) {
            return;
        }
        int downloadState = intent.getIntExtra("download_state", -1);
        final int resourceId = intent.getIntExtra("download_resource_id", -1);
        int downloadType = intent.getIntExtra("download_type", -1);
        int downloadErrorCode = intent.getIntExtra("download_code", -1);

        // A -1 value means the extra was absent from the intent; such broadcasts are dropped.
        if (downloadState == -1 || resourceId == -1) {
            return;
        }
        // position is null when the resource is not in this list.
        Integer position = idPositionMap.get(resourceId);
        Debugger.d(TAG, "position = " + position + ", resourceId = " + resourceId
                + ", state = " + downloadState + ", songType = " + downloadType);
        switch (downloadState) {
            // State 1: the row is redrawn, then if it is on screen its progress bar is set from
            // the manager matching the entity type; a negative progress leaves the bar as it was.
            case 1:
                if (null != position && null != adapter) {
                    adapter.notifyItemChanged(position);
                    MusicViewHolder holder = getViewHolder(position);
                    if (null == holder) {
                        break;
                    }
                    List<BaseMusicEntity> entities = adapter.getItems();
                    if (null == entities || position < 0 || position >= entities.size()) {
                        break;
                    }
                    BaseMusicEntity musicEntity = entities.get(position);
                    int progress;
                    if (musicEntity instanceof NarratorEntity) {
                        progress = NarratorManager.getInstance().getProgress(
                                musicEntity.getSongId());
                    } else if (musicEntity instanceof MusicInTemplateEntity) {
                        progress = MusicInTemplateManager.getInstance().getProgress(
                                musicEntity.getId());
                    } else {
                        progress = MusicManager.getInstance().getProgress(
                                musicEntity.getSongId());
                    }
                    if (progress >= 0) {
                        holder.downloadProgress.setProgress(progress);
                    }
                }
                break;

            // State 2: downloadType 2 and 4 pick the narrator and template managers and any other
            // value the music manager; the fresh entity replaces the list entry so the row shows
            // it as downloaded.
            case 2:
                if (null != position && position < musicEntities.size()) {
                    BaseMusicEntity entity;
                    if (downloadType == 2) {
                        entity = NarratorManager.getInstance().getNarrator(resourceId);
                    } else if (downloadType == 4) {
                        entity = MusicInTemplateManager.getInstance().queryEntity(resourceId);
                    } else {
                        entity = MusicManager.getInstance().queryMusicById(resourceId);
                    }
                    if (entity == null) {
                        Debugger.e(TAG, "resourceId:" + resourceId + " is invalid");
                        return;
                    }
                    musicEntities.set(position, entity);
                    // Only the newest tapped download auto-plays, and only while not paused and
                    // when the adapter's tried row has the same play key as the downloaded entity;
                    // the queue is then emptied so older taps never play.
                    if (!pendingDownloads.empty()
                            && pendingDownloads.peek() == resourceId) {
                        adapter.notifyItemChanged(position);
                        List<BaseMusicEntity> entities = adapter.getItems();
                        if (!paused && null != entities) {
                            int selPosition = adapter.getTryMusicSelection();
                            if (selPosition >= 0 && selPosition < entities.size()) {
                                BaseMusicEntity musicEntity = entities.get(selPosition);
                                String entityPath = adapter.getPlayKey(entity);
                                if (null != entityPath && entityPath.equals(
                                        adapter.getPlayKey(musicEntity))) {
                                    doPlay(position, entity, false);
                                }
                            }
                        }
                        pendingDownloads.clear();
                    }
                    // A success report with the file size and duration is sent only for downloads
                    // started by a tap here, the ones with a recorded start time.
                    Long startTime = downloadStartTimes.get(resourceId);
                    if (startTime != null) {
                        reportDownload("music",
                                String.valueOf(FileUtil.getFileSize(entity.getFilePath())), String.valueOf(resourceId)
                                , System.currentTimeMillis() - startTime, "success", null, position);
                    }
                }
                break;

            // State 4: the queue is advanced to the next downloaded entry, the list redraws, a
            // fail report with the error code is sent for downloads started here, and a failure
            // toast is shown.
            case 4:
                playNextDownloaded(resourceId);
                refreshAdapter();
                Long startTime = downloadStartTimes.get(resourceId);
                if (startTime != null) {
                    reportDownload("music",
                            null, String.valueOf(resourceId)
                            , System.currentTimeMillis() - startTime, "fail",
                            String.valueOf(downloadErrorCode), position);
                }
                ScreenUtils.showToast(getContext(), R.string.editor_music_download_failed);
                Debugger.e(TAG, "DOWNLOAD_STATE_ERROR, return");
                break;

            default:
                break;
        }
    }

    private void playNextDownloaded(int resourceId) {
        // The top id is always popped; only if it equals the failed id does the loop pop the rest
        // and play the first one MusicManager reports as downloaded and that has a row. Example:
        // stack [5, 8, 12] with 12 failing pops 12, then tries 8, then 5.
        if (!pendingDownloads.empty() && pendingDownloads.pop() == resourceId) {
            while (!pendingDownloads.empty()) {
                int resId = pendingDownloads.pop();
                MusicEntity item = MusicManager.getInstance().queryMusicById(resId);
                if (item != null && item.isDownloaded()) {
                    Integer position = idPositionMap.get(item.getSongId());
                    if (null != position) {
                        doPlay(position, item, false);
                        pendingDownloads.clear();
                        break;
                    }
                }
            }
        }
    }

    private void registerDownloadReceiver() {
        // The null check makes repeated calls register once; LocalBroadcastManager delivers only
        // broadcasts sent in-process through the same manager.
        if (null == downloadReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.coloros.videoeditor.musicDownloadState");
            Debugger.d(TAG, "registerDownloadReceiver");
            downloadReceiver = new LocalReceiver();
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, filter);
        }
    }

    private void unregisterDownloadReceiver() {
        // The field is nulled so a later register call creates and registers a new receiver.
        if (null != downloadReceiver) {
            Debugger.d(TAG, "unRegisterDownloadReceiver");
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    /**
     * Forwards each matching broadcast to onDownloadStateChanged; LocalBroadcastManager delivers
     * it on the main thread.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadStateChanged(context, intent);
        }
    }

    /**
     * Adds a fixed top gap to every row, the first one included; the other offsets stay zero.
     */
    static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = spacing;
        }
    }

    private String getMusicName(BaseMusicEntity entity) {
        // Chinese locale picks getZhName, any other getEnName; a null entity yields null.
        if (null == entity) {
            Debugger.e(TAG, "getMusicName entity is null.");
            return null;
        } else if (ResourceUtils.isChineseLanguage()) {
            return entity.getZhName();
        } else {
            return entity.getEnName();
        }
    }

    private void updateMusicName(BaseMusicEntity entity) {
        if (null == entity) {
            Debugger.d(TAG, "updateMusicName entity is null.");
            return;
        }
        // Same language rule as getMusicName, written straight into music_name.
        if (ResourceUtils.isChineseLanguage()) {
            statisticsParams.put("music_name", entity.getZhName());
        } else {
            statisticsParams.put("music_name", entity.getEnName());
        }
    }

    private void recordMusicUsed(BaseMusicEntity entity) {
        String currentMusicName = getMusicName(entity);
        // An entity with no name for the current language records nothing, not even music_id.
        if (TextUtils.isEmpty(currentMusicName)) {
            Debugger.e(TAG, "onBtnClick currentMusicName is null.");
            return;
        }

        String musicName = statisticsParams.get("music_name");
        statisticsParams.put("music_id", entity.getStatisticMusicId());
        // Same name as the stored one: only is_used and needsReport are set. A different stored
        // name with a report pending flushes that report first, so the new name starts its own
        // report.
        if (!TextUtils.isEmpty(musicName)) {
            if (TextUtils.equals(musicName, currentMusicName)) {
                statisticsParams.put("is_used", String.valueOf(true));
                needsReport = true;
                return;
            } else if (needsReport) {
                reportMoreMusicClick();
            }
        }

        statisticsParams.put("is_used", String.valueOf(true));
        statisticsParams.put("music_name", currentMusicName);
        needsReport = true;
    }

    /**
     * StatisticsMoreMusicClick
     */
    public void reportMoreMusicClick() {
        // Sends nothing unless a preview, a collect on a new row or a use armed needsReport since
        // the last report.
        if (!needsReport) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        boolean aiCreate = false;
        boolean isAuto = false;
        EditorStatistics editorStatistics = this.editorStatistics;
        // Inside EditorActivity its statistics object and flags are used; elsewhere the object
        // built in onViewCreated, which exists only in editor mode.
        if (activity instanceof EditorActivity) {
            Debugger.d(TAG, "onStatisticsMoreMusicClick map = " + statisticsParams);
            aiCreate = ((EditorActivity) getActivity()).isStickerEditing();
            isAuto = ((EditorActivity) getActivity()).isTemplateApplied();
            editorStatistics = ((EditorActivity) getActivity()).getEditorStatistics();
        }

        if (null == editorStatistics) {
            Debugger.e(TAG, "onStatisticsMoreMusicClick editorStatistics null");
            return;
        }
        editorStatistics.setPageId(activityName);
        // Cleared only after both null checks, so a report skipped for lack of a statistics object
        // stays pending.
        needsReport = false;
        StatisticsEvent event = editorStatistics.createEvent("more_music_click");
        event.putParam("music_tab_id", statisticsParams.get("music_tab_id"))
                .putParam("music_type", statisticsParams.get("music_type"))
                .putParam("music_name", statisticsParams.get("music_name"))
                .putParam("is_used", statisticsParams.get("is_used"))
                .putParam("is_audit", statisticsParams.get("is_audit"))
                .putParam("play_click_cnt", statisticsParams.get("play_click_cnt"))
                .putParam("play_in_cnt", statisticsParams.get("play_in_cnt"))
                .putParam("play_out_cnt", statisticsParams.get("play_out_cnt"))
                .putParam("suspend_in_cnt", statisticsParams.get("suspend_in_cnt"))
                .putParam("suspend_out_cnt", statisticsParams.get("suspend_out_cnt"))
                .putParam("collect_cnt", statisticsParams.get("collect_cnt"))
                .putParam("discollect_cnt", statisticsParams.get("discollect_cnt"))
                .putParam("location_value", statisticsParams.get("location_value"))
                .putParam("tab_id", statisticsParams.get("tab_id"))
                .putParam("page_duration", String.valueOf(System.currentTimeMillis() - pageStartTime))
                .putParam("category_tab_id", statisticsParams.get("category_tab_id"))
                .putParam("song_type", statisticsParams.get("song_type"))
                .putParam("location_value", statisticsParams.get("location_value"))
                .putParam("music_library_id", statisticsParams.get("music_library_id"))
                .putParam("is_aicreate", String.valueOf(activity instanceof EditorActivity && ((EditorActivity) activity).isAiCreate()));
        // The library parent receives the source string before the event is dispatched.
        notifyLibraryFragment();
        editorStatistics.dispatchReport(new BaseStatistic.EventReport(event));

        // Per-click flags and counters are removed after dispatch so the next interaction starts
        // empty; discollect_cnt, music_name, music_id and the tab ids stay in the map, and both
        // long counters are zeroed to match.
        statisticsParams.remove("is_used");
        statisticsParams.remove("is_audit");
        statisticsParams.remove("play_click_cnt");
        statisticsParams.remove("play_in_cnt");
        statisticsParams.remove("play_out_cnt");
        statisticsParams.remove("suspend_in_cnt");
        statisticsParams.remove("suspend_out_cnt");
        statisticsParams.remove("collect_cnt");
        statisticsParams.remove("location_value");
        collectCount = 0L;
        discollectCount = 0L;
        // A second music_library event follows with the page context; is_local is true only when
        // sourceTag equals import_music.
        MusicStatistics musicStatistics = editorStatistics.getMusicStatistics();
        musicStatistics.setPageId(activityName);
        event = musicStatistics.createEvent("music_library");
        event.putParam("source_tab_id", sourceName);
        event.putParam("is_aicreate", String.valueOf(aiCreate));
        event.putParam("is_auto", String.valueOf(isAuto));
        event.putParam("first_tab_id", sourceTag);
        event.putParam("second_tab_id", statisticsParams.get("music_type"));
        event.putParam("is_local", String.valueOf(sourceTag.equals("import_music")));
        event.putParam("is_in", statisticsParams.get("is_in"));
        event.putParam("music_id", statisticsParams.get("music_id"));
        event.putParam("page_duration", String.valueOf(System.currentTimeMillis() - pageStartTime));
        musicStatistics.dispatchReport(new BaseStatistic.EventReport(event));

    }

    /**
     * reportMusicDelete
     *
     * @param isDelete isDelete
     * @param musicId  musicId
     */
    public void reportMusicDelete(boolean isDelete, String musicId) {
        // Sends a music_library event with item_id 17, the given id and the delete flag; outside
        // EditorActivity it uses the fragment's own statistics object, which exists only in editor
        // mode.
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        boolean aiCreate = false;
        boolean isAuto = false;
        MusicStatistics musicStatistics = null;
        if (activity instanceof EditorActivity) {
            musicStatistics = ((EditorActivity) activity).getEditorStatistics().getMusicStatistics();
            musicStatistics.setPageId(activityName);
            aiCreate = ((EditorActivity) getActivity()).isStickerEditing();
            isAuto = ((EditorActivity) getActivity()).isTemplateApplied();
        } else {
            musicStatistics = this.editorStatistics.getMusicStatistics();
            musicStatistics.setPageId(activityName);
        }
        StatisticsEvent event = musicStatistics.createEvent("music_library");
        event.putParam("source_tab_id", sourceName);
        event.putParam("is_aicreate", String.valueOf(aiCreate));
        event.putParam("is_auto", String.valueOf(isAuto));
        event.putParam("first_tab_id", sourceTag);
        event.putParam("second_tab_id", statisticsParams.get("music_type"));
        event.putParam("item_id", "17");
        event.putParam("is_local",
                String.valueOf(sourceTag.equals("import_music")));
        event.putParam("music_id", musicId);
        event.putParam("is_delete", String.valueOf(isDelete));
        musicStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * reportMusicAction
     *
     * @param itemId itemId
     */
    public void reportMusicAction(String itemId) {
        // With no host activity nothing is sent; each action id passed in goes out as item_id in a
        // music_library event.
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        boolean aiCreate = false;
        boolean isAuto = false;
        MusicStatistics musicStatistics = null;
        // In EditorActivity the page id is left as the activity set it; elsewhere it is copied
        // from editorStatistics.
        if (activity instanceof EditorActivity) {
            musicStatistics = ((EditorActivity) activity).getEditorStatistics()
                    .getMusicStatistics();
            aiCreate = ((EditorActivity) getActivity()).isStickerEditing();
            isAuto = ((EditorActivity) getActivity()).isTemplateApplied();
        } else {
            musicStatistics = editorStatistics.getMusicStatistics();
            musicStatistics.setPageId(editorStatistics.getPageId());
        }
        if (null == musicStatistics) {
            Debugger.e(TAG, "onStatisticsDeleteLocalMusic musicStatistics == null");
            return;
        }
        StatisticsEvent event = musicStatistics.createEvent("music_library");
        event.putParam("source_tab_id", sourceName);
        event.putParam("is_aicreate", String.valueOf(aiCreate));
        event.putParam("is_auto", String.valueOf(isAuto));
        event.putParam("first_tab_id", sourceTag);
        event.putParam("second_tab_id", statisticsParams.get("music_type"));
        event.putParam("is_local", String.valueOf(sourceTag.equals("import_music")));
        event.putParam("music_id", statisticsParams.get("music_id"));
        event.putParam("item_id", itemId);
        // Use (7) and seek (14) events add listen_time, the play progress in milliseconds of the
        // adapter's tried row.
        if (TextUtils.equals("7", itemId) || TextUtils.equals("14", itemId)) {
            event.putParam("listen_time",
                    String.valueOf(adapter.getPlayProgressMs(adapter.getTryMusicSelection())));
        }
        musicStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    private void notifyLibraryFragment() {
        if (getParentFragment() == null) {
            return;
        }
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof MusicLibraryFragment) {
            // Builds source_tab_id, "||" and the music name when present; for example key hot and
            // name Rain give hot||Rain, and no name leaves hot||. Only a MusicLibraryFragment
            // parent receives it.
            String source = statisticsParams.get("source_tab_id") + "||";
            String musicName = statisticsParams.get("music_name");
            if (!TextUtils.isEmpty(musicName)) {
                source += musicName;
            }
            ((MusicLibraryFragment) parentFragment).setSource(source);
        }
    }

    private void openMaterialPicker() {
        if (null == getActivity()) {
            return;
        }
        boolean isFromAdvance = false;
        // isFromAdvance carries whether an EditorStateContext host is playing its preview.
        if (getActivity() instanceof EditorStateContext) {
            isFromAdvance = ((EditorStateContext) getActivity()).isPreviewPlaying();
        }
        Postcard postcard = ARouter.getInstance().build("/material/activity").withBoolean("Import Clip"
                , true).withBoolean("from_edit_music_pick_up", true)
                .withBoolean("import_add_is_from_advance", isFromAdvance);
        // completion resolves the postcard's destination class so a plain Intent can be built;
        // starting from the activity with request code 700 delivers the result to the activity,
        // not this fragment.
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(getActivity(), postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        getActivity().startActivityForResult(intent, 700);
    }

    /**
     * reportMoreMusicExit
     */
    public void reportMoreMusicExit() {
        // Sends a shorter more_music_click event without the needsReport gate and without the
        // second music_library event, then clears the same counters; needsReport itself is not
        // touched.
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        EditorStatistics editorStatistics = this.editorStatistics;
        if (activity instanceof EditorActivity) {
            editorStatistics = ((EditorActivity) getActivity()).getEditorStatistics();
            editorStatistics.setPageId(activityName);
        }
        StatisticsEvent event = editorStatistics.createEvent("more_music_click");
        event.putParam("music_tab_id", statisticsParams.get("music_tab_id"))
                .putParam("music_type", statisticsParams.get("music_type"))
                .putParam("music_name", statisticsParams.get("music_name"))
                .putParam("is_used", statisticsParams.get("is_used"))
                .putParam("is_audit", statisticsParams.get("is_audit"))
                .putParam("play_click_cnt", statisticsParams.get("play_click_cnt"))
                .putParam("play_in_cnt", statisticsParams.get("play_in_cnt"))
                .putParam("play_out_cnt", statisticsParams.get("play_out_cnt"))
                .putParam("suspend_in_cnt", statisticsParams.get("suspend_in_cnt"))
                .putParam("suspend_out_cnt", statisticsParams.get("suspend_out_cnt"))
                .putParam("collect_cnt", statisticsParams.get("collect_cnt"))
                .putParam("discollect_cnt", statisticsParams.get("discollect_cnt"))
                .putParam("location_value", statisticsParams.get("location_value"))
                .putParam("music_library_id", statisticsParams.get("music_library_id"))
                .putParam("page_duration", String.valueOf(System.currentTimeMillis() - pageStartTime))
                .putParam("is_aicreate", String.valueOf(activity instanceof EditorActivity && ((EditorActivity) activity).isAiCreate()));
        notifyLibraryFragment();
        editorStatistics.dispatchReport(new BaseStatistic.EventReport(event));

        statisticsParams.remove("is_used");
        statisticsParams.remove("is_audit");
        statisticsParams.remove("play_click_cnt");
        statisticsParams.remove("play_in_cnt");
        statisticsParams.remove("play_out_cnt");
        statisticsParams.remove("suspend_in_cnt");
        statisticsParams.remove("suspend_out_cnt");
        statisticsParams.remove("collect_cnt");
        statisticsParams.remove("location_value");
        collectCount = 0L;
        discollectCount = 0L;
    }

    public void setFavoriteClickListener(IMusicFavoriteClickListener favoriteClickListener) {
        this.favoriteClickListener = favoriteClickListener;
    }

    /**
     * showItemList
     *
     * @param entityList           entityList
     * @param categoryStrategyInfo categoryStrategyInfo
     * @param isClear              isClear
     */
    @Override
    public void showItemList(List<BaseMusicEntity> entityList
            , MusicCategoryStrategyInfo categoryStrategyInfo, boolean isClear) {
        // Results arriving after the fragment is detached are ignored.
        if (!isAdded()) {
            Debugger.e(TAG, "onLoadingFinish, fragment is not add");
            return;
        }
        // A first-page result replaces the list; a later page is appended.
        if (isClear) {
            musicEntities.clear();
        }
        isLoading = false;
        Debugger.d(TAG, "onLoadingFinish musicEntityList:" + entityList);
        // If the info carries a template music list, that list goes to the adapter and the local
        // reference is nulled, so the field stored below is null and scroll paging stops;
        // otherwise category takes the info's id.
        if (null != categoryStrategyInfo) {
            List<MusicInTemplateEntity> musicList = categoryStrategyInfo.getMusicList();
            if (null != musicList) {
                categoryStrategyInfo = null;
                adapter.setMusicInTemplateList(musicList);
            } else {
                category = categoryStrategyInfo.getCategoryId();
            }
        }
        // A missing page or one under 30 entries sets indicator type 2, which the scroll listener
        // keeps; a 30-entry page leaves the type alone, a 29-entry page sets 2.
        if (null == entityList || entityList.size() < 30) {
            adapter.setIndicatorType(2);
            removeLastItem();
        }
        // Non-empty page: append and rebuild the map, hand the whole list to the adapter, restore
        // selection and the tried row from their paths, and sync playingPosition with the tried
        // row.
        if (null != entityList && entityList.size() > 0) {
            dataLoadView.setVisibility(View.GONE);
            musicRecyclerView.setVisibility(View.VISIBLE);
            appendMusicEntities(entityList);
            if (null != adapter) {
                adapter.setItems(musicEntities);
                adapter.refreshSelectionByPath();
                adapter.updateTryMusicIndex();
                playingPosition = adapter.getTryMusicSelection();
            }
            this.categoryStrategyInfo = categoryStrategyInfo;
        } else {
            Debugger.e(TAG, "onLoadingFinish, music list is null");
            if (musicEntities.size() <= 0) {
                showEmptyState();
            }
            if (isClear) {
                refreshAdapter();
            }
        }
    }

    private void showEmptyState() {
        // Picks the no-data message by category and the narrator flag; -1002 and -1003 share one
        // message and -1000 shares the music default.
        musicRecyclerView.setVisibility(View.GONE);
        dataLoadView.setVisibility(View.VISIBLE);
        if (category == -1001
                || category == -1004) {
            if (isNarrator) {
                dataLoadView.showNoData(getString(R.string.editor_more_aside_no_narrator));
            } else {
                dataLoadView.showNoData(getString(R.string.music_collection_empty_now));
            }
        } else if (category == -1000) {
            dataLoadView.showNoData(getString(R.string.editor_more_music_no_music));
        } else if (category == -1002) {
            dataLoadView.showNoData(getString(R.string.editor_video_music_no_music));
        } else if (category == -1003) {
            dataLoadView.showNoData(getString(R.string.editor_video_music_no_music));
        } else {
            if (isNarrator) {
                dataLoadView.showNoData(getString(R.string.editor_more_no_soundeffect));
            } else {
                dataLoadView.showNoData(getString(R.string.editor_more_music_no_music));
            }
        }
    }

    public void reloadMusicList() {
        // Requests the first page again with isClear true; unlike loadCategory it does not check
        // isLoading or schedule placeholders.
        presenter.requestCategoryItemList(category, 0, categoryKey, true);
    }

    @Override
    public void showError(int error) {
        // The error code is only logged; every code leads to the same load-failed view.
        Debugger.e(TAG, "onLoadingError, code = " + error);
        if (!isAdded()) {
            Debugger.e(TAG, "onLoadingError, fragment is not add");
            return;
        }
        showError();
    }

    /**
     * onItemDelete
     *
     * @param position position
     */
    public void onItemDelete(int position) {
        // Positions at or past the end are ignored.
        if (null == musicEntities || musicEntities.size() <= position) {
            return;
        }
        musicEntities.remove(position);
        adapter.notifyItemRemoved(position);
        // Deleting the tried row clears it; otherwise the tried index is recomputed, since rows
        // after the deleted one shift down by one: deleting 2 of [a, b, c, d] moves d from 3 to 2.
        // The id map is rebuilt for the same reason.
        if (position == adapter.getTryMusicSelection()) {
            adapter.clearTryMusic();
            playingPosition = -1;
        } else {
            adapter.updateTryMusicIndex();
            playingPosition = adapter.getTryMusicSelection();
        }
        adapter.refreshSelectionByPath();
        buildIdPositionMap();
        refreshAdapter();
        // The empty view appears once the last entry is deleted; play counting is re-armed and the
        // selection cleared.
        if (musicEntities.isEmpty()) {
            showEmptyState();
        }
        Debugger.d(TAG, "onItemDelete position:" + position);
        isFirstPlay = true;
        adapter.clearSelection();
    }

    @Override
    public void setPresenter(MusicLibraryContract.ListPresenter presenter) {
        this.presenter = presenter;
    }

    public void setFragmentListener(MusicFragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    public void onTabChanged(int prevTabIndex, int secondTab) {
        // Only raises the flag read by onPause; the tab indexes are used for logging alone.
        tabChanged = true;
        Debugger.d(TAG, "onTabChanged,secondTab:" + secondTab);
    }

    /**
     * Music fragment listener, include onListViewAttached,
     * onItemLongClick, onMoreClick
     */
    public interface MusicFragmentListener {
        /**
         * onListViewAttached
         *
         * @param musicListView musicListView
         */
        void onListViewAttached(MusicLibraryContract.ListView musicListView);

        /**
         * onItemLongClick
         *
         * @param category   category
         * @param position   position
         * @param musicEntry musicEntry
         */
        boolean onItemLongClick(int category, int position, BaseMusicEntity musicEntry);

        /**
         * onMoreClick
         *
         * @param category   category
         * @param position   position
         * @param musicEntry musicEntry
         */
        void onMoreClick(int category, int position, BaseMusicEntity musicEntry);
    }

    private void reportDownload(String function, String resourceSize, String functionId
            , long downloadDuration, String downloadStatus, String failReason, int position) {
        // Inside EditorActivity the report is delegated to it; elsewhere it goes through
        // timeConsumingStatistics, which exists only when fromEditor was true at view creation.
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorActivity) {
            ((EditorActivity) activity).reportResourceDownload(function, resourceSize, functionId
                    , downloadDuration, downloadStatus, failReason, position);
        } else {
            StatisticsEvent event = timeConsumingStatistics.createEvent("resource_download");
            event.putParam("function", function);
            event.putParam("function_id", functionId);
            event.putParam("resource_size", resourceSize);
            event.putParam("function_position", String.valueOf(position));
            event.putParam("download_duration", String.valueOf(downloadDuration));
            event.putParam("download_status", downloadStatus);
            event.putParam("download_fail_reason", failReason);
            timeConsumingStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    private void scheduleExposeReport() {
        // Debounce: each call cancels the pending report and waits another second, so one report
        // goes out a second after scrolling stops. It clears every callback on the shared handler,
        // the placeholder runnable included, and does nothing outside editor mode.
        if (!fromEditor) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportExposeEvent();
            }
        }, 1000);
    }

    private void reportExposeEvent() {
        int startIndex = layoutManager.findFirstVisibleItemPosition();
        int endIndex = layoutManager.findLastVisibleItemPosition();
        // An end index of 0 means at most the first row is visible, and nothing is reported; -1,
        // no rows, is stopped by the check below.
        if (endIndex == 0) {
            return;
        }
        if (startIndex >= 0 && endIndex >= 0) {
            try {
                int[] location = new int[2];
                View firstView = layoutManager.findViewByPosition(startIndex);
                if (firstView == null) {
                    return;
                }
                firstView.getLocationOnScreen(location);
                // 首尾项可见部分不足一半时不计入曝光
                if (location[0] + firstView.getWidth() / 2 < 0) {
                    startIndex++;
                }
                if (startIndex < endIndex) {
                    View lastView = layoutManager.findViewByPosition(endIndex);
                    if (lastView == null) {
                        return;
                    }
                    lastView.getLocationOnScreen(location);
                    // The last row is dropped when its left edge lies more than half its width
                    // past the screen width.
                    if ((location[0] - ScreenUtils.getScreenWidth()) > (lastView.getWidth() / 2)) {
                        endIndex--;
                    }
                }
                StatisticsEvent event = templateStatistics.createEvent("expose");
                JsonArray item = new JsonArray();
                List<BaseMusicEntity> musicEntities = adapter.getItems();
                // An end index equal to the list size is pulled back by one so the loop below
                // stays in range.
                if (endIndex == musicEntities.size()) {
                    endIndex--;
                }
                Debugger.d(TAG, "reportExposeEventReal startIndex:" +
                        startIndex + "，endindex：" + endIndex);
                event.putParam("page_id", activityName);
                event.putParam("first_tab_id", sourceTag);
                // function_type is added only in editor mode on the favorites tab: 2 for template
                // entries, 1 for all others.
                boolean track = fromEditor && "favorites".equals(sourceTag);
                while (startIndex <= endIndex) {
                    BaseMusicEntity musicEntity = musicEntities.get(startIndex);
                    JsonObject info = new JsonObject();
                    info.addProperty("item_type", "music");
                    info.addProperty("item_id", musicEntity.getSongId());
                    info.addProperty("position", startIndex);
                    if (track) {
                        info.addProperty("function_type"
                                , musicEntity instanceof MusicInTemplateEntity ? "2" : "1");
                    }
                    item.add(info);
                    startIndex++;
                }
                event.putParam("item", item.toString());
                templateStatistics.dispatchReport(new BaseStatistic.EventReport(event));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
