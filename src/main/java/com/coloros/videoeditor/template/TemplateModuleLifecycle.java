/*
 * Startup hook for the template module: init logs a debug line, then registers a new
 * ImplTemplateModuleService built with the application with the ComponentServiceFactory instance.
 */
package com.coloros.videoeditor.template;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.lifecycle.ModuleLifecycle;
import com.coloros.common.service.ComponentServiceFactory;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.template.service.ImplTemplateModuleService;

/**
 * Module lifecycle for template
 */
public class TemplateModuleLifecycle extends ModuleLifecycle {
    public TemplateModuleLifecycle(BaseApplication application) {
        super(application);
    }

    @Override
    public void init() {
        Debugger.logDebug("TemplateModuleLifecycle", "TemplateModule -- onCreate");
        ComponentServiceFactory.getInstance().registerService(new ImplTemplateModuleService(application));
    }
}
