/*
 * Holds two API root URLs as string constants with equal values.
 */
package com.valtavo.iprovpn.retrofit;

public class WebServiceConstants {

    public static final String SERVER_STAGGING = "http://203.0.113.10:6524/api/v1/";

    public static final String BASE_URL = "http://203.0.113.10:6524/api/v1/";
}
