package com.coloros.videoeditor.picker;

import com.coloros.videoeditor.gallery.fragment.BaseMaterialListFragment;
import com.coloros.videoeditor.util.PickerUtils;

import java.util.List;

/**
 * Base of the picker's pages (media, template media, audio): the media list of
 * BaseMaterialListFragment whose import picker collects PickerItemInfo items, the second type
 * being what the picker imports into (Object, or the template for template media).
 */
public abstract class BaseMaterialFragment<V> extends BaseMaterialListFragment<List<PickerUtils.PickerItemInfo>, V> {

    /**
     * One file of a conversion batch: the source, the converted file, its thumbnail, the media
     * type that decides whether it is converted, its duration once converted, and whether its
     * conversion failed.
     */
    public class ConvertFileInfo {
        public String srcPath;
        public String dstPath;
        public String thumbnailPath;
        public int type;
        public long duration;
        public boolean failed;
    }
}
