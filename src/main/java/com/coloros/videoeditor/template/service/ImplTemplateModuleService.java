/*
 * Implements the template module service interface, keeping the Context passed in at construction.
 */
package com.coloros.videoeditor.template.service;

import android.content.Context;

import com.coloros.common.service.ITemplateModuleService;

/**
 * <p>
 * 模板模块服务接口实现
 * </p>
 */
public class ImplTemplateModuleService implements ITemplateModuleService {

    private Context mContext;

    public ImplTemplateModuleService(Context context) {
        mContext = context;
    }
}
