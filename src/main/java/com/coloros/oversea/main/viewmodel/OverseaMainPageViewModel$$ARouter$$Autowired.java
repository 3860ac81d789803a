/*
 * Fills the ARouter-injected field of OverseaMainPageViewModel. inject casts the target and
 * assigns mHomeProvider from the provider at route "/home/oversea_home", so that field must be
 * reachable from this package.
 */
package com.coloros.oversea.main.viewmodel;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.oversea.main._api.IOverseaProvider;

public class OverseaMainPageViewModel$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    OverseaMainPageViewModel substitute = (OverseaMainPageViewModel)target;
    substitute.mHomeProvider = (IOverseaProvider)ARouter.getInstance().build("/home/oversea_home").navigation();
  }
}
