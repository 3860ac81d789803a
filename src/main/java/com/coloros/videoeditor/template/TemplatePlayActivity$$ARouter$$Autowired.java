/*
 * Fills the provider fields of TemplatePlayActivity through ARouter. inject casts the target and
 * navigates to the "/mine/api", "/resource/api" and "/Update/api" routes to get the user info,
 * resource and update providers.
 */
package com.coloros.videoeditor.template;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.editor._api.IResourceProvider;
import com.coloros.videoeditor.editor._api.IUpdateProvider;
import com.coloros.videoeditor.user._api.IUserInfoProvider;

public class TemplatePlayActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TemplatePlayActivity substitute = (TemplatePlayActivity)target;
    // Assigns the fields directly, so they cannot be private; onCreate calls inject before
    // anything reads them.
    substitute.mUserInfoProvider = (IUserInfoProvider) ARouter.getInstance().build("/mine/api").navigation();
    substitute.mIResourceProvider = (IResourceProvider) ARouter.getInstance().build("/resource/api").navigation();
    substitute.mIUpdateProvider = (IUpdateProvider) ARouter.getInstance().build("/Update/api").navigation();
  }
}
