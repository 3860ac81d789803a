/*
 * Fills the two provider fields of an ExecutionMessageIml by looking each one up through ARouter
 * by its route path.
 */
package com.coloros.videoeditor.ui.publics;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.editor._api.IPublicInterfaceProvider;
import com.coloros.videoeditor.template._api.ITemplateProvider;

/**
 * ExecutionMessageIml$$ARouter$$Autowired
 */
public class ExecutionMessageIml$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ExecutionMessageIml substitute = (ExecutionMessageIml)target;
    // The target must be an ExecutionMessageIml or the cast throws; each field gets whatever
    // navigation returns for its path, cast to the provider type.
    substitute.mTemplateProvider = (ITemplateProvider) ARouter.getInstance().build("/template/api").navigation();
    substitute.mRedDotProvider = (IPublicInterfaceProvider) ARouter.getInstance().build("/home/public_interface").navigation();
  }
}
