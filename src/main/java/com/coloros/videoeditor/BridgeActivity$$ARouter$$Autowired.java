/*
 * Fills BridgeActivity's injected fields when ARouter's inject is called from its onCreate: the
 * template provider is looked up by route path, and the jump URL and three boolean flags are read
 * from the launching Intent. Every read falls back to the field's current value when the extra is
 * absent, so defaults survive.
 */
package com.coloros.videoeditor;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.template._api.ITemplateProvider;

public class BridgeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BridgeActivity substitute = (BridgeActivity)target;
    // jump_url is read only when an extras Bundle exists, because getExtras() returns null for an
    // Intent without extras.
    substitute.mTemplateProvider = (ITemplateProvider) ARouter.getInstance().build("/template/api").navigation();substitute.mJumpUrl = substitute.getIntent().getExtras() == null ? substitute.mJumpUrl : substitute.getIntent().getExtras().getString("jump_url", substitute.mJumpUrl);
    substitute.mFromUndertakeMaterialPage = substitute.getIntent().getBooleanExtra("from_oversea_undertake_material_page", substitute.mFromUndertakeMaterialPage);
    substitute.mNotReturnToMainActivity = substitute.getIntent().getBooleanExtra("not_return_to_main_activity", substitute.mNotReturnToMainActivity);
    substitute.mFromInnerApp = substitute.getIntent().getBooleanExtra("inner_app_jump", substitute.mFromInnerApp);
  }
}
