/*
 * Turns an HTTP response whose JSON envelope carries a Base64, AES-encrypted data string into an
 * HttpResponseData<T>. convert first parses the envelope into InnerResponseData and copies code
 * and message across. It then decrypts data with the Base64-decoded key in CTR mode and parses the
 * plaintext as T using the stored TypeToken.
 */
package com.coloros.videoeditor.resource.http;

import android.text.TextUtils;

import com.coloros.common.networklib.base.IResponseConvert;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Response;

/**
 * 解密响应数据，并转换成相应的对象
 *
 */
public class AesJsonResponseConvert<T> implements IResponseConvert<HttpResponseData<T>, Response> {
    private final TypeToken<T> typeToken;
    private final String key;

    public AesJsonResponseConvert(TypeToken<T> typeToken, String key) {
        this.typeToken = typeToken;
        this.key = key;
    }

    @Override
    public HttpResponseData<T> convert(Response response) throws IOException {
        // Returns null for a missing body or an unparsable envelope, so callers must handle null
        // as well as a filled object.
        if (response.body() == null) {
            return null;
        }

        long startTime = System.currentTimeMillis();
        TypeToken<InnerResponseData> type = new TypeToken<InnerResponseData>() {};
        // body().string() consumes the OkHttp body, so the response cannot be read again after
        // this.
        InnerResponseData data = JsonUtil.fromJsonType(response.body().string(), type);
        if (data == null) {
            return null;
        }

        HttpResponseData<T> responseData = new HttpResponseData<>();
        responseData.setCode(data.getCode());
        responseData.setMessage(data.getMessage());
        // When data is null or empty, no decryption happens and the result keeps only code and
        // message, with its data left unset.
        if (!TextUtils.isEmpty(data.getData())) {
            byte[] keyByte = EncryptUtils.base64Decode(key.getBytes(StandardCharsets.UTF_8));

            // 使用AES CTR模式解密响应数据
            byte[] decryptBytes = EncryptUtils.decryptAesFromBase64(
                    data.getData().getBytes(StandardCharsets.UTF_8), keyByte,
                    "AES/CTR/NoPadding", EncryptUtils.getIvKeyBytes()
            );
            // A null decryption result is turned into an empty string before parsing rather than
            // passed on.
            String decryptStr = decryptBytes == null ? "" : new String(decryptBytes, StandardCharsets.UTF_8);
            T bodyData = JsonUtil.fromJsonType(decryptStr, typeToken);
            responseData.setData(bodyData);
        }

        Debugger.logDebug("AesJsonResponseConvert", "parse time :" + Debugger.formatElapsed(startTime));

        return responseData;
    }

    /**
     * http返回的数据，data字段未进行解析
     */
    public static class InnerResponseData {
        @SerializedName("code")
        private int code;

        @SerializedName("message")
        private String message;

        @SerializedName("data")
        private String data;

        public int getCode() {
            return code;
        }

        public String getData() {
            return data;
        }

        public String getMessage() {
            return message;
        }
    }
}
