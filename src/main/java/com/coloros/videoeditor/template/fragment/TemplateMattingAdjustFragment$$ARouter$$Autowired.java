/*
 * Injects dependencies into a TemplateMattingAdjustFragment for ARouter: inject fetches the
 * serialization service, casts the target, and fills its package-visible picker provider with the
 * object that navigating to the "/material/api" route returns.
 */
package com.coloros.videoeditor.template.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.editor._api.IMaterialPickerProvider;

public class TemplateMattingAdjustFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TemplateMattingAdjustFragment substitute = (TemplateMattingAdjustFragment)target;
    // The field must not be private for this direct assignment; the fragment reads it in
    // onActivityResult.
    substitute.mIMaterialPickerProvider = (IMaterialPickerProvider) ARouter.getInstance().build("/material/api").navigation();
  }
}
