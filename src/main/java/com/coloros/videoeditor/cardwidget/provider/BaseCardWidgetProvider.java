/*
 * Shared provider base for the desktop cards. It owns a DesktopWidgetViewModel, decodes card codes
 * into CardInfo, asks the view model to load a card's data, and forwards the result to
 * processData, which subclasses override. initViewModel must run before loadData or the layout
 * commands, since they call the view model directly. Layout changes are written to the view model
 * before the switch or update command is posted, so the stored layout name follows what the card
 * shows. A refresh event on the LiveDataBus reaches dealRefreshDesktopCardData.
 */
package com.coloros.videoeditor.cardwidget.provider;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.cardwidget.data.BaseDesktopCardData;
import com.coloros.videoeditor.cardwidget.packer.BaseSoloopDesktopPacker;
import com.coloros.videoeditor.cardwidget.packer.IDesktopPackerListener;
import com.coloros.videoeditor.cardwidget.viewmodel.DesktopWidgetViewModel;
import com.oplus.cardwidget.domain.action.CardWidgetAction;
import com.oplus.cardwidget.serviceLayer.AppCardWidgetProvider;
import com.oplus.cardwidget.util.CardDataTranslaterKt;

import java.util.List;

public abstract class BaseCardWidgetProvider extends AppCardWidgetProvider {

    private static final String TAG = "BaseCardWidgetProvider";
    private static final String REFRESH_DESKTOP_CARD_DATA_EVENT = "refresh_desktop_card_data";

    /**
     * The context is cached in onCreate, and viewModel stays null until initViewModel runs.
     */
    Context context;
    DesktopWidgetViewModel viewModel;

    /**
     * The observer is registered with observeForever and no lifecycle owner, so every posted value
     * of the event calls dealRefreshDesktopCardData. The string value itself is not read.
     */
    private void subscribeRefreshEvent() {
        LiveDataBus.get().with(REFRESH_DESKTOP_CARD_DATA_EVENT, String.class).observeForever(new Observer() {
            @Override
            public void onChanged(Object o) {
                onRefreshEvent((String) o);
            }

            public void onRefreshEvent(String desktopName) {
                dealRefreshDesktopCardData();
            }
        });
    }

    public void initViewModel() {
        Debugger.logDebug(TAG, "initViewModel.");
        // The null check means the view model and the bus subscription are each created once per
        // provider instance, however often initViewModel is called.
        if (viewModel == null) {
            viewModel = new DesktopWidgetViewModel();
            subscribeRefreshEvent();
        }
    }

    public void dealRefreshDesktopCardData() {
        Debugger.logDebug(TAG, "dealRefreshDeskTopCardData, receive.");
        // Clears the event on the bus once it is received. Subclasses add the actual reload after
        // calling super.
        LiveDataBus.get().clear(REFRESH_DESKTOP_CARD_DATA_EVENT);
    }

    public void loadData(String code, String layoutName, boolean hasPermission) {
        CardInfo cardInfo = parseCardInfo(code);
        // The listener carries the same code, layout name and permission flag into processData, so
        // the result is handled for the card that asked for it.
        viewModel.loadData(cardInfo.cardType, cardInfo.cardId, cardInfo.cardHostId, hasPermission,
                new IDesktopPackerListener() {
                    @Override
                    public void onDataLoaded(Resource<List<BaseDesktopCardData>> listResource) {
                        processData(listResource, code, layoutName, hasPermission);
                    }
                });
    }

    /**
     * Empty hook; subclasses decide how the loaded data becomes a card update.
     */
    public void processData(Resource<List<BaseDesktopCardData>> listResource, String widgetCode, String layoutName,
            boolean hasPermission) {

    }

    @Override
    public void onPause(Context context, String paramString) {
        super.onPause(context, paramString);
        Debugger.logDebug(TAG, "onPause.");
    }

    @Override
    public void onDestroy(Context context, String paramString) {
        super.onDestroy(context, paramString);
        Debugger.logDebug(TAG, "onDestroy.");
    }

    @Override
    public void subscribed(Context context, String paramString) {
        super.subscribed(context, paramString);
        Debugger.logDebug(TAG, "subscribed.");
    }

    @Override
    public void unSubscribed(Context context, String paramString) {
        super.unSubscribed(context, paramString);
        Debugger.logDebug(TAG, "unSubscribed.");
    }

    @Override
    public boolean onCreate() {
        boolean onCreate = super.onCreate();
        // getContext is read after super.onCreate and kept in the context field.
        context = getContext();
        return onCreate;
    }

    @Override
    public void onCardCreate(Context context, String paramString) {
        super.onCardCreate(context, paramString);
        Debugger.logDebug(TAG, "onCardCreate.");
    }

    /**
     * 发送一个更新命令，实现卡片更新
     * @param packer
     * @param cardCode
     */
    public void postUpdateCommand(BaseSoloopDesktopPacker<? extends BaseDesktopCardData> packer, String cardCode) {
        Debugger.logDebug(TAG, "postUpdateCommand, base: begin update");
        CardWidgetAction.INSTANCE.postUpdateCommand(packer, cardCode);
    }

    /**
     * 发送一个卡片状态切换命令，实现样式切换
     * @param cardCode
     * @param layoutName
     */
    public void switchLayoutCommand(String cardCode, String layoutName) {
        Debugger.logDebug(TAG, "switchLayoutCommand, base: begin switch");
        CardInfo cardInfo = parseCardInfo(cardCode);
        // Storing the new layout name first lets later loads compare against the layout the card
        // will show.
        viewModel.updateDataLayoutName(cardInfo.cardType, cardInfo.cardId, layoutName);
        CardWidgetAction.INSTANCE.switchLayoutCommand(cardCode, layoutName);
    }

    public void postUpdateAndSwitchCommand(BaseSoloopDesktopPacker<? extends BaseDesktopCardData> packer,
                                           String cardCode,
                                           String layoutName) {
        Debugger.logDebug(TAG, "postUpdateAndSwitchCommand, base: begin update");
        CardInfo cardInfo = parseCardInfo(cardCode);
        viewModel.updateDataLayoutName(cardInfo.cardType, cardInfo.cardId, layoutName);
        // Records the layout, then posts the packer's data together with the layout switch in one
        // command.
        CardWidgetAction.INSTANCE.postUpdateCommand(packer, cardCode, layoutName);
    }

    @NonNull
    public CardInfo parseCardInfo(String cardCode) {
        // The card library's helpers each pull one value (id, type or host id) out of the code,
        // and every call returns a new CardInfo.
        int cardId = CardDataTranslaterKt.getCardId(cardCode);
        int cardType = CardDataTranslaterKt.getCardType(cardCode);
        int cardHostId = CardDataTranslaterKt.getHostId(cardCode);
        CardInfo cardInfo = new CardInfo();
        cardInfo.cardId = cardId;
        cardInfo.cardType = cardType;
        cardInfo.cardHostId = cardHostId;
        return cardInfo;
    }

    /**
     * Plain holder for the three values decoded from a card code.
     */
    public static class CardInfo {
        public int cardId;
        public int cardType;
        public int cardHostId;
    }
}
