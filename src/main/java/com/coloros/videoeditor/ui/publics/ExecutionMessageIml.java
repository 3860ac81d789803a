package com.coloros.videoeditor.ui.publics;

import com.coloros.videoeditor.editor._api.IPublicInterfaceProvider;
import com.coloros.videoeditor.template._api.ITemplateProvider;

/**
 * 直转消息体
 */
public class ExecutionMessageIml {

    /**
     * 模板信息
     */
    ITemplateProvider mTemplateProvider;

    /**
     * 公共信息
     */
    IPublicInterfaceProvider mRedDotProvider;

}
