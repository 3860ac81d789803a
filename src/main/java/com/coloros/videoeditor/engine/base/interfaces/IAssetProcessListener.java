package com.coloros.videoeditor.engine.base.interfaces;

/**
 * Both callbacks carry the asset package's id, its file path, its type and the engine's result code.
 */
public interface IAssetProcessListener {
    void onAssetInstalled(String assetId, String filePath, int assetType, int result);

    void onAssetInstallFailed(String assetId, String filePath, int assetType, int result);
}
