/*
 * Concrete CameraParameter builder that adds nothing to the inherited base builder.
 */
package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2;

import com.coloros.videoeditor.camera.enigne.api.CameraParameter;

public final class Camera2ParameterBuilder extends CameraParameter.BaseBuilder {
    public Camera2ParameterBuilder() {
    }
}
