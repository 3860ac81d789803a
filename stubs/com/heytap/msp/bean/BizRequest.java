// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// A Request with the versions of the services app and module it needs.
package com.heytap.msp.bean;

public class BizRequest extends Request {
    private String appMinVersion;
    private String moduleMinVersion;
    private int appMinCode;
    private int moduleMinCode;

    public String getAppMinVersion() {
        return appMinVersion;
    }

    public void setAppMinVersion(String appMinVersion) {
        this.appMinVersion = appMinVersion;
    }

    public String getModuleMinVersion() {
        return moduleMinVersion;
    }

    public void setModuleMinVersion(String moduleMinVersion) {
        this.moduleMinVersion = moduleMinVersion;
    }

    public int getAppMinCode() {
        return appMinCode;
    }

    public void setAppMinCode(int appMinCode) {
        this.appMinCode = appMinCode;
    }

    public int getModuleMinCode() {
        return moduleMinCode;
    }

    public void setModuleMinCode(int moduleMinCode) {
        this.moduleMinCode = moduleMinCode;
    }
}
