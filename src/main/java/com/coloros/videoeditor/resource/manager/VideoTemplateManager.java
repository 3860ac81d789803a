/*
 * Fetches the video template list from the network and hands it, converted to VideoTemplateEntity
 * objects, to the listener that asked for it. Each listener is wrapped in an
 * OnLoadingListenerProxy kept in a map keyed by the listener's hashCode, and the response
 * callbacks look the proxy up by that key when the answer arrives. removeListener detaches the
 * listener from its proxy and drops the entry, so a response that arrives afterwards finds no
 * proxy. Code 1153 reports an empty response and 256 a successful load.
 */
package com.coloros.videoeditor.resource.manager;

import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.data.VideoTemListResponseData;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.listener.OnLoadingListener;
import com.coloros.videoeditor.resource.listener.OnLoadingListenerProxy;
import com.coloros.videoeditor.templateoperation.data.VideoTemplateEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class VideoTemplateManager  {

    private static volatile VideoTemplateManager instance;
    /**
     * Concurrent map from listener hashCode to proxy; two listeners with the same hashCode share
     * one entry, and the later request retargets it.
     */
    private ConcurrentHashMap<Integer, OnLoadingListenerProxy> listenerProxies;

    private VideoTemplateManager() {
        listenerProxies = new ConcurrentHashMap<>();
    }

    /**
     * Double-checked locking on the volatile field, building at most one manager.
     */
    public static VideoTemplateManager getInstance() {
        if (instance == null) {
            synchronized (CaptionStyleManager.class) {
                if (instance == null) {
                    instance = new VideoTemplateManager();
                }
            }
        }

        return instance;
    }

    public String requestVideoTemplates(final OnLoadingListener<VideoTemplateEntity> onLoadingListener){
        // A null listener starts no request and returns null.
        if (onLoadingListener == null) {
            Debugger.logError("VideoTemplateManager", "requestNetworkResource, loadingListener == null");
            return null;
        }
        // An existing proxy for this key is retargeted rather than replaced, so callbacks from an
        // earlier request with the same key also reach this listener.
        if (listenerProxies.containsKey(onLoadingListener.hashCode())
                && listenerProxies.get(onLoadingListener.hashCode()) != null) {
            listenerProxies.get(onLoadingListener.hashCode()).setListener(onLoadingListener);
        } else {
            listenerProxies.put(onLoadingListener.hashCode(), new OnLoadingListenerProxy(onLoadingListener));
        }

        return NetServiceApi.getVideoTemList(new AppResultCallback<HttpResponseData<VideoTemListResponseData>>() {
            @Override
            public void onSuccess(HttpResponseData<VideoTemListResponseData> response) {
                Debugger.logDebug("VideoTemplateManager", "NetServiceApi," +
                        "getVideoTemplateList onSuccess");

                // The proxy is looked up when the response arrives, so a removeListener call made
                // in between leaves this null and the result is not delivered.
                OnLoadingListener<VideoTemplateEntity> listenProxyWrapper = listenerProxies.get(
                        onLoadingListener.hashCode());
                VideoTemListResponseData responseBean;
                // A null response, a null payload and, below, a null template list are all
                // reported as error 1153.
                if(response==null||(responseBean = response.getData()) == null){
                    Debugger.logError("VideoTemplateManager", "responseBean is null");
                    if (listenProxyWrapper != null) {
                        listenProxyWrapper.onLoadingError(1153);
                    }
                    return;
                }

                List<VideoTemListResponseData.VideoTemListBean> videoTemplateList =
                        responseBean.getVideoTemList();
                if(videoTemplateList==null){
                    Debugger.logError("VideoTemplateManager", "videoTemplateList is null");
                    if (listenProxyWrapper != null) {
                        listenProxyWrapper.onLoadingError(1153);
                    }
                    return;
                }

                List<VideoTemplateEntity> videoTemplateEntityList = convertToEntities(
                        videoTemplateList);

                // Success is reported with code 256 and the converted list.
                if (listenProxyWrapper != null) {
                    listenProxyWrapper.onLoadingFinish(256, videoTemplateEntityList);
                }

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Debugger.logError("VideoTemplateManager",
                        "NetServiceApi.getVideoTemplate,onFailed code = " + errorCode
                                + " , msg = " + errorMsg);
                OnLoadingListener<VideoTemplateEntity> listenProxyWrapper = listenerProxies.get(
                        onLoadingListener.hashCode());
                if (listenProxyWrapper != null) {
                    listenProxyWrapper.onLoadingError(errorCode);
                }
            }
        });


    }

    /**
     * Copies six fields of each bean into a new entity in response order; the list must not be
     * null, which onSuccess checks before calling.
     */
    private List<VideoTemplateEntity> convertToEntities(
            List<VideoTemListResponseData.VideoTemListBean> videoTemListBean) {
        List<VideoTemplateEntity> entities = new ArrayList<>();
        for (int i = 0; i < videoTemListBean.size(); i++) {
            VideoTemListResponseData.VideoTemListBean videoTemplateListBean =
                    videoTemListBean.get(i);
            VideoTemplateEntity currentEntity = new VideoTemplateEntity();
            currentEntity.setId(videoTemplateListBean.getId());
            currentEntity.setTemplateBannerUrl(videoTemplateListBean.getTemBannerUrl());
            currentEntity.setTemplateVideoUrl(videoTemplateListBean.getTemVideoUrl());
            currentEntity.setTemplateTitle(videoTemplateListBean.getTitle());
            currentEntity.setTemplateId(videoTemplateListBean.getTemplateId());
            currentEntity.setBgUrl(videoTemplateListBean.getBgUrl());
            entities.add(currentEntity);
        }
        return entities;
    }

    /**
     * Clears the proxy's target before removing the entry, so a callback that already holds the
     * proxy no longer has this listener as its target.
     */
    public void removeListener(OnLoadingListener onLoadingListener) {
        if (onLoadingListener == null) {
            return;
        }
        if (listenerProxies.containsKey(onLoadingListener.hashCode())) {
            OnLoadingListenerProxy listenerProxy =
                    listenerProxies.get(onLoadingListener.hashCode());
            if (listenerProxy != null) {
                listenerProxy.setListener(null);
            }
            listenerProxies.remove(onLoadingListener.hashCode());
        }
    }
}
