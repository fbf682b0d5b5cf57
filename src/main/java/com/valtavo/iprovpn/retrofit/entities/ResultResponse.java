/*
 * Wraps one typed value that Gson reads from the JSON "data" field, accessed through getResult and
 * setResult.
 */
package com.valtavo.iprovpn.retrofit.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultResponse<T> {

    @Expose
    @SerializedName("data")
    private T data;

    public T getResult() {
        return this.data;
    }

    public void setResult(T accessToken) {
        this.data = accessToken;
    }
}
