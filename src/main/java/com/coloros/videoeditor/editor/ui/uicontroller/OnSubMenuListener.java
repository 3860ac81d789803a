/*
 * Callbacks for a sub-menu finishing, with a flag for whether it made edits, and for the sub-menu
 * closing.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

public interface OnSubMenuListener {

    /**
     * 子菜单完成监听
     *
     * @param modify 子菜单是否做过编辑
     */
    void onSubMenuDone(boolean modify);

    void onSubMenuClosed();

}
