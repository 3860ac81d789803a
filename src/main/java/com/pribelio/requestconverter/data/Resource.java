/*
 * Records what a resource is and where it lives: a ResourceType, an AccessType, a location string
 * and an optional typed Detail. Both constructors go through setResource. After a null guard, it
 * files the location under the field that matches the AccessType and also copies it into the
 * target path. isValid then checks the stored pieces, using MediaUtils.isValidUri for media-store
 * and file-provider locations. Fields start at MEDIA_STORE and UNKNOWN, so a Resource built with a
 * null type or access type keeps UNKNOWN and stays invalid.
 */
package com.pribelio.requestconverter.data;

import com.pribelio.requestconverter.utils.MediaUtils;

/**
 * 定义资源数据结构，通过AccessType 、ResourceType、Url\MediaStoreUri\FileProviderUri等标识资源的存储位置与关联属性。
 */
public class Resource<Detail> {

    /**
     * Log tag; getSimpleName on the raw class gives "Resource" whatever the type argument.
     */
    private static final String TAG = Resource.class.getSimpleName();

    /**
     * 通过AccessType 、ResourceType、Url\MediaStoreUri\FileProviderUri等标识资源的存储位置与关联属性
     *
     * @param resourceType 资源类型
     * @param accessType   资源的存储访问类型
     * @param uri          资源存储Uri
     */
    public Resource(ResourceType resourceType, AccessType accessType, String uri) {
        setResource(resourceType, accessType, uri);
    }

    /**
     * 标识资源的存储位置与关联属性
     *
     * @param resourceType 资源类型
     * @param accessType   资源的存储访问类型
     * @param uri          资源存储Uri
     * @param detail       资源的关联属性
     */
    public Resource(ResourceType resourceType, AccessType accessType, String uri, Detail detail) {
        setResource(resourceType, accessType, uri, detail);
    }

    public void setResource(ResourceType resourceType, AccessType accessType, String uri) {
        // Passing null as the detail clears any Detail set earlier, because setResource overwrites
        // mDetail.
        setResource(resourceType, accessType, uri, null);
    }

    public void setResource(ResourceType resourceType, AccessType accessType, String uri, Detail detail) {
        // A null type or access type leaves every field untouched, including the old location and
        // detail, and the caller gets no signal.
        if (resourceType == null || accessType == null) {
            return;
        }
        mResourceType = resourceType;
        mAccessType = accessType;
        mDetail = detail;
        // Only the field for the new access type is written, and the others keep values from
        // earlier calls. For example, after switching from MEDIA_STORE to URL, getUrl returns the
        // new string while getMediaStoreUri still returns the old one.
        switch (mAccessType) {
            case MEDIA_STORE:
                mMediaStoreUri = uri;
                break;
            case FILE_PROVIDER:
                mFileProviderUri = uri;
                break;
            case URL:
                mUrl = uri;
                break;
            // BUILT_IN has no dedicated field, so its location is kept only in mTargetFilePath.
            case BUILT_IN:
            default:
                break;
        }
        // The target path is reset to the raw location on every accepted call, so a path given
        // earlier through setTargetFilePath is lost.
        mTargetFilePath = uri;
    }

    /**
     * 检查当前资源是否有效
     *
     * @return 访问类型与资源类型已设置、uri可访问且资源类型不为UNKNOWN时返回true，否则返回false
     */
    public boolean isValid() {
        if (mAccessType == null || mResourceType == null) {
            return false;
        }
        // Only the two URI-based access types are checked. BUILT_IN and URL pass with whatever
        // string they hold, even null.
        switch (mAccessType) {
            case MEDIA_STORE:
                if (!MediaUtils.isValidUri(mMediaStoreUri)) {
                    return false;
                }
                break;
            case FILE_PROVIDER:
                if (!MediaUtils.isValidUri(mFileProviderUri)) {
                    return false;
                }
                break;
            case BUILT_IN:
            case URL:
            default:
                break;
        }
        // Example: a VIDEO resource with access URL and a null url is valid, while an IMAGE
        // resource from the media store fails if its URI does not pass isValidUri.
        return mResourceType != ResourceType.UNKNOWN;
    }

    public AccessType getAccessType() {
        return mAccessType;
    }

    public ResourceType getResourceType() {
        return mResourceType;
    }

    public String getMediaStoreUri() {
        return mMediaStoreUri;
    }

    public String getFileProviderUri() {
        return mFileProviderUri;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTargetFilePath() {
        return mTargetFilePath;
    }

    public Detail getDetail() {
        return mDetail;
    }

    public void setDetail(Detail detail) {
        mDetail = detail;
    }

    public void setTargetFilePath(String targetFilePath) {
        // Replaces the location actually used without touching the per-access-type fields; the
        // next setResource call overwrites it again.
        mTargetFilePath = targetFilePath;
    }

    /**
     * 访问uri的类型
     */
    public enum AccessType {
        /** 内置资源 */
        BUILT_IN,
        /** 媒体库URI */
        MEDIA_STORE,
        /** FileProvider提供的URI */
        FILE_PROVIDER,
        /** 网络URL */
        URL

    }

    /**
     * 标识资源的类型
     */
    public enum ResourceType {
        /** 模板 */
        TEMPLATE,
        /** 视频 */
        VIDEO,
        /** 静态图片 */
        IMAGE,
        /** 音频素材 */
        AUDIO,
        /** 本地音乐 */
        LOCAL_AUDIO,
        /** 滤镜 */
        FILTER,
        /** FX */
        FX,
        /** 气泡字幕 */
        CAPTION,
        /** 水印 */
        WATERMARK,
        /** 转场 */
        TRANSITION,
        /** 未知 */
        UNKNOWN,
    }

    /**
     * 资源访问类型
     */
    private AccessType mAccessType = AccessType.MEDIA_STORE;

    /**
     * 资源类型
     */
    private ResourceType mResourceType = ResourceType.UNKNOWN;

    /**
     * 媒体库Uri
     */
    private String mMediaStoreUri = null;

    /**
     * FileProvider提供的Uri
     */
    private String mFileProviderUri = null;

    /**
     * 网络URL
     */
    private String mUrl = null;

    /**
     * 标识资源属性的详细结构体
     */
    private Detail mDetail = null;

    /**
     * 实际使用的资源访问路径
     */
    private String mTargetFilePath = null;
}
