/*
 * Lazily created singleton that reads caption cartoon entities from CaptionCartoonTableHelper,
 * either directly or wrapped in RxJava Singles that fail when no row is found. To download a
 * cartoon, it hashes the entity's file URL with md5 and uses the hash to name both the zip under
 * captionCartoon/zip and the unpack folder under captionCartoon. CommonRepository fetches the zip,
 * which is then unzipped and deleted. For a playType 0 entity, the first .captioninanimation file
 * found becomes filePath, downloadState becomes 2 and the table row is updated. The caller's
 * FileDownloadListener gets progress as it arrives, the file path through onErrorMessage on
 * success, and code 1800 or 1793 through onFailed.
 */
package com.coloros.videoeditor.caption.repository;

import android.text.TextUtils;

import com.coloros.common.repository.CommonRepository;
import com.coloros.common.repository.DownloadFileListener;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ZipUtil;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.caption.api.CaptionService;
import com.coloros.videoeditor.caption.dao.CaptionCartoonTableHelper;
import com.coloros.videoeditor.caption.pojo.CaptionCartoonEntity;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.io.File;

/**
 * Caption cartoon repository
 */
public class CaptionCartoonRepository {
    private static final String TAG = "CaptionCartoonRepository";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * every thread.
     */
    private static volatile CaptionCartoonRepository instance;

    private CaptionService captionService = WebServiceFactory
            .getInstance().create(CaptionService.class);

    public static CaptionCartoonRepository getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer check from each building an instance.
        if (instance == null) {
            synchronized (CaptionCartoonRepository.class) {
                if (instance == null) {
                    instance = new CaptionCartoonRepository();
                }
            }
        }
        return instance;
    }

    private CaptionCartoonRepository() {
    }

    public Single<CaptionCartoonEntity> loadCartoonAsync(final String packageId) {
        // Single.create defers the table query until subscription, so it runs on whatever
        // scheduler the subscriber chooses.
        return Single.create(e -> queryCartoon(packageId, e));
    }

    private static void queryCartoon(String packageId, SingleEmitter e)
            throws Exception {
        CaptionCartoonEntity entity = CaptionCartoonTableHelper
                .getInstance().getEntityByPackageId(packageId);
        if (entity != null) {
            e.onSuccess(entity);
        } else {
            // A missing row ends the Single with an error, since a Single cannot succeed with
            // null. tryOnError does not throw if the subscriber has already disposed.
            e.tryOnError(new Throwable());
        }
    }

    /**
     * Despite the parameter name, this looks the entity up by file path, not by package id.
     */
    public CaptionCartoonEntity loadCartoon(String packageId) {
        return CaptionCartoonTableHelper.getInstance().getEntityByFilePath(packageId);
    }

    public CaptionCartoonEntity getCartoonById(int cartoonId) {
        return CaptionCartoonTableHelper.getInstance().getEntityById(cartoonId);
    }

    public Single<CaptionCartoonEntity> loadCartoonByIdAsync(final int cartoonId) {
        return Single.create(e -> queryCartoonById(cartoonId, e));
    }

    private static void queryCartoonById(int cartoonId, SingleEmitter e)
            throws Exception {
        CaptionCartoonEntity entity = CaptionCartoonTableHelper
                .getInstance().getEntityById(cartoonId);
        // Same rule as queryCartoon: a missing row becomes an error, not a null result.
        if (entity != null) {
            e.onSuccess(entity);
        } else {
            e.tryOnError(new Throwable());
        }
    }

    public void downloadCartoon(final CaptionCartoonEntity entity,
                                final FileDownloadListener listener) {
        if (entity == null) {
            Debugger.logError(TAG, "downloadCaptionCartoon, entity is null");
            return;
        }
        // Hashing the URL means the same URL always maps to the same zip name and the same unpack
        // folder name.
        final String md5 = EncryptUtils.md5HexOfString(entity.getFileUrl());
        final String zipFilePath = ResourceUtils.getDownloadPath("captionCartoon/zip");
        // If either name cannot be formed, no download starts and the listener gets code 1800.
        if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(zipFilePath)) {
            if (listener != null) {
                listener.onFailed(1800);
            }
            return;
        }

        final File destFile = new File(zipFilePath, md5);
        CommonRepository.getInstance().downloadFile(entity.getFileUrl(), destFile.getAbsolutePath(),
                new DownloadFileListener() {
                    @Override
                    public void onProgress(int i) {
                        Debugger.logDebug(TAG, "downloadCaptionCartoon progress:" + i);
                        if (listener != null) {
                            listener.onProgress(i);
                        }
                    }

                    @Override
                    public void onSuccess(String destFilePath) {
                        Debugger.logDebug(TAG, "downloadCaptionCartoon destFilePath:"
                                + destFilePath);
                        // A success callback whose file does not exist is treated as a failure
                        // with code 1800.
                        if (!FileUtil.isPathExists(destFilePath)) {
                            if (listener != null) {
                                listener.onFailed(1800);
                            }
                            return;
                        }
                        String fileSavePath = ResourceUtils
                                .getDownloadPath("captionCartoon") + File.separator + md5;

                        // The zip is deleted only after a successful unzip; if unzipping fails, it
                        // stays on disk and the listener gets 1793.
                        if (ZipUtil.unZipFile(destFile, fileSavePath)) {
                            FileUtil.deleteFile(destFile.getAbsolutePath(), true);
                            File[] files = new File(fileSavePath).listFiles();
                            // If listFiles returns null, for example because the path is not a
                            // directory, no listener callback fires at all.
                            if (files != null) {
                                for (File file : files) {
                                    // Only a playType 0 entity can match. For any other play type,
                                    // the loop finds nothing and the code after it reports 1793.
                                    if (entity.getPlayType() == 0
                                            && file.getName().endsWith(".captioninanimation")) {
                                        String filePath = file.getAbsolutePath();
                                        Debugger.logDebug(TAG, "downloadCaptionCartoon, "
                                                + "file path : " + filePath);
                                        entity.setFilePath(filePath);
                                        entity.setDownloadState(2);
                                        // The entity is changed in memory before this write. A
                                        // negative result reports 1793 even though filePath and
                                        // downloadState are already set on the object.
                                        long result = CaptionCartoonTableHelper
                                                .getInstance().update(entity);
                                        if (result < 0) {
                                            if (listener != null) {
                                                listener.onFailed(1793);
                                            }
                                        } else {
                                            if (listener != null) {
                                                // Success is reported through onErrorMessage with
                                                // the path; the view model treats that callback as
                                                // completion.
                                                listener.onErrorMessage(filePath);
                                            }
                                        }
                                        // Stops at the first matching file; any later
                                        // .captioninanimation files are ignored.
                                        return;
                                    }
                                }
                                if (listener != null) {
                                    listener.onFailed(1793);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(1793);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        Debugger.logError(TAG, "downloadCaptionCartoon msg:" + msg);
                        if (listener != null) {
                            listener.onFailed(1793);
                        }
                    }
                });
    }
}
