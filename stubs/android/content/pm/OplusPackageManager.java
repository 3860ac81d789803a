// Stand-in for the phone maker's package-manager extension (android.content.pm.OplusPackageManager, in the maker's
// framework, not served by any registry). The device fixes a renamed app's data folders; this host's folders are
// the app's own already, so each request answers that they are fixed.
package android.content.pm;

public class OplusPackageManager {
    public OplusPackageManager() {
    }

    /** Fixes the owner of the package's data folders of the given kind; true when they are fixed. */
    public boolean fixupAppData(String packageName, int flags) {
        return true;
    }
}
