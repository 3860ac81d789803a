/*
 * Shows the editor's transition list and reports a picked transition through OnIconClickListener.
 * The constructor loads entries from TransitionManager, drops three fixed package ids and records
 * the index of the requested package. createView then binds the same list to the adapter,
 * highlights that index and, after layout, scrolls toward it. filterUnlisted can narrow the list
 * further to the built-in names. A selection is turned into an id and a key through
 * getTransitionKey.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.ui.adapter.TransitionMenuDataAdapter;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.manager.TransitionManager;
import com.coloros.videoeditor.resource.room.entity.TransitionEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

// 视频转场UI管理类，负责管理视频转场列表，
// 并对视频转场的选择操作事件提供通知回调接口
public class EditorTransitionUIController extends EditorBaseUIController {
    private static final String TAG = "EditorTransitionUIController";
    /**
     * 内置转场名称列表，用于过滤未列出的资源
     */
    private List<String> builtinNames = null;
    /**
     * The adapter is built on this same list, so item positions from the adapter index it
     * directly; entries are removed in place by the constructor and filterUnlisted.
     */
    private List<TransitionEntity> transitions = null;
    /**
     * 主面板上显示转场列表的ListView
     */
    private HorizontalListView listView;

    /**
     * 转场资源适配器
     */
    private TransitionMenuDataAdapter transitionAdapter;

    // 当前选中转场资源位置
    private int currentIndex;

    private OnIconClickListener iconClickListener;

    /**
     * 构造函数，加载转场资源并过滤不需要显示的资源
     *
     * @param context         Context对象，用于控件初始化
     * @param container       容器控件
     * @param editorUIState   界面状态
     * @param packageId       视频转场包名
     * @param animationEndLis 动画结束回调接口
     */
    public EditorTransitionUIController(Context context, ViewGroup container,
                                        EditorBaseState editorUIState,
                                        String packageId, ShowAnimationEndListener animationEndLis) {
        super(context, container, editorUIState, animationEndLis);
        // builtinNames holds localized display strings, and filterUnlisted compares the
        // transitions' shown names against them.
        builtinNames = new ArrayList<String>(Arrays.asList(context
                .getString(R.string.editor_name_transition_none),
                context.getString(R.string.editor_name_transition_effect_white),
                context.getString(R.string.editor_name_transition_effect_black)
        ));
        transitions = TransitionManager.getInstance().getResourceList();
        // An empty first result is read once more when the manager reports it needs an update.
        if ((transitions == null || transitions.size() == 0) && TransitionManager.getInstance().needsUpdate()) {
            transitions = TransitionManager.getInstance().getResourceList();
        }
        if (transitions != null && !transitions.isEmpty()) {
            // Walks backwards so that remove(index) shifts only entries already visited.
            for (int index = transitions.size() - 1; index >= 0; index--) {
                TransitionEntity entity = transitions.get(index);
                if (entity == null) {
                    continue;
                }
                if ("8CC0CD6D-CCEB-4E76-93C8-9186EDBC397D".equals(entity.getPackageId())) {
                    transitions.remove(index);
                    continue;
                }
                if ("8DD3F560-A587-4C09-9AEC-9DA38AA5D5C5".equals(entity.getPackageId())) {
                    transitions.remove(index);
                    continue;
                }
                if ("74B2BFA1-4DBA-4C63-95BD-F1123A54B731".equals(entity.getPackageId())) {
                    transitions.remove(index);
                    continue;
                }
            }
        }
        // If packageId matches no entry, currentIndex keeps its default of 0.
        selectPackage(packageId);
        isAnimated = true;
    }

    public void setOnIconClickListener(EditorTransitionUIController.OnIconClickListener listener) {
        this.iconClickListener = listener;
    }

    /**
     * The first entry whose package id equals packageId wins; a null list or no match leaves
     * currentIndex unchanged. TextUtils.equals treats two nulls as equal, so a null packageId
     * matches an entry with a null package id.
     */
    public void selectPackage(String packageId) {
        if (transitions == null) {
            return;
        }

        for (int i = 0; i < transitions.size(); i++) {
            if (transitions.get(i) != null && TextUtils.equals(transitions.get(i).getPackageId(), packageId)) {
                currentIndex = i;
                return;
            }
        }
    }

    /**
     * 用于初始化界面的方法，在该方法中会对界面上包含的各种控件，对象等进行初始化
     */
    @Override
    public void createView() {
        super.createView();
        listView = (HorizontalListView) container.findViewById(R.id.video_transition_list);
        transitionAdapter = new TransitionMenuDataAdapter(context, transitions);
        transitionAdapter.setItemClickListener(itemClickListener);
        transitionAdapter.setSelectOnClick(true);
        listView.setAdapter(transitionAdapter);
        if (null != transitionAdapter) {
            transitionAdapter.setSelectedPosition(currentIndex);
            // Scrolling waits for post so the list can report how many items it shows.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.Adapter adapter = listView.getAdapter();
                    if (adapter == null) {
                        Debugger.logError(TAG, "selectItem mHorizontalListView.post: Adapter is null!");
                        return;
                    }
                    int visibleItemNum = listView.getVisibleItemNum();
                    // Aims half a screen past the selected item, clamped to the last item. E.g.
                    // index 3 with 5 visible gives 3 + 2 = 5; with only 4 items (max 3) it scrolls
                    // to 3.
                    int animPosition = currentIndex + visibleItemNum / 2;
                    int maxPosition = adapter.getItemCount() - 1;
                    Debugger.logError(TAG, "setCurrentIndex," + "visibleItemNum:"
                            + visibleItemNum + ",animPosition:"
                            + animPosition + ",mCurrentIndex:" + currentIndex + ",maxPosition:" + maxPosition);
                    if (animPosition <= maxPosition) {
                        listView.scrollToItem(animPosition);
                    } else {
                        listView.scrollToItem(maxPosition);
                    }
                }
            });
        }
    }

    @Override
    public void destroyView() {
        super.destroyView();
        if (null != transitionAdapter) {
            transitionAdapter.onReset();
        }
    }

    /**
     * Built-in entries of type 0 give the empty key and types 1 and 2 give their package id; other
     * built-in types also end with the empty key. An entry whose getIsBuiltin is not 1 uses the
     * name ResourceUtils derives from its file path. A null entity gives the empty key.
     */
    public static String getTransitionKey(TransitionEntity entity) {
        String key = "";
        if (entity != null) {
            int type = entity.getType();
            if (entity.getIsBuiltin() == 1) {
                if (type == 0) {
                    key = "";
                } else if (type == 1 || type == 2) {
                    key = entity.getPackageId();
                }
            } else {
                key = ResourceUtils.getVideoTransitionName(entity.getFilePath());
            }
        }
        return key;
    }

    /**
     * 是否显示资源中包含的未知资源
     *
     * @param unlisted 为true时，不显示未知的资源
     */
    public void filterUnlisted(boolean unlisted) {
        // Keeps only entries whose shown name is in builtinNames; null entries are kept. Removing
        // through the iterator avoids ConcurrentModificationException. Passing false does nothing,
        // and removed entries are never restored.
        if (unlisted) {
            if (transitions != null && !transitions.isEmpty()) {
                Iterator<TransitionEntity> iterator = transitions.iterator();
                while (iterator.hasNext()) {
                    TransitionEntity entity = iterator.next();
                    if (entity == null) {
                        continue;
                    }
                    // The name in the locale's language, as the transition list shows it.
                    String name = ResourceUtils.isSimplifiedChinese() ? entity.getZhName()
                            : ResourceUtils.isTraditionalChinese() ? entity.getChName() : entity.getEnName();
                    // Names are compared in the current language only, so an entry is kept when
                    // its localized name equals one of the localized built-in names.
                    if (builtinNames != null && !builtinNames.contains(name)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * 在主面板上转场列表控件中的某一项被选中时被调用，通知转场选择回调
     */
    private BaseRecycleAdapter.OnItemClickListener itemClickListener = new BaseRecycleAdapter.OnItemClickListener() {
        @Override
        public void onItemSelected(View view, int position, Object item, boolean selected) {
            // currentIndex is stored before the range check, so an out-of-range position is kept
            // even though no callback follows.
            currentIndex = position;
            Debugger.logDebug(TAG, "FilterType onItemSelected, position: " + position);
            if (position >= transitions.size() || position < 0) {
                Debugger.logError(TAG, "position is invalid");
                return;
            }
            TransitionEntity transition = transitions.get(position);
            String key = getTransitionKey(transition);
            // A null entry is still reported, with id 0 and the empty key.
            long id = 0;
            if (transition != null) {
                id = transition.getTransitionId();
            }
            if (null != iconClickListener) {
                iconClickListener.onIconClick(view, position, item, id, key);
            }
        }

        @Override
        public void onItemUnselected(int position) {
        }

        @Override
        public void onItemClicked(View view, int position, Object item) {
        }
    };

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_transition_menu_layout;
    }

    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    @Override
    public int getSubMenuLayoutId() {
        return R.layout.editor_transition_submenu_layout;
    }

    /**
     * 转场 图标点击回调
     */
    public interface OnIconClickListener {
        /**
         * packageId receives the key from getTransitionKey, which for non-built-in entries is a
         * name taken from the file path rather than a package id.
         */
        void onIconClick(View view, int position, Object item, long id, String packageId);
    }

}
