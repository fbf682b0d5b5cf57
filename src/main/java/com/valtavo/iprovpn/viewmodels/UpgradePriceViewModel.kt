/*
 * Fetches product plans and submits purchase subscriptions through the web service, turning each
 * untyped response into typed beans and publishing the results through pairs of LiveData. Each
 * request method enqueues an asynchronous call wrapped in RetrofitNetworkHandling, whose success,
 * fail and error callbacks either set the data LiveData or set the matching error LiveData to
 * true. Observers should watch both LiveData of a pair, because the fail and error callbacks only
 * set the error one. The products call also stores the returned feature list in preferences.
 */
package com.valtavo.iprovpn.viewmodels

import android.content.Context
import android.util.Log

import androidx.databinding.BaseObservable
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavo.iprovpn.beans.DataResponse
import com.valtavo.iprovpn.beans.DataResponseServers
import com.valtavo.iprovpn.beans.ProductFeatures
import com.valtavo.iprovpn.beans.ServerData
import com.valtavo.iprovpn.helpers.BasePreferenceHelper
import com.valtavo.iprovpn.retrofit.RetrofitNetworkHandling
import com.valtavo.iprovpn.retrofit.WebServiceFactory

import java.util.ArrayList

import retrofit2.Call

class UpgradePriceViewModel(context: Context) : BaseObservable() {

    /**
     * Built in init from the constructor context and used only to save the product feature list.
     */
    lateinit var basePreferenceHelper: BasePreferenceHelper

    lateinit var context: Context
    var mutableLiveDataProducts: MutableLiveData<DataResponse<ArrayList<ProductFeatures>>> =
        MutableLiveData()
    /**
     * Set to true on every products failure and never reset here, so observers are notified again
     * on each later failure.
     */
    var mutableLiveDataProductsError: MutableLiveData<Boolean> =
        MutableLiveData()
    var mutableLiveDataSubscription: MutableLiveData<DataResponseServers<ArrayList<ServerData>>> =
        MutableLiveData()
    var mutableLiveDataSubscriptionError: MutableLiveData<Boolean> =
        MutableLiveData()

    init {
        this.context = context
        basePreferenceHelper = BasePreferenceHelper(context)
    }

    fun products() {
        // The call's response type is Any?, so the typed parsing happens inside onSuccess.
        val call = WebServiceFactory.getInstance(context).getProducts()
        call.enqueue(
            RetrofitNetworkHandling(object :
                RetrofitNetworkHandling.ResponseCallback<Any?> {
                override fun onSuccess(call: Call<Any?>?, response: Any?) {
                    try {
                        Log.d("test_products_api", " try = " + response)
                        val gson =
                            Gson()
                        // Round-trips the untyped response through JSON so Gson can rebuild it as
                        // the generic type; the anonymous TypeToken subclass keeps the
                        // ArrayList<ProductFeatures> type argument that erasure would otherwise
                        // drop, and a parse failure throws into the catch below.
                        val response_product: DataResponse<ArrayList<ProductFeatures>>? = gson.fromJson(
                            gson.toJson(response),
                            object :
                                TypeToken<DataResponse<ArrayList<ProductFeatures>>?>() {}.type
                        )
                        Log.d("test_products_api", " try After = " + response_product)
                        // Runs before the null check below, so observers can receive null here
                        // just before the error flag is set.
                        mutableLiveDataProducts.setValue(response_product)
                        // A null response ends up in the catch block below and is reported as an error
                        response_product!!.data?.let { basePreferenceHelper.saveFeaturesData(it) }
                    } catch (e: Exception) {
                        Log.d("test_products_api", " catch")
                        // Also reached if saving the features throws, after the data LiveData has
                        // already been set.
                        mutableLiveDataProductsError.setValue(true)
                    }
                }

                override fun onFail(call: Call<Any?>?, response: Any?) {
                    Log.d("test_products_api", " onFail")
                    mutableLiveDataProductsError.setValue(true)
                }

                override fun onError(call: Call<Any?>?, response: Any?) {
                    Log.d("test_products_api", " onError")
                    mutableLiveDataProductsError.setValue(true)
                }
            })
        )
    }



    /**
     * Sends the purchase's transaction id, receipt data and product id, and publishes the parsed
     * server list to mutableLiveDataSubscription.
     */
    fun createSubscription(transaction_id: String, receipt_data: String, productId: String) {
        val call = WebServiceFactory.getInstance(context).createSubscription(
            transaction_id,
            receipt_data,
            productId
        )
        call.enqueue(
            RetrofitNetworkHandling(object :
                RetrofitNetworkHandling.ResponseCallback<Any?> {
                override fun onSuccess(call: Call<Any?>?, response: Any?) {
                    try {
                        Log.d("test_api_response", "create_subscription try = " + response)
                        val gson =
                            Gson()
                        val response_servers: DataResponseServers<ArrayList<ServerData>>? =
                            gson.fromJson(
                                gson.toJson(response),
                                object :
                                    TypeToken<DataResponseServers<ArrayList<ServerData>>?>() {}.type
                            )
                        Log.d("test_api_response", "create_subscription try After = " + response_servers)
                        // A body that parses to null publishes nothing to either LiveData, unlike
                        // products(), where a null body ends up as an error.
                        if (response_servers != null) {
                            mutableLiveDataSubscription.setValue(response_servers)
                        }
                    } catch (e: Exception) {
                        Log.d("test_api_response", "create_subscription catch")
                        mutableLiveDataSubscriptionError.setValue(true)
                    }
                }

                // The fail and error callbacks are handled identically; only the log text differs.
                override fun onFail(call: Call<Any?>?, response: Any?) {
                    Log.d("test_api_response", "create_subscription onFail")
                    mutableLiveDataSubscriptionError.setValue(true)
                }

                override fun onError(call: Call<Any?>?, response: Any?) {
                    Log.d("test_api_response", "create_subscription onError")
                    mutableLiveDataSubscriptionError.setValue(true)
                }
            })
        )
    }


}
