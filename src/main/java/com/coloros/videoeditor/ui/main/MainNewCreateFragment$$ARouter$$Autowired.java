/*
 * Fills the fragment's routed dependency when ARouter injects it. It resolves the serialization
 * service, then navigates to "/template/api" and assigns the result straight into
 * mTemplateProvider, so that field cannot be private.
 */
package com.coloros.videoeditor.ui.main;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.template._api.ITemplateProvider;

public class MainNewCreateFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MainNewCreateFragment substitute = (MainNewCreateFragment)target;
    substitute.mTemplateProvider = (ITemplateProvider) ARouter.getInstance().build("/template/api").navigation();
  }
}
