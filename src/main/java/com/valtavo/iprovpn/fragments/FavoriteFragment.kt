/*
 * Shows the user's favourite servers in a list and lets them search all stored servers, pick one
 * to connect to, or toggle a server's favourite state. onViewCreated builds the view model,
 * registers this fragment as MainActivity's TV focus handler, then creates both adapters before
 * their listeners are attached. Tapping or long-pressing a favourite, or using an item's own
 * favourite control, sends it through setFavUnFavServer. That method refreshes the favourites list
 * at once and again when the server reply arrives. Each query change rebuilds the search results,
 * and visibility switches between the favourites list and the results list.
 */
package com.valtavo.iprovpn.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.activities.MainActivity
import com.valtavo.iprovpn.adapters.ServerAdapter
import com.valtavo.iprovpn.beans.Server
import com.valtavo.iprovpn.databinding.FragmentFavoriteBinding
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment
import com.valtavo.iprovpn.interfaces.OnItemClickTV
import com.valtavo.iprovpn.interfaces.OnItemClickTV2
import com.valtavo.iprovpn.ui.views.BottomBar
import com.valtavo.iprovpn.ui.views.TitleBar
import com.valtavo.iprovpn.utils.StaticMethods
import com.valtavo.iprovpn.viewmodels.ServerListViewModel
import java.util.Locale

class FavoriteFragment : BaseFragment(), OnItemClickTV, OnItemClickTV2 {
    /**
     * Set in onCreateView; every other method reads it, so none may run before the view exists.
     */
    lateinit var binding: FragmentFavoriteBinding
    lateinit var favServerAdapter: ServerAdapter
    lateinit var searchFavServerAdapter: ServerAdapter
    /**
     * Created fresh in each onViewCreated, so favourites state is read through it rather than held
     * in this fragment.
     */
    lateinit var serverListViewModel: ServerListViewModel

    companion object {
        fun newInstance(): FavoriteFragment {
            return FavoriteFragment()
        }
    }

    override fun setTitleBar() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentFavoriteBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        serverListViewModel = ServerListViewModel(mainActivity)

        // Static hooks on MainActivity; this fragment overwrites whatever handler was set before,
        // so TV focus callbacks reach it while it is shown.
        MainActivity.onItemClickTV = this
        MainActivity.onItemClickTV2 = this

        // setAdapter must come first: clickListener dereferences the lateinit adapters and would
        // throw if they were unset.
        setAdapter()
        clickListener()
        updateUI()
    }

    private fun updateUI() {
        // Shows the empty-state image and text only when the stored favourites list has no
        // entries.
        if (serverListViewModel.getFavList().isEmpty()) {
            binding.ivEmptyList?.visibility = View.VISIBLE
            binding.tvEmptyList?.visibility = View.VISIBLE
        } else {
            binding.ivEmptyList?.visibility = View.GONE
            binding.tvEmptyList?.visibility = View.GONE
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun clickListener() {
        // This listener fires from an item's own favourite control and toggles that server's
        // favourite state; row taps are handled by the lambda listener below.
        favServerAdapter.setOnItemClickListener(
            object : ServerAdapter.OnItemClickListener {
                override fun onItemClick(position: Int, imageView: ImageView) {
                    setFavUnFavServer(favServerAdapter.getItem(position))
                }
            })

        searchFavServerAdapter.setOnItemClickListener(
            object : ServerAdapter.OnItemClickListener {
                override fun onItemClick(position: Int, imageView: ImageView) {
                    setFavUnFavServer(searchFavServerAdapter.getItem(position))
                }
            })

        // On TV the server is selected in place; elsewhere the fragment first pops itself, and
        // only when it is the top fragment, so a stale tap does not pop another screen.
        favServerAdapter.setOnItemClickListener { _, _, position ->
            if (StaticMethods.isTV(mainActivity)) {
                MainActivity.callBacks?.onServerSelected(favServerAdapter.getItem(position))
            } else if (fragmentNavigator?.topFragment is FavoriteFragment) {
                fragmentNavigator.popBackStack()
                MainActivity.callBacks?.onServerSelected(favServerAdapter.getItem(position))
            }
        }

        favServerAdapter.setOnItemLongClickListener { adapter, view, position ->
            setFavUnFavServer(favServerAdapter.getItem(position))
            // Returning true consumes the long press so it does not also count as a normal click.
            true
        }

        // Search results select the server without popping the back stack.
        searchFavServerAdapter.setOnItemClickListener { adapter, view, position ->
            MainActivity.callBacks?.onServerSelected(searchFavServerAdapter.getItem(position))
        }

        // Dropping focus stops the keyboard from opening on arrival; it opens only when the user
        // focuses the field.
        binding.svServers?.clearFocus()
        binding.svServers?.setOnQueryTextFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                showInputMethod(view.findFocus())
            }
        }

        binding.svServers?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(text: String?): Boolean {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already ran on every change.
                return false
            }

            override fun onQueryTextChange(text: String?): Boolean {
                filterList(text)
                return true
            }
        })

        binding.back?.setOnClickListener {
            fragmentNavigator.popBackStack()
        }
    }

    private fun setAdapter() {
        // Initialize adapter ------------------------------------------
        favServerAdapter = ServerAdapter(mainActivity, R.layout.item_server, serverListViewModel.getFavList())
        favServerAdapter.isFromFav = true
        // Both adapters get the same preset selectedPosition value.
        favServerAdapter.selectedPosition = 85
        binding.rvListFav.layoutManager = LinearLayoutManager(mainActivity, RecyclerView.VERTICAL, false)
        binding.rvListFav.adapter = favServerAdapter

        searchFavServerAdapter = ServerAdapter(mainActivity, R.layout.item_server, ArrayList())
        searchFavServerAdapter.isFromFav = true
        searchFavServerAdapter.selectedPosition = 85
        binding.rvListSearchFav?.layoutManager =
            LinearLayoutManager(mainActivity, RecyclerView.VERTICAL, false)
        binding.rvListSearchFav?.adapter = searchFavServerAdapter
    }

    fun showInputMethod(view: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, 0)
    }

    /**
     * The local favourites list is updated and redrawn at once; the call to favUnFavServer
     * follows, and the list is reloaded from favList only when the result reports error 0. One
     * observer at a time waits for that result, for as long as this fragment's view lives.
     */
    fun setFavUnFavServer(server: Server) {
        serverListViewModel.updateFavUnFavList(server)
        // The data is cleared before the new list is set so no entries from the old list remain.
        favServerAdapter.data.clear()
        favServerAdapter.setNewInstance(serverListViewModel.getFavList())
        favServerAdapter.notifyDataSetChanged()
        updateUI()
        serverListViewModel.favUnFavServer(server)
        // Observers are dropped before re-observing, so repeated toggles do not stack handlers
        // that each reload the list.
        serverListViewModel.mutableLiveDataFav.removeObservers(viewLifecycleOwner)
        serverListViewModel.mutableLiveDataFav.observe(viewLifecycleOwner) {
            if (it.error == 0) {
                favServerAdapter.data.clear()
                favServerAdapter.setNewInstance(serverListViewModel.getFavList())
                favServerAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Searches every stored server, not only favourites, matching the query case-insensitively as
     * a substring.
     */
    fun filterList(text: String?) {
        val filteredList =
            ArrayList<Server>()
        val filteredListAll =
            ArrayList<Server>()
        val serverData = prefHelper.getServerData()
        val serverList = ArrayList<Server>()
        for (serverData in serverData) {
            // Each server is inserted at its index within its group, so later groups end up in
            // front: groups [a0,a1] then [b0,b1] give [b0,b1,a0,a1]. Index i never exceeds the
            // list size, so the insert cannot go out of range.
            serverData.servers?.withIndex()?.forEach { (i, server) -> serverList.add(i, server) }
        }
        val filterList = serverListViewModel.filterServersAllCategory(serverList)
        for (server in filterList) {
            // The first matching field adds the server, so each server appears at most once. For
            // example, query "SE" becomes "se" and matches a server whose iso is "SE" even when
            // its country and names do not contain it.
            when {
                server.country?.lowercase(Locale.ROOT)
                    ?.contains(text?.lowercase(Locale.ROOT).toString()) == true ->
                    filteredList.add(server)
                server.server_name?.lowercase(Locale.ROOT)
                    ?.contains(text?.lowercase(Locale.ROOT).toString()) == true ->
                    filteredList.add(server)
                server.name?.lowercase(Locale.ROOT)
                    ?.contains(text?.lowercase(Locale.ROOT).toString()) == true ->
                    filteredList.add(server)
                server.iso?.lowercase(Locale.ROOT)
                    ?.contains(text?.lowercase(Locale.ROOT).toString()) == true ->
                    filteredList.add(server)
            }
        }
        when {
            // An empty query restores the favourites list, hides the results list and empties it.
            text == "" -> {
                binding.rvListFav.visibility = View.VISIBLE
                binding.rvListSearchFav?.visibility = View.GONE
                searchFavServerAdapter.data.clear()
                searchFavServerAdapter.setNewData(filteredListAll)
                searchFavServerAdapter.notifyDataSetChanged()
            }
            filteredList.size > 0 -> {
                binding.rvListFav.visibility = View.GONE
                binding.rvListSearchFav?.visibility = View.VISIBLE
                searchFavServerAdapter.data.clear()
                searchFavServerAdapter.setNewData(filteredList)
                searchFavServerAdapter.notifyDataSetChanged()
            }
            else -> {
                binding.rvListFav.visibility = View.GONE
                binding.rvListSearchFav?.visibility = View.VISIBLE
                searchFavServerAdapter.data.clear()
                searchFavServerAdapter.setNewData(filteredListAll)
                searchFavServerAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun setupUI(titleBar: TitleBar, bottomBar: BottomBar) {
        titleBar!!.hideTitleBar()
        bottomBar!!.showBottomBar()
    }

    override fun onItemClickTV() {
        // Moves focus to the favourites list, but only on TV devices.
        if (StaticMethods.isTV(mainActivity)) {
            binding.rvListFav.requestFocus()
        }
    }

    override fun onItemClickTV2() {
        // Focus goes to whichever list filterList left visible, so D-pad navigation lands on the
        // list on screen.
        if (binding.rvListFav.visibility == View.VISIBLE) {
            binding.rvListFav.requestFocus()
        } else {
            binding.rvListSearchFav?.requestFocus()
        }
    }
}
