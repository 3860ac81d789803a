/*
 * Injects the ARouter-provided dependency into a MainMineFragment. inject first looks up the
 * serialization service, then casts the target and assigns its mITemplateProvider field from
 * whatever the "/template/api" route returns.
 */
package com.coloros.videoeditor.drafts.ui.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.template._api.ITemplateProvider;

public class MainMineFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MainMineFragment substitute = (MainMineFragment)target;
    substitute.mITemplateProvider = (ITemplateProvider) ARouter.getInstance().build("/template/api").navigation();
  }
}
