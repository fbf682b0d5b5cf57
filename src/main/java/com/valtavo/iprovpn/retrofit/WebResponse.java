package com.valtavo.iprovpn.retrofit;

/**
 * Error envelope that RetrofitNetworkHandling hands to its listener; only the message is read.
 */
public class WebResponse<T> {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
