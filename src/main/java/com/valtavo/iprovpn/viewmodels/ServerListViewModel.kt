/*
 * Backs the server-list screens: it keeps a preference helper that holds the cached server data,
 * the current protocol and the recently connected ids, and most methods read from or write to it.
 * favUnFavServer sends a favourite toggle to the web service and publishes the parsed reply
 * through mutableLiveDataFav. updateFavUnFavList makes the same flip locally and saves it into the
 * cache. The filter methods keep only servers whose protocol matches the current protocol title,
 * ignoring case, and group or dedupe them into the list a screen shows.
 */
package com.valtavo.iprovpn.viewmodels

import android.content.Context
import android.util.Log
import androidx.databinding.BaseObservable
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavo.iprovpn.beans.Server
import com.valtavo.iprovpn.beans.ServerResponse
import com.valtavo.iprovpn.helpers.BasePreferenceHelper
import com.valtavo.iprovpn.retrofit.RetrofitNetworkHandling
import com.valtavo.iprovpn.retrofit.WebServiceFactory
import retrofit2.Call

class ServerListViewModel(var context: Context) : BaseObservable() {

    var basePreferenceHelper: BasePreferenceHelper = BasePreferenceHelper(context)
    /**
     * Only a successful, parseable reply writes this, so a failed call leaves observers with the
     * previous value.
     */
    var mutableLiveDataFav = MutableLiveData<ServerResponse>()
    fun favUnFavServer(server: Server) {
        val servicecall = WebServiceFactory.getInstance(context)
            .setFavUnfav(server.id.toString())
        servicecall.enqueue(
            RetrofitNetworkHandling(object :
                RetrofitNetworkHandling.ResponseCallback<Any> {
                override fun onSuccess(call: Call<Any>, response: Any?) {
                    try {
                        Log.d("test_api_response", "favUnFavServer try = " + response)
                        // The call is typed Any, so the body arrives untyped; serialising it back
                        // to JSON and parsing with a TypeToken turns it into a ServerResponse.
                        val jsonStr = Gson().toJson(response)
                        val data =
                            Gson().fromJson<ServerResponse>(
                                jsonStr,
                                object : TypeToken<ServerResponse>() {}.getType()
                            )
                        Log.d("test_api_response", "favUnFavServer try After = $data")
                        mutableLiveDataFav.value = data
                    } catch (e: Exception) {
                        Log.d("test_api_response", "favUnFavServer catch")
                    }
                }

                override fun onFail(call: Call<Any>, response: Any?) {
                    Log.d("test_api_response", "favUnFavServer onFail")

                }

                override fun onError(call: Call<Any>, response: Any?) {
                    Log.d("test_api_response", "favUnFavServer onError")

                }
            })
        )
    }

    fun updateFavUnFavList(server: Server) {
        // A null flag counts as false, so the first toggle sets true. The flipped object then
        // replaces every cached server with the same id before the cache is saved.
        server.isFavourited = !(server.isFavourited ?: false)

        val list = basePreferenceHelper.getServerData()
        for (item in list) {
            item.servers?.let { servers ->
                servers.forEachIndexed { index, singleServer ->
                    if (singleServer.id == server.id)
                        item.servers?.set(index, server)
                }
            }

        }
        basePreferenceHelper.saveServerData(list)
    }

    fun getFavList(): ArrayList<Server> {
        val listFav = ArrayList<Server>()
        for (item in basePreferenceHelper.getServerData()) {
            listFav.addAll(item.servers?.filter { it.isFavourited == true }!!)
        }
        // The first favourite for each server_name, or name when that is null, is kept, so one
        // server cached under two categories is listed once.
        return ArrayList(listFav.distinctBy { it.server_name ?: it.name })
    }

    fun filterServersByISO(serverList: ArrayList<Server>,isSortAlphabetically:Boolean =true): ArrayList<Server> {
        // The first server of each iso stands for it. These are the caller's own objects, so the
        // totals and enable flags set below change them in place.
        val uniqueISOList = serverList.filter { it.protocol.equals(basePreferenceHelper.getProtocol().title, true) }.distinctBy { it.iso }
// group servers by country
        val hashMap = serverList.filter { it.protocol.equals(basePreferenceHelper.getProtocol().title, true) }.groupBy { it.country }
        for (entry in hashMap.entries) {
            for ((index, iso) in uniqueISOList.withIndex()) {
                if (entry.key == iso.country) {
                    // Every representative whose country matches the group gets the group sum,
                    // e.g. group totals 3 and 2 give 5.
                    uniqueISOList.get(index).totalServers = entry.value.sumOf { it.totalServers }
                    var enabledServers = entry.value.sumOf { it.enable }
                    Log.w(
                        "testing_sorted",
                        "country:" + iso.country + " , " + iso.country_sort + " , " + iso.connection_count
                    )
                    // Any enabled server in the country marks the whole country as enabled: enable
                    // sums 0, 1, 0 give 1.
                    uniqueISOList.get(index).enableServers  = if(enabledServers >=1) 1 else 0
                }
            }


        }
        val sortedByCountry = if (isSortAlphabetically) uniqueISOList.sortedBy { it.country } else uniqueISOList.sortedByDescending { it.totalServers }
        val enableServers = sortedByCountry.filter { it.enableServers==1 }
        val notEnableServers = sortedByCountry.filter { it.enableServers==0 }
        // filter keeps order, so enabled countries come first and each part stays in the order
        // chosen above.
        val finalList = enableServers+notEnableServers

        return ArrayList(finalList)
    }

    fun filterServersByStreamingServers(serverList: ArrayList<Server>): ArrayList<Server> {
        // This sorts the caller's list in place, by country ascending, before the first server per
        // server_name is picked.
        serverList.sortWith(Comparator { x, y -> y.country?.let { x.country?.compareTo(it) }!! })

        val uniqueISOList = serverList.filter { it.protocol.equals(basePreferenceHelper.getProtocol().title, true) }.distinctBy { it.server_name } as ArrayList
// group servers by country
        val hashMap = serverList.filter { it.protocol.equals(basePreferenceHelper.getProtocol().title, true) }.groupBy { it.country }
        for (entry in hashMap.entries) {
            for ((index, iso) in uniqueISOList.withIndex()) {
                if (entry.key == iso.country) {
                    uniqueISOList.get(index).totalServers = entry.value.sumOf { it.totalServers }
                }
            }
        }
        return uniqueISOList
    }

    fun filterServerByConnectionCount(serverList: ArrayList<Server>): Server {
        serverList.sortWith(Comparator { x, y ->
            x.country_sort!!.compareTo((y.country_sort!!))
        })

        // Only enabled servers count. Sorting by connection_count before distinctBy keeps the
        // least loaded server of each iso, and [0] is the least loaded overall, so the caller must
        // pass at least one enabled server on the current protocol.
        val uniqueISOList = serverList.filter { it.protocol.equals(basePreferenceHelper.getProtocol().title, true) && it.enable == 1}
            .sortedBy { it.connection_count }.distinctBy { it.iso }
        return uniqueISOList[0]
    }

    fun filterServersWithTvCountries(serverList: ArrayList<Server>): ArrayList<Server> {
        // The in-place country_sort order decides which server per name is kept as the
        // representative.
        serverList.sortWith(Comparator { x, y ->
            x.country_sort!!.compareTo((y.country_sort!!))
        })

        val uniqueISOList = serverList.filter { it.protocol.equals(basePreferenceHelper.getProtocol().title, true) }
            .distinctBy { it.name } as ArrayList
        val hashMap = serverList.filter { it.protocol.equals(basePreferenceHelper.getProtocol().title, true) }.
        groupBy { it.country }
        for (entry in hashMap.entries) {
            for ((index, iso) in uniqueISOList.withIndex()) {
                if (entry.key == iso.country) {
                    uniqueISOList.get(index).totalServers = entry.value.sumOf { it.totalServers }
                }
            }
        }
        return uniqueISOList

    }
    //All-category

    fun filterServersAllCategory(serverList: ArrayList<Server>): ArrayList<Server> {
        serverList.sortWith(Comparator { x, y ->
            x.country_sort!!.compareTo((y.country_sort!!))
        })

        val uniqueISOList = serverList.filter { it.protocol.equals(basePreferenceHelper.getProtocol().title, true) }
            .distinctBy { it.server_name ?: it.name } as ArrayList
        // The final order is by the same name key, so the earlier country_sort sort only picks
        // which duplicate survives.
        uniqueISOList.sortBy { it.server_name ?: it.name }
        return uniqueISOList

    }
    // Recently connected servers, optionally sorted by name
    fun getRecentlyConnectedServer(isSortAlphabetically:Boolean = false): ArrayList<Server> {
        val recentlyListId = ArrayList<Server>()
        val idList = basePreferenceHelper.getRecentlyListId()
        for (item in basePreferenceHelper.getServerData()) {
            // The result follows the cached data order, not the order of connection. A server
            // cached under several categories appears once for each.
            recentlyListId.addAll(item.servers?.filter { idList?.any { id-> id == it.id } == true }!!)
        }
        if(isSortAlphabetically) {
            // sortedBy puts servers with a null server_name first.
            val alphabeticSortedList = recentlyListId.sortedBy { it.server_name }
            return ArrayList(alphabeticSortedList)
        }
        return ArrayList(recentlyListId)
    }

    /**
     * adding five object in list
     */
    fun setRecentlyConnectedServer(server: Server) {
        val recentlyListId = basePreferenceHelper.getRecentlyListId()

        //convert into array list
        val recentlyID = ArrayList<Int>()
        recentlyListId?.let { recentlyID.addAll(it) }

        if (recentlyID.isEmpty()) {
            // A server without an id leaves the list empty, and the empty list is saved.
            server.id?.let { recentlyID.add(it) }
        } else if (recentlyID.any { it-> it == server.id}){
            basePreferenceHelper.setRecentlyListId(recentlyID)
            return
        } else {
            // New ids go to the front. Past five, the oldest ids are dropped.
            server.id?.let { recentlyID.add(0, it) }
            // Each pass removes index 5. For example, [4,3,2,1,0] plus 9 becomes [9,4,3,2,1].
            while (recentlyID.size > 5) recentlyID.removeAt(5)
        }

        basePreferenceHelper.setRecentlyListId(recentlyID)
    }

}
