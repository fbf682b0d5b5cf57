/*
 * Lets the user search the stored servers by text and pick one from the results. It merges the
 * server groups from prefHelper into one list and runs it through
 * ServerListViewModel.filterServersAllCategory. The result is shown in a RecyclerView through
 * ServerAdapter. Each change to the SearchView query rebuilds that list and narrows it by
 * case-insensitive substring match. Tapping an enabled server returns to the previous screens and
 * notifies MainActivity.callBacks, while a disabled one opens UpgradePriceFragment.
 */
package com.valtavo.iprovpn.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.activities.MainActivity
import com.valtavo.iprovpn.adapters.ServerAdapter
import com.valtavo.iprovpn.beans.Server
import com.valtavo.iprovpn.databinding.FragmentSearchServerBinding
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment
import com.valtavo.iprovpn.ui.views.BottomBar
import com.valtavo.iprovpn.ui.views.TitleBar
import com.valtavo.iprovpn.viewmodels.ServerListViewModel
import java.util.Locale

class SearchServerFragment : BaseFragment() {
    lateinit var binding: FragmentSearchServerBinding
    lateinit var serverAdapter: ServerAdapter
    lateinit var serverListViewModel: ServerListViewModel
    companion object {
        fun newInstance(): SearchServerFragment {
            return SearchServerFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSearchServerBinding.inflate(inflater)
        return binding!!.root
    }

    override fun setTitleBar() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        serverListViewModel = ServerListViewModel(mainActivity)
        // setAdapters must run first because it assigns the lateinit serverAdapter that
        // clickListeners registers a click listener on; in the other order the property access
        // would throw.
        setAdapters()
        clickListeners()
    }

    private fun setAdapters() {
        val list: ArrayList<Server> = ArrayList()
        // For groups A=[a1,a2] then B=[b1], this loop yields [b1,a1,a2], so later groups appear
        // above earlier ones.
        for (sd in prefHelper.getServerData()) {
            // each group's servers are inserted at the front, keeping their own order
            sd.servers?.forEachIndexed { index, server -> list.add(index, server) }
        }
        val serverListModified: ArrayList<Server> = serverListViewModel!!.filterServersAllCategory(list)

        serverAdapter = ServerAdapter(
            mainActivity,
            R.layout.item_server,
            serverListModified
        )
        serverAdapter!!.selectedPosition = 65
        binding!!.rvListServers.setLayoutManager(LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false))
        binding!!.rvListServers.setAdapter(serverAdapter)
    }

    private fun clickListeners() {
        binding!!.svServers.clearFocus()
        binding!!.svServers.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                binding!!.svServers.clearFocus()
                // Returning false leaves submit to the SearchView's default handling; the list was
                // already filtered as the text changed.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                filterList(newText)
                // Runs on every keystroke, so each change re-reads prefHelper and refilters the
                // whole list.
                return true
            }
        })
        serverAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // Only enable values 1 and 0 are handled; a server with any other value does
                // nothing when tapped.
                if (serverAdapter!!.getItem(i).enable == 1) {
                    // Pops this screen, and also a ServerListFragment left on top, before the
                    // selection callback fires.
                    fragmentNavigator.popBackStack()
                    if (fragmentNavigator != null && fragmentNavigator.topFragment is ServerListFragment) {
                        fragmentNavigator.popBackStack()
                    }
                    MainActivity.callBacks?.onServerSelected(serverAdapter!!.getItem(i))
                } else if (serverAdapter!!.getItem(i).enable == 0) {
                    fragmentNavigator.replaceFragmentWithBackStack(
                        UpgradePriceFragment.newInstance(
                            serverAdapter!!.getItem(i),
                            true
                        )
                    )
                }
            }
        })

        binding!!.back.setOnClickListener { fragmentNavigator.popBackStack() }
    }

    /**
     * Starts again from the stored data rather than the adapter's current items, so deleting
     * characters widens the results again.
     */
    fun filterList(text: String?) {
        val filteredList: MutableList<Server> = ArrayList()
        val list: ArrayList<Server> = ArrayList()
        for (sd in prefHelper.getServerData()) {
            // each group's servers are inserted at the front, keeping their own order
            sd.servers?.forEachIndexed { index, server -> list.add(index, server) }
        }
        val serverListModified: ArrayList<Server> = serverListViewModel!!.filterServersAllCategory(list)

        for (item in serverListModified) {
            // Fields are tried in order country, server_name, name, iso; the else-if chain adds
            // each server at most once even if several fields match. An empty query is contained
            // in any non-null field, so it matches every server that has one.
            if (item.country?.lowercase(Locale.ROOT)
                    ?.contains(text?.lowercase(Locale.ROOT).toString()) == true
            ) {
                filteredList.add(item)
            } else if (item.server_name?.lowercase(Locale.ROOT)
                    ?.contains(text?.lowercase(Locale.ROOT).toString()) == true
            ) {
                filteredList.add(item)
            } else if (item.name?.lowercase(Locale.ROOT)
                    ?.contains(text?.lowercase(Locale.ROOT).toString()) == true
            ) {
                filteredList.add(item)
            } else if (item.iso?.lowercase(Locale.ROOT)
                    ?.contains(text?.lowercase(Locale.ROOT).toString()) == true
            ) {
                filteredList.add(item)
            }
        }
        // Three outcomes. If there are matches, only they are shown. If there are no matches and
        // the text is non-empty, for example a query that no field contains, the list is emptied.
        // If there are no matches and the text is null or empty, the full filtered list is
        // restored.
        if (filteredList.isNotEmpty()) {
            serverAdapter!!.data.clear()
            serverAdapter!!.setNewInstance(filteredList)
            serverAdapter!!.notifyDataSetChanged()
        } else if (filteredList.isEmpty() && !text.isNullOrEmpty()) {
            serverAdapter!!.data.clear()
            serverAdapter!!.setNewInstance(ArrayList<Server>())
            serverAdapter!!.notifyDataSetChanged()
        } else {
            serverAdapter!!.data.clear()
            serverAdapter!!.setNewInstance(serverListModified)
            serverAdapter!!.notifyDataSetChanged()
        }
    }

    private fun setupUI(titleBar: TitleBar, bottomBar: BottomBar) {

        titleBar.setHeaderText("Search")

        titleBar.setBackgroundColor(resources.getColor(R.color.colorAccent));
        titleBar.setOnBackClick {
           fragmentNavigator.popBackStack()
        }
        bottomBar.hideBottomBar()
    }
}
