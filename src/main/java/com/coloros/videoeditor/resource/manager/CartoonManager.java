/*
 * Manages cartoon effect packages as a lazily created singleton backed by CartoonTableHelper. A
 * download names the zip by the MD5 of its URL and unzips it into a folder of the same name. It
 * then scans the folder for a .videofx effect or .xml description, marks the entity downloaded and
 * inserts it. downloadById first fetches and stores the server record, then reloads it by id and
 * runs that download path. importBuiltinCartoons loads the bundled cartoon list from assets into
 * the table. A soft-referenced list cache can be swapped or cleared without affecting the
 * database.
 */
package com.coloros.videoeditor.resource.manager;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.ZipUtil;
import com.coloros.videoeditor.cartoon.CartoonResponseBean;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.listener.DownloadListener;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.room.entity.CartoonEntity;
import com.coloros.videoeditor.resource.room.helper.CartoonTableHelper;
import com.google.gson.reflect.TypeToken;
import com.pribelio.requestconverter.utils.JsonUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class CartoonManager extends DownloadManager {
    /**
     * Asset path of the bundled cartoon list, read by importBuiltinCartoons.
     */
    private static final String CONFIG_PATH = "cartoon" + File.SEPARATOR + "cartoon.cfg";
    private static final String TAG = "CartoonManager";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile CartoonManager instance;
    /**
     * Held softly, so the list may be reclaimed under memory pressure; clearing it leaves the
     * database untouched.
     */
    private SoftReference<List<CartoonEntity>> cache = new SoftReference<>(new ArrayList<CartoonEntity>());

    private CartoonManager() {
        super(TAG);
    }

    public static CartoonManager getInstance() {
        if (instance == null) {
            synchronized (CartoonManager.class) {
                if (instance == null) {
                    instance = new CartoonManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the old reference, then wraps the given list itself in a new soft reference.
     */
    public void setCache(List<CartoonEntity> builtinList) {
        cache.clear();
        cache = new SoftReference<>(builtinList);
    }

    public void download(CartoonEntity info, FileDownloadListener listener) {
        startToDownloadFile(info, listener);
    }

    /**
     * Failures are reported as codes. 1409 covers a null entity, a failed unzip, or a folder with
     * neither .videofx nor .xml. 1421 covers an empty URL, 1417 an empty name or root or a missing
     * downloaded file, and 1411 a failed insert.
     */
    private void startToDownloadFile(final CartoonEntity cartoon, final FileDownloadListener listener) {
        if (cartoon == null) {
            Debugger.logError(TAG, "startToDownloadFile, cartoon is null");
            if (listener != null) {
                listener.onFailed(1409);
            }
            return;
        }
        String fileUrl = cartoon.getFileUrl();
        if (TextUtils.isEmpty(fileUrl)) {
            if (listener != null) {
                listener.onFailed(1421);
            }
            return;
        }
        // Hashing the URL means the same URL always maps to the same zip name and, later, the same
        // extraction folder.
        final String fileName = EncryptUtils.md5HexOfString(fileUrl);
        String zipRoot;
        // An isBuiltin value of 1 selects the builtin subtree for both the zip and the extracted
        // files; any other value uses the cartoon tree.
        if (cartoon.getIsBuiltin() == 1) {
            zipRoot = ResourceUtils.getDownloadPath("build-types/releaseExp/assets/cartoon/zip");
        } else {
            zipRoot = ResourceUtils.getDownloadPath("cartoon/zip");
        }

        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(zipRoot)) {
            Debugger.logError(TAG,"error fileName :" + fileName + ",zipRoot :" + zipRoot
                    + ",CartoonId:" + cartoon.getCartoonId());
            if (listener != null) {
                listener.onFailed(1417);
            }
            return;
        }
        final java.io.File zipFile = new java.io.File(zipRoot, fileName);
        downloadWithDefaultTimeouts(fileUrl, zipFile.getAbsolutePath(), new FileDownloadListener() {
            @Override
            public void onComplete(String entity) {
                if (listener != null) {
                    listener.onComplete(entity);
                }
            }

            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onErrorMessage(String destFilePath) {
                if (!FileUtil.isPathExists(destFilePath)) {
                    Debugger.logError(TAG, "destFilePath:" + destFilePath);
                    if (listener != null) {
                        listener.onFailed(1417);
                    }
                    return;
                }
                String destsPath;
                if (cartoon.getIsBuiltin() == 1) {
                    destsPath = ResourceUtils.getDownloadPath("build-types/releaseExp/assets/cartoon") + java.io.File.separator + fileName;
                } else {
                    destsPath = ResourceUtils.getDownloadPath("cartoon") + java.io.File.separator + fileName;
                }
                if (!ZipUtil.unZipFile(zipFile, destsPath)) {
                    if (listener != null) {
                        listener.onFailed(1409);
                    }
                    return;
                }

                // The archive is deleted only after a successful unzip; when unzipping fails, the
                // method returns before this line.
                FileUtil.deleteFile(zipFile.getAbsolutePath(), true);
                java.io.File descDir = new java.io.File(destsPath);
                java.io.File[] files = descDir.listFiles();
                cartoon.setDirPath(descDir.getAbsolutePath());
                if (files != null) {
                    boolean hasFile = false;
                    // Only the top level of the extracted folder is scanned. When several .videofx
                    // files exist, the last one listed sets the file path. Either kind of file
                    // makes the package count as usable.
                    for (java.io.File file : files) {
                        String fileName = file.getName();
                        if (fileName.endsWith(".videofx")) {
                            String filePath = file.getAbsolutePath();
                            Debugger.logDebug(TAG, "onFinish, file path : " + filePath);
                            cartoon.setFilePath(filePath);
                            hasFile = true;
                        } else if (fileName.endsWith(".xml")) {
                            cartoon.setSupportXml(1);
                            hasFile = true;
                        }
                    }
                    if (hasFile) {
                        // State 2 is set before the insert so the stored row records the
                        // downloaded state.
                        cartoon.setDownloadState(2);
                        long result = CartoonTableHelper.getInstance().insert(cartoon);
                        if (result < 0) {
                            if (listener != null) {
                                listener.onFailed(1411);
                            }
                        } else {
                            if (listener != null) {
                                // Reports the .videofx path when one was found, otherwise the
                                // folder path, e.g. a package holding only an .xml gives the
                                // folder.
                                if (!TextUtil.isEmpty(cartoon.getFilePath()) && cartoon.getFilePath().endsWith(".videofx")) {
                                    listener.onErrorMessage(cartoon.getFilePath());
                                } else {
                                    listener.onErrorMessage(cartoon.getDirPath());
                                }
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(1409);
                        }
                    }
                }
            }

            @Override
            public void onFailed(int errCode) {
                if (listener != null) {
                    Debugger.logDebug(TAG, "downloadNormal errCode:" + errCode);
                    listener.onFailed(errCode);
                }
            }
        });
    }

    public void downloadById(int id, final FileDownloadListener listener) {
        // Progress from the fetch stage is dropped. On success the stored entity is read back by
        // id, so the URL passed to onErrorMessage is unused here.
        fetchCartoonDetail(id, new DownloadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onErrorMessage(String destFilePath) {
                CartoonEntity temp = getCartoonById(id);
                download(temp, listener);
            }

            @Override
            public void onFailed(int errCode) {
                if (listener != null) {
                    Debugger.logDebug(TAG, "downLoadCartoonById errCode:" + errCode);
                    listener.onFailed(errCode);
                }
            }
        });
    }

    public void fetchCartoonDetail(int id, final DownloadListener listener) {
        requestCartoonList(NetServiceApi.SubPath.getAnimationByIdPath, id, new AppResultCallback<HttpResponseData<CartoonResponseBean>>() {
            @Override
            public void onSuccess(HttpResponseData<CartoonResponseBean> responseData) {
                // With a null response or body, neither listener method is called.
                if (responseData == null || responseData.getData() == null) {
                    Debugger.logError(TAG, "onSuccess, responseData is null");
                    return;
                }
                saveCartoon(responseData.getData());

                // Passes the server's file URL, not a local path.
                listener.onErrorMessage(responseData.getData().getFilePath());
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailed(code);
            }
        });
    }

    /**
     * Maps the response to a new entity, using the server id as both id and cartoonId. Download
     * state, local paths and the builtin flag are not set here.
     */
    private void saveCartoon(CartoonResponseBean cartoonResponseBean) {
        CartoonEntity cartoonEntity = new CartoonEntity();
        cartoonEntity.setId(cartoonResponseBean.getId());
        cartoonEntity.setCartoonId(cartoonResponseBean.getId());
        cartoonEntity.setZhName(cartoonResponseBean.getZhName());
        cartoonEntity.setChName(cartoonResponseBean.getChName());
        cartoonEntity.setEnName(cartoonResponseBean.getEnName());
        cartoonEntity.setIconUrl(cartoonResponseBean.getIconPath());
        cartoonEntity.setFileUrl(cartoonResponseBean.getFilePath());
        cartoonEntity.setVersion(cartoonResponseBean.getVersion());
        cartoonEntity.setUpdateTime(cartoonResponseBean.getUpdateTime());
        cartoonEntity.setDuration(cartoonResponseBean.getDuration());
        cartoonEntity.setPlayType(cartoonResponseBean.getPlayType());
        CartoonTableHelper.getInstance().insert(cartoonEntity);
    }

    public void clearCache() {
        Debugger.logDebug(TAG, "clear cartoon cache");
        cache.clear();
    }

    public CartoonEntity getCartoonById(int id) {
        return CartoonTableHelper.getInstance().getCartoonById(id);
    }

    /**
     * Returns the file name before its first dot, e.g. /x/abc.videofx gives abc. Empty paths and
     * names not ending in .videofx give null.
     */
    public String getCartoonIdFromPath(String path) {
        if (TextUtil.isEmpty(path)) {
            return null;
        }
        java.io.File file = new java.io.File(path);
        if (!file.getName().endsWith(".videofx")) {
            return null;
        }
        return file.getName().split("\\.")[0];
    }

    /**
     * The key is a file path as stored on the entity, such as the .videofx path set after a
     * download.
     */
    public CartoonEntity getCartoonByKey(String filePath) {
        return CartoonTableHelper.getInstance().getCartoonByFilePath(filePath);
    }

    /**
     * Builds an unsaved placeholder with id 0 and the localized none label in all three name
     * fields.
     */
    public CartoonEntity createNoneCartoon(Context context) {
        CartoonEntity cartoon = new CartoonEntity();
        cartoon.setId(0);
        cartoon.setZhName(context.getResources().getString(R.string.editor_text_none));
        cartoon.setChName(context.getResources().getString(R.string.editor_text_none));
        cartoon.setEnName(context.getResources().getString(R.string.editor_text_none));
        cartoon.setIconUrl("file:///android_asset/music/editor_music_none.png");
        return cartoon;
    }

    public boolean importBuiltinCartoons(boolean forceFlag) {
        String dataString;
        // Without forceFlag, any existing builtin rows mean the import is skipped and counts as
        // success.
        if (!forceFlag) {
            int count = CartoonTableHelper.getInstance().getBuiltinCartoonCount();
            if (count > 0) {
                return true;
            }
        }

        dataString = readAssetText("cartoon", CONFIG_PATH);
        // Only unreadable or empty config text makes the import fail.
        if (TextUtil.isEmpty(dataString)) {
            Debugger.logError(TAG, "checkBuiltinTransition parseBuiltinConfig failed!");
            return false;
        }

        List<CartoonEntity> builtinList = JsonUtil.parseJson(dataString,
                new TypeToken<List<CartoonEntity>>() {
                });
        // A config that parses to null or to no entries removes all builtin rows and still reports
        // success.
        if (builtinList == null || builtinList.isEmpty()) {
            Debugger.logError(TAG, "builtinList == null");
            CartoonTableHelper.getInstance().deleteAllBuiltinCartoons();
            return true;
        }
        // Success means insertAll returned a non-null result.
        return CartoonTableHelper.getInstance().insertAll(builtinList) != null;
    }
}
