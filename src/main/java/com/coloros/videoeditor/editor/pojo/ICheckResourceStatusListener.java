/*
 * Receives the outcome of a resource status check: three flags plus the server response, or a
 * failure message.
 */
package com.coloros.videoeditor.editor.pojo;

import com.coloros.videoeditor.resource.data.ResourceStatusResponseBeanV2;

public interface ICheckResourceStatusListener {
    void onCheckResult(boolean needUpdate, boolean isValid, boolean syncEditableInfo,
                       ResourceStatusResponseBeanV2 responseInfo);

    void onCheckFailed(String str);
}
