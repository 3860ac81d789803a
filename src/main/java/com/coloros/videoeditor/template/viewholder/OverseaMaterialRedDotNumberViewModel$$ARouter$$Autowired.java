/*
 * ARouter injection helper that fills the view model's mRedDotProvider field by navigating to the
 * "/home/public_interface" route and casting the result. The view model's constructor triggers it
 * through ARouter's inject call.
 */
package com.coloros.videoeditor.template.viewholder;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.editor._api.IPublicInterfaceProvider;

public class OverseaMaterialRedDotNumberViewModel$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    OverseaMaterialRedDotNumberViewModel substitute = (OverseaMaterialRedDotNumberViewModel)target;
    // The view model checks this field for null before using it.
    substitute.mRedDotProvider = (IPublicInterfaceProvider) ARouter.getInstance().build("/home/public_interface").navigation();
  }
}
