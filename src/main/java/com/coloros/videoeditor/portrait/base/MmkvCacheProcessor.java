/*
 * Stores and looks up matting results in MMKV, with one store per source file whose id is the MD5
 * of the file path, inside a directory per DetectType. A store holds a "mattingCacheInfo" JSON
 * with the covered time sections and frame ids, plus one "<id>_json" metadata entry per frame.
 * isCached checks whether a requested range is covered and reports the missing part. fetchMask
 * returns the metadata of the first effective frame, cacheParams records a new section, and
 * cleanCache hands size trimming to CleanTask. init has to run first, because MMKV must be
 * initialized before any store is opened.
 */
package com.coloros.videoeditor.portrait.base;

import android.content.Context;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.portrait.AlgorithmResourceHelper;
import com.coloros.videoeditor.portrait.DetectParams;
import com.coloros.videoeditor.portrait.DetectType;
import com.coloros.videoeditor.portrait.ICacheProcessor;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import java.io.File;
import java.util.List;

public class MmkvCacheProcessor implements ICacheProcessor {

    private Context context;

    private MMKV mmkv;

    private CacheMattingInfo cacheInfo;

    private CleanTask cleanTask;

    static final String JSON_KEY = "_json";


    /**
     * 缓存逻辑
     * @param context 上下文
     */
    public MmkvCacheProcessor(Context context) {
        // Keeps the application context, which is used for directory lookups here and in
        // CleanTask.
        this.context = context.getApplicationContext();
    }

    /**
     * 初始化mmkv
     * @param context 上下文
     */
    @Override
    public void init(Context context) {
        // Uses the stored context, not the parameter.
        MMKV.initialize(this.context.getApplicationContext());
        if (Debugger.isDebugMode()) {
            MMKV.setLogLevel(MMKVLogLevel.LevelDebug);
        } else {
            MMKV.setLogLevel(MMKVLogLevel.LevelNone);
        }
    }

    /**
     * 缓存是否命中
     * @param info 缓存参数信息
     * @param outRange 未命中缓存的时间区间
     * @param dType 检测类型
     * @return true表示命中缓存，否则返回false
     */
    @Override
    public boolean isCached(DetectParams info, CacheMattingInfo.SectionInfo outRange, DetectType dType) {
        if (info == null || info.getFilePath() == null) {
            return false;
        }

        String fileMd5 = null;
        long trimIn = info.getStartTime();
        // The end time is treated as exclusive, so the last covered instant is one less. For
        // example, start 0 and end 1000 give trimOut 999.
        long trimOut = info.getEndTime() - 1;
        if (trimIn > trimOut) {
            Debugger.logError("MmkvCacheProcessor-ai", "isCached getTrimIn > getTrimOut:" + trimIn + ">" + trimOut);
        }
        // outRange starts as the whole request, which is what a caller gets when no stored section
        // overlaps.
        if (null != outRange) {
            outRange.start = trimIn;
            outRange.end = trimOut;
        }
        Debugger.logDebug("MmkvCacheProcessor-ai", "isCached getTrimIn=" + trimIn  + ";getTrimOut=" + trimOut);
        fileMd5 = md5(info.getFilePath());
        Debugger.logDebug("MmkvCacheProcessor-ai", "isCached filePathMD5=" + fileMd5);

        MMKV mmkv = MMKV.mmkvWithID(fileMd5, cachePath(context, dType));
        if (mmkv == null) {
            Debugger.logError("MmkvCacheProcessor-ai", "mmkv null");
            return false;
        }

        // For video type 1, a hit only needs frame entry 0 to have a positive width and height;
        // sections are not read.
        if (info.getVideoType() == 1) {
            CacheMattingInfo.SingleByteBean bean = JsonUtil.fromJson(mmkv.decodeString("0_json"),
                    CacheMattingInfo.SingleByteBean.class);
            return (bean != null && bean.width > 0 && bean.height > 0);
        } else {
            String json = mmkv.decodeString("mattingCacheInfo");

            CacheMattingInfo cacheInfo = null;
            if (json != null) {
                cacheInfo = JsonUtil.fromJson(json, CacheMattingInfo.class);
            }

            if (cacheInfo == null) {
                return false;
            }

            List<CacheMattingInfo.SectionInfo> sections = cacheInfo.getSections();
            // Each section can overwrite outRange, so after a miss it holds the result of the last
            // overlapping section checked.
            for (CacheMattingInfo.SectionInfo section : sections) {
                Debugger.logDebug("MmkvCacheProcessor-ai", "isCached  SectionInfo mStart=" + section.start + ";mEnd=" + section.end);
                // Full cover is a hit: section 0..5000 and request 1000..2999 return true at once.
                if (section.start <= trimIn && trimOut <= section.end) {
                    Debugger.logDebug("MmkvCacheProcessor-ai", "isCached true");
                    return true;
                } else if (section.start <= trimIn && trimIn <= section.end) {
                    //更新区间值
                    if (null != outRange) {
                        // The request starts inside this section: section 0..1500 and request
                        // 1000..2999 leave 1500..2999 to compute.
                        outRange.start = section.end;
                        outRange.end = trimOut;
                    }
                } else if (section.start <= trimOut && trimOut <= section.end) {
                    //更新区间值
                    if (null != outRange) {
                        // The request ends inside this section: section 2000..4000 and request
                        // 1000..2999 leave 1000..2000.
                        outRange.start = trimIn;
                        outRange.end = section.start;
                    }
                } else if (trimOut < section.start || trimIn > section.end) {
                    //更新区间值
                    if (null != outRange) {
                        // No overlap resets outRange to the whole request.
                        outRange.start = trimIn;
                        outRange.end = trimOut;
                    }
                }
            }
            if (null != outRange) {
                Debugger.logError("MmkvCacheProcessor-ai", "isCached timestamps start=" + outRange.start + ";end=" + outRange.end );
            }
            return false;
        }
    }

    /**
     * 字符串转md5字符串
     * @param path 需要转换的字符
     * @return md5字符串
     */
    public static String md5(String path) {
        // A null path gives null; otherwise the hex MD5 serves as the store id.
        return path == null ? null : EncryptUtils.md5HexOfString(path);
    }

    /**
     * 获取遮罩信息
     * @param info 参数信息
     * @param dType 检测类型
     * @return 遮罩信息
     */
    @Override
    public MattingMaskWrapper fetchMask(DetectParams info, DetectType dType) {
        if (info == null) {
            Debugger.logError("MmkvCacheProcessor-ai", "getEffectiveFrameTime params null");
            return null;
        }

        if (info.getFilePath() == null) {
            Debugger.logError("MmkvCacheProcessor-ai", "getEffectiveFrameTime params.mPath null");
            return null;
        }

        // Opens the same store that isCached uses for this file and type.
        MMKV mmkv = MMKV.mmkvWithID(md5(info.getFilePath()), cachePath(context, dType));
        if (mmkv == null) {
            return null;
        }

        CacheMattingInfo cacheInfo = null;
        String json = mmkv.decodeString("mattingCacheInfo");
        if (json != null) {
            cacheInfo = JsonUtil.fromJsonType(json, new TypeToken<CacheMattingInfo>() {
            });
        }

        if (cacheInfo != null) {
            List<Long> ids = cacheInfo.getIds();
            // Ids are tried in stored order. Frames whose entry is missing or not effective are
            // skipped. The first effective frame is returned with its id as bufferTimestamp and no
            // pixel buffer.
            for (long id : ids) {
                CacheMattingInfo.SingleByteBean bean = JsonUtil.fromJson(mmkv.decodeString(id + "_json"),
                        CacheMattingInfo.SingleByteBean.class);
                if (bean == null) {
                    continue;
                }
                if (bean.effective) {
                    MattingMaskWrapper into = new MattingMaskWrapper();
                    into.bufferTimestamp = id;
                    bean.copyTo(into);
                    return into;
                }
            }
        }
        // Null when nothing is cached or no frame is effective.
        return null;
    }

    /**
     * 获取绝对路径
     * @param context 上下文
     * @param dType 检测类型
     * @return 绝对路径
     */
    static String cachePath(Context context, DetectType dType) {
        // getExternalFilesDir returns null when external storage is unavailable, so the same
        // folder name is then used under the internal files directory.
        File dir = context.getExternalFilesDir("mattingCache" + dType.getId());
        if (dir == null) {
            dir = new File(context.getFilesDir().getAbsoluteFile() + File.separator + "mattingCache" + dType.getId());
        }
        return dir.getAbsolutePath();
    }

    /**
     * 打开MMKV
     * @param context 上下文
     * @param dType 检测类型
     * @return MMKV实例
     */
    static MMKV openCacheInfo(Context context, DetectType dType) {
        // One fixed-name index store per type directory; CleanTask reads its JSON_KEY entry as the
        // list of store ids.
        return MMKV.mmkvWithID("cacheInfo_capcity", cachePath(context, dType));
    }

    /**
     * 清理缓存
     * @param max 保留的最大数量
     */
    @Override
    public void cleanCache(int max) {
        Debugger.logDebug("MmkvCacheProcessor-ai", "tryRecycleIfNeed max=" + max);
        // The task is built once, so the max from the first call is the limit for all later calls.
        if (cleanTask == null) {
            cleanTask = new CleanTask(context, max);
        }
        cleanTask.start();
    }

    /**
     * 缓存参数
     * @param info 参数
     */
    @Override
    public void cacheParams(DetectParams info) {
        // Works only when both the cacheInfo and mmkv fields are set; otherwise nothing is
        // written.
        if (info == null || cacheInfo == null) {
            return;
        }

        if (mmkv == null) {
            return;
        }
        cacheInfo.count = cacheInfo.getIds().size();
        CacheMattingInfo.SectionInfo region = new CacheMattingInfo.SectionInfo();
        // Unlike isCached, this stores the raw end time. The section is appended, and the list is
        // then replaced with the merged result before saving.
        region.start = info.getStartTime();
        region.end = info.getEndTime();
        //添加时间区间
        cacheInfo.getSections().add(region);
        //合并时间区间
        cacheInfo.setSections(AlgorithmResourceHelper.mergeSections(cacheInfo.getSections()));
        // Saved under the key that isCached and fetchMask read.
        mmkv.encode("mattingCacheInfo", JsonUtil.toJson(cacheInfo));
    }


    /**
     * 清理所有的实例和数据
     */
    @Override
    public void clear() {
        Debugger.logDebug("MmkvCacheProcessor-ai", "resetVideoAV");
        if (mmkv != null) {
            // Pending writes are applied before the store is closed.
            mmkv.apply();
            mmkv.close();
        }

        if (null != cacheInfo) {
            // With cacheInfo null, cacheParams returns early until it is set again.
            cacheInfo = null;
        }
    }
}
