/*
 * Fetches caption template categories and lists from the remote service and mirrors them into the
 * local table through CaptionTemplateTableHelper. It also downloads and unpacks a template's zip
 * and parses its config.json into CaptionTemplateData. The list and single-template requests run
 * on the io scheduler and reconcile the table in doOnSuccess on the single scheduler. They turn
 * errors into placeholders and then answer from the table, so callers still get stored rows when
 * the network fails. A typical order is getTemplatesByCategory or getTemplateById, then
 * downloadTemplate, then parseTemplate off the main thread.
 */
package com.coloros.videoeditor.captiontemplate.repository;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.soloop_assert.AndroidAssert;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.Utils;
import com.coloros.common.utils.ZipUtil;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.captiontemplate.api.CaptionTemplateService;
import com.coloros.videoeditor.captiontemplate.dao.CaptionTemplateTableHelper;
import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateBean;
import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateCategoryBean;
import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateEntity;
import com.coloros.videoeditor.captiontemplate.strategy.CaptionTemplateStrategy;
import com.coloros.videoeditor.captiontemplate.strategy.CaptionTemplateStrategyParseAdapter;
import com.coloros.videoeditor.captiontemplate.strategy.data.CaptionTemplateData;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Caption template repository.
 */
public class CaptionTemplateRepository {
    private static final String TAG = "CaptionTemplateRepository";

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile CaptionTemplateRepository sInstance;

    private CaptionTemplateService mService;

    /**
     * Parser used by parseTemplate; the registered adapter handles any CaptionTemplateStrategy
     * value met while reading config.json.
     */
    private Gson mGson;

    private CaptionTemplateRepository() {
        mGson = new GsonBuilder()
                .registerTypeAdapter(CaptionTemplateStrategy.class, new CaptionTemplateStrategyParseAdapter())
                .serializeNulls()
                .enableComplexMapKeySerialization()
                .disableHtmlEscaping()
                .create();

        // Proxy for the remote caption template endpoints, built once and shared by every request
        // this instance makes.
        mService = WebServiceFactory.getInstance().create(CaptionTemplateService.class);
    }

    /**
     * 获取CaptionTemplateRepository实例.
     *
     * @return CaptionTemplateRepository实例
     */
    public static CaptionTemplateRepository getInstance() {
        // The first check avoids locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building one.
        if (sInstance == null) {
            synchronized (CaptionTemplateRepository.class) {
                if (sInstance == null) {
                    sInstance = new CaptionTemplateRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * 网络请求获取字幕模板目录列表.
     *
     * @return 字幕模板分类列表
     */
    public Single<List<CaptionTemplateCategoryBean>> getCategories() {
        // The service result is passed through with no caching and no error fallback, so network
        // errors reach the subscriber.
        return mService
                .getCategoryList()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single());
    }

    /**
     * 网络请求获取字幕模板列表.
     *
     * @param categoryId 模板分类id
     * @return 模板列表
     */
    public Single<List<CaptionTemplateEntity>> getTemplatesByCategory(final int categoryId) {
        Debugger.logDebug(TAG, "getCaptionTemplateListByCategoryId, category id : " + categoryId);
        return mService
                .getTemplateListByCategoryId(categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .doOnSuccess(list -> {
                    if (list == null) {
                        Debugger.logError(TAG, "getCaptionTemplateListByCategoryId, doOnSuccess list is null");
                        return;
                    }
                    deleteInvalidTemplates(list, categoryId);
                    localizeTemplates(list);
                })
                .onErrorReturn(throwable -> {
                    Debugger.logError(TAG, "getCaptionTemplateListByCategoryId, onErrorReturn : "
                            + throwable.getMessage());
                    return new ArrayList<CaptionTemplateBean>();
                })
                .map(list -> {
                    List<CaptionTemplateEntity> localList = CaptionTemplateTableHelper
                            .getInstance().getEntityByCategoryId(categoryId);
                    Debugger.logDebug(TAG, "getCaptionTemplateListByCategoryId, map size : "
                            + (localList == null ? 0 : localList.size()));

                    if (localList != null && !localList.isEmpty()) {
                        // Sorts by ascending position; for example, positions 3, 1, 2 come back as
                        // 1, 2, 3.
                        Collections.sort(localList, new Comparator<CaptionTemplateEntity>() {
                            @Override
                            public int compare(CaptionTemplateEntity o1, CaptionTemplateEntity o2) {
                                return o1.getPosition() - o2.getPosition();
                            }
                        });
                    }
                    return localList;
                });
    }

    /**
     * 根据字幕模板id从网络上获取数据.
     *
     * @param captionTemplateId 字幕模板id
     */
    public Single<CaptionTemplateEntity> getTemplateById(final int captionTemplateId) {
        Debugger.logDebug(TAG, "getCaptionTemplateById, caption template id : " + captionTemplateId);

        return mService
                .getTemplateById(captionTemplateId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .doOnSuccess(templateBean -> {
                    if (templateBean == null) {
                        Debugger.logError(TAG, "getCaptionTemplateById, doOnSuccess list is null");
                        return;
                    }
                    saveTemplate(templateBean);

                })
                .onErrorReturn(throwable -> {
                    Debugger.logError(TAG, "getCaptionTemplateById, onErrorReturn");
                    return new CaptionTemplateBean();
                })
                .map(res -> CaptionTemplateTableHelper
                        .getInstance().getEntityById(captionTemplateId));
    }

    /**
     * 根据字幕模板id从数据库获取数据.
     *
     * @param templateId 字幕模板id
     */
    public Single<CaptionTemplateEntity> getLocalTemplate(final int templateId) {
        // Reads the row when subscribed. A missing row ends the Single with a message-less error
        // instead of emitting null.
        return Single.create((SingleOnSubscribe<CaptionTemplateEntity>) emitter -> {
            CaptionTemplateEntity entity = CaptionTemplateTableHelper
                    .getInstance().getEntityById(templateId);
            if (entity != null) {
                emitter.onSuccess(entity);
            } else {
                emitter.tryOnError(new Throwable());
            }
        });
    }

    /**
     * Flags and unzip path are kept from the local row, unless its downloaded version is outdated.
     */
    private CaptionTemplateEntity saveTemplate(CaptionTemplateBean bean) {
        // Builds the new row from the response, without categoryId, before deciding which local
        // download state to keep.
        CaptionTemplateEntity entity = new CaptionTemplateEntity();
        entity.setId(bean.getId());
        entity.setIconPath(bean.getIconPath());
        entity.setDownloadUrl(bean.getFilePath());
        entity.setUpdateTime(bean.getUpdateTime());
        entity.setCategoryList(JsonUtil.toJson(bean.getCategoryList()));
        entity.setPosition(bean.getPosition());
        entity.setDuration(bean.getDuration());
        CaptionTemplateEntity localEntity = CaptionTemplateTableHelper
                .getInstance().getEntityById(bean.getId());
        // When the stored copy is downloaded but outdated, its unpacked folder is deleted and the
        // new row keeps flags 0 and a null unzip path. isDownloaded then reads false until the
        // next download.
        if (localEntity != null) {
            if (localEntity.isDownloaded()
                    && !TextUtils.equals(localEntity.getUpdateTime(), bean.getUpdateTime())) {
                if (!TextUtils.isEmpty(localEntity.getUnzipPath())) {
                    FileUtil.deleteFile(localEntity.getUnzipPath(), true);
                }
            } else {
                entity.setFlags(localEntity.getFlags());
                entity.setUnzipPath(localEntity.getUnzipPath());
            }
        }
        // The same insert call serves both a brand-new row and one that already exists, as in
        // downloadTemplate.
        CaptionTemplateTableHelper.getInstance().insert(entity);
        return entity;
    }

    /**
     * Converts each service bean to a row and writes only the changed ones in one insertAll batch.
     * It returns every converted row in response order.
     */
    private List<CaptionTemplateEntity> localizeTemplates(List<CaptionTemplateBean> list) {
        List<CaptionTemplateEntity> result = new ArrayList<>();
        List<CaptionTemplateEntity> insertList = new ArrayList<>();
        for (CaptionTemplateBean bean : list) {
            CaptionTemplateEntity entity = new CaptionTemplateEntity();
            entity.setId(bean.getId());
            entity.setIconPath(bean.getIconPath());
            entity.setDownloadUrl(bean.getFilePath());
            entity.setUpdateTime(bean.getUpdateTime());
            entity.setCategoryList(JsonUtil.toJson(bean.getCategoryList()));
            entity.setDuration(bean.getDuration());
            entity.setPosition(bean.getPosition());
            CaptionTemplateEntity localEntity = CaptionTemplateTableHelper
                    .getInstance().getEntityById(bean.getId());
            // There are three cases. With no stored row, the new row is inserted. If the stored
            // copy is downloaded and its updateTime differs, its files are deleted and download
            // state is reset. Otherwise local state is kept and the row is rewritten only if its
            // position moved. For example, a downloaded row at position 4 with the same updateTime
            // and a response position of 5 is rewritten, keeping its flags and path.
            if (localEntity == null) {
                insertList.add(entity);
            } else if (localEntity.isDownloaded()
                    && !TextUtils.equals(localEntity.getUpdateTime(), bean.getUpdateTime())) {
                Debugger.logDebug(TAG, "localizeEntityList, version update, local update time : "
                        + localEntity.getUpdateTime() + "; bean update time : " + bean.getUpdateTime());
                if (!TextUtils.isEmpty(localEntity.getUnzipPath())) {
                    FileUtil.deleteFile(localEntity.getUnzipPath(), true);
                }
                entity.setFlags(0);
                entity.setUnzipPath(null);
                insertList.add(entity);
            } else {
                entity.setFlags(localEntity.getFlags());
                entity.setUnzipPath(localEntity.getUnzipPath());

                if (localEntity.getPosition() != bean.getPosition()) {
                    insertList.add(entity);
                }
            }
            result.add(entity);
        }

        // Skips the database call when nothing changed, for example on a refresh with identical
        // data.
        if (insertList.size() > 0) {
            CaptionTemplateTableHelper.getInstance().insertAll(insertList);
        }

        return result;
    }

    /**
     * Removes every stored row of this category whose id is absent from the response, so an empty
     * response clears the category. Each stored row is checked against the whole list, so the cost
     * grows with the product of both sizes.
     */
    private void deleteInvalidTemplates(List<CaptionTemplateBean> list, final int categoryId) {
        List<CaptionTemplateEntity> localList =
                CaptionTemplateTableHelper.getInstance().getEntityByCategoryId(categoryId);
        if (localList == null) {
            Debugger.logError(TAG, "deleteInvalidCartoon, local data is null");
            return;
        }
        for (CaptionTemplateEntity entity : localList) {
            boolean isDelete = true;
            for (CaptionTemplateBean bean : list) {
                if (entity.getId() == bean.getId()) {
                    isDelete = false;
                    break;
                }
            }
            if (isDelete) {
                CaptionTemplateTableHelper.getInstance().delete(entity);
            }
        }
    }

    /**
     * 下载字幕模板.
     *
     * @param entity           字幕模板实体类
     * @param downloadListener 字幕模板下载进度
     */
    public void downloadTemplate(final CaptionTemplateEntity entity, final FileDownloadListener downloadListener) {
        if (entity == null) {
            Debugger.logError(TAG, "downloadCaptionTemplate, entity is null");
            return;
        }

        // The zip file is named by the MD5 hex of the download URL, so one URL always maps to the
        // same file. The same hash later names the unpack folder.
        String md5 = EncryptUtils.md5HexOfString(entity.getDownloadUrl());
        String path = ResourceUtils.getDownloadPath("captionTemplate/zip");

        // 路径为null or 空指针
        if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(path)) {
            // Failure code 2056 is sent only when a listener was given; otherwise the method just
            // returns.
            if (null != downloadListener) {
                downloadListener.onFailed(2056);
            }
            return;
        }

        final File zipFile = new File(path, md5);
        // Downloads to <captionTemplate/zip path>/<md5>. The inner listener forwards progress and
        // failures to the caller and does the unpacking and table update itself.
        DownloadManager.downloadWithDefaultTimeouts(entity.getDownloadUrl(), zipFile.getAbsolutePath(),
                new FileDownloadListener() {
                    @Override
                    public void onComplete(String destFilePath) {
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (downloadListener != null) {
                            downloadListener.onProgress(progress);
                        }
                    }

                    @Override
                    public void onErrorMessage(String destFilePath) {
                        // The downloaded file's path arrives through this callback. If no file
                        // exists there, the caller gets code 2056 and nothing is unpacked.
                        Debugger.logDebug(TAG, "downloadCaptionTemplate destFilePath:" + destFilePath);
                        if (!FileUtil.isPathExists(destFilePath)) {
                            if (downloadListener != null) {
                                downloadListener.onFailed(2056);
                            }
                            return;
                        }
                        // The unpack folder sits beside the zip folder; for example, hash h gives
                        // captionTemplate/h next to captionTemplate/zip/h.
                        String destDirPath = ResourceUtils
                                .getDownloadPath("captionTemplate") + File.separator + md5;

                        boolean result = ZipUtil.unZipFile(zipFile, destDirPath);
                        if (result) {
                            // After a good unzip, the zip is removed and the caller's entity
                            // object is changed in place to hold the folder path and flags 2, even
                            // if the table write then fails. A negative insert result or a failed
                            // unzip reports 2049. Success reaches the caller's onErrorMessage with
                            // the folder path.
                            FileUtil.deleteFile(zipFile.getAbsolutePath(), true);
                            entity.setUnzipPath(destDirPath);
                            // 标记为已下载
                            entity.setFlags(2);
                            long updateResult = CaptionTemplateTableHelper.getInstance().insert(entity);

                            Debugger.logDebug(TAG, "downloadCaptionTemplate, update db result : " + updateResult
                                    + ", id : " + entity.getId() + ", path : " + destDirPath);
                            if (updateResult < 0) {
                                if (downloadListener != null) {
                                    downloadListener.onFailed(2049);
                                }
                            } else {
                                if (downloadListener != null) {
                                    downloadListener.onErrorMessage(destDirPath);
                                }
                            }
                        } else {
                            if (downloadListener != null) {
                                downloadListener.onFailed(2049);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int msg) {
                        // Download-level failure codes are passed to the caller unchanged.
                        Debugger.logError(TAG, "downloadCaptionTemplate msg:" + msg);
                        if (downloadListener != null) {
                            downloadListener.onFailed(msg);
                        }
                    }
                });
    }

    /**
     * 解析模板实体.
     *
     * @param entity 字幕模板实体
     * @return 字幕实体
     */
    public CaptionTemplateData parseTemplate(CaptionTemplateEntity entity) {
        // Reads files, so it must not run on the main thread; the assertion checks this at call
        // time.
        AndroidAssert.assertNotMainThread();
        if (entity == null) {
            return null;
        }

        CaptionTemplateData data = null;
        // If there is no unzip path, or config.json is missing, empty or cannot be parsed, data
        // stays null and an empty CaptionTemplateData is used. A non-null entity therefore always
        // yields a non-null result.
        if (!TextUtils.isEmpty(entity.getUnzipPath())) {
            String json = readFileText(entity.getUnzipPath() + "/config.json");
            if (!TextUtils.isEmpty(json)) {
                try {
                    data = mGson.fromJson(json, CaptionTemplateData.class);
                } catch (Exception e) {
                    Debugger.logError(TAG, "parseCaptionTemplateEntity, error : " + e.getMessage());
                }
            }
        }

        if (data == null) {
            data = new CaptionTemplateData();
        }
        // The entity is attached in every case, so callers can reach the row through the parsed
        // data.
        data.setEntity(entity);

        return data;
    }

    private InputStream openFile(String path) throws IOException {
        if (path == null) {
            Debugger.logDebug(TAG, "openFile null");
            return null;
        }
        // Paths with the assets:/ prefix are read from the app's assets. For example,
        // assets:/caption/config.json splits into an empty part and caption/config.json, and the
        // last part is opened.
        if (path.startsWith("assets:/")) {
            String[] split = path.split("assets:/");
            return openAssetsFile(split[split.length - 1]);
        } else {
            return openLocalFile(path);
        }
    }

    private InputStream openAssetsFile(String path) throws IOException {
        Context context = BaseApplication.getInstance().getContext();
        // Without a context no asset can be read, so null is returned and readFileText treats it
        // as no file.
        if (context == null) {
            Debugger.logError(TAG, "openAssetsFile:" + path + "context is null");
            return null;
        }
        return context.getAssets().open(path);
    }

    private InputStream openLocalFile(String path) throws IOException {
        // A missing local file gives null instead of an exception.
        if (!new File(path).exists()) {
            Debugger.logError(TAG, "openLocalFile not exist:" + path);
            return null;
        }
        return new FileInputStream(path);
    }

    /**
     * 读字幕模板文生json字符串.
     *
     * @param metaPath 字幕模板文件路径
     * @return 字幕模板json字符串
     */
    private String readFileText(String metaPath) {
        StringBuilder text = new StringBuilder();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = openFile(metaPath);
            // Returns null when the file cannot be opened. An IOException while reading instead
            // returns whatever text was read up to that point.
            if (inputStream == null) {
                return null;
            }
            inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            String tempString;
            // Lines are joined without separators, so line breaks are dropped from the returned
            // text.
            while ((tempString = bufferedReader.readLine()) != null) {
                text.append(tempString);
            }
        } catch (IOException e) {
            Debugger.logError(TAG, "parseSingle exception:" + metaPath + "," + e.getMessage());
        } finally {
            // The closes sit in the finally block, so the streams are released whether reading
            // succeeded, failed or returned early.
            Utils.closeQuietly(bufferedReader);
            Utils.closeQuietly(inputStreamReader);
            Utils.closeQuietly(inputStream);
        }
        return text.toString();
    }
}
