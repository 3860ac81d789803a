/*
 * Holds an on/off flag together with an AbTestResponseBean. Both are filled through setters and
 * default to false and null.
 */
package com.coloros.videoeditor.templateoperation.data;

import com.coloros.common.data.AbTestResponseBean;

/**
 * 模板多实验分组bean
 */

public class TemplateMultipleABTestBean {

    private boolean enabled;

    private AbTestResponseBean abTestResponse;

    public AbTestResponseBean getAbTestResponse() {
        return abTestResponse;
    }

    public void setAbTestResponse(AbTestResponseBean abTestResponse) {
        this.abTestResponse = abTestResponse;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
