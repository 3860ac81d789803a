/*
 * Fills the fragment's resource-provider field. inject casts the target to CameraSlideFragment and
 * assigns it whatever ARouter returns for the "/resource/api" route, cast to IResourceProvider. It
 * also looks up a SerializationService through ARouter and keeps it in a field.
 */
package com.coloros.cameratemplate;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.editor._api.IResourceProvider;

public class CameraSlideFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CameraSlideFragment substitute = (CameraSlideFragment)target;
    substitute.mIResourceProvider = (IResourceProvider)ARouter.getInstance().build("/resource/api").navigation();
  }
}
