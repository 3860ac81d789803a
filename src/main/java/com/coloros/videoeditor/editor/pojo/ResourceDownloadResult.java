/*
 * Pairs downloaded data with a message that is empty unless the two-argument constructor sets it.
 */
package com.coloros.videoeditor.editor.pojo;

public class ResourceDownloadResult<T> {
    public T data;
    public String message = "";

    public ResourceDownloadResult(T data) {
        this.data = data;
    }

    public ResourceDownloadResult(T data, String message) {
        this.message = message;
        this.data = data;
    }
}
