/*
 * An immutable value pair: both fields are set once in the constructor and only read afterwards,
 * so a changed choice needs a new object.
 */
package com.coloros.videoeditor.background.data;

/**
 * One background choice recorded for a clip: the chosen value (colour index, picture position or blur
 * strength) and the background type it belongs to (1 colour, 2 picture, 3 blur).
 */
public class OperateData {

    private final int operateData;

    private final int operateId;

    public OperateData(int operateData, int operateId) {
        this.operateData = operateData;
        this.operateId = operateId;
    }

    public int getOperateData() {
        return operateData;
    }

    public int getOperateId() {
        return operateId;
    }
}
