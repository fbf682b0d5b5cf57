/*
 * Sends a password change request and reports the outcome through two LiveData streams. A reply is
 * converted from the untyped response through a Gson round trip and then published on
 * changePasswordResponse. A network failure, a server failure or a parse exception sets
 * changePasswordResponseError to true. The error flag is only ever set to true in this code and
 * never reset.
 */
package com.valtavo.iprovpn.viewmodels

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.valtavo.iprovpn.beans.DataResponse
import com.valtavo.iprovpn.retrofit.RetrofitNetworkHandling
import com.valtavo.iprovpn.retrofit.WebServiceFactory
import java.util.Objects
import retrofit2.Call

class ChangePasswordViewModel(var context: Context) : ViewModel() {
    /**
     * Only this class writes these, and observers see the read-only LiveData views below.
     */
    private val _changePasswordResponse = MutableLiveData<DataResponse<Objects>>()
    val changePasswordResponse: LiveData<DataResponse<Objects>> = _changePasswordResponse

    private val _changePasswordResponseError = MutableLiveData<Boolean>()
    val changePasswordResponseError: LiveData<Boolean> = _changePasswordResponseError

    fun changePassword(
        current_password: String,
        new_password: String,
        confirm_password: String,
    ) {
        // The call is nullable. When it is null, nothing is sent and neither LiveData changes.
        val call = WebServiceFactory.getInstance(context)
            .changePassword(
                current_password,
                new_password,
                confirm_password,
            )
        call?.enqueue(RetrofitNetworkHandling(object : RetrofitNetworkHandling.ResponseCallback<Any> {
            override fun onSuccess(call: Call<Any>, response: Any?) {
                try {
                    val gsonObj = Gson()
                    // The response arrives as generic maps and lists. Re-serialising it to JSON
                    // and parsing that with the type token rebuilds it as a DataResponse.
                    val data: DataResponse<Objects> = gsonObj.fromJson(
                        gsonObj.toJson(response),
                        ChangePasswordTypeToken().type
                    )
                    Log.d("changePasswordResponse", "data: ${data.status} ${data.message}")
                    // Uses setValue rather than postValue, so this callback must run on the main
                    // thread.
                    _changePasswordResponse.value = data
                } catch (ex: Exception) {
                    // A reply that cannot be parsed is reported the same way as a network failure,
                    // so observers cannot tell the two apart.
                    _changePasswordResponseError.value = true
                }
            }

            // onFail and onError are told apart inside RetrofitNetworkHandling. Here both lead to
            // the same error flag.
            override fun onFail(call: Call<Any>, response: Any?) {
                _changePasswordResponseError.value = true
            }

            override fun onError(call: Call<Any>, response: Any?) {
                _changePasswordResponseError.value = true
            }

        }))
    }
}
