/*
 * Contract for installing asset packages by id, path and type through installAsset or
 * installAssetSync, looking up ids by path, registering font files and checking needInstall, with
 * result listeners set or added.
 */
package com.coloros.videoeditor.engine.base.interfaces;

/**
 * asset manager
 */
public interface IAssetManager {
    void setAssetProcessCallback(IAssetProcessListener processListener);

    void addAssetProcessCallback(IAssetProcessListener processListener);

    int installAsset(String assetId, String assetPath, Integer assetType, StringBuilder aIAssetListener);

    int installAssetSync(String assetId, String assetPath, Integer assetType, StringBuilder errorMsg);

    String getIdByPath(String path);

    String registerFontByFilePath(String fontFilePath);

    boolean needInstall(String assetId, int assetType);
}
