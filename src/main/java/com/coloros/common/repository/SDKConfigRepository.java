/*
 * Points BaseConfigRepository at the "sdk" base directory and the "sdk/zip" zip directory.
 * getInstance lazily creates one shared instance with double-checked locking on a volatile field.
 */
package com.coloros.common.repository;

public class SDKConfigRepository extends BaseConfigRepository {

    private static volatile SDKConfigRepository instance;

    public static SDKConfigRepository getInstance() {
        if (instance == null) {
            synchronized (SDKConfigRepository.class) {
                if (instance == null) {
                    instance = new SDKConfigRepository();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getBaseDir() {
        return "sdk";
    }

    @Override
    protected String getZipDir() {
        return "sdk/zip";
    }
}
