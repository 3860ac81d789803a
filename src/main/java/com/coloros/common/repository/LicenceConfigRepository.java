/*
 * Points BaseConfigRepository at the "licence" base directory and the "licence/zip" zip directory.
 * getInstance lazily creates one shared instance with double-checked locking on a volatile field.
 */
package com.coloros.common.repository;

public class LicenceConfigRepository extends BaseConfigRepository {

    private static volatile LicenceConfigRepository instance;

    public static LicenceConfigRepository getInstance() {
        if (instance == null) {
            synchronized (LicenceConfigRepository.class) {
                if (instance == null) {
                    instance = new LicenceConfigRepository();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getBaseDir() {
        return "licence";
    }

    @Override
    protected String getZipDir() {
        return "licence/zip";
    }
}
