package com.pribelio.exposure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pribelio.exposure.bean.ExposureInfo;
import com.pribelio.exposure.bean.ExposureUploadBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Exposure events of a deferred page wait in the cache until the page's upload; events
 * already sent at once are taken out of it.
 */
public class ExposureCacheTest {

    private static ExposureInfo item(String type, String id, long position) {
        ExposureInfo info = new ExposureInfo();
        info.setItemType(type);
        info.setItemId(id);
        info.setPosition(position);
        return info;
    }

    private static ExposureUploadBean page(String pageKey, ExposureInfo... infos) {
        ExposureUploadBean bean = new ExposureUploadBean();
        bean.setAppVersion(pageKey);
        bean.setExposureList(new ArrayList<>(Arrays.asList(infos)));
        return bean;
    }

    private static String ids(ExposureUploadBean bean) {
        StringBuilder sb = new StringBuilder();
        for (ExposureInfo info : bean.getExposureList()) {
            sb.append(info.getItemType()).append(':').append(info.getItemId()).append('@').append(info.getPosition()).append(' ');
        }
        return sb.toString().trim();
    }

    /** A page's exposures gather without repeats and are handed out once for upload. */
    @Test
    public void deferredExposuresMergeAndAreTakenOnce() {
        ExposureCache.addToCache(page("template_feed", item("template", "7", 0), item("template", "8", 1)));
        ExposureCache.addToCache(page("template_feed", item("template", "8", 1), item("template", "8", 2),
                item("music", "8", 1), null));
        ExposureCache.addToCache(page("template_feed")); // nothing to add
        ExposureCache.addToCache(page("music_list", item("music", "1", 0)));

        ExposureUploadBean taken = ExposureCache.take("template_feed");
        assertEquals("template:7@0 template:8@1 template:8@2 music:8@1", ids(taken));
        assertNull(ExposureCache.take("template_feed"));
        assertEquals("music:1@0", ids(ExposureCache.take("music_list")));
    }

    /** Sent exposures leave the cache one for one; the page goes once none is left. */
    @Test
    public void sentExposuresAreSubtracted() {
        ExposureInfo a = item("sticker", "1", 0);
        ExposureInfo b = item("sticker", null, 3);
        ExposureCache.addToCache(page("sticker_page", a, b, item("sticker", "2", 4)));

        List<ExposureInfo> sent = Arrays.asList(item("sticker", "1", 0), item("sticker", "2", 4), item("sticker", "9", 9));
        ExposureCache.removeFromCache(page("sticker_page", sent.toArray(new ExposureInfo[0])));
        ExposureUploadBean left = ExposureCache.take("sticker_page");
        assertEquals("sticker:null@3", ids(left));

        ExposureCache.addToCache(left);
        ExposureCache.removeFromCache(page("sticker_page", item("sticker", null, 3)));
        assertNull(ExposureCache.take("sticker_page"));
    }
}
