/*
 * Finds and caches storage root paths: the primary storage directory, the path of a removable
 * volume found through StorageManager, and an optional multi-app directory reached by reflection.
 * getAllPaths, the hash getters and getPathType build on these getters, so their results follow
 * the same caching rules. Volume lists, paths and states come from StorageManager and
 * StorageVolume methods called by reflection, which return null or "" on failure. Each volume scan
 * also stores the storage manager in a shared static. The external lookup runs again on every call
 * until it yields a non-empty path or the device is judged to have a single volume.
 */
package com.coloros.common.utils;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class Environment {

    public static final String DCIM_DIRECTORY = android.os.Environment.DIRECTORY_DCIM;
    private static String sInternalPath = null;
    private static String sExternalPath = null;
    private static String sMultiappPath = null;
    /**
     * Stays true while the external path should be looked up again on the next call.
     */
    private static boolean sNeedsExternalLookup = true;
    private static StorageManager sStorageManager;

    public static String getInternalPath() {
        // Computed on first use and then kept for the life of the process, so later storage
        // changes are not seen.
        if (sInternalPath == null) {
            sInternalPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            Debugger.logDebug("Environment", "getInternalPath, sInternalPath = "
                    + sInternalPath);
        }
        return sInternalPath;
    }

    public static String getExternalPath(Context context) {
        // The result is cached once it is non-empty, or once isSingleVolume reports fewer than two
        // usable volumes; otherwise the next call scans the volumes again.
        if (sNeedsExternalLookup) {
            sExternalPath = findExternalPath(context);
            Debugger.logDebug("Environment", "getExternalPath, sExternalPath = "
                    + sExternalPath);
            if (!TextUtils.isEmpty(sExternalPath)) {
                sNeedsExternalLookup = false;
            } else if (isSingleVolume(context)) {
                Debugger.logDebug("Environment", "getExternalPath, singleVolume = true");
                sNeedsExternalLookup = false;
            }
        }
        return sExternalPath;
    }

    public static String getMultiappPath(Context context) {
        // Only a successful reflective call fills the cache; when the device lacks multi-app
        // support or the call fails, the value stays null and the check runs again on the next
        // call.
        if (sMultiappPath == null) {
            try {
                boolean hasMultiappSdDir = SystemUtils.hasMultiApp();
                if (hasMultiappSdDir) {
                    Class<?> env = Class.forName("com.oppo.os.OppoUsbEnvironment");
                    Method m = env
                            .getMethod("getMultiappSdDirectory");
                    sMultiappPath = (String) m.invoke(env);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sMultiappPath;
    }

    /**
     * Order is internal, external, multi-app, with nulls left out, so the array holds zero to
     * three entries.
     */
    public static String[] getAllPaths(Context context) {
        String internalPath = getInternalPath();
        String externalPath = getExternalPath(context);
        String multiappPath = getMultiappPath(context);
        ArrayList<String> pathsList = new ArrayList<String>();
        if (internalPath != null) {
            pathsList.add(internalPath);
        }
        if (externalPath != null) {
            pathsList.add(externalPath);
        }
        if (multiappPath != null) {
            pathsList.add(multiappPath);
        }
        return pathsList.toArray(new String[pathsList.size()]);
    }

    public static int getInternalPathHash(Context context) {
        String internalPath = getInternalPath();
        // Returns 0 for a null path; hashPath lower-cases first, so paths that differ only in case
        // give the same value.
        return internalPath == null ? 0 : hashPath(internalPath);
    }

    public static int getExternalPathHash(Context context) {
        String externalPath = getExternalPath(context);
        return externalPath == null ? 0 : hashPath(externalPath);
    }

    /**
     * Returns 2 when filePath lies under the internal root, 3 under the external root, and 0
     * otherwise or for null. When both roots are prefixes the longer one wins: with internal /a
     * and external /a/b, the file /a/b/c gives 3. Matching is a plain string prefix, so /ab/x also
     * counts as lying under /a.
     */
    public static int getPathType(Context context, String filePath) {
        String internalPath = getInternalPath();
        String externalPath = getExternalPath(context);
        boolean internalStartsWith = false;
        boolean externalStartsWith = false;
        if (filePath != null) {
            if (internalPath != null) {
                internalStartsWith = filePath.startsWith(internalPath);
            }
            if (externalPath != null) {
                externalStartsWith = filePath.startsWith(externalPath);
            }
            if (internalStartsWith && externalStartsWith) {
                if (internalPath.length() < externalPath.length()) {
                    return 3;
                }
                return 2;
            }
            if (internalStartsWith) {
                return 2;
            }
            if (externalStartsWith) {
                return 3;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Starts at 1 and becomes 2 only when some removable volume is mounted and more than one
     * volume exists; a null volume list keeps 1.
     */
    public static int getStorageLayout(Context context) {
        int layout = 1;
        // "storage" is the value of Context.STORAGE_SERVICE; the manager is also kept in the
        // shared static.
        sStorageManager = (StorageManager) context.getSystemService("storage");
        StorageVolume[] storageVolumes = getVolumeList(sStorageManager);
        if (storageVolumes != null) {
            boolean hasRemovableMedia = false;
            for (StorageVolume volume : storageVolumes) {
                if (volume.isRemovable()) {
                    String path = getVolumePath(volume);
                    if (path != null) {
                        // Only a mounted removable volume counts, and the first one found ends the
                        // scan.
                        if ("mounted".equals(getVolumeState(sStorageManager, path))) {
                            hasRemovableMedia = true;
                            break;
                        }
                    }
                }
            }
            if (hasRemovableMedia) {
                if (storageVolumes.length > 1) {
                    layout = 2;
                }
            }
        }
        return layout;
    }

    /**
     * Any reflective failure gives null, which the callers here treat as having no volumes.
     */
    public static StorageVolume[] getVolumeList(StorageManager storageManager) {
        try {
            Method volumeListMethod = StorageManager.class.getMethod("getVolumeList");
            return (StorageVolume[]) volumeListMethod.invoke(storageManager);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getVolumePath(StorageVolume volume) {
        try {
            Method volumePathMethod = StorageVolume.class.getMethod("getPath");
            return (String) volumePathMethod.invoke(volume);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns "" for a null manager, an empty path or a failed reflective call, so a comparison
     * with "mounted" is false in each of these cases.
     */
    public static String getVolumeState(StorageManager storageManager, String path) {
        String volumeState = "";
        if (storageManager != null) {
            if (!TextUtils.isEmpty(path)) {
                try {
                    Method volumePathMethod = StorageManager.class.getMethod("getVolumeState", String.class);
                    volumeState = (String) volumePathMethod.invoke(storageManager, path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return volumeState;
            }
        }
        return "";
    }

    /**
     * Returns the first mounted removable volume's path; with a null volume list or no removable
     * volumes the result is null.
     */
    public static String findExternalPath(Context context) {
        sStorageManager = (StorageManager) context.getSystemService("storage");
        StorageVolume[] storageVolumes = getVolumeList(sStorageManager);
        // Falls back to the last removable volume's path when none is mounted
        String path = null;
        if (storageVolumes != null) {
            for (StorageVolume volume : storageVolumes) {
                if (volume.isRemovable()) {
                    path = getVolumePath(volume);
                    if (path != null) {
                        if ("mounted".equals(getVolumeState(sStorageManager, path))) {
                            return path;
                        }
                    }
                }
            }
        }
        return path;
    }

    public static boolean isSingleVolume(Context context) {
        return getStorageLayout(context) < 2;
    }

    /**
     * Lower-casing with Locale.US keeps the hash independent of the device language; a null path
     * would throw, which the hash getters avoid by checking for null first.
     */
    public static int hashPath(String path) {
        return path.toLowerCase(Locale.US).hashCode();
    }
}
