/*
 * Provider for the camera-choice and template-feed desktop cards. On resume, or for each stored
 * card when a refresh event arrives, beginLoadData picks the card's layout. Unauthorized apps get
 * the permission layout; otherwise the card uses the camera-choice layout, and the load is skipped
 * while a camera-choice card is still within the view model's update duration. Loaded data comes
 * back through processData, which packs the first item with the packer matching its type, or falls
 * back to the empty layout. Subscribing and unsubscribing add and delete the card's record in the
 * view model, which stores each card's layout name, last update time and shown item.
 */
package com.coloros.videoeditor.cardwidget.provider;

import android.content.Context;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.cardwidget.data.BaseDesktopCardData;
import com.coloros.videoeditor.cardwidget.data.CameraChoiceCardData;
import com.coloros.videoeditor.cardwidget.data.EmptyCardData;
import com.coloros.videoeditor.cardwidget.data.PermissionCardData;
import com.coloros.videoeditor.cardwidget.data.TemplateFeedCardData;
import com.coloros.videoeditor.cardwidget.database.DesktopCardEntity;
import com.coloros.videoeditor.cardwidget.packer.CameraChoiceDesktopPacker;
import com.coloros.videoeditor.cardwidget.packer.EmptyDeskTopPacker;
import com.coloros.videoeditor.cardwidget.packer.PermissionDesktopPacker;
import com.coloros.videoeditor.cardwidget.packer.TemplateFeedDesktopPacker;
import com.coloros.videoeditor.gallery.dataloader.strategy.MemoryData;

import java.util.List;

public class SoloopCardWidgetProvider extends BaseCardWidgetProvider {

    private static final String TAG = "SoloopCardWidgetProvider";
    /**
     * Layout asset names. beginLoadData and showEmpty compare against them to decide whether a
     * layout switch is needed.
     */
    private static final String JSON_CAMERA_CHOICE = "json/cameraChoice.json";
    private static final String JSON_PERMISSION = "json/permission.json";
    private static final String JSON_EMPTY = "json/empty.json";

    @Override
    public String getCardLayoutName(String paramString) {
        Debugger.logDebug(TAG, "getCardLayoutName.");
        String layout = "";
        CardInfo cardInfo = parseCardInfo(paramString);
        Debugger.logDebug(TAG, "getCardLayoutName, cardId=" + cardInfo.cardId + ", cardType:" + cardInfo.cardType);

        // Types 64 and 65 use the camera-choice layout. Any other type gets an empty layout name,
        // which is still recorded below.
        if (cardInfo.cardType == 64 || cardInfo.cardType == 65) {
            layout = JSON_CAMERA_CHOICE;
        } else {
            Debugger.logDebug(TAG, "getCardLayoutName, widgetCode:" + paramString);
        }

        // Every call records the card in the view model with this layout, so subscribed and
        // beginLoadData also write that record when they call this method.
        viewModel.addCardData(cardInfo.cardId, cardInfo.cardType, cardInfo.cardHostId, layout, null);
        Debugger.logDebug(TAG, "getCardLayoutName, layoutName:" + layout);
        return layout;
    }

    @Override
    public void onCardCreate(Context context, String callBackId) {
        super.onCardCreate(context, callBackId);
    }

    @Override
    public boolean onCreate() {
        Debugger.logDebug(TAG, "onCreate.");
        // The view model and the refresh subscription are set up before the base onCreate caches
        // the context.
        initViewModel();
        return super.onCreate();
    }

    @Override
    public void subscribed(Context context, String paramString) {
        super.subscribed(context, paramString);
        CardInfo cardInfo = parseCardInfo(paramString);
        // getCardLayoutName records the card as well before it returns the layout used here.
        viewModel.addCardData(cardInfo.cardId, cardInfo.cardType, cardInfo.cardHostId, getCardLayoutName(paramString), null);
    }

    @Override
    public void unSubscribed(Context context, String paramString) {
        super.unSubscribed(context, paramString);
        CardInfo cardInfo = parseCardInfo(paramString);
        // Removes the card's record, so refresh events no longer reload it.
        viewModel.deleteCardData(cardInfo.cardType, cardInfo.cardId);
    }

    @Override
    public void onResume(final Context context, final String paramString) {
        // Every resume goes through beginLoadData, which may post a layout switch or skip the load
        // if the card was updated recently. The base onResume is not called.
        beginLoadData(context, paramString);
    }

    @Override
    public void onPause(Context context, String paramString) {
        super.onPause(context, paramString);
    }

    @Override
    public void dealRefreshDesktopCardData() {
        super.dealRefreshDesktopCardData();
        // reload every stored card
        List<DesktopCardEntity> entityList = viewModel.getAllCardData();
        if (entityList != null && !entityList.isEmpty()) {
            Debugger.logDebug(TAG, "dealFromCTAListenerEvent\uff0c entityList:" + entityList.size());
            for (DesktopCardEntity cardEntity : entityList) {
                // Rebuilds a card code as type&id&hostId, which beginLoadData then decodes with
                // parseCardInfo. For example, type 64, id 3 and host 1 give 64&3&1.
                String code = cardEntity.getCardType() + "&" + cardEntity.getCardId() + "&" + cardEntity.getCardHostId();
                beginLoadData(getContext(), code);
            }
        }
    }

    @Override
    public void processData(Resource<List<BaseDesktopCardData>> listResource, String widgetCode, String layoutName,
            boolean hasPermission) {
        Debugger.logDebug(TAG, "processData, begin process.");
        CardInfo cardInfo = parseCardInfo(widgetCode);
        // A missing resource and an empty list both fall back to the empty layout.
        if (listResource == null) {
            Debugger.logError(TAG, "processData, loadData, onDataChanged: listResource null.");
            showEmpty(widgetCode, layoutName, hasPermission);
            return;
        }

        List<BaseDesktopCardData> dataList = listResource.data;
        if (dataList == null || dataList.isEmpty()) {
            Debugger.logError(TAG, "processData, loadData, onDataChanged: dataList empty.");
            showEmpty(widgetCode, layoutName, hasPermission);
            return;
        }

        // Only the first item is shown, and the rest of the list is ignored.
        BaseDesktopCardData baseData = dataList.get(0);

        // Each branch posts an update with the matching packer, then stores the shown item's
        // position together with its memory data or feed id. Data of any other type posts nothing.
        if (baseData instanceof CameraChoiceCardData) {
            Debugger.logDebug(TAG, "processData, loadData, CameraChoiceCardData.");
            CameraChoiceCardData cameraData = (CameraChoiceCardData) baseData;
            CameraChoiceDesktopPacker cameraPacker = new CameraChoiceDesktopPacker(cameraData, cardInfo.cardId,
                    cardInfo.cardType, cardInfo.cardHostId);
            postUpdateCommand(cameraPacker, widgetCode);
            MemoryData memoryData = cameraData.memoryData;
            viewModel.updateCurrentShowCardData(cardInfo.cardType, cardInfo.cardId, baseData.currentPosition,
                    memoryData);
        } else if (baseData instanceof TemplateFeedCardData) {
            Debugger.logDebug(TAG, "processData, loadData, TemplateFeedCardData.");
            TemplateFeedCardData templateFeedCardData = (TemplateFeedCardData) baseData;
            TemplateFeedDesktopPacker templateFeedDesktopPacker = new TemplateFeedDesktopPacker(templateFeedCardData,
                    cardInfo.cardId, cardInfo.cardType, cardInfo.cardHostId);
            postUpdateCommand(templateFeedDesktopPacker, widgetCode);
            viewModel.updateCurrentShowCardData(cardInfo.cardType, cardInfo.cardId, baseData.currentPosition,
                    templateFeedCardData.feedId);
        }
    }

    private void beginLoadData(final Context context, final String paramString) {
        // Ensures the view model exists, since onResume reaches here directly; repeat calls do
        // nothing.
        initViewModel();
        Debugger.logDebug(TAG, "beginLoadData.");
        CardInfo cardInfo = parseCardInfo(paramString);

        Debugger.logDebug(TAG, "beginLoadData, cardId=" + cardInfo.cardId + ", cardType:" + cardInfo.cardType);
        boolean versionUnauthorized = AppUtil.getInstance().getAppGlobal().getAuthorizationChecker().isUnauthorized();
        Debugger.logDebug(TAG, "beginLoadData, isUnauthorized:" + versionUnauthorized);
        boolean hasPermission = Utils.checkStoragePermission(context);
        Debugger.logDebug(TAG, "beginLoadData, hasPermission:" + hasPermission);
        // The stored layout name decides below whether to throttle the load or switch back to the
        // camera-choice layout.
        String layoutName = viewModel.getDataLayoutName(cardInfo.cardType, cardInfo.cardId);
        // When the app is unauthorized, the card is switched to the permission layout and no data
        // is loaded.
        if (versionUnauthorized) {
            Debugger.logDebug(TAG, "beginLoadData, unauthorized layout.");
            // getCardLayoutName records this type's layout before the permission layout replaces it on screen.
            viewModel.updateCardData(cardInfo.cardType, cardInfo.cardId, getCardLayoutName(paramString), null);
            postUpdateAndSwitchCommand(
                    new PermissionDesktopPacker(new PermissionCardData(), cardInfo.cardId, cardInfo.cardType,
                            cardInfo.cardHostId), paramString, JSON_PERMISSION);
            return;
        }
        // A camera-choice card skips loading while it is inside the update window. With
        // lastUpdateTime 10000, now 15000 and a duration of 60000, 5000 < 60000, so it returns. A
        // lastUpdateTime of 0 always loads.
        if (JSON_CAMERA_CHOICE.equals(layoutName)) {
            long lastUpdateTime = viewModel.getLastUpdateTime(cardInfo.cardType, cardInfo.cardId);
            Debugger.logDebug(TAG, "beginLoadData, lastUpdateTime:" + lastUpdateTime);

            if (lastUpdateTime != 0 && System.currentTimeMillis() - lastUpdateTime < viewModel.getUpdateDuration()) {
                Debugger.logDebug(TAG, "beginLoadData. has not up to date yet.");
                return;
            }
        } else {
            // Any other stored layout, such as the permission or empty one, is switched back to
            // camera choice before the load.
            layoutName = JSON_CAMERA_CHOICE;
            switchLayoutCommand(paramString, layoutName);
        }

        // loadData reports back through processData with this layout name and permission flag.
        loadData(paramString, layoutName, hasPermission);
    }

    private void showEmpty(String widgetCode, String layoutName, boolean hasPermission) {
        Debugger.logDebug(TAG, "showEmpty.");
        CardInfo cardInfo = parseCardInfo(widgetCode);
        // A card already on the empty layout gets no new command. The packer's noMaterial flag is
        // set from hasPermission, so true shows the no-material tip and false shows the
        // no-recommend tip.
        if (!JSON_EMPTY.equals(layoutName)) {
            postUpdateAndSwitchCommand(
                    new EmptyDeskTopPacker(new EmptyCardData(), cardInfo.cardId, cardInfo.cardType,
                            cardInfo.cardHostId, hasPermission),
                    widgetCode, JSON_EMPTY);
        }
    }

}
