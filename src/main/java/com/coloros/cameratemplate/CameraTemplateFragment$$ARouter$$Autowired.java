/*
 * Injects dependencies into a CameraTemplateFragment passed as the target. It looks up ARouter's
 * SerializationService, then navigates the "/material/api" route and stores the result, cast to
 * IMaterialPickerProvider, in the fragment's mIMaterialPickerProvider field.
 */
package com.coloros.cameratemplate;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.editor._api.IMaterialPickerProvider;

public class CameraTemplateFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CameraTemplateFragment substitute = (CameraTemplateFragment) target;
    substitute.mIMaterialPickerProvider = (IMaterialPickerProvider) ARouter.getInstance().build("/material/api").navigation();
  }
}
