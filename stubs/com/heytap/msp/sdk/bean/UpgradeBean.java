// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// Where to download the services app, and its MD5.
package com.heytap.msp.sdk.bean;

public class UpgradeBean {
    private String url;
    private String md5;
    private int versionCode;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
