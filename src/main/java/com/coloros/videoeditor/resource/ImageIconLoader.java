/*
 * Decodes icon bitmaps for transition, filter, music and template entities for
 * BaseThumbnailLoader, which takes a ThreadPool and gets its callback from this class. The
 * callback keys each request by the entity's toString. It decodes the icon from the app's assets
 * when the entity is marked built-in and from a file path otherwise. Any other object type, a
 * failed asset open or a failed decode yields null.
 */
package com.coloros.videoeditor.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.imageloader.BaseThumbnailLoader;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.resource.room.entity.TransitionEntity;

import java.io.IOException;
import java.io.InputStream;

public class ImageIconLoader extends BaseThumbnailLoader<Object> {
    /**
     * Holds the application context so the loader does not keep an Activity alive; the decoder
     * uses it only for getAssets.
     */
    private Context context;

    public ImageIconLoader(Context context, ThreadPool threadPool) {
        super(threadPool);
        // context must be non-null, because getApplicationContext is called on it at once.
        this.context = context.getApplicationContext();
    }

    /**
     * 提供图标加载的回调
     *
     * @return ILoaderCallback
     */
    @Override
    protected ILoaderCallback<Object> getCallback() {
        return new ILoaderCallback<Object>() {

            // Does nothing when a bitmap is passed here; this callback keeps no reference that
            // needs releasing.
            @Override
            public void onRemoved(Bitmap value) {
            }

            /**
             * 返回第二个Key(格式不拘)
             */
            @Override
            public String getKey(Object object) {
                // Two entities with equal toString results get the same key, and a null object
                // would throw NullPointerException here.
                return object.toString();
            }

            /**
             * 用自定义的方式获取图片，这里获取的都是本地图片资源
             *
             * @return decode成功时返回bitmap，decode失败时返回null
             */
            @Override
            public Bitmap decode(Object object, ThreadPool.JobContext jobContext) {
                // Starts as null, so an IOException on the asset path falls through to returning
                // null.
                Bitmap bitmap = null;
                InputStream is = null;
                if (object instanceof TransitionEntity) {
                    TransitionEntity transitionEntity = (TransitionEntity) object;
                    // getIsBuiltin() == 1 means getIconPath is a path inside the assets; any other
                    // value, such as 0, means a filesystem path given to decodeFile.
                    boolean isTransitionBuiltin = transitionEntity.getIsBuiltin() == 1;
                    if (isTransitionBuiltin) {
                        try {
                            is = context.getAssets().open(
                                ((TransitionEntity) object).getIconPath());
                            bitmap = BitmapFactory.decodeStream(is);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs in finally whether decoding succeeded or the open threw, and in
                            // the latter case is is still null.
                            Utils.closeQuietly(is);
                        }
                        return bitmap;
                    } else {
                        // decodeFile returns null when the file is missing or cannot be decoded,
                        // so the caller gets no bitmap rather than an exception.
                        return BitmapFactory.decodeFile(transitionEntity.getIconPath());
                    }
                } else if (object instanceof FilterEntity) {
                    FilterEntity filterEntity = (FilterEntity) object;
                    // Filters use the same asset-or-file rule as transitions; the local name
                    // isTransitionBuiltin is reused here as it stands.
                    boolean isTransitionBuiltin = filterEntity.getIsBuiltin() == 1;
                    if (isTransitionBuiltin) {
                        try {
                            is = context.getAssets().open(
                                ((FilterEntity) object).getIconPath());
                            bitmap = BitmapFactory.decodeStream(is);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            Utils.closeQuietly(is);
                        }
                        return bitmap;
                    } else {
                        return BitmapFactory.decodeFile(filterEntity.getIconPath());
                    }

                } else if (object instanceof MusicEntity) {
                    MusicEntity musicEntity = (MusicEntity) object;
                    // Music icons follow the same rule: 1 reads from assets, anything else reads
                    // from a file.
                    boolean isTransitionBuiltin = musicEntity.getIsBuiltin() == 1;
                    if (isTransitionBuiltin) {
                        try {
                            is = context.getAssets().open(
                                ((MusicEntity) object).getIconPath());
                            bitmap = BitmapFactory.decodeStream(is);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            Utils.closeQuietly(is);
                        }
                        return bitmap;
                    } else {
                        return BitmapFactory.decodeFile(musicEntity.getIconPath());
                    }

                } else if (object instanceof TemplateEntity) {
                    TemplateEntity templateEntity = (TemplateEntity) object;
                    // Template icons follow the same rule as the other three entity types.
                    boolean isTransitionBuiltin = templateEntity.getIsBuiltin() == 1;
                    if (isTransitionBuiltin) {
                        try {
                            is = context.getAssets().open(
                                ((TemplateEntity) object).getIconPath());
                            bitmap = BitmapFactory.decodeStream(is);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            Utils.closeQuietly(is);
                        }
                        return bitmap;
                    } else {
                        return BitmapFactory.decodeFile(templateEntity.getIconPath());
                    }
                }
                // Reached for any object that is none of the four entity types, so an unknown key
                // produces no bitmap instead of an exception.
                return null;
            }
        };
    }
}
