/*
 * Serializes a user's sso id and two country codes to JSON, encrypts that JSON with AES in CTR
 * mode without padding, and wraps the Base64 text in a request parameter sent as a plain text
 * body. The key is Base64-decoded from EncryptKeyHolder and the IV comes from EncryptUtils. A
 * caller builds an AccountRequest, calls buildJsonRequestParam, and must handle a null result,
 * which means encryption or string decoding failed.
 */
package com.coloros.videoeditor.mine.data;

import com.coloros.common.networklib.body.RequestBodyImpl;
import com.coloros.common.networklib.other.MimeType;
import com.coloros.common.networklib.param.BaseOkhttpRequestParam;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.webservice.EncryptKeyHolder;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import okhttp3.RequestBody;

/**
 * The JSON names come from the SerializedName annotations, so renaming the Java fields does not
 * change the wire format.
 */
public class AccountRequest {
    @SerializedName("ssoid")
    public String ssoId = "";
    @SerializedName("userCountry")
    public String userCountry = "";
    @SerializedName("deviceCountry")
    public String deviceCountry = "";

    public AccountRequest(String ssoId, String userCountry, String deviceCountry) {
        this.ssoId = ssoId;
        this.userCountry = userCountry;
        this.deviceCountry = deviceCountry;
    }

    public BaseOkhttpRequestParam buildJsonRequestParam() {
        String requestParam = JsonUtil.toJson(this);
        Debugger.logDebug("AccountRequest", "buildJsonRequestParam, requestParam : " + requestParam);
        byte[] encryptData =
                EncryptUtils.encryptAesToBase64(requestParam.getBytes(StandardCharsets.UTF_8),
                        EncryptUtils.base64Decode(EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8)),
                        "AES/CTR/NoPadding", EncryptUtils.getIvKeyBytes());
        // Failure is reported as null rather than an exception, so the caller decides how to abort
        // the request.
        if (encryptData == null) {
            Debugger.logError("AccountRequest", " buildJsonRequestParam.encryptData == null");
            return null;
        }
        try {
            return new AccountRequestParam(new String(encryptData, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * As a non-static inner class, each param keeps a reference to the AccountRequest that built
     * it; createRequestBody wraps the OkHttp text body in RequestBodyImpl together with the
     * inherited listener.
     */
    public class AccountRequestParam extends BaseOkhttpRequestParam<String> {
        public AccountRequestParam(String value) {
            super(value);
        }

        @Override
        public RequestBody createRequestBody() {
            return new RequestBodyImpl(
                    RequestBody.create(MimeType.TEXT.getMediaType(), getParam()),
                    listener);
        }
    }
}
