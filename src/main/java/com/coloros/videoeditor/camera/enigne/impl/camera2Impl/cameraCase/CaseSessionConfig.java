/*
 * Gathers the surfaces that camera cases contribute, kept in the order they are added, together
 * with an integer session mode. getSurfaces returns the live list, so changes made by a caller
 * show in later reads.
 */
package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase;

import com.coloros.videoeditor.camera.enigne.api.CameraUsingSurface;

import java.util.LinkedList;
import java.util.List;

public class CaseSessionConfig {

    List<CameraUsingSurface> surfaces = new LinkedList<>();

    /**
     * The default mode is 1 until setSessionMode is called.
     */
    private int sessionMode = 1;

    public List<CameraUsingSurface> getSurfaces(){
        return surfaces;
    }

    public void addSurfaces(List<CameraUsingSurface> newSurfaces){
        surfaces.addAll(newSurfaces);
    }

    public void addSurface(CameraUsingSurface sur){
        surfaces.add(sur);
    }

    public int getSessionMode() {
        return sessionMode;
    }

    public void setSessionMode(int sessionMode) {
        this.sessionMode = sessionMode;
    }
}
