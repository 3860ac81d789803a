/*
 * Fills the view model's template provider by ARouter route lookup on /template/api.
 * MainCreateViewModel calls ARouter inject in its constructor, which runs inject here. The field
 * is assigned directly, so it must stay non-private.
 */
package com.coloros.videoeditor.ui.main;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.template._api.ITemplateProvider;

public class MainCreateViewModel$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MainCreateViewModel substitute = (MainCreateViewModel)target;
    substitute.mTemplateProvider = (ITemplateProvider) ARouter.getInstance().build("/template/api").navigation();
  }
}
