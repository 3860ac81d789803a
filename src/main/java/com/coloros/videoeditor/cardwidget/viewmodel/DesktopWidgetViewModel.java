/*
 * Builds and stores desktop cards; each card is keyed by card type and card id and has a database
 * row holding its rotation position, layout name, param, memory and last update time. loadData
 * reads the stored position and builds one card, from story memories when story permission is
 * granted and otherwise from a template feed. It then saves the card's cover as a PNG and reports
 * a content URI to the listener. The constructor injects mTemplateProvider and gets the DAO that
 * the other methods use. updateCurrentShowCardData advances the stored position for the next load,
 * and deleteCardData removes the row and the card's cover files.
 */
package com.coloros.videoeditor.cardwidget.viewmodel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Size;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModel;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.BitmapUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.DrawableUtil;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.cardwidget.data.BaseDesktopCardData;
import com.coloros.videoeditor.cardwidget.data.CameraChoiceCardData;
import com.coloros.videoeditor.cardwidget.data.TemplateFeedCardData;
import com.coloros.videoeditor.cardwidget.database.DesktopCardDao;
import com.coloros.videoeditor.cardwidget.database.DesktopCardEntity;
import com.coloros.videoeditor.cardwidget.database.DesktopCardHelper;
import com.coloros.videoeditor.cardwidget.packer.IDesktopPackerListener;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.dataloader.strategy.MemoryData;
import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;
import com.coloros.videoeditor.template._api.ITemplateProvider;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.ui.main.moments.MyMomentModel;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * desktop widget view model
 */
public class DesktopWidgetViewModel extends ViewModel {
    private static final String TAG = "DesktopWidgetViewModel";
    /**
     * Content URI authority for cover files shared through FileProvider. It is evaluated once, at
     * class initialization, from the application context's package name plus ".FileProvider".
     */
    public static final String authority =
            BaseApplication.getAppContext().getPackageName() + ".FileProvider";
    /**
     * Not private, so the injector in the same package can assign it directly. It is set in the
     * constructor and used by loadData to query template feeds when story permission is absent.
     */
    ITemplateProvider mTemplateProvider;
    /**
     * DAO taken from the DesktopCardHelper singleton; every read and write of card rows here goes
     * through it.
     */
    private DesktopCardDao cardDao;

    public DesktopWidgetViewModel() {
        // ARouter must be initialized before inject, because inject resolves the "/template/api"
        // route to fill mTemplateProvider.
        ARouter.init(BaseApplication.getAppContext());
        ARouter.getInstance()
                .inject(this);
        cardDao = DesktopCardHelper.getInstance()
                .getDao();
    }

    /**
     * get Update Duration
     *
     * @return Duration
     */
    public long getUpdateDuration() {
        CommonConfigMgr configMgr =
                CommonConfigMgr.getInstance();
        // The interval is read as a string, with "43200000" as the fallback when the key is
        // absent.
        String duration = configMgr.getConfig("config_key_update_desktop_card_duration",
                String.valueOf(43200000L));

        // The same default is kept if parsing fails: a config value such as "12h" throws
        // NumberFormatException, so 43200000 is returned.
        long updateDuration = 43200000L;
        try {
            updateDuration = Long.parseLong(duration);
        } catch (NumberFormatException e) {
            Debugger.logDebug(TAG, "getUpdateDuration, error: get string is:"
                    + duration + ", but some wrong:" + e.getMessage());
        }

        Debugger.logDebug(TAG, "getUpdateDuration: " + updateDuration);
        return updateDuration;
    }

    /**
     * load data
     *
     * @param cardType       cardType
     * @param cardId         cardId
     * @param hostId         hostId
     * @param hasStoryPermission hasStoryPermission
     * @param listener       IDesktopPackerListener
     */
    public void loadData(int cardType, final int cardId, final int hostId,
                         final boolean hasStoryPermission,
                         final IDesktopPackerListener listener) {
        Debugger.logDebug(TAG, "loadData, cardId: " + cardId
                + ",cardType:" + cardType + ",hostId:" + hostId
                + ", hasPermission:" + hasStoryPermission);
        // Loading only goes on for overseas users running under the one package name compared
        // here. Otherwise the listener gets an empty Resource at once and no query is made.
        boolean isOversea = SystemUtils.isOverseaUser();
        String packageName = BaseApplication.getAppContext().getApplicationContext()
                .getPackageName();
        if (!isOversea
                || !"com.oplus.videoeditor".equals(packageName)) {
            Debugger.logDebug(TAG, "loadData, not suitable load desktop card");
            listener.onDataLoaded(Resource.<List<BaseDesktopCardData>>empty());
            return;
        }
        // Shared result list. The callbacks below add at most one card to it, and the error
        // handler hands it back to the listener, possibly empty.
        final List<BaseDesktopCardData> cards = new ArrayList<>();
        // Wrapped in a one-element array because anonymous classes may only capture effectively
        // final locals, yet the feed branch must reset the position to 0 when it is past the end.
        final int[] currentPosition = {getCurrentPosition(cardType, cardId)};
        Debugger.logDebug(TAG, "loadData: currentPosition:" + currentPosition[0]);
        // No subscribeOn is applied to this Single, so the create callback runs on the thread that
        // calls loadData. The emitter is completed later from the memory or feed callback.
        Single
                .create(new SingleOnSubscribe<List<BaseDesktopCardData>>() {
                    @Override
                    public void subscribe(final
                                          SingleEmitter<List<BaseDesktopCardData>> emitter)
                            throws Exception {
                        if (hasStoryPermission) {
                            // story permission, refresh camera's choice
                            Debugger.logDebug(TAG, "loadData, begin storyMemory.");
                            // Memories load asynchronously. The callback turns them into a camera
                            // choice card, and a null, empty or unusable list becomes an error, so
                            // the listener receives Resource.error.
                            MyMomentModel.loadForDesktopCard(cardType, cardId, hostId,
                                    new MyMomentModel.OnDataLoadListener() {
                                        @Override
                                        public void onDataLoaded(List<MemoryData> memoryDataList) {
                                            Debugger.logDebug(TAG, "loadData, onLoad; receive success!");
                                            // Scans from the stored position for a usable memory
                                            // and adds one card to cards; it returns false when no
                                            // memory qualifies.
                                            boolean status = processCameraChoiceData(memoryDataList,
                                                    currentPosition[0], cards);
                                            Debugger.logDebug(TAG, "loadData, onLoad; status:" + status);
                                            if (status) {
                                                emitter.onSuccess(cards);
                                            } else {
                                                emitter.onError(new Throwable("refresh memory, error! list is empty."));
                                            }
                                        }
                                    });
                        } else {
                            Debugger.logDebug(TAG, "loadData, begin recommend feed.");
                            // Queries the feed with the fixed arguments shown; only the single
                            // entry at the stored position becomes a card.
                            mTemplateProvider.queryVideoFeeds("2", 10, 0)
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<VideoFeed>() {
                                        @Override
                                        public void accept(VideoFeed videoFeed) throws Exception {
                                            if (videoFeed != null
                                                    && videoFeed.getFeedList() != null
                                                    && videoFeed.getFeedList().size() != 0) {
                                                List<VideoFeedVO> list = videoFeed.getFeedList();
                                                // Wraps an out-of-range position: a stored position
                                                // of 10 with 10 feeds resets to index 0, and the
                                                // card records the index actually used.
                                                if (currentPosition[0] >= list.size()) {
                                                    currentPosition[0] = 0;
                                                }
                                                VideoFeedVO data = list.get(currentPosition[0]);
                                                TemplateFeedCardData cardData =
                                                        new TemplateFeedCardData();
                                                cardData.cardTitle = data.getTitle();
                                                cardData.imageUrl = data.getCoverFileUrl();
                                                cardData.feedId = data.getFeedId();
                                                // The TemplateFeedCardData branch in the subscriber
                                                // below loads the cover without reading this field.
                                                cardData.coverFileType = 2;
                                                cardData.currentPosition = currentPosition[0];
                                                cards.add(cardData);
                                                emitter.onSuccess(cards);
                                            } else {
                                                Debugger.logDebug(TAG, "loadData, videoFeed is null or empty.");
                                                // A null feed or an empty list becomes an error, so
                                                // the listener receives Resource.error with the
                                                // still-empty cards list.
                                                emitter.onError(new Throwable("videoFeed is null or empty"));
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            Debugger.logDebug(TAG, "loadData, error:"
                                                    + throwable.getMessage());
                                            // Feed query failures are forwarded to the outer
                                            // Single, so its error handler reports them.
                                            emitter.onError(throwable);
                                        }
                                    });
                        }
                    }
                })
                .subscribe(new Consumer<List<BaseDesktopCardData>>() {
                    @Override
                    public void accept(List<BaseDesktopCardData> list) throws Exception {
                        Debugger.logDebug(TAG, "loadData, subscribe accept, received.");
                        // Reports Resource.error carrying the list itself when nothing was
                        // produced.
                        if (list == null || list.isEmpty()) {
                            Debugger.logDebug(TAG, "loadData, subscribe accept, list is empty or null.");
                            listener.onDataLoaded(Resource.error("list is empty or null", list));
                            return;
                        }
                        // Only the first card is inspected. Its class decides how the cover is
                        // fetched, and the listener is notified only after the cover file is saved
                        // and its URI set.
                        BaseDesktopCardData baseDesktopCardData = list.get(0);
                        if (baseDesktopCardData instanceof CameraChoiceCardData) {
                            Debugger.logDebug(TAG, "loadData, subscribe accept, CameraChoiceCardData.");
                            final CameraChoiceCardData cardData = (CameraChoiceCardData) baseDesktopCardData;
                            int coverFileType = cardData.coverFileType;
                            Debugger.logDebug(TAG, "loadData, subscribe accept, coverFileType:" + coverFileType);
                            // coverFileType comes from the cover MediaItem's media type. Value 2
                            // loads the file at 800x800 through loadWithSizeAndListener; other
                            // values take the frame at time 0 with loadVideoFrame.
                            if (2 == coverFileType) {
                                ImageLoader.getInstance().loadWithSizeAndListener(BaseApplication
                                                .getInstance().getContext(), cardData.imageUrl, true,
                                        new Size(800, 800),
                                        new ImageLoader.OnBitmapDownloadListener() {
                                            @Override
                                            public void onResourceReady(Drawable drawable) {
                                                Bitmap bitmap = DrawableUtil.toBitmap(drawable);
                                                // Saves the bitmap as
                                                // cover_<type>_<id>_<position>.png and sets the
                                                // returned URI on the card before success is
                                                // reported with the whole list.
                                                Uri uri = dealDownloadImage(bitmap, cardType, cardId,
                                                        cardData.currentPosition);
                                                Debugger.logDebug(TAG, "1loadData, subscribe accept, uri:"
                                                        + uri);
                                                cardData.coverUri = uri;
                                                listener.onDataLoaded(Resource.success(list));
                                            }
                                        });
                            } else {
                                ImageLoader.getInstance().loadVideoFrame(BaseApplication.getInstance().getContext(),
                                        cardData.imageUrl, 0L, new Size(800, 800), true
                                        , new ImageLoader.OnBitmapDownloadListener() {
                                            @Override
                                            public void onResourceReady(Drawable drawable) {
                                                Bitmap bitmap = DrawableUtil.toBitmap(drawable);
                                                // Same save-and-report steps as the branch above,
                                                // applied to the extracted frame.
                                                Uri uri = dealDownloadImage(bitmap,
                                                        cardType, cardId, cardData.currentPosition);
                                                Debugger.logDebug(TAG, "2loadData, subscribe accept, uri:"
                                                        + uri);
                                                cardData.coverUri = uri;
                                                listener.onDataLoaded(Resource.success(list));
                                            }
                                        });
                            }
                        } else if (baseDesktopCardData instanceof TemplateFeedCardData) {
                            Debugger.logDebug(TAG, "loadData, subscribe accept, TemplateFeedCardData.");
                            final TemplateFeedCardData cardData = (TemplateFeedCardData) baseDesktopCardData;
                            // Template covers are loaded with Size(0, 0) and the false flag,
                            // unlike the 800x800 settings used for camera choice covers.
                            ImageLoader.getInstance().loadWithSizeAndListener
                                    (BaseApplication.getInstance().getContext(),
                                    cardData.imageUrl, false,
                                    new Size(0, 0), new ImageLoader.OnBitmapDownloadListener() {
                                        @Override
                                        public void onResourceReady(Drawable drawable) {
                                            Bitmap bitmap = DrawableUtil.toBitmap(drawable);
                                            Uri uri = dealDownloadImage(bitmap, cardType, cardId,
                                                    cardData.currentPosition);
                                            Debugger.logDebug(TAG, "3loadData, subscribe accept, uri:"
                                                    + uri);
                                            cardData.coverUri = uri;
                                            listener.onDataLoaded(Resource.success(list));
                                        }
                                    });
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logError(TAG, "loadData, subscribe accept, error:"
                                + throwable.getMessage());
                        // Errors from either branch end here. The listener still gets the cards
                        // list, which may be empty.
                        listener.onDataLoaded(Resource.error(throwable.getMessage(), cards));
                    }
                });
    }


    /**
     * add card data to database.
     *
     * @param cardId         cardId
     * @param cardType       cardType
     * @param cardHostId     cardHostId
     * @param layoutName     layoutName
     * @param currentPicPath currentPicPath
     */
    public void addCardData(int cardId, int cardType, int cardHostId, String layoutName,
                            String currentPicPath) {
        // New rows start at position 0, so the first load shows the first memory or feed entry;
        // the picture path is stored as the row's param.
        DesktopCardEntity cardEntity = new DesktopCardEntity();
        cardEntity.setCardId(cardId);
        cardEntity.setCardType(cardType);
        cardEntity.setCardHostId(cardHostId);
        cardEntity.setCurrentPosition(0);
        cardEntity.setLayoutName(layoutName);
        cardEntity.setParam(currentPicPath);
        Debugger.logDebug(TAG, "addCardData, entity:" + cardEntity.toString());
        // The insert result is only logged and is not reported to the caller.
        long result = cardDao.insertCard(cardEntity);
        Debugger.logDebug(TAG, "result:" + result);
    }

    /**
     * update card data, insert it when it is not in database yet.
     *
     * @param cardType cardType
     * @param cardId   cardId
     */
    public void updateCardData(int cardType, int cardId, String layoutName, String currentPicPath) {
        long result;
        // Upsert by card type and id. An existing row keeps its other fields but has its position
        // reset to 0 and its layout name and param replaced; a missing row is inserted with those
        // values.
        DesktopCardEntity entity = cardDao.getCardByKey(cardType, cardId);
        if (entity == null) {
            entity = new DesktopCardEntity();
            entity.setCardId(cardId);
            entity.setCardType(cardType);
            entity.setCardType(cardType);
            entity.setCurrentPosition(0);
            entity.setLayoutName(layoutName);
            entity.setParam(currentPicPath);
            result = cardDao.insertCard(entity);
        } else {
            entity.setCurrentPosition(0);
            entity.setLayoutName(layoutName);
            entity.setParam(currentPicPath);
            result = cardDao.updateCard(entity);
        }

        Debugger.logDebug(TAG, "updateCardData, result: + " + result + ", entity:" + entity.toString());
    }

    /**
     * on card deletion, update its entity and remove its cover file.
     *
     * @param cardType cardType
     * @param cardId   cardId
     */
    public void deleteCardData(int cardType, int cardId) {
        Debugger.logDebug(TAG, "deleteCardData, cardId:" + cardId + ", cardType:" + cardType);
        // Without a row the method returns early, so cover files are only removed for cards that
        // have a row.
        DesktopCardEntity entity = cardDao.getCardByKey(cardType, cardId);
        if (entity == null) {
            return;
        }
        // delete the row
        cardDao.delete(entity);
        // delete file
        removeCoverFile(cardType, cardId);
    }

    /**
     * get current show position.
     *
     * @param cardType cardType
     * @param cardId   cardId
     */
    public int getCurrentPosition(int cardType, int cardId) {
        // Returned unchanged; loadData's feed branch and dealMemoryData each wrap a value past the
        // end of their list back to 0.
        int pos = cardDao.getCurrentPosition(cardType, cardId);
        Debugger.logDebug(TAG, "getCurrentPosition, pos:" + pos);
        return pos;
    }

    /**
     * update current show data to database.
     *
     * @param memory   Memory, can be null
     * @param imageUrl imageUrl, can be null
     */
    public void updateCurrentShowCardData(int cardType, int cardId,
                                          int currentPosition, String imageUrl,
                                          MemoryData memory) {
        DesktopCardEntity entity = cardDao.getCardByKey(cardType, cardId);
        Debugger.logDebug(TAG, "updateCurrentShowCardData, entity:" + entity);
        if (entity == null) {
            return;
        }
        Debugger.logDebug(TAG, "updateCurrentShowCardData, currentPosition:" + currentPosition);
        // Stores the next index, not the shown one. After position 3 of a four-item list is shown,
        // 4 is stored, and the next loadData wraps it to 0.
        entity.setCurrentPosition(currentPosition + 1);
        // Read back by getLastUpdateTime in the same System.currentTimeMillis units.
        entity.setLastUpdateTime(System.currentTimeMillis());
        // param is overwritten even with null, so the memory-only overload clears it.
        entity.setParam(imageUrl);
        if (memory != null) {
            // The memory is saved with the row; a null memory clears it instead, so the image-only
            // overload drops any earlier memory.
            entity.setMemory(memory.getMemory());
        } else {
            entity.setMemory((StoryMemory) null);
        }
        cardDao.updateCard(entity);
    }

    /**
     * Memory-only variant: it passes a null imageUrl, which clears param.
     */
    public void updateCurrentShowCardData(int cardType, int cardId,
                                          int currentPosition, MemoryData memory) {
        updateCurrentShowCardData(cardType, cardId, currentPosition, null, memory);
    }

    /**
     * Image-only variant: it passes a null memory, which clears the stored memory.
     */
    public void updateCurrentShowCardData(int cardType, int cardId,
                                          int currentPosition, String imageUrl) {
        updateCurrentShowCardData(cardType, cardId, currentPosition, imageUrl,
                (MemoryData) null);
    }

    /**
     * get last update time
     *
     * @param cardType cardType
     * @param cardId   cardId
     * @return time
     */
    public long getLastUpdateTime(int cardType, int cardId) {
        DesktopCardEntity entity = cardDao.getCardByKey(cardType, cardId);
        Debugger.logDebug(TAG, "getLastUpdateTime, entity:" + entity);
        // Returns 0 for a card without a row, which is earlier than any time stored from
        // System.currentTimeMillis.
        if (entity == null) {
            return 0;
        }
        return entity.getLastUpdateTime();
    }

    /**
     * update layout' name.
     *
     * @param cardType   cardType
     * @param cardId     cardId
     * @param layoutName layoutName
     */
    public void updateDataLayoutName(int cardType, int cardId, String layoutName) {
        Debugger.logDebug(TAG, "updateDataLayoutName, cardType:" + cardType
                + ", cardId:" + cardId + ", layoutName:" + layoutName);
        // Does nothing when the card has no row; only the layout name changes on an existing row.
        DesktopCardEntity entity = cardDao.getCardByKey(cardType, cardId);
        Debugger.logDebug(TAG, "updateDataLayoutName, entity:" + entity);
        if (entity == null) {
            return;
        }
        entity.setLayoutName(layoutName);
        cardDao.updateCard(entity);
    }

    /**
     * get layout name by card type and card id.
     *
     * @return layout name
     */
    public String getDataLayoutName(int cardType, int cardId) {
        String layoutName = cardDao.getLayoutName(cardType, cardId);
        Debugger.logDebug(TAG, "getDataLayoutName, layoutName:" + layoutName);
        return layoutName;
    }

    /**
     * get all card data
     */
    public List<DesktopCardEntity> getAllCardData() {
        // The size is logged directly, so this relies on the DAO returning a non-null list.
        List<DesktopCardEntity> cardEntities = cardDao.getAllCards();
        Debugger.logDebug(TAG, "getAllCardData: size:" + cardEntities.size());
        return cardEntities;
    }

    private boolean processCameraChoiceData(List<MemoryData> memoryDataList,
                                            int currentPosition, List<BaseDesktopCardData> cards) {
        // A null or empty list yields false, which loadData turns into an error emission. This
        // guard also keeps dealMemoryData from ever being called with an empty list.
        if (memoryDataList == null || memoryDataList.size() == 0) {
            return false;
        }
        MemoryDataInfo dataInfo = dealMemoryData(memoryDataList, currentPosition);
        Debugger.logDebug(TAG, "processCameraChoiceData: dataInfo result:" + dataInfo.status);

        // Only status 0 means a usable memory was found. The card takes its title and cover from
        // that memory and records the index chosen.
        if (dataInfo.status == 0) {
            MemoryData memoryData = dataInfo.memoryData;
            CameraChoiceCardData cameraChoiceCardData = new CameraChoiceCardData();
            cameraChoiceCardData.cardTitle = memoryData.getMemory().title;
            MediaItem mediaItem = memoryData.getMemory().getCover();
            cameraChoiceCardData.imageUrl = mediaItem.getFilePath();
            // Copied into coverFileType, which loadData's subscriber uses to choose between
            // loadWithSizeAndListener and loadVideoFrame.
            cameraChoiceCardData.coverFileType = mediaItem.getMediaType();
            cameraChoiceCardData.currentPosition = dataInfo.position;
            cameraChoiceCardData.memoryData = memoryData;
            cards.add(cameraChoiceCardData);
            return true;
        }
        return false;
    }

    /**
     * Result of dealMemoryData. status is -1 before any check, 0 when the memory at position is
     * usable, and 1 when the last memory checked was skipped and the scan ended without a usable
     * one.
     */
    class MemoryDataInfo {
        int position;
        int status = -1;
        MemoryData memoryData;
    }

    /**
     * find the first usable memory from the given position on, wrapping around the list.
     */
    private MemoryDataInfo dealMemoryData(List<MemoryData> memories, int currentPosition) {
        Debugger.logDebug(TAG, "dealMemoryData, begin deal.");
        MemoryDataInfo dataInfo = new MemoryDataInfo();
        // Positions past the end restart at 0: a stored 5 with four memories starts the scan at
        // index 0.
        if (currentPosition >= memories.size()) {
            currentPosition = 0;
        }
        int index = currentPosition;
        // A memory is usable when it has a Memory object and at least three items. With four
        // memories, a start at 0 and only index 1 usable: index 0 is skipped with status 1, index
        // 1 sets status 0, and the loop returns position 1. If none is usable, the index wraps
        // back to the start and status 1 is returned.
        do {
            MemoryData memoryData = memories.get(index);
            dataInfo.memoryData = memoryData;
            dataInfo.position = index;
            dataInfo.status = -1;
            List<MediaItem> items = memoryData.getItems();
            if (memoryData.getMemory() == null || items == null
                    || items.size() < 3) {
                // continue in a do-while jumps to the loop condition, so wrapping back to
                // currentPosition ends the scan after exactly one full pass.
                index++;
                index = index % (memories.size());
                dataInfo.status = 1;
                continue;
            }
            if (dataInfo.status == -1) {
                dataInfo.status = 0;
            }
        } while (index != currentPosition && dataInfo.status != 0);

        return dataInfo;
    }

    private Uri dealDownloadImage(Bitmap bitmap, int cardType, int cardId,
                                  int currentPosition) {
        Debugger.logDebug(TAG, "dealDownloadImage, cardType:" + cardType
                + ", cardId:"
                + cardId + " image bitmap:" + bitmap);
        // Covers live in a desktopImage folder under the app files directory. The position is part
        // of the name, so type 1, id 7 and position 2 give cover_1_7_2.png.
        String path = FileUtil.getFilesDirPath() + File.separator + "desktopImage";
        String fileName = "cover_" + cardType + "_" + cardId + "_" + currentPosition + ".png";
        BitmapUtils.saveBitmapToDir(bitmap, path, fileName, true);
        // The file is exposed through FileProvider with the authority defined above, so other
        // processes can read it through the URI rather than the raw path.
        Uri uri = FileProvider.getUriForFile(BaseApplication.getInstance().getContext(),
                authority,
                new File(path, fileName));
        Debugger.logDebug(TAG, "dealDownloadImage, subscribe accept, uri:" + uri);
        return uri;
    }

    private void removeCoverFile(int cardType, int cardId) {
        String path = FileUtil.getFilesDirPath() + File.separator + "desktopImage";
        // Deletes the name without a position first, then every cover_<type>_<id>_*.png that
        // dealDownloadImage may have written.
        String fileName = "cover_" + cardType + "_" + cardId + ".png";
        FileUtil.deleteFile(new File(path, fileName));
        File[] files = new File(path).listFiles();
        // listFiles returns null when the folder is missing or can't be read; in that case only
        // the first deletion was attempted.
        if (files == null) {
            return;
        }
        // The trailing underscore keeps one card from matching another card's files: the prefix
        // cover_1_1_ does not match cover_1_12_0.png.
        String prefix = "cover_" + cardType + "_" + cardId + "_";
        for (File file : files) {
            if (file.getName().startsWith(prefix) && file.getName().endsWith(".png")) {
                FileUtil.deleteFile(file);
            }
        }
    }
}
