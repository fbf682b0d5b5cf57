/*
 * Declares the Retrofit endpoints for products, accounts, servers, notifications, subscriptions
 * and ad blocking. Retrofit generates the implementation, and each method returns an unexecuted
 * Call that the caller must execute or enqueue. Relative paths resolve against the base URL given
 * where the Retrofit instance is built. getIp and adBlock name absolute URLs instead, and
 * serverConnectionRequest takes its whole URL at call time.
 */
package com.valtavo.iprovpn.retrofit

import com.valtavo.iprovpn.beans.DataResponse
import java.util.Objects
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface API {

    /**
     * Every call returns a raw Call<Any>, except adBlock and createSubscription. The body shape
     * is up to the caller.
     */
    @GET("products")
    fun getProducts(): Call<Any>

    @FormUrlEncoded
    @POST("signup")
    fun signup(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("name") name: String
    ): Call<Any>

    @FormUrlEncoded
    @POST("authenticate")
    fun login(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("platform") platform: String,
        @Field("version") version: String,
        @Field("app_version") appVersion: String
    ): Call<Any>

    @GET("servers")
    fun serverDataApi(): Call<Any>

    @POST
    fun serverConnectionRequest(@Url url: String): Call<Any>

    /**
     * Sends a POST with no body fields at all.
     */
    @POST("me/delete")
    fun deleteAccount(): Call<Any>

    @FormUrlEncoded
    @POST("forgot-password")
    fun forgotPassword(
        @Field("email") email: String
    ): Call<Any>

    @FormUrlEncoded
    @POST("favourites")
    fun setFavUnfav(
        @Field("server_id") serverId: String?
    ): Call<Any>

    @FormUrlEncoded
    @POST("change-password")
    fun changePassword(
        @Field("current_password") currentPassword: String,
        @Field("new_password") newPassword: String,
        @Field("confirm_password") confirmPassword: String
    ): Call<Any>

    @GET("http://ip-api.com/json")
    fun getIp(): Call<Any>

    /**
     * All four fields are nullable, and any null one is omitted from the body.
     */
    @FormUrlEncoded
    @POST("validate")
    fun validatePassword(
        @Field("email") email: String?,
        @Field("password") password: String?,
        @Field("platform") platform: String?,
        @Field("version") version: String?
    ): Call<Any>

    @GET("notifications")
    fun getNotifications(): Call<Any>

    @FormUrlEncoded
    @POST("fcm")
    fun sendFcmToken(
        @Field("device") device: String?,
        @Field("token") token: String?
    ): Call<Any>

    @FormUrlEncoded
    @POST("create-subscription")
    fun createSubscription(
        @Field("transaction_id") transactionId: String,
        @Field("receipt_data") receiptData: String,
        @Field("productId") productId: String
    ): Call<Any?>

    /**
     * A null enable omits the field entirely rather than sending zero.
     */
    @FormUrlEncoded
    @POST("https://api.vpnprovider.example/v2/AdBlock")
    fun adBlock(
        @Field("enable") enable: Int?
    ): Call<DataResponse<Objects>>

    @POST("logout")
    fun logout(): Call<Any>
    /**
     * Each null argument is dropped from the form, so the server may receive any subset of the
     * four fields.
     */
    @FormUrlEncoded
    @POST("servers/alert")
    fun serversAlert(@Field("dns") dns: String?,
                  @Field("protocol") protocol: String?,
                  @Field("type") type: String?,
                  @Field("meta") meta: String?): Call<Any>
}
