/*
 * Shows the servers of one group in a vertical list, under a header with the group's country,
 * location count and flag. onViewCreated takes the server back from the arguments and registers
 * this fragment as MainActivity's three TV focus callbacks. It then builds the adapter, wires its
 * listeners, loads the group's servers and fills the header, in that order. Tapping an enabled
 * server goes back and reports it through MainActivity.callBacks, while a disabled one opens the
 * upgrade screen on non-TV devices. A long press or the adapter's image callback toggles the
 * favourite state through ServerListViewModel.
 */
package com.valtavo.iprovpn.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.activities.MainActivity
import com.valtavo.iprovpn.adapters.ServerAdapter
import com.valtavo.iprovpn.beans.Server
import com.valtavo.iprovpn.databinding.FragmentServerGroupBinding
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment
import com.valtavo.iprovpn.helpers.BasePreferenceHelper
import com.valtavo.iprovpn.interfaces.OnItemClickTV
import com.valtavo.iprovpn.interfaces.OnItemClickTV2
import com.valtavo.iprovpn.interfaces.OnItemClickTVServerGroup
import com.valtavo.iprovpn.ui.views.BottomBar
import com.valtavo.iprovpn.ui.views.TitleBar
import com.valtavo.iprovpn.utils.StaticMethods
import com.valtavo.iprovpn.utils.Util
import com.valtavo.iprovpn.viewmodels.ServerGroupViewModel
import com.valtavo.iprovpn.viewmodels.ServerListViewModel
import java.util.Locale

class ServerGroupFragment : BaseFragment(), OnItemClickTV, OnItemClickTVServerGroup, OnItemClickTV2 {
    lateinit var serverGroupViewModel: ServerGroupViewModel
    lateinit var binding: FragmentServerGroupBinding
    lateinit var serverAdapter: ServerAdapter
    lateinit var serverListViewModel: ServerListViewModel
    lateinit var basePreferenceHelper: BasePreferenceHelper
    var identifier: String=""

    companion object {
        /**
         * Shared by every instance; this fragment only resets it to false when its view is
         * destroyed.
         */
        var isServerGroupFragment = false
        /**
         * Lives in the companion, so it keeps the last computed count (1 before any) when the
         * stored data has no servers list.
         */
        var serverSize: Int = 1
        lateinit var server: Server
        fun newInstance(server: Server): ServerGroupFragment {
            // The server is held here and read by setData and setObserver. It also goes into the
            // arguments as JSON, and each view of this instance reads it back from there, so a
            // fragment that the system rebuilds after the process was gone has its server too.
            this.server = server
            return ServerGroupFragment().apply { arguments = bundleOf("server" to Gson().toJson(server)) }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentServerGroupBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the arguments hold no "server" string, the server stored by newInstance is used
        // unchanged.
        arguments?.getString("server")?.let { server = Gson().fromJson(it, Server::class.java) }
        serverListViewModel= ServerListViewModel(mainActivity)
        // Each of these three callbacks only moves focus to the server list.
        MainActivity.onItemClickTV = this
        MainActivity.onItemClickTVGroup = this
        MainActivity.onItemClickTV2 = this
        context?.let {
            this.basePreferenceHelper=BasePreferenceHelper(it)
            // Becomes an empty string when there is no product or it has no identifier.
            this.identifier= basePreferenceHelper.getProduct()?.identifier?:""
        }
        // setAdapter must run first because the listeners and the observer use serverAdapter.
        // setObserver runs before setData so the header shows this group's serverSize.
        setAdapter()
        onClickListener()
        setObserver()
        setData()
    }

    private fun setObserver() {
        serverGroupViewModel = ServerGroupViewModel(mainActivity)
        // Only the first entry of the stored server data is searched. getServerGroupList returns
        // the location count, and the list itself arrives through mutableLiveDataServerList, whose
        // every emission replaces the adapter's data.
        prefHelper.getServerData()[0].servers?.let {
            serverSize = serverGroupViewModel.getServerGroupList(server, it)
        }
        serverGroupViewModel.mutableLiveDataServerList.observe(
            viewLifecycleOwner
        ) {
            serverAdapter.setNewInstance(it)
        }
    }

    private fun onClickListener() {
        binding.ivBack.setOnClickListener { fragmentNavigator.popBackStack() }
        // An enable value of 1 makes a server selectable. On a phone this fragment is popped, and
        // so is a ServerListFragment now on top, so the user lands two screens back. On TV the
        // stack is left alone. The selection callback fires in both cases, and on TV a disabled
        // server does nothing.
        serverAdapter.setOnItemClickListener { adapter, view, position ->
            if (serverAdapter.getItem(position).enable == 1) {
                if (!StaticMethods.isTV(mainActivity)) {
                    fragmentNavigator.popBackStack()
                    if (fragmentNavigator?.topFragment is ServerListFragment){
                        fragmentNavigator.popBackStack()
                    }
                }
                MainActivity.callBacks?.onServerSelected(serverAdapter.getItem(position))
            } else {
                if (!StaticMethods.isTV(mainActivity)) {
                    fragmentNavigator.replaceFragmentWithBackStack(
                        UpgradePriceFragment.newInstance(
                            serverAdapter.getItem(
                                position
                            ), true
                        )
                    )
                }
            }
        }
        serverAdapter.setOnItemLongClickListener { adapter, view, position ->
            setFavUnfavServer(serverAdapter.getItem(position))
            // Returning true marks the long press as handled.
            true
        }
        // This separate listener receives the adapter's image callback and toggles the favourite
        // just as a long press does.
        serverAdapter.setOnItemClickListener(object : ServerAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, imageView: ImageView) {
                setFavUnfavServer(serverAdapter.getItem(position))
            }
        })
    }

    private fun setAdapter() {
        serverAdapter = ServerAdapter(mainActivity, R.layout.item_server, ArrayList())
        binding.rvFilterServers.layoutManager =
            LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false)
        if (StaticMethods.isTV(mainActivity)){
            serverAdapter.selectedPosition = 75
        }else{
            this.serverAdapter.selectedPosition = 1
        }
        binding.rvFilterServers.adapter = serverAdapter
    }

    private fun setData() {

        binding.tvServer?.text = server.country
        // For example, a serverSize of 4 shows "4 Locations".
        binding.ip?.text = "$serverSize Locations"


        // The flag is looked up by the lowercase ISO code. When iso is null, toString passes the
        // text "null".
        binding.ivServerLogo?.setImageDrawable(
            Util.getCountryFlag(
                mainActivity, server.iso?.lowercase(
                    Locale.ROOT).toString()
                )
        )
    }

    fun setFavUnfavServer(server: Server) {
        serverListViewModel.updateFavUnFavList(server)
        // The list redraws at once and again when the update reports error 0. The earlier
        // toggle's observer is replaced, and this one ends with the view.
        this.serverAdapter.notifyDataSetChanged()
        serverListViewModel.mutableLiveDataFav.removeObservers(viewLifecycleOwner)
        serverListViewModel.mutableLiveDataFav.observe(viewLifecycleOwner) {
            if (it.error == 0) {
                this.serverAdapter.notifyDataSetChanged()
            }
        }
    }


    private fun setupUI(titleBar: TitleBar, bottomBar: BottomBar) {
        titleBar.hideTitleBar()
        bottomBar.showBottomBar()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isServerGroupFragment = false
    }

    /**
     * onItemClickTV, onItemClickTVServerGroup and onItemClickTV2 all do the same thing, so
     * whichever one MainActivity calls puts focus on the list.
     */
    override fun onItemClickTV() {
        binding.rvFilterServers.requestFocus()
    }

    override fun onItemClickTVServerGroup() {
        binding.rvFilterServers.requestFocus()
    }

    override fun onItemClickTV2() {
        binding.rvFilterServers.requestFocus()
    }
    override fun setTitleBar() {
    }
}
