/*
 * Fills TemplateMaterialFragment's dependencies when ARouter injects it: inject casts the target
 * to that fragment and sets mIResourceProvider to whatever the "/resource/api" route yields, and
 * it also looks up a SerializationService and stores it in a field.
 */
package com.coloros.videoeditor.picker;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.editor._api.IResourceProvider;

public class TemplateMaterialFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TemplateMaterialFragment substitute = (TemplateMaterialFragment)target;
    substitute.mIResourceProvider = (IResourceProvider)ARouter.getInstance().build("/resource/api").navigation();
  }
}
