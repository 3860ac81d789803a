/*
 * Common state for a camera use case: the camera id, the lifecycle camera the case sends requests
 * through, and a repository keyed by id. Subclasses add surfaces and actions on top of it.
 */
package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase;

import com.coloros.videoeditor.camera.enigne.api.CameraRepository;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2.Camera2ParameterBuilder;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2.ILifeStateCamera2;

public abstract class BaseCameraCase {

    protected ILifeStateCamera2 lifeStateCamera;
    protected int cameraId;
    protected CameraRepository repository;
    /**
     * This stays null until setParameterBuilder is called, so subclasses must null-check it before
     * use.
     */
    protected Camera2ParameterBuilder parameterBuilder;

    public BaseCameraCase(int cameraId, ILifeStateCamera2 lifeStateCamera, CameraRepository repository){
        this.cameraId = cameraId;
        this.lifeStateCamera = lifeStateCamera;
        this.repository = repository;
    }

    public void setParameterBuilder(Camera2ParameterBuilder builder){
        parameterBuilder = builder;
    }

}
