/*
 * Gson bean for an order query reply, holding the order id, status, fail type and the orderResult
 * JSON text, which the captions module decodes further; toString prints only id and result.
 */
package com.coloros.aicaptions.http.data;

import com.google.gson.annotations.SerializedName;

public class AiResultResponse {

    @SerializedName("orderId")
    public String orderId;

    @SerializedName("failType")
    public int failType;


    @SerializedName("status")
    public int status;


    @SerializedName("orderResult")
    public String orderResult;

    @Override
    public String toString() {
        return "AiResultResponse{" +
                "orderId='" + orderId + '\'' +
                ", orderResult='" + orderResult + '\'' +
                '}';
    }
}
