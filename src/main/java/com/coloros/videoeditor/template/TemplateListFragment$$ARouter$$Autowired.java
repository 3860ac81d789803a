/*
 * Fills in the route-injected dependency of TemplateListFragment. inject casts the target to that
 * fragment and sets its mIUpdateProvider to whatever ARouter's navigation returns for the
 * "/Update/api" path.
 */
package com.coloros.videoeditor.template;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.videoeditor.editor._api.IUpdateProvider;

public class TemplateListFragment$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        TemplateListFragment substitute = (TemplateListFragment)target;
        substitute.mIUpdateProvider = (IUpdateProvider) ARouter.getInstance().build("/Update/api").navigation();
    }
}
