/*
 * Application class that sets up the app-wide objects in two stages. When the base context is
 * attached, it installs the app-global object. On creation it registers the main and template
 * module lifecycles, initializes them, and then starts watching the process lifecycle.
 */
package com.coloros.videoeditor;

import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.lifecycle.AppLifecycle;
import com.coloros.common.lifecycle.ModuleLifecycleManager;
import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.base.AppGlobalImpl;
import com.coloros.videoeditor.template.TemplateModuleLifecycle;

public class AppImpl extends BaseApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so this global already exists when
        // MainModuleLifecycle.init casts it to AppGlobalImpl.
        AppUtil.getInstance().setAppGlobal(new AppGlobalImpl(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ModuleLifecycleManager.register(new MainModuleLifecycle(this));
        ModuleLifecycleManager.register(new TemplateModuleLifecycle(this));
        // Must come after both register calls so that initAll covers both modules.
        ModuleLifecycleManager.initAll();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycle());
    }
}
