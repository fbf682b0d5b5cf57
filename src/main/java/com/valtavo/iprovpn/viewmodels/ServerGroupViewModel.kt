/*
 * Narrows a server list to one country's servers for the protocol currently saved in preferences.
 * It publishes that group on mutableLiveDataServerList and returns the group's size to the caller.
 */
package com.valtavo.iprovpn.viewmodels

import android.content.Context

import androidx.databinding.BaseObservable
import androidx.lifecycle.MutableLiveData

import com.valtavo.iprovpn.beans.Server
import com.valtavo.iprovpn.helpers.BasePreferenceHelper

import java.util.ArrayList

class ServerGroupViewModel(context: Context) : BaseObservable() {

    var mutableLiveDataServerList = MutableLiveData<ArrayList<Server>>()
    lateinit var basePreferenceHelper: BasePreferenceHelper

    init {
        basePreferenceHelper = BasePreferenceHelper(context)
    }

    /*
      servers of the same country as the given one that use the selected protocol, sorted by name
    */
    fun getServerGroupList(server: Server, serverList: ArrayList<Server>): Int {
        // Each call builds a fresh list, so serverList is not modified. iso must match exactly,
        // while the protocol title is compared ignoring case and is re-read from preferences for
        // each element.
        val dataList = ArrayList<Server>()
        for (data in serverList) {
            if (data.iso == server.iso && basePreferenceHelper.getProtocol().title.equals(
                    data.protocol,
                    ignoreCase = true
                )
            ) {
                dataList.add(data)
            }

        }
        // Example: five servers, two of them sharing the given iso and the saved protocol, give a
        // list of 2. That list is sorted by server_name, posted, and 2 is returned.
        if (dataList.size > 1) {
            dataList.sortBy { it.server_name }
        }

        // The list is posted even when it is empty, so observers see the group cleared and the
        // method returns 0.
        mutableLiveDataServerList.value = dataList
        return dataList.size

    }

}
