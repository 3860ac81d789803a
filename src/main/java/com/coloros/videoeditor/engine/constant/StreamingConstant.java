/*
 * Groups constants in nested interfaces; the function-code group declares no members.
 */
package com.coloros.videoeditor.engine.constant;

public interface StreamingConstant {
    interface FunctionCode {
    }
}
