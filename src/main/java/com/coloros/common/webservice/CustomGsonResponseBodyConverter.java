/*
 * Turns a response body into the caller's type. The body is parsed as a JSON envelope, and a
 * failing code is thrown as ApiException. On success, the data string is decrypted with
 * AES/CTR/NoPadding using keys from EncryptKeyHolder, and the plaintext is parsed with Gson into
 * the target type.
 */
package com.coloros.common.webservice;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.JsonUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class CustomGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    CustomGsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() consumes the body, so it is read exactly once here.
        String response = value.string();
        if (TextUtils.isEmpty(response)) {
            // An empty body yields an empty string cast to T, whatever type the caller expects.
            return (T) "";
        }
        // The envelope is parsed without the target type; that type is applied only to the
        // decrypted payload further down.
        ApiResponse<String> t = gson.fromJson(response, ApiResponse.class);
        if (!t.isSuccess()) {
            throw new ApiException(t.getCode(), t.getMessage());
        }
        // A success with empty or absent data returns this empty-string default.
        T decryptBean = (T) "";
        if (!TextUtils.isEmpty(t.getData())) {
            // Checking the load error first turns a missing key library into an IOException before
            // any native key method is called.
            if (EncryptKeyHolder.getLoadError() != null) {
                throw new IOException(EncryptKeyHolder.getLoadError());
            }
            byte[] resultbyteArray = EncryptUtils.decryptAesFromBase64(t.getData().getBytes(StandardCharsets.UTF_8),
                    EncryptUtils.base64Decode(EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8)),
                    "AES/CTR/NoPadding", EncryptUtils.getIvKeyBytes());
            if (resultbyteArray != null) {
                String result = new String(resultbyteArray, StandardCharsets.UTF_8);
                decryptBean = gson.fromJson(result, type);
            } else {
                // A null decryption result yields null rather than the empty-string default.
                decryptBean = null;
            }
            Debugger.logDebug("OkhttpResponse", JsonUtil.toJson(decryptBean));
        }
        return decryptBean;
    }
}
