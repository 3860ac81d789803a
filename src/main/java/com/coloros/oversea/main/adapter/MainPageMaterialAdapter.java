/*
 * Turns the home page cover data into vertical rows of material categories, each row showing a
 * horizontal list of image cards. updateCoverInfo rebuilds the row list from a
 * MainPageCoverInfoBean, skips empty categories and those hidden during an offline period, and
 * sorts the rows by position and type. bindMaterialViewHolder turns each row's raw items into
 * image items for the row's inner adapter, building them on first bind, and sets up the red dot
 * badges. Clicks on a row's "more" area are reported to the listener, and any red dot shown there
 * is cleared and remembered in shared preferences.
 */
package com.coloros.oversea.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.text.TextUtilsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.recycleview.HorizontalPullToloadLoadRecyclerView;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.TimeUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.oversea.main.pojo.DecalBean;
import com.coloros.oversea.main.pojo.DecalListBean;
import com.coloros.oversea.main.pojo.MainPageCoverInfoBean;
import com.coloros.oversea.main.pojo.OutMusicBean;
import com.coloros.oversea.main.pojo.OverseaMusicItem;
import com.coloros.oversea.main.pojo.SpecialEffectBean;
import com.coloros.oversea.main.pojo.SpecialEffectVO;
import com.coloros.oversea.main.pojo.SubtitleVO;
import com.coloros.oversea.main.pojo.TemplateMusicBean;
import com.coloros.oversea.main.pojo.ThemeVideoBean;
import com.coloros.oversea.main.pojo.VideoInfo;
import com.coloros.oversea.main.viewholder.MainPageMaterialViewHolder;
import com.coloros.videoeditor.editor.pojo.RedDotNumberBean;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.data.base.SongListBean;
import com.coloros.videoeditor.resource.room.entity.ThemeEntity;
import com.coloros.videoeditor.video.data.LockTaskBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

/**
 * Each adapter position is one material category; getItemViewType returns the row's MaterialBean
 * type, so every row uses the same layout but the holder is told which category it shows.
 */
public class MainPageMaterialAdapter extends RecyclerView.Adapter {
    /**
     * Row list read by every adapter callback; updateCoverInfo clears and refills it in place, so
     * the same list object stays shared with callers of getMaterials.
     */
    private List<MainPageMaterialAdapter.MaterialBean> materials = new ArrayList<>();
    private LayoutInflater inflater;
    private MaterialItemClickListener itemClickListener;
    private RecyclerView.OnScrollListener scrollListener;
    private HorizontalPullToloadLoadRecyclerView.OnSlideListener slideListener;
    private boolean hideTitle;
    /**
     * Lock tasks keyed by task id, refilled on each cover update; sticker cards look up their
     * unlock end time here while their image items are built.
     */
    private TreeMap<Long, LockTaskBean> lockTasks = new TreeMap<>();
    private long loadStartTime;
    private Set<Integer> visitedPositions = new HashSet<>();
    private boolean fromCache;
    private Context context;
    private RedDotNumberBean redDotNumber;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Whether the sticker row's red dot may be shown; set by setDecalRedDot and turned off once
     * the user taps that row's "more" area.
     */
    private boolean showDecalRedDot = false;
    private boolean isLoading;
    /**
     * Preference key passed to PrefUtils.setStickerTabMarkVersion when the sticker red dot is
     * dismissed.
     */
    private String sharedPrefKey;
    private boolean isRtl;
    /**
     * Holders are given this proxy rather than the real listener, so a listener set or replaced
     * after holders exist still receives clicks, and a null listener simply drops them.
     */
    private MaterialItemClickListener proxyClickListener = new MaterialItemClickListener() {
        @Override
        public void onItemClick(int type, int pos, Object ext, View itemView, boolean start,
                boolean rtl) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(type, pos, ext, itemView, start, rtl);
            }
        }
    };

    /**
     * 构造函数，初始化
     * @param context context
     * @param layoutManager layoutManager
     * @param recyclerView recyclerView
     */
    public MainPageMaterialAdapter(Context context, LinearLayoutManager layoutManager,
            RecyclerView recyclerView) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // Layout direction is read once from the default locale when the adapter is built.
        this.isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    /**
     * 获取首页数据
     * @return  首页数据
     */
    public List<MaterialBean> getMaterials() {
        return materials;
    }

    /**
     * 设置item点击事件
     * @param itemClickListener itemClickListener
     */
    public void setItemClickListener(MaterialItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置滑动监听事件
     * @param scrollListener scrollListener
     */
    public void setScrollListener(RecyclerView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 设置滑动监听监听
     * @param slideListener slideListener
     */
    public void setSlideListener(HorizontalPullToloadLoadRecyclerView.OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMaterialViewHolder(parent, viewType);
    }

    /**
     * 创建首页item
     * @param parent parent
     * @param viewType viewtype
     * @return MaterialViewHolder
     */
    public MainPageMaterialViewHolder createMaterialViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout; the view type is handed to the holder so it can
        // adapt to the category.
        View itemView = inflater
                .inflate(R.layout.oversea_main_page_item_materials_rv, parent, false);
        return new MainPageMaterialViewHolder(itemView, viewType, proxyClickListener,
                slideListener, scrollListener);
    }

    @Override
    public int getItemViewType(int position) {
        // The row's category constant doubles as the view type, so holders are only recycled
        // between rows of the same category.
        return materials.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMaterialViewHolder((MainPageMaterialViewHolder) holder, position);
    }

    /**
     * 绑定item数据
     * @param holder holder
     * @param position 数据位置
     */
    public void bindMaterialViewHolder(MainPageMaterialViewHolder holder, int position) {
        // Binding fills the title, red dots and image list for one row; the image list is cached
        // on the MaterialBean, so conversion runs once per row until updateCoverInfo replaces the
        // beans.
        MainPageMaterialAdapter.MaterialBean materialBean = materials.get(position);
        holder.nameText.setText(materialBean.getTitle());
        List<MainPageMaterialImageAdapter.ItemBean> imageItems = materialBean.getImageItems();
        // When titles are hidden, emptyTitle takes the title's place so the row keeps its layout.
        if (hideTitle) {
            holder.nameText.setVisibility(View.GONE);
            holder.emptyTitle.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.emptyTitle.setVisibility(View.GONE);
        }

        // The "more" text and icon are always hidden here, while the moreLayout click listener
        // below is still attached.
        holder.moreText.setVisibility(View.GONE);
        holder.moreIcon.setVisibility(View.GONE);

        // Captured as finals so the click listener created below can use them.
        final int type = materialBean.getType();
        final boolean isExpandable = materialBean.isExpandable();

        //模板列表更多右上角红点显示
        holder.moreRedDot.setVisibility(View.GONE);
        // Template red dot: shown with the count when reminders are on and the stored version
        // differs from the current flag. Example: stored "" and flag "v2" with count 3 shows a dot
        // with 3; stored "v2" leaves it hidden.
        if (type == MaterialBean.TEMPLATE) {
            if (VideoUtils.getBoolean(context, "pref_open_message_remind",
                    true)) {
                if (redDotNumber != null) {
                    String sharePrefVersion = VideoUtils.getString(context,
                            "pref_home_template_more_red_version", "");
                    // A matching stored version means the user already dismissed this flag, so the
                    // dot stays hidden.
                    if (!TextUtil.isEmpty(sharePrefVersion)
                            && sharePrefVersion.equals(redDotNumber.getFlag())) {
                    } else {
                        int count = redDotNumber.getCount();
                        if (count > 0) {
                            holder.moreRedDot.setVisibility(View.VISIBLE);
                            holder.moreRedDot.setPointNumber(count);
                        } else {
                            holder.moreRedDot.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // For templates each VideoInfo becomes a card with its cover file URL as the image and
            // the VideoInfo as data.
            if (imageItems == null) {
                final List items = materialBean.getItems();
                imageItems = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    VideoInfo videoInfo = (VideoInfo) items.get(i);
                    MainPageMaterialImageAdapter.ItemBean item = new MainPageMaterialImageAdapter.ItemBean();
                    item.setImageUrl(videoInfo.getmCoverFileUrl());
                    item.setData(videoInfo);
                    imageItems.add(item);
                }
                materialBean.setImageItems(imageItems);
            }
            holder.imageAdapter.setItems(imageItems, isExpandable);
        } else if (type == MaterialBean.SUBTITLE || type == MaterialBean.SUSPENDED_SUBTITLE) {
            // Subtitle and suspended subtitle rows share this conversion; items must be SubtitleVO
            // or the cast fails.
            if (imageItems == null) {
                final List items = materialBean.getItems();
                imageItems = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    SubtitleVO item = (SubtitleVO) items.get(i);
                    MainPageMaterialImageAdapter.ItemBean imageBean = new MainPageMaterialImageAdapter.ItemBean();
                    imageBean.setImageUrl(item.getImageUrl());
                    imageBean.setData(item);
                    imageItems.add(imageBean);
                }
                materialBean.setImageItems(imageItems);
            }
            holder.imageAdapter.setItems(imageItems, isExpandable);
        } else if (type == MaterialBean.STICKER_AND_EMOJI) {
            // The sticker row's dot follows showDecalRedDot only while message reminders are
            // enabled.
            if (VideoUtils.getBoolean(context, "pref_open_message_remind",
                    true)) {
                if (showDecalRedDot) {
                    holder.redDotView.setVisibility(View.VISIBLE);
                } else {
                    holder.redDotView.setVisibility(View.GONE);
                }
            }
            // Sticker cards carry the DecalListBean as data, plus an unlock end time when the lock
            // task map has an entry for the decal's task id.
            if (imageItems == null) {
                imageItems = new ArrayList<>();
                final List items = materialBean.getItems();
                for (int i = 0; i < items.size(); i++) {
                    DecalListBean item = (DecalListBean) items.get(i);
                    MainPageMaterialImageAdapter.ItemBean imageBean = new MainPageMaterialImageAdapter.ItemBean();
                    imageBean.setImageUrl(item.getImageUrl());
                    imageBean.setData(item);
                    // A task id is set here only when it is positive and getIsShowTaskIcon is 0.
                    if (item.getTaskId() > 0 && item.getIsShowTaskIcon() == 0) {
                        imageBean.setTaskId(item.getTaskId());
                    }
                    LockTaskBean lockTaskBean = lockTasks.get(item.getTaskId());
                    if (lockTaskBean != null) {
                        imageBean.setLockTimestamp(lockTaskBean.getTaskEndTime());
                    }
                    imageBean.setTaskId(item.getMaterialTaskId());
                    imageItems.add(imageBean);
                }
                materialBean.setImageItems(imageItems);
            }
            holder.imageAdapter.setItems(imageItems, isExpandable);
        } else if (type == MaterialBean.SPECIAL_EFFECT) {
            // Special effect cards use the effect icon path as image and carry the material task
            // id.
            if (imageItems == null) {
                final List items = materialBean.getItems();
                imageItems = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    MainPageMaterialImageAdapter.ItemBean imageBean = new MainPageMaterialImageAdapter.ItemBean();
                    SpecialEffectVO item = (SpecialEffectVO) items.get(i);
                    imageBean.setImageUrl(item.getIconPath());
                    imageBean.setData(item);
                    imageBean.setTaskId(item.getMaterialTaskId());
                    imageItems.add(imageBean);
                }
                materialBean.setImageItems(imageItems);
            }
            holder.imageAdapter.setItems(imageItems, isExpandable);
        } else if (type == MaterialBean.MUSIC) {
            // Music items may hold either an overseas song list or a template music entry; an item
            // with neither adds no card, so imageItems can be shorter than items.
            if (imageItems == null) {
                final List items = materialBean.getItems();
                imageItems = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    MainPageMaterialImageAdapter.ItemBean imageBean = new MainPageMaterialImageAdapter.ItemBean();
                    OverseaMusicItem songBean = (OverseaMusicItem) items.get(i);
                    SongListBean songListBean = songBean.getSongListBean();
                    TemplateMusicBean musicBean = songBean.getTemplateMusicBean();
                    if (songListBean != null) {
                        // 海外音乐
                        imageBean.setImageUrl(songListBean.getIconPath());
                        imageBean.setData(songListBean);
                        imageBean.setMaterialId(String.valueOf(songListBean.getSongId()));
                        imageBean.setTaskId(songListBean.getMaterialTaskId());
                        String name;
                        // The card label follows the system language: simplified Chinese name,
                        // traditional Chinese name, otherwise the English name.
                        if (ResourceUtils.isSimplifiedChinese()) {
                            name = songListBean.getZhName(); // 中文
                        } else if (ResourceUtils.isTraditionalChinese()) {
                            name = songListBean.getChName(); // 繁体中文
                        } else {
                            name = songListBean.getEnName(); // 英文
                        }
                        imageBean.setLabel(name);
                        imageItems.add(imageBean);
                    } else if (musicBean != null) {
                        // 模板音乐
                        imageBean.setImageUrl(musicBean.getCoverFileUrl());
                        imageBean.setData(musicBean);
                        imageBean.setMaterialId(musicBean.getFeedId());
                        imageBean.setLabel(musicBean.getTitle());
                        imageBean.setTaskId(musicBean.getMaterialTaskId());
                        imageItems.add(imageBean);
                    }
                }
                materialBean.setImageItems(imageItems);
            }
            holder.imageAdapter.setItems(imageItems, isExpandable);
        } else if (type == MaterialBean.THEME_VIDEO) {
            // Theme video cards use the theme cover URL as image and the ThemeEntity as data.
            if (imageItems == null) {
                final List items = materialBean.getItems();
                imageItems = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    MainPageMaterialImageAdapter.ItemBean imageBean = new MainPageMaterialImageAdapter.ItemBean();
                    ThemeEntity item = (ThemeEntity) items.get(i);
                    imageBean.setImageUrl(item.getCoverUrl());
                    imageBean.setData(item);
                    imageItems.add(imageBean);
                }
                materialBean.setImageItems(imageItems);
            }
            holder.imageAdapter.setItems(imageItems, isExpandable);
        }
        // The listener is attached to the row's "more" layout.
        holder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibilities are read at click time, before anything is hidden, so the reported
                // mark reflects what the user saw.
                int redDotVisibility = holder.redDotView.getVisibility();
                // Mark sent to onSelected: 1 when the template "more" dot was visible, 2 when the
                // sticker dot was visible, 0 when neither was.
                int redDotMark = 0;
                if (holder.moreRedDot.getVisibility() == View.VISIBLE) {
                    redDotMark = 1;
                } else if (redDotVisibility == View.VISIBLE) {
                    redDotMark = 2;
                }
                // The listener is told about the click before any dot is cleared, so it still
                // receives the mark.
                if (itemClickListener != null) {
                    itemClickListener.onSelected(type, redDotMark);
                }
                // 右侧红点恢复不显示
                if (VideoUtils.getBoolean(context,
                        "pref_open_message_remind", true)) {
                    // For templates the current flag is saved as the seen version, which keeps the
                    // dot hidden on later binds until the flag changes.
                    if (type == MaterialBean.TEMPLATE) {
                        if (redDotNumber != null) {
                            String currentFlag = redDotNumber.getFlag();
                            if (redDotMark == 1) {
                                holder.moreRedDot.setVisibility(View.GONE);
                                VideoUtils.saveString(context,
                                        "pref_home_template_more_red_version",
                                        currentFlag);
                            }
                        }
                    } else if (type == MaterialBean.STICKER_AND_EMOJI) {
                        // Dismissing the sticker dot sets showDecalRedDot to false for the whole
                        // adapter, so rebinding will not bring it back.
                        if (showDecalRedDot) {
                            if (redDotVisibility == View.VISIBLE) {
                                showDecalRedDot = false;
                                holder.redDotView.setVisibility(View.GONE);
                                PrefUtils.setStickerTabMarkVersion(context, sharedPrefKey);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return materials == null ? 0 : materials.size();
    }

    /**
     *  判断是否显示弹出贴纸红点
     * @param decalRedDot decalRedDot
     */
    public void setDecalRedDot(boolean decalRedDot, String sharedPrefKey) {
        // Rebinds every row so the sticker row picks up the new dot state at once.
        showDecalRedDot = decalRedDot;
        this.sharedPrefKey = sharedPrefKey;
        notifyDataSetChanged();
    }

    /**
     *  设置是否隐藏Title
     * @param hideTitle hideTitle
     */
    public void setHideTitle(boolean hideTitle) {
        // All rows are rebound so every holder switches between nameText and emptyTitle.
        this.hideTitle = hideTitle;
        notifyDataSetChanged();
    }

    /**
     * 获取是否隐藏Title
     * @return hideTitle
     */
    public boolean getHideTitle() {
        return hideTitle;
    }

    /**
     * 更新材料数据
     * @param info 新数据
     */
    public void updateCoverInfo(MainPageCoverInfoBean info) {
        // A null cover leaves the current rows and state untouched.
        if (info == null) {
            return;
        }
        // From here on, every piece of per-load state is reset before the rows are rebuilt from
        // the new cover.
        loadStartTime = info.getLoadStartTime();
        visitedPositions.clear();
        isLoading = false;
        materials.clear();
        // With duplicate task ids, the later entry in the list replaces the earlier one.
        lockTasks.clear();
        List<LockTaskBean> newLockTasks = info.getLockTasks();
        if (newLockTasks != null) {
            for (LockTaskBean task : newLockTasks) {
                lockTasks.put(task.getTaskId(), task);
            }
        }
        // Rows built from cached data are marked expandable; the flag is passed to the image
        // adapter on bind.
        fromCache = info.isFromCache();
        DecalBean decalList = info.getDecal();

        // Each category is added only if present, not in an offline period and non-empty; four
        // categories are handled here: stickers, special effects, theme videos and music.
        if (decalList != null) {
            if (!TimeUtil.isOfflinePeriod()) {
                List<DecalListBean> decalListBeanList = decalList.getDecalList();
                if (decalListBeanList != null && decalListBeanList.size() > 0) {
                    MaterialBean materialBeanOne = new MaterialBean();
                    materialBeanOne.setItems(decalListBeanList);
                    materialBeanOne.setTitle(context.getString(R.string.oversea_main_page_sticker));
                    materialBeanOne.setTypeOrder(decalList.getTypeOrder());
                    materialBeanOne.setExpandable(fromCache);
                    materialBeanOne.setType(MaterialBean.STICKER_AND_EMOJI);
                    // The badge flag is set on the sticker row only when titles are hidden at the
                    // time of the update.
                    if (hideTitle) {
                        materialBeanOne.setShowBadge(true);
                    }
                    materials.add(materialBeanOne);
                }
            }
        }
        // Special effect row, built under the same present, not offline and non-empty conditions
        // as the sticker row.
        SpecialEffectBean specialEffectBean = info.getSpecialEffect();
        if (specialEffectBean != null) {
            if (!TimeUtil.isOfflinePeriod()) {
                List<SpecialEffectVO> specialEffectVos = specialEffectBean.getSpecialEffectList();
                if (specialEffectVos != null && specialEffectVos.size() > 0) {
                    MaterialBean materialBeanTwo = new MaterialBean();
                    materialBeanTwo.setItems(specialEffectVos);
                    materialBeanTwo.setExpandable(fromCache);
                    materialBeanTwo.setTitle(context.getString(R.string.oversea_main_page_effect));
                    materialBeanTwo.setTypeOrder(specialEffectBean.getTypeOrder());
                    materialBeanTwo.setType(MaterialBean.SPECIAL_EFFECT);
                    materials.add(materialBeanTwo);
                }
            }
        }
        // Theme video row, titled with the theme template string.
        ThemeVideoBean themeVideoBean = info.getThemeVideoBean();
        if (themeVideoBean != null) {
            if (!TimeUtil.isOfflinePeriod()) {
                List<ThemeEntity> themeEntityList = themeVideoBean.getThemeVideoList();
                if (themeEntityList != null && themeEntityList.size() > 0) {
                    MaterialBean materialBeanThree = new MaterialBean();
                    materialBeanThree.setItems(themeEntityList);
                    materialBeanThree.setExpandable(fromCache);
                    materialBeanThree.setTitle(context.getString(R.string.oversea_theme_template));
                    materialBeanThree.setTypeOrder(themeVideoBean.getTypeOrder());
                    materialBeanThree.setType(MaterialBean.THEME_VIDEO);
                    materials.add(materialBeanThree);
                }
            }
        }
        // Music row; its items are OverseaMusicItem and are split into song list or template music
        // cards on bind.
        OutMusicBean outMusicBean = info.getOutMusicBean();
        if (outMusicBean != null) {
            if (!TimeUtil.isOfflinePeriod()) {
                List<OverseaMusicItem> musics = outMusicBean.getSongBeanList();
                if (musics != null && musics.size() > 0) {
                    MaterialBean materialBeanFour = new MaterialBean();
                    materialBeanFour.setItems(musics);
                    materialBeanFour.setExpandable(fromCache);
                    materialBeanFour.setTitle(context.getString(R.string.preview_tab_music));
                    materialBeanFour.setTypeOrder(outMusicBean.getTypeOrder());
                    materialBeanFour.setType(MaterialBean.MUSIC);
                    materials.add(materialBeanFour);
                }
            }
        }
        //按位置排序，位置相同时按素材类型排序
        Collections.sort(materials, new Comparator() {
            @Override
            public int compare(Object object, Object object1) {
                MaterialBean o1 = (MaterialBean) object;
                MaterialBean o2 = (MaterialBean) object1;
                // Example: sticker (type 3) and music (type 7) both at order 2 compare as 3 - 7 =
                // -4, so stickers come first; orders 1 and 5 give -1, so the order-1 row leads.
                if (o1.getTypeOrder() == o2.getTypeOrder()) {
                    return o1.getType() - o2.getType();
                }
                return o1.getTypeOrder() > o2.getTypeOrder() ? 1 : -1;
            }
        });
        // A full refresh is needed because rows may have been added, removed or reordered.
        notifyDataSetChanged();
    }
    /**
     * 获取特定查看位置的开始位置
     * @param position   查看的位置
     * @return    查看位置的开始位置
     */
    public int getSlideStartOffset(int position) {
        // Only holders currently laid out are found; a row that is off screen or not yet bound
        // yields no holder.
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
        // -1 is returned whenever there is no bound row holder at that position, including a null
        // result.
        if (!(vh instanceof MainPageMaterialViewHolder)) {
            return -1;
        }
        // Index of the first card that is at least half visible in this row's horizontal list.
        return ((MainPageMaterialViewHolder) vh).imageAdapter.findFirstHalfVisibleItem();
    }
    /**
     * 获取特定查看位置的结束位置
     * @param position   查看的位置
     * @return    查看位置的结束位置
     */
    public int getSlideEndOffset(int position) {
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
        if (!(vh instanceof MainPageMaterialViewHolder)) {
            return -1;
        }
        // Index of the last card that is at least half visible in this row's horizontal list.
        return ((MainPageMaterialViewHolder) vh).imageAdapter.findLastHalfVisibleItem();
    }
    /**
     * 素材item实体
     */
    public static class MaterialBean {
        /**
         * Type values act both as view types and as the tie-break when two rows have the same
         * typeOrder, so lower values sort first at equal positions.
         */
        public static final int TEMPLATE = 1;       // 模板
        public static final int SUBTITLE = 2;       // 字幕
        public static final int STICKER_AND_EMOJI = 3;      // 贴纸、表情
        public static final int SPECIAL_EFFECT = 4; // 特效
        public static final int SUSPENDED_SUBTITLE = 5;
        public static final int THEME_VIDEO = 6;    // 主题列表
        public static final int MUSIC = 7;  // 音乐

        private String title;           // 名称
        /**
         * Raw list whose element class depends on type: VideoInfo, SubtitleVO, DecalListBean,
         * SpecialEffectVO, OverseaMusicItem or ThemeEntity; a mismatch fails with a
         * ClassCastException on bind.
         */
        private List items;              // 实际卡片内容
        /**
         * Null until the first bind, then reused so card conversion is not repeated on every
         * rebind.
         */
        private List<MainPageMaterialImageAdapter.ItemBean> imageItems; // 实际列表内容
        private int type;               // 素材类型
        private boolean showBadge;
        /**
         * Passed to the row's image adapter with its items; set from the cover's fromCache flag.
         */
        private boolean expandable;
        /**
         * Primary sort key for the rows; lower values appear higher in the list.
         */
        private int typeOrder;  //位置排序;

        public boolean isExpandable() {
            return expandable;
        }

        public void setExpandable(boolean expandable) {
            this.expandable = expandable;
        }

        public List getItems() {
            return items;
        }

        public void setItems(List items) {
            this.items = items;
        }

        public int getTypeOrder() {
            return typeOrder;
        }

        public void setTypeOrder(int typeOrder) {
            this.typeOrder = typeOrder;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<MainPageMaterialImageAdapter.ItemBean> getImageItems() {
            return imageItems;
        }

        public void setImageItems(
                List<MainPageMaterialImageAdapter.ItemBean> imageItems) {
            this.imageItems = imageItems;
        }

        public void setShowBadge(boolean showBadge) {
            this.showBadge = showBadge;
        }
    }
}
