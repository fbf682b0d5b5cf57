/*
 * Runs three account requests (login, push-token registration and password reset) as Retrofit
 * calls built by WebServiceFactory and handled asynchronously through RetrofitNetworkHandling
 * callbacks. Each success callback turns the loosely typed response body into a typed
 * DataResponse: it serializes the body back to JSON with Gson and reads it again with a TypeToken.
 * The result is then published on a MutableLiveData that the screen observes. The methods share
 * only the Context given to the constructor, so they can be called in any order, and each result
 * arrives later on its own LiveData.
 */
package com.valtavo.iprovpn.viewmodels

import android.content.Context
import android.util.Log

import androidx.databinding.BaseObservable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.beans.DataResponse
import com.valtavo.iprovpn.beans.UserResponse
import com.valtavo.iprovpn.retrofit.RetrofitNetworkHandling
import com.valtavo.iprovpn.retrofit.WebServiceFactory

import java.util.Objects

import retrofit2.Call

class LoginViewModel(ctx: Context) : BaseObservable() {

    /**
     * Assigned in init from the constructor argument, so it is set before any method runs. It is
     * used both to get the WebServiceFactory instance and to load localized strings.
     */
    lateinit var context: Context

    init {
        this.context = ctx
    }

    /**
     * Set only after a login reply has been parsed successfully.
     */
    var mutableLiveDataLoginResponse = MutableLiveData<DataResponse<UserResponse>>()
    /**
     * Only ever set to true. LiveData still notifies active observers when the same value is set
     * again, so each emission should be read as a new failure.
     */
    var mutableLiveDataLoginResponseError = MutableLiveData<Boolean>()
    /**
     * Set only after a token registration reply parses, so failures leave its previous value in
     * place.
     */
    var mutableLiveDataFcm = MutableLiveData<DataResponse<Objects>>()

    fun loginRequest(
        email: String,
        password: String,
        platform: String,
        version: String,
        app_version: String
    ) {
        Log.d("loginRequest","loginRequest()")
        // The factory may return a null Call. In that case the ?. below skips enqueue, no request
        // is sent, and neither login LiveData changes.
        val call: Call<Any>? = WebServiceFactory.getInstance(context).login(
            email,
            password,
            platform,
            version,
            app_version
        )
        call?.enqueue(
            RetrofitNetworkHandling(
                object :
                    RetrofitNetworkHandling.ResponseCallback<Any> {
                    override fun onSuccess(call: Call<Any?>, response: Any?) {

                        try {
                            Log.d("loginRequest","onSuccess: "+response)
                            val gson = Gson()
                            // The round trip through JSON rebuilds the generic structure the
                            // converter produced as a DataResponse<UserResponse>. A body that does
                            // not fit that shape throws, and the catch turns this into the error
                            // flag.
                            val loginResponse: DataResponse<UserResponse> = gson.fromJson(
                                gson.toJson(response),
                                object :
                                    TypeToken<DataResponse<UserResponse>?>() {}.type
                            )
                            Log.d("loginRequest",loginResponse.message.toString())

                            mutableLiveDataLoginResponse.value = loginResponse
                        } catch (ex: Exception) {
                            mutableLiveDataLoginResponseError.value = true
                        }
                    }

                    // onFail, onError and a parse failure all end in the same true flag, so the
                    // screen cannot tell them apart.
                    override fun onFail(call: Call<Any?>, response: Any) {
                        Log.d("loginRequest","onFail:}")
                        mutableLiveDataLoginResponseError.value = true
                    }

                    override fun onError(call: Call<Any?>, response: Any) {
                        Log.d("loginRequest","onError: ")

                        mutableLiveDataLoginResponseError.value = true
                    }
                })
        )

    }


    fun sendFcmToken(token: String) {
        val call: Call<Any>
        // an empty token is replaced by a fixed placeholder value
        call = WebServiceFactory.getInstance(context).sendFcmToken(
            "android",
            if (token.isEmpty()) "test_123" else token
        )
        // The Call here is not nullable, so the request is always enqueued, always with the
        // platform value "android".
        call.enqueue(RetrofitNetworkHandling(object : RetrofitNetworkHandling.ResponseCallback<Any> {
            override fun onSuccess(call: Call<Any>, response: Any) {
                try {
                    Log.d("test_api_response"," try = $response")
                    val gson = Gson()
                    val dataResponse: DataResponse<Objects> = gson.fromJson(
                        gson.toJson(response),
                        object : TypeToken<DataResponse<Objects>>() {}.type
                    )
                    Log.d("test_api_response"," try After = $dataResponse")
                    mutableLiveDataFcm.value = dataResponse
                } catch (ex: Exception) {
                    // A parse failure is only logged, and mutableLiveDataFcm keeps its last value.
                    Log.d("test_api_response"," catch")

                }
            }

            // Failed requests are only logged, and no LiveData is updated for them.
            override fun onFail(call: Call<Any>, response: Any) {
                Log.d("test_api_response"," onFail")
            }

            override fun onError(call: Call<Any>, response: Any) {
                Log.d("test_api_response"," onError")
            }
        }))
    }

    /**
     * The private mutable holder lets only this class post values. The screen observes the
     * read-only forgotPasswordResponse declared below.
     */
    private val _forgotPasswordResponse  =  MutableLiveData<DataResponse<Objects>>()
    val forgotPasswordResponse: LiveData<DataResponse<Objects>> = _forgotPasswordResponse

    fun forgotPassword(email: String) {
        val call: Call<Any>?
        call = WebServiceFactory.getInstance(context).forgotPassword(email)
        // If the factory returns null, no request is sent and nothing is posted to
        // _forgotPasswordResponse.
        call?.enqueue(RetrofitNetworkHandling(object : RetrofitNetworkHandling.ResponseCallback<Any> {
            override fun onSuccess(call: Call<Any>, response: Any) {

                try {
                    val gson = Gson()
                    val resetPasswordResponse: DataResponse<Objects> = gson.fromJson(
                        gson.toJson(response),
                        object : TypeToken<DataResponse<Objects>>() {}.type
                    )
                    Log.d("_forgotPasswordResponse"," try = $resetPasswordResponse")
                    _forgotPasswordResponse.value = resetPasswordResponse

                } catch (ex: Exception) {
                    _forgotPasswordResponse.value = DataResponse(false,context.getString(R.string.something_went_wrong),null)
                }
            }

            override fun onFail(call: Call<Any>, response: Any) {
                Log.d("_forgotPasswordResponse","onFail")
                // onFail, onError and a parse failure in onSuccess all post a failed DataResponse
                // with a localized message, so the screen always gets an answer.
                _forgotPasswordResponse.value = DataResponse(false,context.getString(R.string.something_went_wrong),null)
            }

            override fun onError(call: Call<Any>, response: Any) {
                Log.d("_forgotPasswordResponse","onError")
                _forgotPasswordResponse.value = DataResponse(false,context.getString(R.string.something_went_wrong),null)
            }
        }))
    }

}
