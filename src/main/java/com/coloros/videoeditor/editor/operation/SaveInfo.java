/*
 * Holds an immutable name and extra pair: both are set once by the constructor and only read back,
 * and either may be null because nothing here checks them.
 */
package com.coloros.videoeditor.editor.operation;

/**
 * One entry of the undo/revert stacks: the operation's name (the undo/revert text shown to the
 * user) and its extra data (an index or type string the states parse back on undo).
 */
public class SaveInfo {
    private final String name;
    private final String extra;

    public SaveInfo(String name, String extra) {
        this.name = name;
        this.extra = extra;
    }

    public String getName() {
        return name;
    }

    public String getExtra() {
        return extra;
    }
}
