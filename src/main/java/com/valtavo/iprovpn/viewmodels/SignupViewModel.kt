/*
 * Registers a new account: signup() enqueues a request from WebServiceFactory with the given email
 * and password. It converts the untyped success body into DataResponse<UserResponse> through a
 * Gson round trip and publishes it on mutableLiveDataSignup. Any failure sets
 * mutableLiveDataSignupError to true instead, whether a callback reports it or the conversion
 * throws.
 */
package com.valtavo.iprovpn.viewmodels

import android.content.Context
import android.util.Log

import androidx.databinding.BaseObservable
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavo.iprovpn.beans.DataResponse
import com.valtavo.iprovpn.beans.UserResponse
import com.valtavo.iprovpn.retrofit.RetrofitNetworkHandling
import com.valtavo.iprovpn.retrofit.RetrofitNetworkHandling.ResponseCallback
import com.valtavo.iprovpn.retrofit.WebServiceFactory

import retrofit2.Call

class SignupViewModel constructor(context: Context) : BaseObservable() {
    lateinit var context: Context

    // signup
    var mutableLiveDataSignup: MutableLiveData<DataResponse<UserResponse>> = MutableLiveData()
    var mutableLiveDataSignupError: MutableLiveData<Boolean> = MutableLiveData()

    init {
        this.context = context
    }

    fun signup(email: String, password: String) {
        WebServiceFactory.getInstance(context)
            .signup(email, password, "no-name")?.let {
                it.enqueue(RetrofitNetworkHandling(object : ResponseCallback<Any> {
                    override fun onSuccess(call: Call<Any?>, response: Any) {
                        try {
                            Log.d("test_api_response", "onSuccess: $response")
                            val gson = Gson()
                            val json = gson.toJson(response)
                            val responseData = gson.fromJson(
                                json,
                                object : TypeToken<DataResponse<UserResponse>>() {}.type
                            ) as DataResponse<UserResponse>
                            Log.d("test_api_response", responseData.message.toString())
                            mutableLiveDataSignup.value = responseData
                        } catch (e: Exception) {
                            mutableLiveDataSignupError.value = true
                        }
                    }

                    override fun onFail(call: Call<Any?>, response: Any) {
                        Log.d("test_api_response", "onFail: $response")
                        mutableLiveDataSignupError.value = true
                    }

                    override fun onError(call: Call<Any?>, response: Any) {
                        Log.d("test_api_response", "onError: $response")
                        mutableLiveDataSignupError.value = true
                    }
                }))
            }
    }
}
