/*
 * Drives the editor's text-reading menu. It lists voice tones in a horizontal list and checks the
 * user mode before a tone is taken. It forwards tone picks, the auto-duration switch, confirm,
 * cancel and analytics events to an OnThumbnailListener. As the view side of ITextReadContract,
 * showBottomViews calls requestTone, which shows cached tones and asks the presenter for the
 * remote list; the answer comes back through showToneList or removeBottomViews. toneList mirrors
 * the last remote items and is what exposure reporting and setToneSelected index into, and
 * exposure is reported through a Handler-posted runnable one second after the list settles or new
 * tones arrive.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.CenterAlignImageSpan;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.manager.TextReadManager;
import com.coloros.videoeditor.textRead.ITextReadContract;
import com.coloros.videoeditor.textRead.TextReadMenuDataAdapter;
import com.coloros.videoeditor.textRead.TextReadPresenter;
import com.coloros.videoeditor.textRead.bean.ToneDbEntity;
import com.coloros.videoeditor.userMode.UserMode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.nearx.uikit.widget.NearSwitch;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：编辑界面的文本朗读UI控制器，负责显示音色列表并处理音色列表的点击事件
 */
public class EditorTextReadUIController extends EditorBaseUIController
        implements DialogInterface.OnCancelListener, ITextReadContract.View {
    private final static String TAG = "EditorTextReadUIController";
    // 自动调整语音时长switch
    private NearSwitch autoDurationSwitch;
    private RelativeLayout autoDurationLayout;
    private RelativeLayout contentLayout;
    private DataLoadView unavailableView;
    private TextView supplierText;
    /**
     * 主面板上显示音色列表的ListView
     */
    private HorizontalListView listView;
    // 主面板上的取消按钮和确认按钮
    private ImageView cancelIcon;
    private ImageView stickerDownIcon;
    private ITextReadContract.Presenter presenter;
    private List<ToneDbEntity> toneList = new ArrayList<>();
    private CustomAlertDialog dialog;

    // 当前选中音色
    private ToneDbEntity selectedTone;
    /**
     * Set when a presenter load starts; while it is true, showBottomViews does not start another
     * request.
     */
    private boolean requesting = false;

    /**
     * Bound to the looper of the constructing thread, so exposeRunnable runs there; every post is
     * preceded by removeCallbacks, keeping at most one report pending.
     */
    private Handler handler = new Handler();

    // 文本朗读控制回调
    private OnThumbnailListener thumbnailListener;

    private TextReadMenuDataAdapter menuAdapter;
    /**
     * Collects children that are more than half visible. A child's list position is
     * firstVisiblePosition plus its child index, e.g. first visible 4 and child 2 give position 6,
     * and positions past toneList are skipped. The SparseArray keys entries by position, so each
     * position is reported once per run.
     */
    private Runnable exposeRunnable = new Runnable() {
        @Override
        public void run() {
            if (listView == null) {
                return;
            }
            if (toneList == null) {
                return;
            }
            int childCount = listView.getChildCount();
            Debugger.logDebug(TAG, "mExposeRun, report expose visible view count : " + childCount);
            SparseArray<ToneDbEntity> map = new SparseArray<>();
            for (int i = 0; i <= childCount; ++i) {
                View childView = listView.getChildAt(i);
                if (childView == null) {
                    Debugger.logError(TAG, "childView[" + i + "] is null");
                    continue;
                }
                int percent = getVisiblePercent(childView);
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                Debugger.logDebug(TAG, "mExposeRun, item[" + i + "] visible percent : "
                        + percent + "; first visible : " + firstVisiblePosition);
                // 上报界面上50%以上的Item
                if (percent > 50) {
                    int position = firstVisiblePosition + i;
                    // 超过显示列表
                    if (position >= toneList.size()) {
                        continue;
                    }
                    // 跳过空项
                    if (!(toneList.get(position) instanceof ToneDbEntity)) {
                        continue;
                    }
                    map.put(position, toneList.get(position));
                }
            }
            if (map.size() > 0) {
                reportExpose(map);
            }
        }
    };
    /**
     * OnItemClick事件监听器，处理当用户点击音色时的响应
     */
    private BaseRecycleAdapter.OnItemClickListener<ToneDbEntity> itemClickListener
            = new BaseRecycleAdapter.OnItemClickListener<ToneDbEntity>() {
        // Only a tone whose getPosition() is 0 skips the check and is always taken; any other tone
        // must pass UserMode.checkCompleteMode for text reading. A failed check moves the adapter
        // highlight back to item 0 but leaves selectedTone unchanged and does not notify the
        // listener. The subscription is kept in disposables.
        @Override
        public void onItemClicked(View view, int position, ToneDbEntity tone) {
            // 判断当前用户模式
            disposables.add(Single.<Boolean>create(emitter -> {
                emitter.onSuccess(tone.getPosition() != 0);
            }).flatMap(b -> {
                // 如果是音色，则需要验证用户模式是否可以使用
                if (b) {
                    return UserMode.checkCompleteMode(context, "text_reading", false);
                } else {
                    return Single.just(true);
                }
            }).subscribe(b -> {
                // 校验不通过时恢复选中第一项
                if (b) {
                    selectTone(tone);
                } else {
                    menuAdapter.setSelectedPosition(0);
                }
            }));
        }

        // Stores the pick and notifies the listener; the click event is reported only for tones
        // with a non-empty tone id.
        private void selectTone(ToneDbEntity tone) {
            selectedTone = tone;
            if (thumbnailListener != null) {
                thumbnailListener.onToneChanged(tone);
            }
            // Report in case of the tone is not empty
            if (!TextUtil.isEmpty(tone.getToneId())) {
                reportEvent("click", tone, null, null, null, 0);
            }
        }

        @Override
        public void onItemSelected(View view, int position, ToneDbEntity item,
                                   boolean selected) {

        }

        @Override
        public void onItemUnselected(int position) {

        }
    };

    /**
     * 构造函数，保存回调并创建Presenter
     *
     * @param context       Context对象，用于控件初始化
     * @param container     容器控件
     * @param editorUIState 界面状态
     * @param l             文本朗读控制回调
     */
    public EditorTextReadUIController(Context context, ViewGroup container,
                                      EditorBaseState editorUIState, OnThumbnailListener l) {
        // The presenter field is not assigned here; it stays null until setPresenter is called,
        // and requestTone skips the remote load while it is null.
        super(context, container, editorUIState);
        Debugger.logDebug(TAG, "EditorTextReadUIController");
        this.thumbnailListener = l;
        new TextReadPresenter(this);
    }

    /**
     * Emits one JSON object per entity with a non-empty tone id and passes the array to
     * EditorActivity; with any other context nothing is sent. The position field is the
     * SparseArray index (keys ascend), not the list position, and skipped entries still use up an
     * index: keys 2, 5 and 7 with the middle one lacking an id give positions 0 and 2.
     */
    private void reportExpose(SparseArray<ToneDbEntity> map) {
        if (map == null) {
            return;
        }
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < map.size(); ++i) {
            ToneDbEntity entity = map.get(map.keyAt(i));
            if (entity == null) {
                continue;
            }
            if (TextUtil.isEmpty(entity.getToneId())) {
                continue;
            }
            JsonObject object = new JsonObject();
            object.addProperty("item_type", "text_reading");
            object.addProperty("item_id", entity.getToneId());
            object.addProperty("position", i);
            jsonArray.add(object);
        }
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).reportExpose(jsonArray);
        }
    }

    @Override
    public void createView() {
        // Order matters: findViews assigns the widgets that initAdapter and bindListeners then
        // use.
        super.createView();
        findViews();
        initAdapter();
        bindListeners();
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_text_read_menu_layout;
    }

    @Override
    public int getSubMenuLayoutId() {
        return 0;
    }

    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    private void bindListeners() {
        // Notifies the listener with the new state and reports auto_adjust_on or auto_adjust_off.
        autoDurationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoDurationSwitch.setChecked(isChecked);
                if (thumbnailListener != null) {
                    thumbnailListener.onSubMenuDone(isChecked);
                }
                String event = isChecked ? "auto_adjust_on" : "auto_adjust_off";
                reportEvent(event, null, null, null, null, 0);
            }
        });
        // This view shows the no-network, no-data and load-failed states; tapping it retries with
        // force set, so the local cache is not shown again first.
        unavailableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTone(true);
            }
        });
    }

    public void setAutoAdjust(boolean toneAutoAdjust) {
        if (autoDurationSwitch != null) {
            autoDurationSwitch.setChecked(toneAutoAdjust);
        }
    }

    /**
     * 初始化界面上的各个控件，为按钮添加单击事件监听器，并监听列表滑动
     */
    private void findViews() {
        // 取消按钮
        cancelIcon = (ImageView) container.findViewById(R.id.icon_text_read_cancel);
        cancelIcon.setOnClickListener(this);
        // 确认按钮
        stickerDownIcon = (ImageView) container.findViewById(R.id.text_read_sticker_down);
        stickerDownIcon.setOnClickListener(this);
        // 无音色列表数据界面
        unavailableView = (DataLoadView) container
                .findViewById(R.id.text_read_unavailable_layout);
        // 音色列表ListView
        listView = (HorizontalListView) container.findViewById(R.id.list_view);
        // 自动调整时长开关
        autoDurationSwitch = (NearSwitch) container.findViewById(R.id.sv_auto_duration);
        // 内容展示区
        contentLayout = (RelativeLayout) container.findViewById(R.id.rl_text_read_content);
        // 语音提供者
        supplierText = (TextView) container.findViewById(R.id.tv_supplier);

        autoDurationLayout = (RelativeLayout) container.findViewById(R.id.rl_auto_duration);
        //滑动监听 防止重复上传数据
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is scheduled one second after scrolling stops; any other scroll state
                // cancels a pending report, so items merely passing by are not counted.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.removeCallbacks(exposeRunnable);
                    handler.postDelayed(exposeRunnable, 1000);
                } else {
                    handler.removeCallbacks(exposeRunnable);
                }
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the row's space in the layout while it is hidden.
     */
    public void setAutoDurationVisible(boolean visible) {
        if (autoDurationLayout != null) {
            autoDurationLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 初始化音色列表的适配器，为其绑定上数据源，并为Item添加响应的事件监听器
     */
    private void initAdapter() {
        // 设置listView的内容数据适配器
        menuAdapter = new TextReadMenuDataAdapter(context, toneList);
        menuAdapter.setItemClickListener(itemClickListener);
        menuAdapter.setSelectOnClick(true);
        // Also stored in the inherited adapter field.
        adapter = menuAdapter;
        listView.setAdapter(menuAdapter);
        applySupplierIconSpan();
    }

    /**
     * Draws the supplier icon over the text from the first '[' through the first ']'. For example,
     * "by [x] voice" gives start 3 and end 6, so "[x]" becomes the icon. Empty text leaves the
     * view unchanged.
     */
    private void applySupplierIconSpan() {
        String supplier = supplierText.getText().toString();
        if (TextUtil.isEmpty(supplier)) {
            return;
        }
        SpannableString supplierSpanned = new SpannableString(supplier);
        Drawable drawable = this.context.getResources().getDrawable(R.drawable.icon_tts_xb);
        int start = supplier.indexOf("[");
        int end = supplier.indexOf("]") + 1;
        // An image span draws its drawable within its bounds, so the intrinsic size is set before
        // the span is built.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        supplierSpanned.setSpan(new CenterAlignImageSpan(drawable,
                1), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        supplierText.setText(supplierSpanned);
    }

    @Override
    public void showBottomViews(boolean isActivityResume) {
        super.showBottomViews(isActivityResume);
        if (requesting) {
            return;
        }
        requestTone(false);
    }

    /**
     * Offline, the list is hidden and the no-network view shown without starting a load or setting
     * requesting. Otherwise, unless forced, non-empty cached tones go into the adapter at once,
     * and the presenter's remote result replaces them through showToneList. toneList is not filled
     * from the cache, so exposure and setToneSelected see only remote lists.
     */
    private void requestTone(boolean force) {
        // Evaluate network connectivity
        if (!NetworkUtils.isConnected(context)) {
            Debugger.logError(TAG, "requestTone, network error.");
            contentLayout.setVisibility(View.GONE);
            unavailableView.showNoNetwork();
            return;
        }
        if (!force) {
            // 先显示本地数据源 然后请求远程数据覆盖
            List<ToneDbEntity> tones = TextReadManager.getInstance().getLocalTones();
            if (!tones.isEmpty()) {
                menuAdapter.setItems(tones);
            }
        }
        Debugger.logDebug(TAG, "requestTone, load tone data from net");
        if (presenter != null) {
            requesting = true;
            presenter.loadToneList();
        }
    }

    @Override
    public void destroyView() {
        super.destroyView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.icon_text_read_cancel:
                if (thumbnailListener != null) {
                    thumbnailListener.onCancelClick();
                }
                break;
            // Confirm hides the progress of the current tone, turns off the adapter's item
            // animation, then passes selectedTone to the listener; it is null if nothing was
            // picked or set.
            case R.id.text_read_sticker_down:
                // 隐藏当前音色的进度
                setToneSelected(selectedTone, false);
                // 禁用音色选择
                setAdapterSelectable(false);
                if (null != thumbnailListener) {
                    thumbnailListener.onToneSelected(selectedTone);
                }
            default:
                break;
        }
    }

    /**
     * 显示加载对话框
     */
    public void showGeneratingDialog() {
        // The controller is the cancel listener, so cancelling the dialog reaches onCancel and
        // then the listener's onDismiss.
        dialog = CustomDialogHelper.createLoadingDialog(context,
                context.getResources().getString(R.string.editor_text_read_being_generated_audio),
                this);
        dialog.show();
    }

    /**
     * 当前选择的音色
     */
    public void setSelectedTone(ToneDbEntity tone) {
        // Only stores the tone; the list highlight follows it when showToneList next runs
        // selectCurrentTone.
        this.selectedTone = tone;
    }

    @Override
    public void setPresenter(ITextReadContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToneList(List<ToneDbEntity> tones) {
        // An empty result shows the no-data message and returns before toneList or the adapter are
        // touched.
        unavailableView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        if (tones.size() == 0) {
            Debugger.logDebug(TAG, "onToneFinish : toneList is null");
            contentLayout.setVisibility(View.GONE);
            unavailableView
                    .showNoData(context.getResources().getString(R.string.editor_text_read_no_content));
            return;
        }

        // toneList is refilled with the remote items so its indexes line up with the adapter's new
        // items.
        toneList.clear();
        toneList.addAll(tones);
        menuAdapter.setItems(tones);
        selectCurrentTone(tones);
        handler.removeCallbacks(exposeRunnable);
        handler.postDelayed(exposeRunnable, 1000);
    }

    /**
     * With no current tone, or one without an id, the first item is highlighted. Otherwise the
     * first entry with the same tone id is chosen, and the adapter is left alone if it already
     * points there. When nothing matches, selectedIdx stays -1 and that value is passed on.
     */
    private void selectCurrentTone(List<ToneDbEntity> tones) {
        if (selectedTone == null || TextUtil.isEmpty(selectedTone.getToneId())) {
            menuAdapter.setSelectedPosition(0);
        } else {
            int selectedIdx = -1;
            for (int i = 0; i < tones.size(); ++i) {
                ToneDbEntity entity = tones.get(i);
                if (TextUtil.isEmpty(entity.getToneId())) {
                    continue;
                }
                if (TextUtils.equals(entity.getToneId(), selectedTone.getToneId())) {
                    selectedIdx = i;
                    break;
                }
            }
            if (menuAdapter.getSelectedPosition() == selectedIdx) {
                return;
            }
            menuAdapter.setSelectedPosition(selectedIdx);
        }
    }

    @Override
    public void removeBottomViews() {
        // Hides the list and shows the load-failed state, which retries through requestTone(true)
        // when tapped.
        contentLayout.setVisibility(View.GONE);
        unavailableView.showLoadFailed();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (thumbnailListener != null) {
            thumbnailListener.onDismiss();
        }
    }

    /**
     * All analytics of this controller go through the listener; without one, events are dropped.
     */
    private void reportEvent(String action, ToneDbEntity tone, String extra1, String extra2, String extra3, long duration) {
        if (thumbnailListener != null) {
            thumbnailListener.onEvent(action, tone, extra1, extra2, extra3, duration);
        }
    }

    /**
     * 用于设置音色的进度及进度条是否显示
     *
     * @param tone     音色
     * @param selected 是否选中/显示进度
     */
    public void setToneSelected(ToneDbEntity tone, boolean selected) {
        // indexOf matches by equals against toneList, so only a tone from the current remote list
        // finds its item; an absent tone gives -1.
        int index = toneList.indexOf(tone);
        menuAdapter.updateItemProgress(index, selected);
    }

    public void setAdapterSelectable(boolean selectable) {
        menuAdapter.setAnimationEnabled(selectable);
    }

    /**
     * Measures vertical visibility from getLocalVisibleRect. A clipped top gives (height - top) *
     * 100 / height, a clipped bottom gives bottom * 100 / height, and anything else counts as 100.
     * E.g. with height 200, top 50 gives 75 and bottom 120 gives 60. Integer division truncates,
     * so 50.9% becomes 50, which fails the more-than-50 exposure test.
     */
    public int getVisiblePercent(View view) {
        int visiblePercent = 0;
        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        int height = view.getHeight();
        if (rect.top > 0) {
            visiblePercent = (height - rect.top) * 100 / height;
        } else if (rect.bottom > 0 && rect.bottom < height) {
            visiblePercent = rect.bottom * 100 / height;
        } else {
            visiblePercent = 100;
        }
        return visiblePercent;
    }

    /**
     * 文本朗读控制回调
     */
    public interface OnThumbnailListener {
        /**
         * 确认按钮点击，返回当前选中的音色
         */
        void onToneSelected(ToneDbEntity tone);

        /**
         * 取消按钮点击事件
         */
        void onCancelClick();

        /**
         * 自动调整时长开关变化
         */
        void onSubMenuDone(boolean autoAdjustDuration);

        /**
         * 事件上报回调
         */
        void onEvent(String action, ToneDbEntity tone, String supplier, String version, String id, long duration);

        /**
         * 音色选择改变
         *
         * @param tone
         */
        void onToneChanged(ToneDbEntity tone);

        /**
         * 对话框取消
         */
        void onDismiss();
    }
}
