/*
 * Fills TemplateMultipleActivity's resource-provider field through ARouter: inject fetches the
 * SerializationService, casts the target and assigns whatever service is registered at the
 * "/resource/api" path.
 */
package com.coloros.videoeditor.templateoperation;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.editor._api.IResourceProvider;

public class TemplateMultipleActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TemplateMultipleActivity substitute = (TemplateMultipleActivity)target;
    substitute.mIResourceProvider = (IResourceProvider)ARouter.getInstance().build("/resource/api").navigation();
  }
}
