/*
 * Describes what the system cameras support, for subclasses to fill. stringValues maps names to
 * camera ids, and characteristicsById maps ids to CameraCharacteristicsOwner. The abstract methods
 * answer integer, support, enablement and output-size queries.
 */
package com.coloros.videoeditor.camera.enigne.api;

import android.content.Context;
import android.util.Size;

import com.coloros.videoeditor.camera.enigne.CameraCharacteristicsOwner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A collection of system Camera capabilities,Used to map them to {@link android.hardware.camera2.CaptureRequest.Key}
 */
public abstract class CameraRepository {

    protected final Map<String, String> stringValues = new HashMap<>();

    protected final Map<String, CameraCharacteristicsOwner> characteristicsById = new HashMap<>();

    public abstract void init(Context context);

    public abstract Integer getIntegerValue(String key);

    public abstract boolean isSupported(String key);

    public abstract boolean isEnabled(String key);

    public abstract List<Size> getSizesByFormat(String cameraId, int format);

    public abstract List<Size> getSizesByClass(String cameraId, Class clazz);

    public final String getString(final String key) {
        return stringValues.get(key);
    }

    /**
     * The name ("rear_main", "front_main"...) that maps to a camera2 id; the id itself when no
     * name maps to it.
     */
    public String mapCameraId(String cameraId) {
        // This is a reverse lookup over a HashMap. If two names share one id, the name returned
        // depends on iteration order. Example: with {"rear_main"->"0"}, input "0" gives
        // "rear_main" and input "5" gives "5".
        for (Map.Entry<String, String> entry : stringValues.entrySet()) {
            if (entry.getValue() != null && entry.getValue().equals(cameraId)) {
                return entry.getKey();
            }
        }
        return cameraId;
    }

    public CameraCharacteristicsOwner getCharacteristics(String cameraId) {
        // Returns null when no characteristics were stored for the id.
        return this.characteristicsById.get(cameraId);
    }

    /**
     * Unlike getString, which returns null, a missing name yields "un_known". A name present with
     * a null value still returns null.
     */
    public String findValue(String name){
        if(this.stringValues.isEmpty()){
            return "un_known";
        }

        for(Map.Entry<String, String> entry : this.stringValues.entrySet()){
            if(entry.getKey().equals(name)){
                return entry.getValue();
            }
        }

        return "un_known";
    }
}
