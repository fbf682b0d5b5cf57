/*
 * Shows VPN servers grouped by category, read from preferences. The screen has a tab row with a
 * leading Recent tab and then one tab per category, radio buttons for three fixed categories, a
 * live text search and a sort sheet. onViewCreated builds the view model, registers this fragment
 * as MainActivity's static TV focus callbacks and reads the sort preference. It then creates the
 * adapters before the listeners, because clickListener uses the adapters that setAdapter makes.
 * serverTabsAdapter.selectedPosition decides what a row tap does and
 * serverAdapter.selectedPosition decides what a long press does. A chosen server is passed to
 * MainActivity.callBacks, opens a group screen or, when it is not enabled, opens the upgrade
 * screen.
 */
package com.valtavo.iprovpn.fragments

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.activities.MainActivity
import com.valtavo.iprovpn.adapters.ServerAdapter
import com.valtavo.iprovpn.adapters.ServersTabAdapter
import com.valtavo.iprovpn.beans.Server
import com.valtavo.iprovpn.beans.ServerData
import com.valtavo.iprovpn.databinding.FragmentServerListBinding
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment
import com.valtavo.iprovpn.helpers.BasePreferenceHelper
import com.valtavo.iprovpn.helpers.recycler.EqualSpacingItemDecoration
import com.valtavo.iprovpn.interfaces.OnItemClickTV
import com.valtavo.iprovpn.interfaces.OnItemClickTV2
import com.valtavo.iprovpn.interfaces.OnItemClickTVServer
import com.valtavo.iprovpn.ui.views.BottomBar
import com.valtavo.iprovpn.ui.views.TitleBar
import com.valtavo.iprovpn.utils.StaticMethods
import com.valtavo.iprovpn.viewmodels.ServerListViewModel
import java.util.Locale

class ServerListFragment : BaseFragment(), OnItemClickTV, OnItemClickTV2, OnItemClickTVServer {
    lateinit var basePreferenceHelper : BasePreferenceHelper
    lateinit var binding: FragmentServerListBinding
    lateinit var serverListViewModel: ServerListViewModel
    lateinit var serverAdapter: ServerAdapter
    lateinit var serverTabsAdapter: ServersTabAdapter
    lateinit var searchServerAdapter: ServerAdapter
    /**
     * Tab index to return to when a search is cleared. It starts at 1, the first category,
     * matching the initial tab selection in setAdapter.
     */
    var tabSelectedPosition = 1
    /**
     * Sort order used when a category list is reloaded. It is set from preferences in updateUI and
     * changed by the sort sheet, but only kept in this field here.
     */
    var isSortByAlphabetically = true
    /**
     * Product identifier read from preferences; in this code it only appears in log lines.
     */
    var identifier = ""

    companion object {
        fun newInstance() = ServerListFragment()
    }

    /**
     * Left empty, so this fragment does not change the title bar.
     */
    override fun setTitleBar() {}

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent; the binding is kept in a field so every later method reaches
        // the views through it.
        binding = FragmentServerListBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is built directly on the activity, so each view creation gets a new one,
        // along with its fav LiveData.
        serverListViewModel = ServerListViewModel(getMainActivity())
        // Stores this fragment in MainActivity's static callback slots so the activity can move TV
        // focus into this screen. The slots keep pointing here until something else assigns them.
        MainActivity.onItemClickTV = this
        MainActivity.onItemClickTV2 = this
        MainActivity.onItemClickTVServer = this
        // Both the helper and the identifier are only set when the fragment has a context.
        // updateUI reads the lateinit helper right after this block.
        context?.let {
            basePreferenceHelper = BasePreferenceHelper(it)
            identifier = basePreferenceHelper.getProduct()?.identifier ?: ""
        }
        // The search box starts unfocusable so D-pad and touch focus do not land in it until it is
        // clicked; see its click listener and releaseSearchFocus.
        binding.svServers?.clearFocus()
        binding.svServers?.isFocusable = false
        binding.svServers?.isFocusableInTouchMode = false
        updateUI()
        setAdapter()
        clickListener()

    }

    /**
     * Turns the stored radio-button id for sorting into the boolean flag. A stored value that
     * matches neither id leaves the default, alphabetical.
     */
    private fun updateUI() {
        var pre = basePreferenceHelper.getSortServerType()
        if (pre == R.id.rbAlphabetically) {
            isSortByAlphabetically = true
            Log.d("sort_servers", "rbAlphabetically: $isSortByAlphabetically")
        } else if (pre == R.id.rbPopularity) {
            isSortByAlphabetically = false
            Log.d("sort_servers", "rbPopularity: $isSortByAlphabetically")
        }
    }

    /**
     * Builds the tab titles, the tab row, the main list and the empty search list. The main list
     * starts on the first category, which is tab 1 because Recent sits at tab 0.
     */
    private fun setAdapter() {
        val servers: ArrayList<ServerData> = prefHelper.getServerData()
        val serversTabList = ArrayList<String>()
        // Recent is always tab 0, so the tab for category i is at position i + 1.
        serversTabList.add("Recent")

        for (server in servers) {
            serversTabList.add(server.name ?: "")
            Log.d("serversData", "server => " + server.name)
        }

        Log.d("serversData", "serversTabList => " + serversTabList)

        // With more than three categories the tabs scroll horizontally. With three or fewer they
        // form a single grid row whose column count equals the tab count, for example 3 categories
        // give 4 tabs and 4 columns.
        binding.rvServersName.layoutManager = if ((prefHelper.getServerData()).size > 3) {
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        } else {
            GridLayoutManager(activity, serversTabList.size)
        }
        serverTabsAdapter = ServersTabAdapter(
            getMainActivity(),
            R.layout.item_server_tab,
            serversTabList
        )
        serverTabsAdapter.isTV = StaticMethods.isTV(getMainActivity())
        // Tab 1, the first category, is highlighted first. This matches the list loaded below and
        // tabSelectedPosition's default.
        serverTabsAdapter.selectedPosition = 1
        binding.rvServersName.addItemDecoration(
            EqualSpacingItemDecoration(
                5,
                2
            )
        )
        binding.rvServersName.adapter = serverTabsAdapter

        // Null when there are no categories; the adapter is then built with null data.
        val servers1 = servers.getOrNull(0)?.servers?.let { it -> serverListViewModel.filterServersByISO(it, isSortByAlphabetically) }

        serverAdapter = ServerAdapter(getMainActivity(), R.layout.item_server, servers1)

        binding.tvServersName?.text = "All Servers"
        searchServerAdapter =
            ServerAdapter(getMainActivity(), R.layout.item_server, ArrayList())
        searchServerAdapter.selectedPosition = 65
        binding.rvSearchList?.layoutManager =
            LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false)
        binding.rvSearchList?.adapter = searchServerAdapter
        //all servers recycler

        binding.rvList.layoutManager =
            LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false)
        binding.rvList.adapter = serverAdapter

    }

    /**
     * Wires the tab row, radio buttons, key and click handlers, the search box and the sort sheet.
     * All of them use the category list read once at the start of this method.
     */
    private fun clickListener() {
        val servers = prefHelper.getServerData()
        view?.findViewById<TextView>(R.id.item)
        // Tapping tab p shows Recent for p = 0 and category p - 1 otherwise, and it records p so
        // that clearing a search returns to it.
        serverTabsAdapter.setOnItemClickListener { _, _, position ->
            binding.ivEmptyList?.visibility = View.GONE
            binding.tvEmptyList?.visibility = View.GONE

            serverTabsAdapter.selectedPosition = position
            // Saved apart from the adapter's value because a search overwrites
            // serverTabsAdapter.selectedPosition with 0.
            tabSelectedPosition = position
            serverTabsAdapter.notifyDataSetChanged()
            // tab 0 is "Recent", so server data is shifted by one
            when (serverTabsAdapter.selectedPosition) {
                0 -> {
                    binding.tvServersName?.text = "All Servers"
                }
                1 -> {
                    // Only the first category's title gets the " Servers" suffix; later tabs show
                    // the bare category name.
                    binding.tvServersName?.text = servers[position - 1].name + " Servers"
                }
                else -> {
                    binding.tvServersName?.text = servers[position - 1].name
                }
            }

            if(serverTabsAdapter.selectedPosition == 0){
                // Here position is 0, so the server adapter gets 1. A long press in Recent
                // therefore toggles the favorite rather than selecting the server.
                serverAdapter.selectedPosition = position+1
                var data=serverListViewModel.getRecentlyConnectedServer()
                serverAdapter.data.clear()
                serverAdapter.setNewInstance(data)
                // The empty-state image and text appear only when there are no recent servers.
                if(data.isEmpty()){
                    binding.ivEmptyList?.visibility = View.VISIBLE
                    binding.tvEmptyList?.visibility = View.VISIBLE
                }
            } else {
                // Tab p gives the server adapter the category index p - 1. Tab 1 gives 0, which is
                // the value the long-press handler treats as the first category.
                serverAdapter.selectedPosition = position-1
                serverAdapter.data.clear()
                // A missing category passes null to the adapter after its data was cleared, so the
                // list is left empty.
                serverAdapter.setNewInstance(servers.getOrNull(position-1)?.servers?.let { it -> serverListViewModel.filterServersByISO(it, isSortByAlphabetically) })
            }

        }

        // Radio buttons map to fixed category indexes: country 0, streaming 1, D-VPN 2. The server
        // adapter gets that index; the tab adapter gets the phone's tab index (the category + 1),
        // which the row click, long press and sort read. Streaming uses its own filter and the
        // others sort by ISO. A missing category leaves the current list unchanged.
        binding.rgServerTab?.setOnCheckedChangeListener { group, checkedId ->
            val checkedRadioButtonId: Int? = binding.rgServerTab?.checkedRadioButtonId

            // Unlike a tab tap, these branches do not change tabSelectedPosition or refresh the
            // tab row, and they sort by ISO without passing the sort flag.
            if (checkedRadioButtonId == R.id.radioBtnCountry) {
                binding.tvServersName?.text = "All Servers"
                serverAdapter.selectedPosition = 0
                serverTabsAdapter.selectedPosition = 1
                val servers1 = servers.getOrNull(0)?.servers
                if (servers1 != null) {
                    serverAdapter.data.clear()
                    serverAdapter.setNewInstance(servers.getOrNull(0)?.servers?.let { it -> serverListViewModel.filterServersByISO(it) })
                }

            } else if (checkedRadioButtonId == R.id.radioBtnStreaming) {
                binding.tvServersName?.text = "Streaming Servers"
                serverAdapter.selectedPosition = 1
                serverTabsAdapter.selectedPosition = 2
                val servers1 = servers.getOrNull(1)?.servers
                if (servers1 != null) {
                    serverAdapter.data.clear()
                    serverAdapter.setNewInstance(servers.getOrNull(1)?.servers?.let { it ->
                        serverListViewModel.filterServersByStreamingServers(
                            it
                        )
                    })
                }

            } else if (checkedRadioButtonId == R.id.radioBtnDvpn) {
                binding.tvServersName?.text = "D-VPN"
                serverAdapter.selectedPosition = 2
                serverTabsAdapter.selectedPosition = 3

                val servers1 = servers.getOrNull(2)?.servers
                if (servers1 != null) {
                    serverAdapter.data.clear()
                    serverAdapter.setNewInstance(servers.getOrNull(2)?.servers?.let { it -> serverListViewModel.filterServersByISO(it) })
                }
            }
        }

        // On TV, pressing right on the last radio button sends focus to the home screen's
        // callback. Returning true consumes that key press; any other key returns false and keeps
        // the default handling.
        binding.radioBtnDvpn?.setOnKeyListener { view, keyCode, event ->
            var handled = false
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_DOWN) {
                MainActivity.onItemClickTVHome?.onItemClickTV2()
                handled = true
            }
            handled
        }

      // Leaves this screen by popping the navigator's back stack.
      binding.back.setOnClickListener {
            getFragmentNavigator().popBackStack()
        }
        //servers recycler on click Listener
        serverAdapter.setOnItemLongClickListener { _, _, position ->
            if (serverAdapter.selectedPosition == 0) {
                android.util.Log.e(
                    "identifier_",
                    "if setOnItemLongClickListener() " + serverAdapter.getItem(position).enable
                )
                // enableServers == 1 means selectable. On a phone, this fragment is popped first
                // if it is on top, so the selection lands on the screen below.
                if (serverAdapter.getItem(position).enableServers == 1) {
                    if (!StaticMethods.isTV(getMainActivity())) {
                        getFragmentNavigator()?.let {
                            if (getFragmentNavigator()?.topFragment is ServerListFragment)
                                getFragmentNavigator()?.popBackStack()
                        }
                    }
                    MainActivity.callBacks?.onServerSelected(serverAdapter.getItem(position))
                } else {
                    // On TV a long press on a server that is not enabled does nothing, because the
                    // upgrade screen only opens on phones.
                    if (!StaticMethods.isTV(getMainActivity())) {
                        getFragmentNavigator()?.replaceFragmentWithBackStack(
                            UpgradePriceFragment.newInstance(
                                serverAdapter.getItem(position), true
                            )
                        )
                    }
                }
            } else {
                android.util.Log.d(
                    "identifier_",
                    "else setOnItemLongClickListener() " + serverAdapter.getItem(position).enable
                )
                setFavUnFavServer(serverAdapter.getItem(position))
            }
            // Returning true marks the long press as handled.
            true
        }

        // On the first category tab the row opens the server's group screen. On any other tab,
        // including search results where the tab index is 0, the server is selected directly. This
        // branch checks enable, where the first branch checks enableServers.
        serverAdapter.setOnItemClickListener { _, _, position ->
            if (serverTabsAdapter.selectedPosition == 1) {
                android.util.Log.d("identifier_", "if identifier = $identifier")
                if (serverAdapter.getItem(position).enableServers == 1) {
                    if (StaticMethods.isTV(getMainActivity())) {
                        try {
                            //implement server group fragment for tv
                            binding.rvList.clearFocus()
                            // The static flag is set before the group screen is added into the TV
                            // container. Any exception is printed and the list stays on screen.
                            ServerGroupFragment.isServerGroupFragment = true
                            getFragmentNavigator().addFragmentTv(
                                ServerGroupFragment.newInstance(
                                    serverAdapter.getItem(position)
                                ), R.id.mainBrowserFragment
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        getFragmentNavigator().addFragment(
                            ServerGroupFragment.newInstance(
                                serverAdapter.getItem(position)
                            )
                        )
                    }
                } else {
                    if (!StaticMethods.isTV(getMainActivity())) {
                        getFragmentNavigator().replaceFragmentWithBackStack(
                            UpgradePriceFragment.newInstance(
                                serverAdapter.getItem(position), true
                            )
                        )
                    }
                }
            } else {
                android.util.Log.d("identifier_", "else identifier = $identifier")
                if (serverAdapter.getItem(position).enable == 1) {
                    android.util.Log.w("identifier_", "else enable")
                    getFragmentNavigator()?.let {
                        if (getFragmentNavigator()?.topFragment is ServerListFragment)
                            getFragmentNavigator()?.popBackStack()
                    }
                    MainActivity.callBacks?.onServerSelected(serverAdapter.getItem(position))
                } else {
                    android.util.Log.w("identifier_", "else disable")
                    if (!StaticMethods.isTV(getMainActivity())) {
                        getFragmentNavigator()?.replaceFragmentWithBackStack(
                            UpgradePriceFragment.newInstance(
                                serverAdapter.getItem(position), true
                            )
                        )
                    }
                }
            }
        }

        // Registers the adapter's own click interface, which also passes the row's ImageView. On
        // the first category tab it opens the group or upgrade screen like the handler above;
        // elsewhere it toggles the favorite instead of selecting.
        serverAdapter.setOnItemClickListener(object : ServerAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, imageView: ImageView) {
                android.util.Log.d("test_fav_un_fav", "serverAdapter.setOnItemClickListener() "+serverAdapter.selectedPosition)
                if (serverTabsAdapter.selectedPosition == 1) {
                    if (serverAdapter.getItem(position).enableServers == 1) {
                        if (StaticMethods.isTV(getMainActivity())) {
                            try {
                                //implement server group fragment for tv
                                ServerGroupFragment.isServerGroupFragment = true
                                getFragmentNavigator().addFragmentTv(
                                    ServerGroupFragment.newInstance(
                                        serverAdapter.getItem(position)
                                    ), R.id.mainBrowserFragment
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            getFragmentNavigator().addFragment(
                                ServerGroupFragment.newInstance(
                                    serverAdapter.getItem(position)
                                )
                            )
                        }
                    } else {
                        if (!StaticMethods.isTV(getMainActivity())) {
                            getFragmentNavigator().replaceFragmentWithBackStack(
                                UpgradePriceFragment.newInstance(
                                    serverAdapter.getItem(position), true
                                )
                            )
                        }
                    }
                } else{
                    android.util.Log.d("test_fav_un_fav", "else setFavUnfavServer() "+serverAdapter.getItem(position).isFavourited)
                    setFavUnFavServer(serverAdapter.getItem(position))
                }
            }
        })




        // A tap in the search list sends the server to MainActivity.callBacks without popping this
        // fragment.
        searchServerAdapter.setOnItemClickListener { _, _, position ->
            MainActivity.callBacks?.onServerSelected(searchServerAdapter.getItem(position))
        }
        // The search icon opens the separate search screen in place of this one, with a back stack
        // entry.
        binding.ivSearch.setOnClickListener {
            getFragmentNavigator().replaceFragmentWithBackStack(SearchServerFragment.newInstance())
        }

        binding.svServers?.clearFocus()


        // Each keystroke refilters the main list. Submit only drops focus and the keyboard and
        // returns false, so SearchView keeps its default submit handling.
        binding.svServers?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {

                Log.d("svServers", "onQueryTextSubmit:" + query)
                releaseSearchFocus()
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                Log.d("svServers", "onQueryTextChange:" + newText)
                filterList(newText)
                return true
            }
        })

        // Reverses the unfocusable state set in onViewCreated and releaseSearchFocus, so the box
        // takes focus only after an explicit click.
        binding.svServers?.setOnClickListener {
            binding.svServers?.apply {
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
            }


        }


        binding.ivFilter?.setOnClickListener {
            // The lambda parameter has the same name as the field, so this. is needed to store the
            // new order on the fragment.
            SortServersBottomSheet { isSortByAlphabetically ->
                this.isSortByAlphabetically = isSortByAlphabetically
                // Re-sorting reloads the selected category's tab (tab i shows category i - 1). The
                // Recent tab reloads the recent list, which has no sort order here.
                if(serverTabsAdapter.selectedPosition>=1) {
                    val servers1 = servers.getOrNull(serverTabsAdapter.selectedPosition-1)?.servers
                    if (servers1 != null) {
                        serverAdapter.data.clear()
                        serverAdapter.setNewInstance(serverListViewModel.filterServersByISO(servers1, isSortByAlphabetically))
                        serverAdapter.notifyDataSetChanged()
                        releaseSearchFocus()
                    }
                }else{
                    val servers1 = serverListViewModel.getRecentlyConnectedServer()
                    serverAdapter.data.clear()
                    serverAdapter.setNewInstance(servers1)
                    serverAdapter.notifyDataSetChanged()
                    releaseSearchFocus()
                }
            }.show(parentFragmentManager, "SortServersBottomSheet")
        }

    }

    /**
     * Clears focus, makes the box unfocusable again and hides the keyboard through the window's
     * decor view token. It requires the fragment to be attached, because requireContext and
     * requireActivity are used.
     */
    private fun releaseSearchFocus() {
        binding.svServers?.clearFocus()
        binding.svServers?.apply {
            isFocusable = false
            isFocusableInTouchMode = false
        }
        val imm = requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireActivity().window.decorView.windowToken, 0)
    }

    /**
     * Asks the input method manager to show the keyboard for the given view, with no flags.
     */
    fun showInputMethod( view:View) {
        (context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
            view,
            0
        )
    }

    /**
     * Asks the input method manager to hide the keyboard for this fragment's view window, with no
     * flags.
     */
    fun hideInputMethod() {
        (context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            view?.windowToken,
            0)
    }


    /**
     * Sends the toggle to the view model and redraws the list at once. The observer below redraws
     * it again when the result arrives.
     */
    fun setFavUnFavServer(server: Server){
        serverListViewModel.updateFavUnFavList(server)
        serverAdapter.notifyDataSetChanged()
        // Only response error 0 refreshes the list. Any other code leaves it as it was. Each call
        // replaces the earlier toggle's observer, and it ends with this fragment's view.
        serverListViewModel.mutableLiveDataFav.removeObservers(viewLifecycleOwner)
        serverListViewModel.mutableLiveDataFav.observe(
            viewLifecycleOwner,
            Observer { response ->
                when (response?.error) {
                    0 -> {
                        serverAdapter.notifyDataSetChanged()
                    }
                }
            })
    }

    /**
     * Searches every category for the query and shows the matches in the main list. An empty query
     * restores the tab that was open before. A null text becomes the string "null" through
     * toString, so it is searched like any other word.
     */
    fun filterList(text: String?) {
        val serverFilter = text?.lowercase(Locale.ROOT).toString()
        val serverList = ArrayList<Server>()
        var servers: ArrayList<ServerData> = prefHelper.getServerData()
        var serverALl = ArrayList<Server>()
        for (server in servers) {
            if (server.servers != null) {
                // each category's servers are inserted from the start of the list
                for ((index, server1) in server.servers.withIndex()) {
                    // Example: categories A = [a1, a2] and B = [b1, b2] give [a1, a2] and then
                    // [b1, b2, a1, a2]. Later categories come first and each keeps its own order.
                    serverALl.add(index, server1)
                }
            }
        }
        val data = serverListViewModel.filterServersAllCategory(serverALl)
        for (item in data) {
            // Fields are tried in the order country, server_name, name, iso. The else-if chain
            // adds an item once even when several fields match. For example, the query "de"
            // matches an iso of "DE" after lowercasing.
            if (item?.country?.lowercase(Locale.ROOT)?.contains(serverFilter) == true) {
                serverList.add(item)
            } else if (item?.server_name?.lowercase(Locale.ROOT)?.contains(serverFilter) == true) {
                serverList.add(item)
            } else if (item?.name?.lowercase(Locale.ROOT)?.contains(serverFilter) == true) {
                serverList.add(item)
            } else if (item?.iso?.lowercase(Locale.ROOT)?.contains(serverFilter) == true) {
                serverList.add(item)
            }
        }


        // Every field contains the empty string, so an empty query would match everything; these
        // two branches require a non-empty query and send that case to the restore branch.
        if (serverList.isNotEmpty() && serverFilter.isNotEmpty() ) {
            Log.w("svServers", "serversArray: " + serverList.size)
            // The tab row is hidden while results are shown.
            binding.rvServersName.visibility = View.GONE
            serverAdapter.data.clear()
            // With server adapter 1 and tab adapter 0, a tap on a result selects it directly and a
            // long press toggles its favorite.
            serverAdapter.selectedPosition = 1
            serverTabsAdapter.selectedPosition = 0
            serverAdapter.setNewInstance(serverList)
            serverAdapter.notifyDataSetChanged()
        }  else if (serverList.isEmpty() && serverFilter.isNotEmpty()) {
            Log.w("svServers", "serversArray: " + serverList.size + " , text: " + serverFilter)
            // With no matches the list is emptied and both selected positions keep their values.
            binding.rvServersName.visibility = View.GONE
            serverAdapter.data.clear()
            serverAdapter.setNewInstance(arrayListOf())
            serverAdapter.notifyDataSetChanged()
        }
        else {

            //on cancel button of search view
            Log.e("svServers", "else => serverAdapter.selectedPosition:" + serverAdapter.selectedPosition+" serverTabsAdapter.selectedPosition:"+serverTabsAdapter.selectedPosition)
            // The tab row is shown again.
            binding.rvServersName.visibility = View.VISIBLE
            serverAdapter.selectedPosition = 0
            // Puts back the tab chosen before the search. Recent reloads recent servers. Any other
            // tab reloads its own category with the current sort order and the tab click's mode.
            serverTabsAdapter.selectedPosition = tabSelectedPosition

            if (serverTabsAdapter.selectedPosition == 0) { // recent
                // 1 is the value the Recent tab click sets, so a long press in Recent keeps
                // toggling the favorite.
                serverAdapter.selectedPosition = 1 // recent tab
                val serverList2=serverListViewModel.getRecentlyConnectedServer()
                serverAdapter.data.clear()
                serverAdapter.setNewInstance(serverList2)
            }
            else {
                // Example: a saved tab of 3 reloads category index 2 and gives the server adapter
                // 2.
                serverAdapter.selectedPosition = serverTabsAdapter.selectedPosition - 1
                serverAdapter.data.clear()
                serverAdapter.setNewInstance(servers.getOrNull(serverTabsAdapter.selectedPosition - 1)?.servers?.let { it -> serverListViewModel.filterServersByISO(it, isSortByAlphabetically) })
            }
            serverAdapter.notifyDataSetChanged()

        }
    }
    /**
     * Hides the title bar and shows the bottom bar for this screen.
     */
    private fun setupUI(titleBar: TitleBar, bottomBar: BottomBar) {
        titleBar.hideTitleBar()
        bottomBar.showBottomBar()
    }
        /**
         * Called through MainActivity's static slot; it moves TV focus to the Country radio
         * button.
         */
        override fun onItemClickTV() {
            binding.radioBtnCountry?.requestFocus()
        }

        /**
         * Focus goes to the main list when its container is visible, and to the search list
         * otherwise.
         */
        override fun onItemClickTV2() {
            if(binding.llServerListItems?.visibility==View.VISIBLE){
                binding.rvList.requestFocus()
            }else {
                binding.rvSearchList?.requestFocus()
            }
        }

        /**
         * Positions 0, 1 and 2 focus the Country, Streaming and D-VPN buttons; any other position
         * changes nothing.
         */
        override fun onItemClickTVServer(position: Int) {
            when (position) {
                0 -> {
                    binding.radioBtnCountry?.requestFocus()
                }
                1 -> {
                    binding.radioBtnStreaming?.requestFocus()
                }
                2 -> {
                    binding.radioBtnDvpn?.requestFocus()
                }
                else -> {}
            }
        }

}
