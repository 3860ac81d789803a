/*
 * Shows a menu of cloud cartoon effects in the editor and applies the one the user picks through a
 * ThreeDCartoonModel. createView looks up the views, builds the adapter and subscribes to three
 * model LiveData streams: the effect list, the use result and an info message. destroyView removes
 * those observers. An item click runs an RxJava chain that checks the user mode, may ask for
 * consent, and then calls applyEffect or puts the selection back. The use-result observer drives a
 * loading dialog, the listener callbacks and the statistics. The model must be set before
 * createView, because observers are only registered when it is non-null.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.ui.adapter.ThreeDCartoonMenuDataAdapter;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.CloudEffectEntity;
import com.coloros.videoeditor.threedcartoon.bean.CloudEffectUseResultBean;
import com.coloros.videoeditor.threedcartoon.manager.CloudEffectStorageManager;
import com.coloros.videoeditor.threedcartoon.model.ThreeDCartoonModel;
import com.coloros.videoeditor.userMode.UserMode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.ClipStatistics;
import com.pribelio.statistic.impl.PopupWindowStatistics;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on the done, cancel and load-failure views. Its adapter also reports item
 * clicks back here through onItemClicked.
 */
public class Editor3DCartoonUIController extends EditorBaseUIController<CloudEffectEntity> implements View.OnClickListener {
    /**
     * Both statistics fields are set in initStatistics. reportPopupStatistic uses popupStatistics
     * without a null check, so createView must run before any dialog is shown.
     */
    public ClipStatistics clipStatistics;
    public PopupWindowStatistics popupStatistics;
    private ImageView doneButton = null;
    private ImageView cancelButton = null;
    private DataLoadView loadView = null;
    /**
     * Holds the effect list; it is shown or hidden opposite to loadView.
     */
    private RelativeLayout menuLayout2 = null;
    private HorizontalListView listView = null;
    private TextView infoText = null;
    private ThreeDCartoonMenuDataAdapter menuAdapter = null;
    private ThreeDCartoonModel model = null;
    /**
     * The adapter holds this same list object. showEffects clears it and refills it with a
     * placeholder (id 0) followed by the loaded effects, so a size of at most one means nothing
     * has been loaded yet.
     */
    private List<CloudEffectEntity> effects = new ArrayList<>();
    /**
     * Holds both the consent dialog and the loading dialog. The consent button handlers set it to
     * null so that updateLoadingDialog builds a fresh loading dialog.
     */
    private CustomAlertDialog alertDialog = null;
    private On3DCartoonListener listener = null;
    /**
     * The observer instances are kept so that destroyView can remove exactly these from the
     * model's LiveData.
     */
    private Observer<Resource<List<CloudEffectEntity>>> listObserver = null;
    private Observer<Resource<CloudEffectUseResultBean>> operationObserver = null;
    private Observer<Resource<String>> consumedTimeObserver = null;
    /**
     * Adapter position of the last confirmed effect. It is the scroll target after loading, and
     * the selection is reset to it on consent cancel, use error, loading cancel or an unknown
     * status.
     */
    private int scrollPosition = 0;
    /**
     * startTime is set when applyEffect asks for an effect, and endTime when any non-null use
     * result arrives. For example, 1000 and 3500 give a load_duration of 2500 ms.
     */
    public long startTime = 0L;
    public long endTime = 0L;
    /**
     * 0 means the placeholder "no effect" entry. It comes from the model in showEffects and from
     * the clicked entity in applyEffect.
     */
    public int currentEffectId = 0;
    /**
     * Rebuilt on each successful non-placeholder use as "id*duration", for example "12*2500".
     */
    public StringBuilder logBuilder = new StringBuilder();

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_3d_cartoon_menu_layout;
    }

    @Override
    public int getSubMenuLayoutId() {
        return 0;
    }

    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    public Editor3DCartoonUIController(Context context, ViewGroup container, EditorBaseState state) {
        super(context, container, state);
        isAnimated = true;
    }

    /**
     * Must be called before createView, since setupMenu only registers observers when the model is
     * non-null.
     */
    public void setCartoonModel(ThreeDCartoonModel model) {
        this.model = model;
    }

    /**
     * Without a listener, onClick returns early (including the retry click on the load view) and
     * use results are not forwarded.
     */
    public void setListener(On3DCartoonListener listener) {
        this.listener = listener;
    }

    @Override
    public void createView() {
        // The view lookups must come before setupMenu, which sets listeners and an adapter on
        // these views.
        super.createView();
        Debugger.logDebug("Editor3DCartoonUIController", "createView");
        cancelButton = container.findViewById(R.id.editor_editor_3d_carton_cancel);
        doneButton = container.findViewById(R.id.editor_ai_editor_3d_carton_done);
        loadView = container.findViewById(R.id.template_multiple_data_load_view);
        menuLayout2 = container.findViewById(R.id.three_d_carton_menu_layout);
        listView = container.findViewById(R.id.three_d_carton_list);
        infoText = container.findViewById(R.id.info_txt);
        setupMenu();
        initStatistics();
    }

    /**
     * Page ids are only set when the context is an EditorActivity.
     */
    public void initStatistics() {
        clipStatistics = getStateContext().getEditorStatistics().getClipStatistics();
        popupStatistics = new PopupWindowStatistics();
        popupStatistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());
        if (context instanceof EditorActivity) {
            popupStatistics.setPrePageId(((EditorActivity) context).getStatPageName());
            popupStatistics.setPageId(((EditorActivity) context).getClass().getSimpleName());
        }
    }

    // Checks the user mode, asks for consent when needed, then confirms or cancels the operation.
    private void runOperation(DialogOperation operation) {
        // The first Single emits true when the user mode is not locked. checkCartoonAuth then
        // picks between the complete-mode check and the notice dialog. The final boolean selects
        // onConfirm or onCancel. The subscription is held in disposables.
        disposables.add(
                Single.create((SingleOnSubscribe<Boolean>) Editor3DCartoonUIController::emitAuthState)
                        .<Boolean>flatMap(this::checkCartoonAuth)
                        .subscribe(state1 -> dispatchOperation(operation, state1))
        );
    }

    /**
     * Reads the global user mode again each time the Single is subscribed.
     */
    private static void emitAuthState(SingleEmitter emitter) throws Exception {
        emitter.onSuccess(!AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeLocked());
    }

    /**
     * When the check is allowed, the complete-mode result passes unchanged through unwrapResult.
     * showTipDialog skips the dialog and returns true once consent has been stored.
     */
    private SingleSource<Boolean> checkCartoonAuth(Boolean state) throws Exception {
        if (state) {
            return UserMode.checkCompleteMode(context, "cartoon", false)
                    .map((result) -> {
                        return unwrapResult(result);
                    });
        } else {
            return showTipDialog();
        }
    }

    /**
     * A null operation is ignored for either outcome.
     */
    private static void dispatchOperation(DialogOperation operation, Boolean state) throws Exception {
        if (state) {
            if (operation != null) {
                operation.onConfirm();
            }
        } else if (operation != null) {
            operation.onCancel();
        }

    }

    /**
     * Single.create is lazy, so the dialog is only shown when the chain subscribes. doFinally
     * dismisses any dialog still referenced once the Single succeeds or is disposed.
     */
    public Single<Boolean> showTipDialog() {
        Debugger.logDebug("Editor3DCartoonUIController", "showTipDialog");
        if (!PrefUtils.isEditorCartoonAgreement(context)) {
            if (alertDialog == null) {
                alertDialog = CustomAlertDialog.createType13Dialog(context);
            }

            // The emitter completes only from the positive or negative button handler.
            return Single.<Boolean>create(this::showUserNoticeDialog).doFinally(this::dismissTipDialog);
        } else {
            return Single.just(true);
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so one of the two buttons must
     * settle the Single. Auto-dismiss is off, so each handler dismisses the dialog itself. Showing
     * it reports a popup event with oper_type "0".
     */
    private void showUserNoticeDialog(SingleEmitter emitter) throws Exception {
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(R.string.user_notice);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(R.string.comic_cloud_tips);
        alertDialog.setAutoDismiss(false);
        alertDialog.setPositiveButton(R.string.sure_use_network, (dialog, which) -> onConfirmClick(emitter, dialog, which)).setNegativeButton(R.string.dialog_cancel_text, (dialog, which) -> {
            onCancelClick(emitter, dialog, which);
        });
        alertDialog.show();
        reportPopupStatistic("0", "");
    }

    /**
     * Storing the agreement means later calls to showTipDialog return true straight away. Emitting
     * true leads dispatchOperation to onConfirm.
     */
    private void onConfirmClick(SingleEmitter emitter, DialogInterface dialog, int which) {
        alertDialog.dismiss();
        alertDialog = null;
        PrefUtils.setEditorCartoonAgreement(context, true);
        reportPopupStatistic("1", "true");
        emitter.onSuccess(true);
    }

    /**
     * No agreement is stored, so the next item click asks again. Emitting false leads to onCancel,
     * which puts the selection back to scrollPosition.
     */
    private void onCancelClick(SingleEmitter emitter, DialogInterface dialog, int which) {
        alertDialog.dismiss();
        alertDialog = null;
        reportPopupStatistic("1", "false");
        emitter.onSuccess(false);
    }

    /**
     * After a button click the field is already null, so this only acts when the chain ends
     * without a click, for example on disposal.
     */
    private void dismissTipDialog() throws Exception {
        if (alertDialog != null && !alertDialog.isAutoDismiss()) {
            alertDialog.dismiss();
        }

    }

    @Override
    public void showBottomViews(boolean isActivityResume) {
        super.showBottomViews(isActivityResume);
        Debugger.logDebug("Editor3DCartoonUIController", "resume isActivityResume:" + isActivityResume);
        // Starts a load when the list is empty or holds only the placeholder.
        if (effects.size() <= 1) {
            removeBottomViews();
        }

    }

    @Override
    public void destroyView() {
        // Observers are removed even though they are tied to the activity lifecycle, so that a
        // destroyed controller stops updating its views.
        super.destroyView();
        if (model != null) {
            model.getLiveData().removeObserver(listObserver);
            model.getUseResultLiveData().removeObserver(operationObserver);
            model.getMessageLiveData().removeObserver(consumedTimeObserver);
        }

        // menuAdapter and infoText are created in createView, so this relies on createView having
        // run.
        menuAdapter.onReset();
        infoText.setText("");
    }

    private void setupMenu() {
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        loadView.setOnClickListener(this);
        // The adapter gets the shared effects list, and item clicks come back to onItemClicked.
        menuAdapter = new ThreeDCartoonMenuDataAdapter(context, effects);
        menuAdapter.setItemClickListener(this);
        listView.setAdapter(menuAdapter);
        if (model != null) {
            listObserver = new Observer<Resource<List<CloudEffectEntity>>>() {
                @Override
                public void onChanged(Resource<List<CloudEffectEntity>> threeDCartoonBeanResource) {
                    Debugger.logDebug("Editor3DCartoonUIController", "onChanged threeDCartoonBeanResource:" + threeDCartoonBeanResource);
                    handleEffectsResource(threeDCartoonBeanResource);
                }
            };
            // Casting the context to FragmentActivity requires the editor to host this controller
            // in one whenever a model is set.
            model.getLiveData().observe((FragmentActivity) context, listObserver);
            operationObserver = new Observer<Resource<CloudEffectUseResultBean>>() {
                @Override
                public void onChanged(Resource<CloudEffectUseResultBean> threeDCartonOperationResource) {
                    Debugger.logDebug("Editor3DCartoonUIController", "onChanged threeDCartonOperationResource:" + threeDCartonOperationResource);
                    handleUseResult(threeDCartonOperationResource);
                }
            };
            model.getUseResultLiveData().observe((FragmentActivity) context, operationObserver);
            consumedTimeObserver = new Observer<Resource<String>>() {

                @Override
                public void onChanged(Resource<String> stringResource) {
                    Debugger.logError("Editor3DCartoonUIController", "mConsumedTimeObserver onChanged stringResource:" + stringResource);
                    // A null resource is ignored; otherwise its data is shown as is.
                    if (stringResource == null) {
                        Debugger.logError("Editor3DCartoonUIController", "mConsumedTimeObserver onChanged stringResource == null");
                        return;
                    }
                    Editor3DCartoonUIController.this.infoText.setText(stringResource.data);
                }
            };
            // Posting a loading value before observing makes that value what the info text shows,
            // rather than whatever message the model last held.
            model.getMessageLiveData().postValue(Resource.loadingEmpty());
            model.getMessageLiveData().observe((FragmentActivity) context, consumedTimeObserver);
        }

    }

    /**
     * Loads the effect list. Offline, it uses the model's local list if it is non-empty, for
     * example three local entries give four items with the placeholder, and otherwise shows the
     * no-network view. Online, it asks the model to load, and the result arrives through
     * listObserver. A click on the load view calls this again to retry.
     */
    private void removeBottomViews() {
        if (!NetworkUtils.isNetworkActive(context)) {
            Debugger.logError("Editor3DCartoonUIController", "requestFiltersByCategory, network error.");
            List<CloudEffectEntity> localCartoonList = model != null ? model.getLocalCartoonList() : null;
            if (localCartoonList != null && localCartoonList.size() != 0) {
                restoreListView();
                showEffects(localCartoonList);
            } else {
                showLoadEmpty();
            }

        } else {
            if (model != null) {
                model.loadCartoonList();
            }

        }
    }

    private void showListView() {
        menuLayout2.setVisibility(View.VISIBLE);
        loadView.setVisibility(View.GONE);
    }

    private void showLoadError() {
        menuLayout2.setVisibility(View.GONE);
        loadView.setVisibility(View.VISIBLE);
        loadView.showLoadFailed();
    }

    private void showLoadEmpty() {
        menuLayout2.setVisibility(View.GONE);
        loadView.setVisibility(View.VISIBLE);
        loadView.showNoNetwork();
    }

    private void restoreListView() {
        menuLayout2.setVisibility(View.VISIBLE);
        loadView.setVisibility(View.GONE);
    }

    /**
     * LOADING keeps the list area visible instead of the load view. ERROR shows the failure view
     * with retry. Any other status changes nothing.
     */
    private void handleEffectsResource(Resource<List<CloudEffectEntity>> resource) {
        switch (resource.status) {
            case SUCCESS:
                restoreListView();
                // The data may be null; showEffects then leaves the list empty.
                showEffects((List) resource.data);
                break;
            case ERROR:
                showLoadError();
                break;
            case LOADING:
                showListView();
        }

    }

    private void showEffects(List<CloudEffectEntity> effectList) {
        effects.clear();
        // A null or empty list leaves effects empty, so the next showBottomViews triggers another
        // load.
        if (effectList != null && !effectList.isEmpty()) {
            // The first entry with id 0 stands for "no effect".
            CloudEffectEntity empty = new CloudEffectEntity();
            empty.setCloudEffectId(0);
            effects.add(empty);
            effects.addAll(effectList);
            menuAdapter.setItems(effects);
            // The model's current effect decides both the highlighted entry and the scroll target.
            currentEffectId = model.getCloudEffectId();
            scrollPosition = menuAdapter.findPositionByEffectId(currentEffectId);
            // Only the loaded entries are reported, without the placeholder, so their exposure
            // positions are one less than their adapter positions. For [A, B], the adapter
            // positions are 1 and 2 but the reported ones are 0 and 1.
            reportItemExposure(effectList);
            // Scrolling waits for the next layout pass so the new items exist. The listener
            // removes itself so it runs only once.
            listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    listView.scrollToPosition(scrollPosition);
                }
            });
        } else {
            menuAdapter.setItems(effects);
        }

    }

    /**
     * Null entries are skipped, but they still use up an index, so positions stay equal to list
     * indices. The report is only sent when the context is an EditorActivity.
     */
    private void reportItemExposure(List<CloudEffectEntity> effects) {
        if (effects.size() == 0) {
            return;
        }
        JsonArray expose_list = new JsonArray();
        for (int i = 0; i < effects.size(); i++) {
            CloudEffectEntity effect = effects.get(i);
            if (effect != null) {
                JsonObject object = new JsonObject();
                object.addProperty("item_type", "cartoon");
                object.addProperty("item_id", effect.getCloudEffectId());
                object.addProperty("position", i);
                expose_list.add(object);
            }
        }
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).reportExpose(expose_list);
        }
    }

    private void handleUseResult(Resource<CloudEffectUseResultBean> threeDCartonOperation) {
        if (null != threeDCartonOperation) {
            // Set for every non-null status, including LOADING; a later SUCCESS or ERROR
            // overwrites it.
            this.endTime = System.currentTimeMillis();
            CloudEffectUseResultBean useResultBean = threeDCartonOperation.data;

            switch (threeDCartonOperation.status) {
                case SUCCESS:
                    Debugger.logDebug("Editor3DCartoonUIController", "dealDownloadData SUCCESS");
                    updateLoadingDialog(false);

                    if (null != useResultBean) {
                        if (null != listener) {
                            // The adapter's current selection becomes the new confirmed position
                            // that later failures fall back to.
                            scrollPosition = menuAdapter.getSelectedPosition();
                            // A result status of 0 counts as success; any other value is reported
                            // to the listener as failure.
                            if (threeDCartonOperation.data.status == 0) {
                                listener.onUseResult(true, threeDCartonOperation.data);
                            } else {
                                listener.onUseResult(false, threeDCartonOperation.data);
                            }

                        }
                        // The placeholder (id 0) counts as a cancel with load_cancel "none". A
                        // real effect stores a tag in CloudEffectStorageManager and reports a
                        // click success.
                        int cartoonCancelType = this.currentEffectId;
                        if (cartoonCancelType == 0) {
                            this.reportCartoonStatistic("cancel", "", cartoonCancelType, "", "none");
                        } else {
                            long duration = this.endTime - this.startTime;
                            this.logBuilder = new StringBuilder();
                            this.logBuilder.append(this.currentEffectId);
                            this.logBuilder.append("*");
                            this.logBuilder.append(duration);
                            CloudEffectStorageManager.getInstance().putTag(threeDCartonOperation.data.url, threeDCartonOperation.data.status, duration);
                            reportCartoonStatistic("click", "success", this.currentEffectId, "", "");
                        }
                    } else {
                        Debugger.logDebug("Editor3DCartoonUIController", "dealDownloadData SUCCESS threeDCartonOperation == null");
                    }
                    break;
                case ERROR:
                    Debugger.logDebug("Editor3DCartoonUIController", "dealDownloadData ERROR");
                    // Puts the selection back on the last confirmed effect.
                    menuAdapter.setSelectedPosition(scrollPosition);
                    updateLoadingDialog(false);
                    String failReason;
                    // The toast and the reported fail reason use the same localized string, chosen
                    // by whether the network is active now.
                    if (!NetworkUtils.isNetworkActive(context)) {
                        ScreenUtils.showToast(context, R.string.editor_caption_network_failed);
                        failReason = context.getResources().getString(R.string.editor_caption_network_failed);
                    } else {
                        ScreenUtils.showToast(context, R.string.cloud_effect_use_failed);
                        failReason = context.getResources().getString(R.string.cloud_effect_use_failed);
                    }
                    reportCartoonStatistic("click", "fail", currentEffectId, failReason, "");
                    break;
                case LOADING:
                    Debugger.logDebug("Editor3DCartoonUIController", "dealDownloadData LOADING");
                    updateLoadingDialog(true);
                    break;
                default:
                    // Any other status also puts the previous selection back.
                    menuAdapter.setSelectedPosition(scrollPosition);

            }
        } else {
            Debugger.logError("Editor3DCartoonUIController", "dealDownloadData threeDCartonOperationResource == null");
        }
    }

    /**
     * Builds the loading dialog into alertDialog when it is null. Cancelling it stops the model's
     * use, puts the selection back and reports a click cancel. Showing or dismissing only happens
     * on a state change, so repeated LOADING values do not stack dialogs.
     */
    private void updateLoadingDialog(boolean showOrNot) {
        Debugger.logError("Editor3DCartoonUIController", "updateDialog showOrNot:" + showOrNot);
        if (alertDialog == null) {
            Debugger.logError("Editor3DCartoonUIController", "updateDialog mLoadingDialog == null");
            alertDialog = CustomDialogHelper.createLoadingDialog(context, context.getResources().getString(R.string.generating_cloud_effects), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    model.cancelUse();
                    menuAdapter.setSelectedPosition(scrollPosition);
                    reportCartoonStatistic("click", "cancel", currentEffectId, "", "");
                }
            });
        }

        if (showOrNot) {
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        } else if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (listener == null) {
            Debugger.logDebug("Editor3DCartoonUIController", "onClick mOn3DCartoonListener == null");
            return;
        }

        // Done reports "complete"; cancel reports "cancel" with load_cancel "cancel_click". Both
        // use the current effect id.
        if (view.getId() == R.id.editor_ai_editor_3d_carton_done) {
            listener.onDone();
            reportCartoonStatistic("complete", "complete", currentEffectId, "", "");
        } else if (view.getId() == R.id.editor_editor_3d_carton_cancel) {
            listener.onCancel();
            reportCartoonStatistic("cancel", "", currentEffectId, "", "cancel_click");
        } else if (view.getId() == R.id.template_multiple_data_load_view) {
            removeBottomViews();
        }

    }


    @Override
    public void onItemClicked(View view, final int position, final CloudEffectEntity entity) {
        super.onItemClicked(view, position, entity);
        // Clicking the already selected position, or clicking with no model, does nothing.
        if (model != null && position != menuAdapter.getSelectedPosition()) {
            runOperation(new DialogOperation() {
                @Override
                public void onCancel() {
                    menuAdapter.setSelectedPosition(scrollPosition);
                }

                @Override
                public void onConfirm() {
                    applyEffect(position, entity);
                }
            });
        }

    }

    /**
     * Stops the editor engine before the model applies the effect. currentEffectId is set first so
     * that result statistics refer to this effect. startTime is read after useCloudEffect returns.
     */
    public void applyEffect(int position, CloudEffectEntity entity) {
        state.getEditorEngine().stop();
        currentEffectId = entity.getCloudEffectId();
        model.useCloudEffect(position, context, entity);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onItemSelected(View view, int position, CloudEffectEntity entity, boolean isScrollOP) {
        super.onItemSelected(view, position, entity, isScrollOP);
    }

    @Override
    public void onItemUnselected(int position) {
        super.onItemUnselected(position);
    }

    /**
     * onUseResult receives true only when the result status is 0.
     */
    public interface On3DCartoonListener {
        void onUseResult(boolean isSuc, CloudEffectUseResultBean cloudEffectUseResultBean);

        void onDone();

        void onCancel();
    }

    /**
     * Connects the outcome of the consent chain to the clicked item: confirm applies the effect,
     * cancel puts the selection back.
     */
    interface DialogOperation {
        void onConfirm();

        void onCancel();
    }

    /**
     * load_duration is always endTime minus startTime, even for done and cancel events, so it
     * reflects the most recent use. load_result is only added for "click", load_fail only when the
     * result is "fail", and load_cancel only for "cancel". Nothing is reported when clipStatistics
     * is null.
     */
    public void reportCartoonStatistic(String operType, String loadResult, int effectId, String loadFail, String loadCancel) {
        long loadDuration = endTime - startTime;
        if (clipStatistics != null) {
            StatisticsEvent event = clipStatistics.createEvent("cartoon");
            event.putIntParam("cartoon_type", effectId);
            event.putParam("oper_type", operType);
            if ("click".equals(operType)) {
                event.putParam("load_result", loadResult);
                if ("fail".equals(loadResult)) {
                    event.putParam("load_fail", loadFail);
                }
            } else if ("cancel".equals(operType)) {
                event.putParam("load_cancel", loadCancel);
            }
            event.putLongParam("load_duration", loadDuration);
            clipStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    /**
     * Called with "0" and an empty value when the consent dialog is shown, and with "1" and "true"
     * or "false" when a button is pressed.
     */
    public void reportPopupStatistic(String operType, String valueSelect) {
        StatisticsEvent event = popupStatistics.createEvent("popup");
        event.putParam("oper_type", operType);
        event.putParam("value_select", valueSelect);
        event.putParam("item_id", "cartoon_auth_page");
        popupStatistics.report(event);
    }

    /**
     * Returns the complete-mode result unchanged.
     */
    private static Boolean unwrapResult(Boolean result) throws Exception {
        return result;
    }
}
