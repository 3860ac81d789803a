package com.coloros.common.lifecycle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseApplication;

public class CommonModuleLifecycle extends ModuleLifecycle {
    public CommonModuleLifecycle(BaseApplication application) {
        super(application);
    }

    /**
     * ARouter needs the application instance. Priority stays at the default 0. The route table is
     * registered around init: ARouter's own services before it, the app's groups after it.
     */
    @Override
    public void init() {
        AppRouteTable.registerBeforeInit();
        ARouter.init(application);
        AppRouteTable.registerAll();
    }
}
