/*
 * Fetches public IP details and validates credentials, publishing each parsed reply on its own
 * MutableLiveData. Each reply goes through a Gson round trip with a type token. IP details are
 * also saved through BasePreferenceHelper. The class extends BaseObservable rather than ViewModel,
 * so it lives as long as whoever holds it, together with the Context it keeps. Failures in either
 * request are only logged, and no LiveData changes on them.
 */
package com.valtavo.iprovpn.viewmodels

import android.content.Context
import android.util.Log
import androidx.databinding.BaseObservable
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.valtavo.iprovpn.beans.DataResponse
import com.valtavo.iprovpn.beans.IpInfo
import com.valtavo.iprovpn.beans.TokenResponse
import com.valtavo.iprovpn.helpers.BasePreferenceHelper
import com.valtavo.iprovpn.retrofit.RetrofitNetworkHandling
import com.valtavo.iprovpn.retrofit.WebServiceFactory
import retrofit2.Call

class HomeViewModel(var context: Context) : BaseObservable() {

    /**
     * Receives null when the server replies with JSON null.
     */
    val mutableLiveDataIpInfo = MutableLiveData<IpInfo>()
    var mutableLiveData = MutableLiveData<Boolean>()
    var mutableLiveDataValidate = MutableLiveData<DataResponse<TokenResponse>>()
    /**
     * Accessed with safe calls, so a null helper just skips saving.
     */
    var prefHelper: BasePreferenceHelper? = BasePreferenceHelper(context)
    /**
     * get Ip from API
     */
    fun getIp() {
        val call = WebServiceFactory.getInstance(context).getIp()
        call.enqueue(RetrofitNetworkHandling(object : RetrofitNetworkHandling.ResponseCallback<Any> {
            override fun onSuccess(call: Call<Any>, response: Any?) {
                try {
                    Log.d("test_api_response", "try = $response")
                    val gsonObj = Gson()
                    // Worked case: a null response serialises to "null", which parses back to
                    // null. The LiveData then receives null, and the guard below skips saving.
                    val data: IpInfo? = gsonObj.fromJson(
                        gsonObj.toJson(response),
                        HomeViewModelGetIpTypeToken().type
                    )
                    Log.d("test_api_response", "try After = $data")
                    mutableLiveDataIpInfo.value = data
                    // A non-null response yields non-null data, so the !! below holds in that
                    // case.
                    if (response != null) {
                        prefHelper?.let { helper ->
                            helper.saveIpInfo(data!!)
                        }
                    }
                } catch (ex: Exception) {
                    // If saveIpInfo throws, the LiveData has already been updated before this
                    // catch runs.
                    Log.d("test_api_response", "catch")
                }
            }

            // Failures are only logged, so observers keep whatever IpInfo they last received.
            override fun onFail(call: Call<Any>, response: Any?) {
                Log.d("test_api_response", "onFail")
            }

            override fun onError(call: Call<Any>, response: Any?) {
                Log.d("test_api_response", "onError")
            }

        }))
    }

    /**
     * Platform and version are passed to the service unchanged. The parsed token reply lands on
     * mutableLiveDataValidate.
     */
    fun validatePassword(email: String, password: String, platform: String, version: String) {
        val call = WebServiceFactory.getInstance(context)
            .validatePassword(email, password, platform, version, )
        // A null call means no request is made and no callback runs.
        call?.enqueue(RetrofitNetworkHandling(object : RetrofitNetworkHandling.ResponseCallback<Any> {
            override fun onSuccess(call: Call<Any>, response: Any?) {
                try {
                    Log.d("test_api_response", "validatePassword try")
                    val gsonObj = Gson()
                    val data: DataResponse<TokenResponse> = gsonObj.fromJson(
                        gsonObj.toJson(response),
                        HomeViewModelValidatePasswordTypeToken().type
                    )
                    Log.d("test_api_response", "validatePassword try After")
                    // On a parse exception, onFail or onError this value is left unchanged, so
                    // observers get no signal that validation failed.
                    mutableLiveDataValidate.value = data

                } catch (ex: Exception) {
                    Log.d("test_api_response", "validatePassword catch")
                }
            }

            override fun onFail(call: Call<Any>, response: Any?) {
                Log.d("test_api_response", "validatePassword onFail")
            }

            override fun onError(call: Call<Any>, response: Any?) {
                Log.d("test_api_response", "validatePassword onError")
            }

        }))
    }
}
