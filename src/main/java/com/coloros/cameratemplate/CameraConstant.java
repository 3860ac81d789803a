package com.coloros.cameratemplate;

import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;

public class CameraConstant {
    /**
     * Evaluated once when the class loads, so it never reflects a later change of the external
     * files path.
     */
    public static final String cameraDir =
            FileUtil.getExternalFilesDirPath() + File.SEPARATOR + "camera";
}
