/*
 * Fills the autowired fields of a CameraTemplateViewModel: inject first looks up a
 * SerializationService, then resolves the provider registered at route "/template/api", casts it
 * to ITemplateProvider and stores it in the view model's package-visible mTemplateProvider.
 */
package com.coloros.cameratemplate.viewmodule;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.template._api.ITemplateProvider;

/**
 * CameraTemplateViewModel注解生成自动加载的类
 */
public class CameraTemplateViewModel$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CameraTemplateViewModel substitute = (CameraTemplateViewModel)target;
    substitute.mTemplateProvider = (ITemplateProvider) ARouter.getInstance().build("/template/api").navigation();
  }
}
