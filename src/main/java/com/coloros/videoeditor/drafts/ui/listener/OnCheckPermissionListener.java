/*
 * Callback contract that lets UI code ask whether a permission check passes.
 */
package com.coloros.videoeditor.drafts.ui.listener;

/**
 *  检查权限的接口
 */
public interface OnCheckPermissionListener {
    boolean checkPermission();
}
