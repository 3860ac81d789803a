// Stand-in for the account SDK's open-id holder (com.platform.usercenter.basic.provider, the phone maker's
// account SDK, not served by any registry).
package com.platform.usercenter.basic.provider;

public class OpenIdBean {
    public final String guid;
    public final String ouid;
    public final String duid;
    public final String auid;
    public final String apid;

    public OpenIdBean(String guid, String ouid, String duid, String auid, String apid) {
        this.guid = guid;
        this.ouid = ouid;
        this.duid = duid;
        this.auid = auid;
        this.apid = apid;
    }
}
