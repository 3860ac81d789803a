/*
 * Holds pending exposure beans in one static map keyed by each bean's app version field, which
 * ExposureTransfer fills with the page key. addToCache merges a new bean into the one already held
 * for its key and drops duplicate exposures. removeFromCache subtracts exposures that were
 * uploaded and drops the key once nothing remains. take hands out and removes the whole bean for a
 * key, and every map access runs while holding the map's lock.
 */
package com.pribelio.exposure;

import com.pribelio.exposure.bean.ExposureInfo;
import com.pribelio.exposure.bean.ExposureUploadBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Caches exposure upload beans by key and merges them with later ones of the same key.
 */
public class ExposureCache {

    private static final Map<String, ExposureUploadBean> cache = new HashMap<>();

    /**
     * Returns null when nothing is cached for the key.
     */
    public static ExposureUploadBean take(String key) {
        synchronized (cache) {
            return cache.remove(key);
        }
    }

    public static void addToCache(ExposureUploadBean bean) {
        // Beans without exposures are never stored.
        if (bean == null || bean.getExposureList() == null || bean.getExposureList().size() == 0) {
            return;
        }

        String key = bean.getAppVersion();

        synchronized (cache) {
            ExposureUploadBean cachedBean = cache.get(key);
            if (cachedBean == null) {
                cache.put(key, bean);
            } else {
                // The merge adds into the cached bean itself and returns that same instance.
                cachedBean = mergeExposures(cachedBean, bean);
                cache.put(key, cachedBean);
            }
        }
    }

    public static void removeFromCache(ExposureUploadBean bean) {
        if (bean == null || bean.getExposureList() == null || bean.getExposureList().size() == 0) {
            return;
        }

        String key = bean.getAppVersion();
        synchronized (cache) {
            ExposureUploadBean cachedBean = cache.get(key);
            if (cachedBean != null) {
                cachedBean = subtractExposures(cachedBean, bean);
                if (cachedBean == null || cachedBean.getExposureList() == null || cachedBean.getExposureList().size() == 0) {
                    cache.remove(key);
                } else {
                    cache.put(key, cachedBean);
                }
            }
        }
    }

    /**
     * Each entry of small cancels at most one matching entry, so large [A, B, A] minus small [A]
     * leaves [B, A]. Null entries of large are dropped too, and a bean with another app version is
     * returned unchanged.
     */
    private static ExposureUploadBean subtractExposures(ExposureUploadBean large, ExposureUploadBean small) {
        if (!large.getAppVersion().equals(small.getAppVersion())) {
            return large;
        }

        ExposureUploadBean remaining = new ExposureUploadBean(large);
        List<ExposureInfo> remainingInfos = remaining.getExposureList();
        // Matched entries are removed from this working list so that one entry of small cannot
        // cancel two.
        List<ExposureInfo> smallInfos = new ArrayList<>(small.getExposureList());

        Iterator<ExposureInfo> iterator = remainingInfos.iterator();

        while (iterator.hasNext()) {
            ExposureInfo exposureInfo = iterator.next();
            if (exposureInfo == null) {
                iterator.remove();
                continue;
            }

            Iterator<ExposureInfo> smallIterator = smallInfos.iterator();
            while (smallIterator.hasNext()) {
                ExposureInfo smallInfo = smallIterator.next();
                if (exposureInfo.isSameExposure(smallInfo)) {
                    iterator.remove();
                    smallIterator.remove();
                    break;
                }
            }
        }

        return remaining;
    }

    /**
     * Entries already present by isSameExposure are skipped, as are null ones, so [A, B] merged
     * with [B, C] gives [A, B, C]. A C repeated within toAdd is also added only once, because the
     * first C is already in the list.
     */
    private static ExposureUploadBean mergeExposures(ExposureUploadBean exist, ExposureUploadBean toAdd) {
        if (!exist.getAppVersion().equals(toAdd.getAppVersion())) {
            //通常情况下不会出现这种情况
            return exist;
        }

        List<ExposureInfo> infoList = exist.getExposureList();
        if (infoList == null) {
            infoList = new ArrayList<>();
        }

        List<ExposureInfo> infosToAdd = toAdd.getExposureList();
        for (ExposureInfo infoAdd : infosToAdd) {
            if (infoAdd == null) {
                continue;
            }

            boolean canAdd = true;
            for (ExposureInfo info : infoList) {
                if (infoAdd.isSameExposure(info)) {
                    canAdd = false;
                    break;
                }
            }

            if (canAdd) {
                infoList.add(infoAdd);
            }
        }

        exist.setExposureList(infoList);
        return exist;
    }
}
