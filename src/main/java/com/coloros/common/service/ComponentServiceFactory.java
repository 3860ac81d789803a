/*
 * Keeps one registered implementation of each module service in a process-wide singleton. It
 * starts from do-nothing defaults, so a getter never returns null, and a module replaces a default
 * by registering its own.
 */
package com.coloros.common.service;

import android.content.Context;

/**
 * Where the modules register the services they offer each other at start-up, and where the
 * others find them. Before a module registers, its service is an empty one (no titles).
 */
public final class ComponentServiceFactory {
    /**
     * Created eagerly during class initialisation, which the JVM runs once, so getting it needs no
     * locking.
     */
    private static final ComponentServiceFactory INSTANCE = new ComponentServiceFactory();

    /**
     * volatile so that a service registered on one thread is seen by getters on other threads.
     */
    private volatile IMainModuleService mainModuleService = new EmptyMainModuleService();
    /**
     * An anonymous implementation of the empty interface, which needs no methods.
     */
    private volatile ITemplateModuleService templateModuleService = new ITemplateModuleService() {
    };

    private ComponentServiceFactory() {
    }

    public static ComponentServiceFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A null argument is ignored and the current service kept; a later registration replaces an
     * earlier one.
     */
    public void register(IMainModuleService service) {
        if (service != null) {
            mainModuleService = service;
        }
    }

    public void registerService(ITemplateModuleService service) {
        if (service != null) {
            templateModuleService = service;
        }
    }

    public IMainModuleService getMainModuleService() {
        return mainModuleService;
    }

    public ITemplateModuleService getTemplateModuleService() {
        return templateModuleService;
    }

    private static class EmptyMainModuleService implements IMainModuleService {
        @Override
        public String getMaterialPageTitle(Context context) {
            return "";
        }

        @Override
        public String getMainPageTemplateTitle(Context context) {
            return "";
        }

        @Override
        public String getMainPageEffectTitle(Context context) {
            return "";
        }

        @Override
        public String getMainPageFontTitle(Context context) {
            return "";
        }

        @Override
        public String getMainPageStickerTitle(Context context) {
            return "";
        }

        @Override
        public String getThemeTemplateTitle(Context context) {
            return "";
        }

        @Override
        public String getMusicTabTitle(Context context) {
            return "";
        }
    }
}
