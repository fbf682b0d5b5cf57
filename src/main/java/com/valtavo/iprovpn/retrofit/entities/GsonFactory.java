/*
 * Hands out a Gson with default settings, new on each call.
 */
package com.valtavo.iprovpn.retrofit.entities;

import com.google.gson.Gson;

public class GsonFactory {

    public static Gson getSimpleGson() {
        return new Gson();
    }
}
