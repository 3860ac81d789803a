/*
 * Callback reporting whether a queued asset package install succeeded.
 */
package com.coloros.videoeditor.editor.convert.interfaces;

public interface PackageInstallListener<T> {
    void onPackageInstalled(T task, boolean success, String assetPackageId, int errorCode);
}
