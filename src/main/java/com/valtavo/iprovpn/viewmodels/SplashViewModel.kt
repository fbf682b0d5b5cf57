/*
 * Prepares startup data. Construction reads two JSON assets, encrypts each with EncryptData and
 * stores it through BasePreferenceHelper, and serverDataApi() later fetches the server list. A
 * successful server response with a true status is published on mutableLiveDataServerData. Its
 * servers, WireGuard data and protocol lists are then written to preferences. Failures of the
 * server request are only logged, so observers see no change in that case.
 */
package com.valtavo.iprovpn.viewmodels

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavo.fastestvpnservice.beans.WireGuard
import com.valtavo.iprovpn.beans.DataResponseServers
import com.valtavo.iprovpn.beans.ServerData
import com.valtavo.iprovpn.constants.AppEnum
import com.valtavo.iprovpn.helpers.BasePreferenceHelper
import com.valtavo.iprovpn.openVpnUtils.EncryptData
import com.valtavo.iprovpn.retrofit.RetrofitNetworkHandling
import com.valtavo.iprovpn.retrofit.RetrofitNetworkHandling.ResponseCallback
import com.valtavo.iprovpn.retrofit.WebServiceFactory

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.ArrayList

import retrofit2.Call

class SplashViewModel constructor(context: Context) : ViewModel() {
    var random: Int = 0
    var mutableLiveDataServerData: MutableLiveData<DataResponseServers<ArrayList<ServerData>>> =
        MutableLiveData()
    var context: Context = context
    var preferenceHelper: BasePreferenceHelper? = BasePreferenceHelper(context)

    init {

        // Runs at construction, so both assets are read and saved synchronously on whatever thread
        // creates this object, before serverDataApi() can be called.
        val jsonAppDetails = getJsonAppDetails()
        val jsonFileDetails = getJsonFileDetails()

        // The readers return their initial empty string rather than null when an asset cannot be
        // opened, so this block still runs and saves the encryption of an empty string.
        jsonAppDetails?.let {
            preferenceHelper!!.saveAppDetails(EncryptData().encrypt(it))
        }

        jsonFileDetails?.let {
            preferenceHelper!!.saveFileDetails(EncryptData().encrypt(it))
        }

    }

    private fun getJsonFileDetails(): String? {

        // both protocols currently read the same file details asset

        val protocol: String = AppEnum.UDP_PROTOCOL.key

        var inputStreamFileDetails: InputStream? = null
        try {
            // The protocol is fixed to UDP, so the else branch is taken; both branches open the
            // same asset in any case.
            inputStreamFileDetails =
                if (protocol.equals(AppEnum.TCP_PROTOCOL.key, ignoreCase = true)) {
                    context.assets.open("fileDetails/fileDetails.json")
                } else {
                    context.assets.open("fileDetails/fileDetails.json")
                }
        } catch (e: Exception) {
            e.printStackTrace()

        }

        var inputStreamReader: InputStreamReader? = null
        try {

            // If the asset failed to open, the !! throws here and is caught, leaving the reader
            // null; the next block's !! throws too, so the method returns the initial empty
            // string.
            inputStreamReader = InputStreamReader(inputStreamFileDetails!!)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        var inputStreamContent: String? = ""
        try {
            val bufferedReader = BufferedReader(inputStreamReader!!)
            val sb = StringBuilder()
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                sb.append(line)
                sb.append('\n')
            }
            bufferedReader.close()
            inputStreamContent = sb.toString()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return inputStreamContent
    }

    private fun getJsonAppDetails(): String? {
        // getting App Details from asset folder

        var inputStreamAppDetails: InputStream? = null
        try {
            // Same three-step read as getJsonFileDetails(), with the same empty-string result if
            // the asset is missing.
            inputStreamAppDetails = context.assets.open("appDetails/appDetails.json")

        } catch (e: Exception) {
            e.printStackTrace()
        }

        var inputStreamReader: InputStreamReader? = null
        try {
            inputStreamReader = InputStreamReader(inputStreamAppDetails!!)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        var inputStreamContent: String? = ""
        try {
            val bufferedReader = BufferedReader(inputStreamReader!!)
            val sb = java.lang.StringBuilder()
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                sb.append(line)
                sb.append('\n')
            }
            bufferedReader.close()
            inputStreamContent = sb.toString()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return inputStreamContent
    }

    fun serverDataApi() {
        WebServiceFactory.getInstance(context).serverDataApi().let {
            it.enqueue(RetrofitNetworkHandling(object : ResponseCallback<Any> {
                override fun onSuccess(call: Call<Any?>, response: Any) {
                    try {
                        Log.d("test_api_response", "server try = $response")
                        val gson = Gson()
                        val json = gson.toJson(response)
                        // The body arrives untyped, so it is serialized and parsed again with a
                        // TypeToken to get DataResponseServers<ArrayList<ServerData>>; a mismatch
                        // throws into the catch, which only logs.
                        val responseDataServer =
                            gson.fromJson(
                                json,
                                object : TypeToken<DataResponseServers<ArrayList<ServerData>>>() {}.type
                            ) as DataResponseServers<ArrayList<ServerData>>?
                        Log.d("test_api_response", "server try After = $responseDataServer")

                        // A null body or a false status is ignored, with no LiveData change.
                        if (responseDataServer != null && responseDataServer.status) {

                            // setValue notifies active observers synchronously, so they run before
                            // the preferences below are written and may still read earlier stored
                            // values.
                            mutableLiveDataServerData.value = responseDataServer
                            responseDataServer.data?.let {
                                preferenceHelper?.saveServerData(it)
                            }
                            responseDataServer.wireguard?.let {
                                preferenceHelper?.saveWireGuard(it)

                            }

                            // Unlike data and wireguard, the protocol lists are handed to the
                            // helper without a null check here.
                            val availableProtocols = responseDataServer.available_protocols
                            preferenceHelper?.saveAvailableProtocols(availableProtocols)

                            val enabledProtocols = responseDataServer.enabled_protocols
                            preferenceHelper?.saveEnabledProtocols(enabledProtocols)


                        }

                    } catch (e: Exception) {
                        Log.d("test_api_response", "server catch")
                    }
                }

                override fun onFail(call: Call<Any?>, response: Any) {
                    Log.d("test_api_response", "server onFail = $response")
                }

                override fun onError(call: Call<Any?>, response: Any) {
                    Log.d("test_api_response", "server onError = $response")
                }
            }))
        }
    }

}
