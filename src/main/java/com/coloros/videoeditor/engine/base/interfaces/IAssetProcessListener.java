package com.coloros.videoeditor.engine.base.interfaces;

/**
 * Both callbacks carry the same successCount and totalCount, so progress can be tracked from
 * either outcome.
 */
public interface IAssetProcessListener {
    void onAssetInstalled(String serialNumber, String assetId, int successCount, int totalCount);

    void onAssetInstallFailed(String serialNumber, String assetId, int successCount, int totalCount);
}
