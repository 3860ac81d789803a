/*
 * Wraps Glide to load images from resource ids, path or URL strings and bitmaps, either into
 * ImageViews or into custom targets that report to an OnBitmapDownloadListener. Most public
 * methods first reject a null context, a destroyed Activity or a missing view by logging and
 * returning, then build a Glide request and catch any exception thrown while building or starting
 * it. Several short overloads forward to a fuller method with fixed placeholder, error or cache
 * arguments. loadWithPreImage chains two requests, a cached preview path and then the final URL,
 * and checks a view tag at each step so stale results are dropped. No state is kept beyond the
 * lazily created singleton.
 */
package com.coloros.common.imageLoader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Size;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;

import java.security.MessageDigest;

public class ImageLoader {
    /**
     * Volatile so that a thread reading a non-null value in getInstance also sees the fully
     * constructed object; double-checked locking depends on this.
     */
    private static volatile ImageLoader instance = null;

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private ImageLoader() {
    }

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two threads that both passed the first check from each creating an instance.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }

        }
        return instance;
    }

    /**
     * Glide refuses to start a load for a destroyed Activity, so the guard logs and returns early
     * instead. Glide.with(context) ties the request's lifecycle to that context.
     */
    public void loadResource(Context context, int source, ImageView imageView) {
        if (context == null || ((context instanceof Activity) && ((Activity) context).isDestroyed()) || imageView == null) {
            Debugger.e("ImageLoader", "startLoader context:" + context + ", imageView:" + imageView);
            return;
        }
        try {
            Glide.with(context).load(source).into(imageView);
        } catch (Exception e) {
            // Any exception from building or starting the request is only logged at debug level,
            // and the view keeps whatever it showed before.
            Debugger.d("ImageLoader", "startLoader: ", e);
        }
    }

    public void loadUrl(Context context, String url, ImageView imageView) {
        // Passes -1 for "no placeholder" and false for "no center crop", which selects the plain
        // load branch.
        loadWithPlaceholderAndCenterCrop(context, url, imageView, -1, false);
    }

    /**
     * The value -1 means no placeholder. The four if blocks cover the four combinations of
     * isCenterCrop and placeholder, and exactly one of them matches; for example isCenterCrop true
     * with placeholderResId 7 matches only the third, which applies placeholder 7 and a center
     * crop.
     */
    public void loadWithPlaceholderAndCenterCrop(Context context, String url, ImageView imageView, int placeholderResId, boolean isCenterCrop) {
        if (context == null || ((context instanceof Activity) && ((Activity) context).isDestroyed()) || imageView == null) {
            Debugger.e("ImageLoader", "startLoader context:" + context + ", path:" + url + ", imageView:" + imageView);
            return;
        }
        try {
            RequestBuilder<Drawable> builder = Glide.with(context).load(url);
            if (!isCenterCrop && placeholderResId != -1) {
                builder.placeholder(placeholderResId).into(imageView);
            }
            if (isCenterCrop && placeholderResId == -1) {
                builder.centerCrop().into(imageView);
            }
            if (isCenterCrop && placeholderResId != -1) {
                builder.placeholder(placeholderResId).centerCrop().into(imageView);
            }
            if (!isCenterCrop && placeholderResId == -1) {
                builder.into(imageView);
            }
            builder.into(imageView);
        } catch (Exception e) {
            Debugger.d("ImageLoader", "startLoader: ", e);
        }
    }

    /**
     * Only FIT_CENTER and CENTER_CROP start a request; for any other scale type, or null, the
     * builder is made but never started, so the view and listener get nothing. override(width,
     * height) makes Glide decode to that size instead of the view's measured size.
     */
    public void loadWithScale(Context context, String url, ImageView imageView, ImageView.ScaleType scaleType, int placeHolderResId, int width, int height, OnBitmapDownloadListener listener) {
        if (context == null || ((context instanceof Activity) && ((Activity) context).isDestroyed()) || imageView == null) {
            Debugger.e("ImageLoader", "startLoaderWithScale context:" + context + ", path:" + url + ", imageView:" + imageView);
            return;
        }
        // Both callbacks return false so Glide still goes on to put the drawable, or the error
        // result, into the view after the listener has been told.
        RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onError(e);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (listener != null) {
                    listener.onResourceReady(drawable);
                }
                return false;
            }
        };
        try {
            RequestBuilder<Drawable> builder = Glide.with(context).load(url).placeholder(placeHolderResId);
            if (scaleType == ImageView.ScaleType.FIT_CENTER) {
                builder = builder.fitCenter().override(width, height);
                builder.listener(requestListener).into(imageView);
            } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                builder = builder.centerCrop().override(width, height);
                builder.listener(requestListener).into(imageView);
            }
        } catch (Exception e) {
            Debugger.d("ImageLoader", "startLoader: ", e);
        }
    }

    /**
     * The ObjectKey becomes part of the cache key, so the same url with a different signatureId,
     * say "2" instead of "1", misses the earlier cached entry and loads again.
     */
    public void loadWithSignature(Context context, String url, ImageView imageView, String signatureId) {
        if (context == null || ((context instanceof Activity) && ((Activity) context).isDestroyed()) || imageView == null) {
            Debugger.e("ImageLoader", "startLoader context:" + context + ", path:" + url + ", imageView:" + imageView);
            return;
        }
        try {
            Glide.with(context).load(url).signature(new ObjectKey(signatureId)).into(imageView);
        } catch (Exception e) {
            Debugger.d("ImageLoader", "startLoader: ", e);
        }
    }

    public void loadWithPlaceholderAndError(Context context, String url, ImageView imageView, int placeholderResId, int errResId) {
        // Forwards with disk caching left at Glide's default.
        loadWithPlaceholderErrorAndCache(context, url, imageView, placeholderResId, errResId, false);
    }

    public void loadWithPlaceholder(Context context, String url, ImageView imageView, int placeholderResId) {
        // Passes 0 for the error resource and leaves disk caching at the default.
        loadWithPlaceholderErrorAndCache(context, url, imageView, placeholderResId, 0, false);
    }

    public void loadWithPlaceholderAndCache(Context context, String url, ImageView imageView, int placeholderResId, boolean withCache) {
        loadWithPlaceholderErrorAndCache(context, url, imageView, placeholderResId, 0, withCache);
    }

    /**
     * When withCache is true the disk cache strategy becomes NONE, so nothing for this load is
     * read from or written to disk; false keeps Glide's default strategy. dontAnimate makes the
     * result replace the placeholder without a transition.
     */
    public void loadWithPlaceholderErrorAndCache(Context context, String url, ImageView imageView, int placeholderResId, int errResId, boolean withCache) {
        if (context == null || ((context instanceof Activity) && ((Activity) context).isDestroyed()) || imageView == null) {
            Debugger.e("ImageLoader", "startLoader context:" + context + ", path:" + url + ", imageView:" + imageView);
            return;
        }
        try {
            RequestBuilder<Drawable> builder = Glide.with(context).load(url).placeholder(placeholderResId).error(errResId).dontAnimate();
            if (withCache) {
                builder.diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            builder.into(imageView);
        } catch (Exception e) {
            Debugger.d("ImageLoader", "startLoader: ", e);
        }
    }

    /**
     * Same as the url variant but for an in-memory bitmap; isCache true turns disk caching off for
     * this load.
     */
    public void loadBitmap(Context context, Bitmap source, ImageView imageView, int placeholderResId, int errResId, boolean isCache) {
        if (context == null || ((context instanceof Activity) && ((Activity) context).isDestroyed()) || imageView == null) {
            Debugger.e("ImageLoader", "startLoader context:" + context + ", path:" + source + ", imageView:" + imageView);
            return;
        }
        try {
            RequestBuilder<Drawable> builder = Glide.with(context).load(source).placeholder(placeholderResId).error(errResId).dontAnimate();
            if (isCache) {
                builder.diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            builder.into(imageView);
        } catch (Exception e) {
            Debugger.d("ImageLoader", "startLoader: ", e);
        }
    }

    /**
     * Needs no view, so only the context is checked. preload(w, h) fetches and decodes at w by h
     * and, with the RESOURCE strategy, stores the transformed result on disk, so a later load of
     * the same url at the same size can be served from it.
     */
    public void loadResized(Context context, String url, int w, int h) {
        if (context == null || ((context instanceof Activity) && ((Activity) context).isDestroyed())) {
            Debugger.e("ImageLoader", "startLoader context:" + context + ", path:" + url + ", imageView:");
            return;
        }
        try {
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESOURCE).preload(w, h);
        } catch (Exception e) {
            Debugger.d("ImageLoader", "startLoader: ", e);
        }
    }

    /**
     * Preloads at the original size with LOW priority. DATA stores the unmodified source bytes on
     * disk, so later loads of this url at any size skip the fetch but still decode.
     */
    public void preload(Context context, String url) {
        if (context == null || ((context instanceof Activity) && ((Activity) context).isDestroyed())) {
            Debugger.e("ImageLoader", "startLoader context:" + context + ", path:" + url + ", imageView:");
            return;
        }
        try {
            Glide.with(context).load(url).priority(Priority.LOW).diskCacheStrategy(DiskCacheStrategy.DATA).preload();
        } catch (Exception e) {
            Debugger.d("ImageLoader", "startLoader: ", e);
        }
    }

    public void loadWithDrawables(Context context, String source, ImageView imageView, Drawable placeholderDrawable, Drawable errDrawable) {
        loadWithDrawablesAndPriority(context, source, imageView, placeholderDrawable, errDrawable, false);
    }

    /**
     * isPriority true gives HIGH priority and DATA disk caching (source bytes kept on disk); false
     * uses Glide's defaults for both.
     */
    public void loadWithDrawablesAndPriority(Context context, String source, ImageView imageView, Drawable placeholderDrawable, Drawable errDrawable, boolean isPriority) {
        if (context == null || ((context instanceof Activity) && ((Activity) context).isDestroyed()) || imageView == null) {
            Debugger.e("ImageLoader", "startLoader context:" + context + ", path:" + source + ", imageView:" + imageView);
            return;
        }
        try {
            if (isPriority) {
                Glide.with(context)
                        .load(source)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(placeholderDrawable)
                        .error(errDrawable)
                        .into(imageView);
            } else {
                Glide.with(context)
                        .load(source)
                        .placeholder(placeholderDrawable)
                        .error(errDrawable)
                        .into(imageView);
            }
        } catch (Exception e) {
            Debugger.d("ImageLoader", "startLoader: ", e);
        }
    }

    /**
     * RoundedCorners rounds the decoded bitmap's corners by radius pixels; the placeholder and
     * error drawables are shown as given, without rounding.
     */
    public void loadRounded(Context context, String url, ImageView imageView, int radius, Drawable placeholderDrawable, Drawable errDrawable) {
        if (context == null || ((context instanceof Activity) && ((Activity) context).isDestroyed()) || imageView == null) {
            Debugger.e("ImageLoader", "startLoader context:" + context + ", path:" + url + ", imageView:" + imageView);
            return;
        }
        try {
            Glide.with(context)
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                    .placeholder(placeholderDrawable)
                    .error(errDrawable)
                    .into(imageView);
        } catch (Exception e) {
            Debugger.d("ImageLoader", "startLoader: ", e);
        }
    }

    /**
     * The placeholder and error images are loaded as their own requests through
     * buildRoundedResourceRequest, so they get the same center crop and corner radius as the main
     * image, which a plain placeholder resource would not.
     */
    public void loadRoundedWithThumbnails(Context context, String url, ImageView imageView, int radius, int placeholderResId, int errorResId) {
        if (context == null || ((context instanceof Activity) && ((Activity) context).isDestroyed()) || imageView == null) {
            Debugger.e("ImageLoader", "startLoader context:" + context + ", path:" + url + ", imageView:" + imageView);
            return;
        }
        try {
            Glide.with(context).load(url)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                    .thumbnail(buildRoundedResourceRequest(context, placeholderResId, radius))
                    .error(buildRoundedResourceRequest(context, errorResId, radius)).into(imageView);
        } catch (Exception e) {
            Debugger.d("ImageLoader", "startLoader: ", e);
        }

    }

    /**
     * Failures reach the listener through the RequestListener; success reaches it only through the
     * custom target built when a listener is given, and its onResourceReady here does nothing but
     * let Glide continue.
     */
    public void loadRoundedWithListener(Context context, String url, ImageView imageView, int radius, int placeholderResId, OnBitmapDownloadListener listener) {
        if (context == null || ((context instanceof Activity) && ((Activity) context).isDestroyed()) || imageView == null) {
            Debugger.e("ImageLoader", "startLoader context:" + context + ", path:" + url + ", imageView:" + imageView);
            return;
        }
        RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onError(e);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };
        try {
            RequestBuilder<Drawable> builder = Glide.with(context).load(url).centerCrop()
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                    .placeholder(placeholderResId)
                    .listener(requestListener);
            if (listener != null) {
                // super.onResourceReady runs first so the view already shows the drawable when the
                // listener is told.
                builder.into(new DrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        super.onResourceReady(resource, transition);
                        listener.onResourceReady(resource);
                    }
                });
            } else {
                builder.into(imageView);
            }
        } catch (Exception e) {
            Debugger.d("ImageLoader", "startLoader: ", e);
        }
    }

    /**
     * Builds a center-cropped, rounded request for a drawable resource id, used as the thumbnail
     * and as the error request in loadRoundedWithThumbnails.
     */
    private static RequestBuilder<Drawable> buildRoundedResourceRequest(Context context, int requestLoadResource, int radius) {
        RequestOptions requestOptions = new RequestOptions().centerCrop();
        requestOptions.transform(new RoundedCorners(radius));
        return Glide.with(context).load(requestLoadResource).apply(requestOptions);
    }

    /**
     * The same placeholder drawable is used for the placeholder and the error result. SimpleTarget
     * is not bound to a view, so the caller must show the drawable from onResourceReady; onStart
     * fires when Glide begins the load.
     */
    public void loadGifWithListener(Context context, String path, Drawable placeHolder, final OnBitmapDownloadListener listener) {
        if (context == null || ((context instanceof Activity) && ((Activity) context).isDestroyed())) {
            Debugger.e("ImageLoader", "startLoader context:" + context + ", path:" + path);
            return;
        }
        try {
            RequestBuilder<Drawable> builder = Glide.with(context).load(path).placeholder(placeHolder);
            builder.error(placeHolder).into(new SimpleTarget<Drawable>() {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    listener.onStart();
                }

                @Override
                public void onResourceReady(Drawable gDrawable, Transition<? super Drawable> transition) {
                    // A custom target does not start animated drawables itself, so a GIF is set to
                    // loop forever and started before it is handed to the listener.
                    if (gDrawable instanceof GifDrawable) {
                        GifDrawable drawable = (GifDrawable) gDrawable;
                        drawable.setLoopCount(GifDrawable.LOOP_FOREVER);
                        drawable.start();
                    }
                    listener.onResourceReady(gDrawable);
                }
            });
        } catch (Exception e) {
            Debugger.d("ImageLoader", "startLoader: ", e);
        }
    }

    /**
     * frameOf picks the frame at frameTimeMicros, and OPTION_CLOSEST asks the retriever for the
     * frame nearest that time rather than the nearest sync frame. When isCache is true both disk
     * and memory caching are off. A null size, or one with a zero side such as Size(0, 0), skips
     * override and keeps the frame's own size.
     */
    public void loadVideoFrame(Context context, String videoPath, long frameTimeMicros, Size size, boolean isCache, final OnBitmapDownloadListener listener) {
        RequestOptions options = RequestOptions.frameOf(frameTimeMicros);
        options.set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
        if (isCache) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        }
        // Pass-through transformation that only contributes a fixed cache key
        options.transform(new BitmapTransformation() {
            @Override
            public void updateDiskCacheKey(MessageDigest messageDigest) {
                try {
                    // The key is the package name plus a fixed suffix, so it is the same for every
                    // call; loads still differ in cache by model and frame options. An encoding
                    // error is logged and the digest gets no bytes from this transformation.
                    String videoKey = AppUtil.getInstance().getAppGlobal().getContext().getPackageName() + "RotateTransform";
                    messageDigest.update(videoKey.getBytes("utf-8"));
                } catch (Exception e) {
                    Debugger.d("ImageLoader", "startLoaderVideoFrame,error:" + e.getMessage());
                }
            }

            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                // Returns the input bitmap unchanged, so the frame's pixels are not altered.
                return toTransform;
            }
        });
        RequestBuilder<Drawable> builder = Glide.with(context).load(videoPath).apply(options);
        if (size != null && size.getWidth() != 0 && size.getHeight() != 0) {
            builder.override(size.getWidth(), size.getHeight());
        }
        builder.into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (listener != null) {
                    listener.onResourceReady(resource);
                }
            }
        });
    }

    public void loadWithListener(Context context, String path, OnBitmapDownloadListener listener) {
        // Size(0, 0) has zero sides, so loadWithSizeAndListener applies no override and the image
        // keeps its own size.
        loadWithSizeAndListener(context, path, false, new Size(0, 0), listener);
    }

    /**
     * The result goes only to the listener, never to a view. isCache true turns off both disk and
     * memory caching; a null size or a zero side skips override.
     */
    public void loadWithSizeAndListener(Context context, String path, boolean isCache, final Size size, final OnBitmapDownloadListener listener) {
        if (context == null || ((context instanceof Activity) && ((Activity) context).isDestroyed())) {
            Debugger.e("ImageLoader", "startLoader context:" + context + ", path:" + path);
            return;
        }
        try {
            RequestBuilder<Drawable> builder = Glide.with(context).load(path);
            if (isCache) {
                builder.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
            }
            if (size != null && size.getWidth() != 0 && size.getHeight() != 0) {
                builder.override(size.getWidth(), size.getHeight());
            }
            builder.into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    listener.onResourceReady(resource);
                }
            });
        } catch (Exception e) {
            Debugger.d("ImageLoader", "startLoader: ", e);
        }
    }

    /**
     * Shows a preview from cachePath at targetWidth by targetHeight, center-cropped and rounded
     * when radius is given, then loads imageUrl once the preview has loaded or failed. The
     * caller's tag under key Integer.MAX_VALUE marks which item the view belongs to; every
     * callback compares it with the tag read at the start. defaultResId is unboxed, so it must be
     * non-null.
     */
    public void loadWithPreImage(Context context, String cachePath, String imageUrl, final ImageView view,
                                 Integer defaultResId, int targetWidth, int targetHeight, final Integer radius,
                                 final ImageView.ScaleType scaleType, final OnBitmapDownloadListener listener) {
        if (!canLoad(context, view)) {
            return;
        }
        // The view's tag identifies the current request; results arriving after it changed are dropped
        final Object preTag = view.getTag(Integer.MAX_VALUE);
        try {
            RequestBuilder<Drawable> requestBuilder;
            if (radius != null) {
                requestBuilder = Glide.with(context).load(cachePath).centerCrop()
                        .override(targetWidth, targetHeight).apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))).placeholder(defaultResId.intValue());
            } else {
                requestBuilder = Glide.with(context).load(cachePath).centerCrop().override(targetWidth, targetHeight).placeholder(defaultResId.intValue());
            }
            // Targets the view directly but draws only if the view's tag is still the one read at
            // the start; with no listener it sets the drawable itself.
            requestBuilder.into(new DrawableImageViewTarget(view) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    Object currentTag = view.getTag(Integer.MAX_VALUE);
                    if (!isSameTag(preTag, currentTag)) {
                        Debugger.d("ImageLoader", "startLoaderWithPreImage tag pre changed return");
                        return;
                    }
                    if (listener != null) {
                        listener.onResourceReady(resource);
                    } else {
                        view.setImageDrawable(resource);
                    }
                }
            });
            // Returning true from either callback tells Glide the result was handled here, so
            // these callbacks draw into the view or notify the listener themselves and then start
            // loadFinalImage.
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Object currentTag = view.getTag(Integer.MAX_VALUE);
                    if (!isSameTag(preTag, currentTag)) {
                        Debugger.d("ImageLoader", "startLoaderWithPreImage tag pre changed return");
                        if (listener != null) {
                            // A stale failure is still reported to the listener, with a tag
                            // message instead of Glide's exception, and false lets Glide's normal
                            // failure handling run.
                            listener.onError(new Exception("tag is not same."));
                        }
                        return false;
                    }
                    if (listener != null) {
                        listener.onError(e);
                    }
                    // A failed preview still leads to the final image, so a missing cache file
                    // only skips the preview.
                    loadFinalImage();
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Object currentTag = view.getTag(Integer.MAX_VALUE);
                    if (!isSameTag(preTag, currentTag)) {
                        Debugger.d("ImageLoader", "startLoaderWithPreImage tag pre changed return");
                        return false;
                    }
                    if (listener != null) {
                        listener.onResourceReady(resource);
                    } else {
                        view.setImageDrawable(resource);
                    }
                    loadFinalImage();
                    return true;
                }

                // Runs after a callback, so it checks the tag and the context again before
                // starting the second request.
                private void loadFinalImage() {
                    Object currentTag = view.getTag(Integer.MAX_VALUE);
                    if (!isSameTag(preTag, currentTag)) {
                        Debugger.d("ImageLoader", "startLoaderWithPreImage tag start load changed return");
                        return;
                    }
                    if (!canLoad(context, view)) {
                        return;
                    }
                    RequestBuilder<Drawable> loader = Glide.with(context)
                            .load(imageUrl);
                    // Only the Uri path decides the WebP branch, so a query string does not
                    // matter: ".../pic.webp?size=2" has a path ending in ".webp".
                    Uri imageUri = Uri.parse(imageUrl);
                    String file = imageUri.getPath();
                    // A url whose Uri has no path gives an empty string here, and the final image
                    // is not loaded.
                    if (TextUtils.isEmpty(file)) {
                        Debugger.e("ImageLoader", "imageUriPath is null");
                        return;
                    }
                    // Animated WebP needs WebpDrawableTransformation to crop or round every frame;
                    // optionalTransform leaves other resource types alone. With a radius only
                    // rounded corners are applied here, without the center crop.
                    if (file.endsWith(".webp")) {
                        BitmapTransformation transform;
                        if (radius != null) {
                            transform = new RoundedCorners(radius);
                        } else {
                            transform = new CenterCrop();
                        }
                        loader.optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transform));
                    } else {
                        // Non-WebP images get a center crop, then rounded corners when radius is
                        // given.
                        loader.centerCrop();
                        if (radius != null) {
                            loader.apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)));
                        }
                    }
                    // The final request goes to a target not bound to the view, so the preview
                    // stays on screen until the final image arrives and replaces it.
                    loader.into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            Object currentTag = view.getTag(Integer.MAX_VALUE);
                            if (!isSameTag(preTag, currentTag)) {
                                Debugger.d("ImageLoader", "startLoaderWithPreImage tag changed return");
                                return;
                            }
                            if (listener != null) {
                                listener.onResourceReady(resource);
                            } else {
                                if (scaleType != null) {
                                    view.setScaleType(scaleType);
                                }
                                view.setImageDrawable(resource);
                                // Animated WebP and GIF results are set to loop forever and
                                // started, since this target does not start them itself.
                                if (resource instanceof WebpDrawable) {
                                    WebpDrawable drawable = (WebpDrawable) resource;
                                    drawable.setLoopCount(GifDrawable.LOOP_FOREVER);
                                    drawable.start();
                                }
                                if (resource instanceof GifDrawable) {
                                    GifDrawable drawable = (GifDrawable) resource;
                                    drawable.setLoopCount(GifDrawable.LOOP_FOREVER);
                                    drawable.start();
                                }
                            }
                        }
                    });
                }
            }).into(view);
        } catch (Exception e) {
            Debugger.d("ImageLoader", "startLoader: ", e);
        }
    }

    // Tags are equal when identical or when their string forms match
    private boolean isSameTag(Object pre, Object current) {
        if (pre == current) {
            return true;
        }
        if (pre == null || current == null) {
            return false;
        }
        // Different objects count as the same tag when their strings match: an Integer 5 and the
        // String "5" are both "5", so this returns true.
        return pre.toString().equals(current.toString());
    }

    /**
     * Has no context or view guard and no try block, unlike the other loaders. optionalTransform
     * applies the center crop to bitmaps and to each animated WebP frame and skips types it cannot
     * transform; the result is not stored in the memory cache.
     */
    public void loadCenterCrop(Context context, String url, ImageView imageView) {
        BitmapTransformation transformation = new CenterCrop();
        Glide.with(context)
                .load(url)
                .optionalTransform(transformation)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation))
                .skipMemoryCache(true)
                .into(imageView);
    }

    /**
     * Clearing cancels any pending request on the view and releases its resources; a failure, for
     * example from a destroyed Activity, is only logged.
     */
    public void cancelLoad(Context context, ImageView imageView) {
        try {
            Glide.with(context).clear(imageView);
        } catch (Exception e) {
            Debugger.e("ImageLoader", "cancelLoad clear target error");
        }
    }

    /**
     * Same check as the inline guards: true only for a non-null context that is not a destroyed
     * Activity and a non-null view.
     */
    private boolean canLoad(Context context, ImageView view) {
        return !((context == null || ((context instanceof Activity) && ((Activity) context).isDestroyed()))
                || view == null);
    }


    /**
     * onStart and onError default to doing nothing, so an implementer needs only onResourceReady.
     * In this class onStart is called only from loadGifWithListener, and onError only from
     * loadWithScale, loadRoundedWithListener and loadWithPreImage.
     */
    public interface OnBitmapDownloadListener {
        default void onStart() {

        }

        /**
         * Receives the loaded drawable, which may be an animated GIF or WebP drawable.
         */
        void onResourceReady(Drawable drawable);

        default void onError(Exception e) {

        }
    }
}
