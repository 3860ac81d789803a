/*
 * Maps an integer type code to a new loader instance: 0 media items, 1 media types, 2 media
 * directories, 3 video directories, 4 video items. Any other code throws IllegalArgumentException.
 * Each call returns a separate loader that owns its own background thread once it loads.
 */
package com.coloros.videoeditor.gallery.dataloader;

import com.coloros.videoeditor.gallery.dataloader.impl.MediaDataLoader;
import com.coloros.videoeditor.gallery.dataloader.impl.MediaDirDataLoader;
import com.coloros.videoeditor.gallery.dataloader.impl.MediaTypeDataLoader;
import com.coloros.videoeditor.gallery.dataloader.impl.MediaVideoDataLoader;
import com.coloros.videoeditor.gallery.dataloader.impl.MediaVideoDirDataLoader;

public class DataLoaderFactory {
    public static BaseDataLoader create(int type) {
        if(type == 0) {
            return new MediaDataLoader();
        } else if (type == 1) {
            return new MediaTypeDataLoader();
        } else if (type == 2) {
            return new MediaDirDataLoader();
        } else if (type == 3) {
            return new MediaVideoDirDataLoader();
        } else if (type == 4) {
            return new MediaVideoDataLoader();
        } else {
            throw new IllegalArgumentException("type:" + type + " is not supported");
        }
    }
}
