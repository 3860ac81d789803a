/*
 * Maps an ExposurePage onto an ExposureUploadBean field by field. The page key goes into the app
 * version field, which ExposureCache uses as its key, and the upload-now flag goes into uploaded.
 */
package com.pribelio.exposure;

import com.pribelio.exposure.bean.ExposureUploadBean;

public class ExposureTransfer {
    public static ExposureUploadBean toUploadBean(ExposurePage page) {
        ExposureUploadBean bean = new ExposureUploadBean();
        bean.setRequestId(page.getPrePageId());
        bean.setExposureList(page.getExposureInfos());
        bean.setUserId(page.getCurrentPageId());
        bean.setDeviceId(page.getPageId());
        bean.setUploadTime(page.getStartTimestamp());
        bean.setAppVersion(page.getPageKey());
        bean.setUploaded(page.isUploadNow());
        return bean;
    }
}
