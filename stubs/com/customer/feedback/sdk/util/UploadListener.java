// Stand-in for the feedback SDK's upload callback (com.customer.feedback.sdk.util.UploadListener),
// which no registry serves.
package com.customer.feedback.sdk.util;

public interface UploadListener {
    void onUploaded(boolean isSuccess);
}
