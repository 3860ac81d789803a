/*
 * Fills TemplatePreviewFragment's mIMaterialPickerProvider through ARouter: inject casts its
 * target to that fragment and assigns whatever ARouter returns for "/material/api".
 */
package com.coloros.videoeditor.template.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.editor._api.IMaterialPickerProvider;

public class TemplatePreviewFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    // Fetched on every inject, but not used by the field assignment below.
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TemplatePreviewFragment substitute = (TemplatePreviewFragment)target;
    // Throws ClassCastException if the target is not a TemplatePreviewFragment.
    substitute.mIMaterialPickerProvider = (com.coloros.videoeditor.editor._api.IMaterialPickerProvider) ARouter.getInstance().build("/material/api").navigation();
  }
}
