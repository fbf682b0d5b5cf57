/*
 * Exposes account actions for the settings screen as LiveData. logout() and deleteAccount()
 * enqueue a request built by WebServiceFactory and turn the untyped success body into a
 * DataResponse by a Gson round trip. Each then publishes either that result or a true error flag.
 * adBlock(status) sends its own request, and setVpnDisconnected() marks the VPN as disconnected.
 * The stored Context is used here only to look up the WebServiceFactory instance for each call.
 */
package com.valtavo.iprovpn.viewmodels

import android.content.Context
import android.util.Log

import androidx.databinding.BaseObservable
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavo.iprovpn.beans.DataResponse
import com.valtavo.iprovpn.retrofit.RetrofitNetworkHandling
import com.valtavo.iprovpn.retrofit.RetrofitNetworkHandling.ResponseCallback
import com.valtavo.iprovpn.retrofit.WebServiceFactory

import java.util.Objects

import retrofit2.Call

class SettingViewModel constructor(context: Context) : BaseObservable() {
    /**
     * Assigned in init from the constructor argument, so it is set before any method can run;
     * lateinit only avoids declaring a nullable type.
     */
    lateinit var context: Context

    // logout
    var mutableLiveDataLogout: MutableLiveData<DataResponse<Objects>> = MutableLiveData()
    /**
     * Set to true on every failed logout; setValue notifies active observers again even when the
     * value is already true, so each failure is delivered.
     */
    var mutableLiveDataLogoutError: MutableLiveData<Boolean> = MutableLiveData()

    // delete
    var mutableLiveDataDelete: MutableLiveData<DataResponse<Objects>> = MutableLiveData()
    var mutableLiveDataDeleteError: MutableLiveData<Boolean> = MutableLiveData()

    // adBlock start stop
    var mutableLiveDataAdBlock: MutableLiveData<DataResponse<Objects>> = MutableLiveData()

    // vpn connected or not
    var isDisconnected: MutableLiveData<Boolean> = MutableLiveData()

    init {
        this.context = context
    }

    /**
     * Success goes to mutableLiveDataLogout and any failure to mutableLiveDataLogoutError.
     */
    fun logout() {
        Log.d("test_api_logout", "logout() called")
        // The ?.let means that if logout() yields no call, nothing is enqueued and neither
        // LiveData changes, so observers hear nothing.
        WebServiceFactory.getInstance(context).logout()?.let {
            it.enqueue(RetrofitNetworkHandling(object : ResponseCallback<Any> {
                override fun onSuccess(call: Call<Any?>, response: Any) {
                    try {
                        Log.d("test_api_logout", "logout try = $response")
                        val gson = Gson()
                        // The body arrives as Any, so it is written back to JSON and parsed again
                        // with a TypeToken to get a typed DataResponse; a body that does not fit
                        // throws into the catch below.
                        val json = gson.toJson(response)
                        val responseData =
                            gson.fromJson(json, object : TypeToken<DataResponse<Objects>>() {}.type)
                                    as DataResponse<Objects>?
                        Log.d("test_api_logout", "logout try After = $responseData")

                        // A JSON null body parses to null, which the nullable cast allows, so
                        // observers can receive null here rather than the error flag; setting
                        // value must happen on the main thread.
                        mutableLiveDataLogout.value = responseData

                    } catch (e: Exception) {
                        Log.d("test_api_logout", "logout catch")
                        mutableLiveDataLogoutError.value = true
                    }
                }

                override fun onFail(call: Call<Any?>, response: Any) {
                    Log.d("test_api_logout", "logout onFail")
                    mutableLiveDataLogoutError.value = true
                }

                override fun onError(call: Call<Any?>, response: Any) {
                    Log.d("test_api_logout", "logout onError")
                    mutableLiveDataLogoutError.value = true
                }
            }))
        }
    }

    /**
     * Works like logout() but reports through mutableLiveDataDelete and
     * mutableLiveDataDeleteError.
     */
    fun deleteAccount() {
        // Unlike logout(), the call is not null-checked with ?., so a call is always enqueued.
        WebServiceFactory.getInstance(context).deleteAccount().let {
            it.enqueue(RetrofitNetworkHandling(object : ResponseCallback<Any> {
                override fun onSuccess(call: Call<Any?>, response: Any) {
                    try {
                        Log.d("test_api_response", "try = $response")
                        val gson = Gson()
                        val json = gson.toJson(response)
                        val responseData =
                            gson.fromJson(json, object : TypeToken<DataResponse<Objects>>() {}.type)
                                    as DataResponse<Objects>?
                        Log.d("test_api_response", "try After = $responseData")

                        mutableLiveDataDelete.value = responseData

                    } catch (e: Exception) {
                        Log.d("test_api_response", "catch")
                        mutableLiveDataDeleteError.value = true
                    }
                }

                override fun onFail(call: Call<Any?>, response: Any) {
                    Log.d("test_api_response", "onFail")
                    mutableLiveDataDeleteError.value = true
                }

                override fun onError(call: Call<Any?>, response: Any) {
                    Log.d("test_api_response", "onError")
                    mutableLiveDataDeleteError.value = true
                }
            }))
        }
    }

    fun adBlock(status: Int) {
        WebServiceFactory.getInstance(context).adBlock(status).let {
            // Typed with DataResponse directly, so unlike logout() the response needs no Gson
            // round trip; status is passed to the request unchanged.
            it.enqueue(RetrofitNetworkHandling(object :
                ResponseCallback<DataResponse<Objects>> {
                override fun onSuccess(
                    call: Call<DataResponse<Objects>>,
                    response: DataResponse<Objects>
                ) {
                }

                override fun onFail(
                    call: Call<DataResponse<Objects>>,
                    response: DataResponse<Objects>
                ) {
                }

                override fun onError(
                    call: Call<DataResponse<Objects>>,
                    response: DataResponse<Objects>
                ) {
                }

            }))
        }
    }

    fun setVpnDisconnected() {
        Log.d("vpn state test", "Inside setVpnDisconnected")
        // This class only ever writes true, and observers are notified on each call even if the
        // value was already true.
        isDisconnected.value = true
    }
}
