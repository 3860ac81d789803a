/*
 * Fills the red-dot view model's provider field by looking it up through ARouter at the route
 * "/home/public_interface". inject casts its target to the view model, so any other target type
 * fails with a ClassCastException.
 */
package com.coloros.oversea.main.viewmodel;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.editor._api.IPublicInterfaceProvider;

public class OverseaRedDotNumberViewModel$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    OverseaRedDotNumberViewModel substitute = (OverseaRedDotNumberViewModel)target;
    // The view model checks this field for null before using it, so a route that yields no
    // provider only skips loading.
    substitute.mRedDotProvider = (IPublicInterfaceProvider) ARouter.getInstance().build("/home/public_interface").navigation();
  }
}
