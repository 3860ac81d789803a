/*
 * ARouter calls this injector for LikeTemplateListFragment. inject looks up a
 * SerializationService, casts the target to that fragment, and fills mLikeIUpdateProvider by
 * navigating to the "/Update/api" route.
 */
package com.coloros.videoeditor.template;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.editor._api.IUpdateProvider;

public class LikeTemplateListFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // A target of any other type throws ClassCastException here.
    LikeTemplateListFragment substitute = (LikeTemplateListFragment)target;
    substitute.mLikeIUpdateProvider = (com.coloros.videoeditor.editor._api.IUpdateProvider) ARouter.getInstance().build("/Update/api").navigation();
  }
}
