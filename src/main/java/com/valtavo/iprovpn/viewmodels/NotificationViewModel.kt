/*
 * Fetches the notification list from the server, stores it through BasePreferenceHelper and
 * publishes it on mutableLiveDataNotification. notifications() only enqueues the request. The list
 * arrives later in the success callback, after the Gson round trip that turns the untyped body
 * into a typed DataResponse.
 */
package com.valtavo.iprovpn.viewmodels

import android.content.Context
import android.util.Log

import androidx.databinding.BaseObservable
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavo.iprovpn.beans.DataResponse
import com.valtavo.iprovpn.beans.Notifications
import com.valtavo.iprovpn.helpers.BasePreferenceHelper
import com.valtavo.iprovpn.retrofit.RetrofitNetworkHandling
import com.valtavo.iprovpn.retrofit.WebServiceFactory

import java.util.ArrayList

import retrofit2.Call

class NotificationViewModel(ctx: Context) : BaseObservable() {

    lateinit var context: Context
    /**
     * Built in init from the same context, so it is ready before notifications() runs.
     */
    lateinit var basePreferenceHelper: BasePreferenceHelper
    /**
     * Set only when the reply carries a non-null list. An empty list is still posted.
     */
    val mutableLiveDataNotification = MutableLiveData<ArrayList<Notifications>>()

    init {
        this.context = ctx
        basePreferenceHelper = BasePreferenceHelper(ctx)
    }

    fun notifications() {

        val call: Call<Any>
        call = WebServiceFactory.getInstance(context).getNotifications()
        call.enqueue(
            RetrofitNetworkHandling(object : RetrofitNetworkHandling.ResponseCallback<Any> {
                override fun onSuccess(call: Call<Any?>, response: Any?) {
                    try {
                        Log.d("test_api_response", " try = $response")
                        val gson = Gson()
                        val dataResponse: DataResponse<ArrayList<Notifications>> = gson.fromJson(
                            gson.toJson(response),
                            object : TypeToken<DataResponse<ArrayList<Notifications>?>?>() {}.type
                        )
                        Log.d("test_api_response", " try After = $dataResponse")
                        // The list is stored before it is posted. setValue calls observers
                        // synchronously, so the preferences already hold the new list when
                        // observers run.
                        dataResponse?.data?.let {
                            basePreferenceHelper.saveNotification(it)
                        }

                        dataResponse.data?.let {
                            mutableLiveDataNotification.value = it
                        }


                    } catch (ex: Exception) {
                        // A parse failure or an exception from saveNotification is only logged,
                        // and the LiveData keeps its last list.
                        Log.d("test_api_response", " catch")
                    }
                }

                // Failed requests are only logged, so observers receive nothing and the cached
                // list stays as it was.
                override fun onFail(call: Call<Any?>, response: Any) {
                    Log.d("test_api_response", " onFail")

                }

                override fun onError(call: Call<Any?>, response: Any) {
                    Log.d("test_api_response", " onError")

                }
            })
        )


    }
}
