/*
 * Turns editor effect beans into cloud effect use requests, hands them to the shared
 * CloudEffectUseManager, and relays the manager's callbacks to a CloudEffectListener. Cancelling
 * requests and storing effect tags go straight to the shared use and storage managers, so the
 * executor keeps no state of its own.
 */
package com.coloros.videoeditor.editor.pojo.cloudeffect;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.threedcartoon.bean.CloudEffectUseRequestBean;
import com.coloros.videoeditor.threedcartoon.bean.CloudEffectUseResultBean;
import com.coloros.videoeditor.threedcartoon.listener.OnUseCloudEffectListener;
import com.coloros.videoeditor.threedcartoon.manager.CloudEffectStorageManager;
import com.coloros.videoeditor.threedcartoon.manager.CloudEffectUseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * class :CloudEffectExecutor.
 */
public class CloudEffectExecutor {
    /**
     * Asks the shared use manager for the file path it has recorded for the given effect path.
     */
    public static String getEffectPath(final String path) {
        return CloudEffectUseManager.getInstance().getOrgFilePath(path);
    }

    public int useCloudEffects(final List<CloudEffectBean> effectBeans,
                               final CloudEffectListener effectListener) {
        // The listener must be non-null: it is called here before any of the null checks inside
        // the callbacks below.
        effectListener.onStart();
        List<CloudEffectUseRequestBean> cloudEffectUseRequestBeanList = new ArrayList<>();
        // Only each bean's name and type are copied into a request; an empty bean list still
        // produces an empty request list for the manager.
        for (CloudEffectBean bean : effectBeans) {
            CloudEffectUseRequestBean requestBean = new CloudEffectUseRequestBean();
            requestBean.effectName = bean.effectName;
            requestBean.useType = bean.effectType;
            cloudEffectUseRequestBeanList.add(requestBean);
        }
        // The manager's return value is passed back to the caller unchanged.
        return CloudEffectUseManager.getInstance().useCloudEffects(cloudEffectUseRequestBeanList, new OnUseCloudEffectListener() {

            @Override
            public void onStart() {
                if (effectListener != null) {
                    effectListener.onFinish();
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(CloudEffectUseResultBean cloudEffectUseResultBean) {
                Debugger.logDebug("CloudEffectExecutor", "onSuccess " + cloudEffectUseResultBean);
                if (effectListener != null) {
                    // Unpacks the result bean's url, message, status and result code into the
                    // listener's four arguments.
                    effectListener.onSuccess(cloudEffectUseResultBean.url,
                            cloudEffectUseResultBean.message, cloudEffectUseResultBean.status, cloudEffectUseResultBean.resultCode);
                }
            }

            @Override
            public void onFailure(CloudEffectUseResultBean cloudEffectUseResultBean, Throwable throwable) {
                if (effectListener != null) {
                    // On failure only the result code reaches the listener; the throwable is not
                    // passed on.
                    effectListener.onError(cloudEffectUseResultBean.resultCode);
                }
            }
        });
    }

    public void stopUse() {
        // The manager is a shared singleton, so this call is not limited to requests started by
        // this executor.
        CloudEffectUseManager.getInstance().cancelAllRequests();
    }

    public void storeEffect(String path, int useType, long effectTimeStamp) {
        // Records the path, use type and timestamp as a tag in the shared storage manager.
        CloudEffectStorageManager.getInstance().putTag(path, useType, effectTimeStamp);
    }

}
