/*
 * Fills DownloadTimeLineUtil's package-visible resource provider through ARouter: inject casts the
 * target and resolves the "/resource/api" route to an IResourceProvider, and it also looks up the
 * serialization service while doing so.
 */
package com.coloros.videoeditor.editor.pojo;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.editor._api.IResourceProvider;

public class DownloadTimeLineUtil$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DownloadTimeLineUtil substitute = (DownloadTimeLineUtil)target;
    substitute.mIResourceProvider = (IResourceProvider) ARouter.getInstance().build("/resource/api").navigation();
  }
}
