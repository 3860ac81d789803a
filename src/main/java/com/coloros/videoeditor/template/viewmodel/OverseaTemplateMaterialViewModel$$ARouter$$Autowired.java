/*
 * Router injector for OverseaTemplateMaterialViewModel: inject casts the given target to that
 * class and sets its mTemplateProvider to the service routed at "/template/api".
 */
package com.coloros.videoeditor.template.viewmodel;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.template._api.ITemplateProvider;

public class OverseaTemplateMaterialViewModel$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    OverseaTemplateMaterialViewModel substitute = (OverseaTemplateMaterialViewModel)target;
    // The cast throws ClassCastException if inject is called with any other object.
    substitute.mTemplateProvider = (ITemplateProvider) ARouter.getInstance().build("/template/api").navigation();
  }
}
