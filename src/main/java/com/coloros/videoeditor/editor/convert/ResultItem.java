/*
 * Holds one task's outcome as a nullable Boolean and Integer, where null means not yet reported;
 * isComplete is true only once both are set.
 */
package com.coloros.videoeditor.editor.convert;

/**
 * The convert result item contains the result flag and error code.
 */

public class ResultItem {
    private Boolean mSuccess = null;

    private Integer mErrorCode = null;

    public ResultItem(Boolean success, Integer errorCode) {
        mSuccess = success;
        mErrorCode = errorCode;
    }

    public boolean isComplete() {
        // A flag alone does not count: (true, null) is still incomplete.
        return mSuccess != null && mErrorCode != null;
    }

    public Boolean getSuccess() {
        return mSuccess;
    }

    public void setSuccess(Boolean success) {
        mSuccess = success;
    }

    public void setErrorCode(Integer errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ResultItem{" + "mSuccess=" + mSuccess + ", mErrorCode=" + mErrorCode + '}' + '\n';
    }
}
