/*
 * Fills a DesktopWidgetViewModel's mTemplateProvider by resolving the "/template/api" route
 * through ARouter, after first looking up the serialization service. inject expects that view
 * model as its target.
 */
package com.coloros.videoeditor.cardwidget.viewmodel;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.template._api.ITemplateProvider;

public class DesktopWidgetViewModel$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast throws ClassCastException for any other target type.
    DesktopWidgetViewModel substitute = (DesktopWidgetViewModel)target;
    substitute.mTemplateProvider = (ITemplateProvider) ARouter.getInstance().build("/template/api").navigation();
  }
}
