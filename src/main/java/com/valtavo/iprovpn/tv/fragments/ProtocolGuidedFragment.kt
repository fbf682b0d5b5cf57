/*
 * Presents a leanback guided-step screen where a TV user picks a VPN protocol from five actions,
 * or cancels. onAttach has to run first, because it creates the preference helper and the
 * connection utility that the guidance and the click handling both use. A click on a protocol
 * action builds a Protocol with index 0 to 4 and passes it to onChangeProtocol. That method saves
 * the choice and, when the shared App.connection_status is 2, 3 or 5, stops the VPN and reconnects
 * it half a second later. Every click then closes the guided steps.
 */
package com.valtavo.iprovpn.tv.fragments

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.beans.Protocol
import com.valtavo.iprovpn.beans.Server
import com.valtavo.iprovpn.constants.AppEnum
import com.valtavo.iprovpn.helpers.BasePreferenceHelper
import com.valtavo.iprovpn.helpers.FragmentNavigator
import com.valtavo.iprovpn.interfaces.CallBacks
import com.valtavo.iprovpn.interfaces.VPNConnectionCallBacks
import com.valtavo.iprovpn.utils.VPNConnectionUtils
import de.blinkt.openvpn.core.App

class ProtocolGuidedFragment : GuidedStepSupportFragment(), VPNConnectionCallBacks, CallBacks {
    lateinit var prefhelper: BasePreferenceHelper
    private val CONTINUE: Long = 101
    private val REMOVE: Long = 1001
    private val CONTINUE1: Long = 102
    private val CONTINUE2: Long = 103
    private val CONTINUE3: Long = 104
    private val CONTINUE4: Long = 105
    private val CONTINUE5: Long = 106

    private val BACK: Long = 100
    private val BACK2: Long = 99
    val num = 4519 - 312
    var vpnConnectionsUtil: VPNConnectionUtils? = null

    // The context and activity are only available once the fragment is attached
    override fun onAttach(context: Context) {
        super.onAttach(context)
        prefhelper = BasePreferenceHelper(context)
        // The fragment registers itself as the utility's callback receiver; requireActivity
        // succeeds here because the fragment is already attached.
        vpnConnectionsUtil = VPNConnectionUtils(requireActivity(), this)
    }

    override fun onProvideTheme(): Int {
        return R.style.Theme_Leanback_GuidedStep
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val title: String
        val drawable: Drawable?
        drawable = requireActivity().getDrawable(R.drawable.null_bg)
        // The breadcrumb shows the saved protocol's full name, read each time the guidance is
        // built, so it matches the last saved choice.
        val name = prefhelper.getProtocol().full_name
        var desc = getString(R.string.first_breadcum_fragment)
        // With status 2, 3 or 5 the description switches to the protocol-specific text; any other
        // status keeps the default.
        if (App.connection_status == 2 || App.connection_status == 3 || App.connection_status == 5
        ) {
            desc = getString(R.string.first_desc_fragment_protocol)
        }
        title = getString(R.string.first_title_fragment_protocol)
        return GuidanceStylist.Guidance(title, desc, name, drawable)
    }

    override fun onCreateBackgroundView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val background = View(requireActivity())
        // A plain view filled with the app colour stands in for the default guided-step
        // background.
        background.setBackgroundColor(resources.getColor(R.color.app_blue_color))
        return background
    }

    override fun onCreateActions(
        actions: MutableList<GuidedAction>,
        savedInstanceState: Bundle?
    ) {
        // All six actions share one description string. Ids 102 to 106 are matched in
        // onGuidedActionClicked to protocol indices 0 to 4.
        addAction(
            context,
            actions,
            CONTINUE1,
            resources.getString(R.string.first_auto),
            resources.getString(R.string.first_breadcum_fragment)
        )
        addAction(
            context,
            actions,
            CONTINUE2,
            resources.getString(R.string.first_wg),
            resources.getString(R.string.first_breadcum_fragment)
        )
        addAction(
            context,
            actions,
            CONTINUE3,
            resources.getString(R.string.first_ikev),
            resources.getString(R.string.first_breadcum_fragment)
        )
        addAction(
            context,
            actions,
            CONTINUE4,
            resources.getString(R.string.first_tcp),
            resources.getString(R.string.first_breadcum_fragment)
        )
        addAction(
            context,
            actions,
            CONTINUE5,
            resources.getString(R.string.first_udp),
            resources.getString(R.string.first_breadcum_fragment)
        )

        // The cancel action uses id BACK, which has no branch in the click handler, so clicking it
        // only closes the steps.
        addAction(
            context,
            actions,
            BACK,
            resources.getString(R.string.cancel),
            resources.getString(R.string.first_breadcum_fragment)
        )
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        // Read before any protocol change; it is null when the fragment has no manager, and in
        // that case the steps are not finished.
        val manager = fragmentManager
        val navigator = FragmentNavigator()
        if (action.id == CONTINUE1) {
            // The Auto choice carries the IKEv2 key but has index 0. onChangeProtocol compares
            // only indices, so Auto and IKEv2 (index 2) count as different choices.
            onChangeProtocol(
                Protocol(
                    AppEnum.AUTO_PROTOCOL.title,
                    AppEnum.IKEV2_PROTOCOL.title, 0
                )
            )
        } else if (action.id == CONTINUE2) {
            onChangeProtocol(Protocol(AppEnum.WG_PROTOCOL.title, AppEnum.WG_PROTOCOL.key, 1))
        } else if (action.id == CONTINUE3) {
            onChangeProtocol(Protocol(AppEnum.IKEV2_PROTOCOL.title, AppEnum.IKEV2_PROTOCOL.key, 2))
        } else if (action.id == CONTINUE4) {
            onChangeProtocol(Protocol(AppEnum.TCP_PROTOCOL.title, AppEnum.TCP_PROTOCOL.key, 3))
        } else if (action.id == CONTINUE5) {
            onChangeProtocol(Protocol(AppEnum.UDP_PROTOCOL.title, AppEnum.UDP_PROTOCOL.key, 4))
        }
        // Every action, cancel too, finishes the guided steps, while the fragment still has a
        // fragment manager.
        if (manager != null) {
            finishGuidedStepSupportFragments()
        }
    }

    /**
     * Builds one action from the id, title and description and appends it to the list that the
     * framework shows.
     */
    private fun addAction(context:Context?,actions:MutableList<GuidedAction>,id:Long, title:String, desc:String){
        val action = GuidedAction.Builder(context).id(id).title(title).description(desc).build()
        actions.add(action)
    }

    private fun addActionIcon(context:Context?,actions:MutableList<GuidedAction>,id:Long,icon:Int, title:String, desc:String){
        val action = GuidedAction.Builder(context).id(id).title(title).description(desc).icon(icon).build()
        actions.add(action)
    }

    private fun addActionIconDrawable(context:Context?,actions:MutableList<GuidedAction>,id:Long,icon:Drawable, title:String, desc:String){
        val action = GuidedAction.Builder(context).id(id).title(title).description(desc).icon(icon).build()
        actions.add(action)
    }

    private fun addSubAction(context:Context?,actions:List<GuidedAction>,id:Long, title:String, desc:String):MutableList<GuidedAction>{
        var actions_temp :MutableList<GuidedAction> =  ArrayList<GuidedAction>()
        val action = GuidedAction.Builder(context).id(id).title(title).description(desc).build()
        actions_temp.add(action)
        return actions_temp
    }

    companion object {

        fun newInstance(): ProtocolGuidedFragment {
            return ProtocolGuidedFragment()
        }
    }

    /**
     * These empty bodies satisfy the callback interfaces; this screen does not react to server or
     * connection events.
     */
    override fun onServerSelected(server: Server) {
    }

    override fun onCheckingServer() {
    }

    override fun onVpnConnecting() {
    }

    override fun onChangeProtocol(protocol: Protocol) {
        // Example: the saved index is 1 and the user picks index 4, so the indices differ and the
        // new protocol is saved. Picking the index that is already saved does nothing: there is no
        // save and no restart.
        if (prefhelper.getProtocol().index != protocol.index) {
            prefhelper.saveProtocol(protocol)
            if (App.connection_status == 2 ||
                App.connection_status == 3 ||
                App.connection_status == 5) {

                // With status 2, 3 or 5, the connection is stopped and then reconnected so that
                // the newly saved protocol is used. Any other status changes only the stored
                // preference.
                vpnConnectionsUtil?.stopVpn()

                // A Handler built without a looper argument posts to the calling thread's looper,
                // here the main thread that delivers clicks. The stop and the reconnect are
                // therefore 500 ms apart. The safe call means nothing runs if the utility was
                // never created.
                val handler = Handler()
                handler.postDelayed(Runnable {
                    vpnConnectionsUtil?.connectVpn()
                }, 500)
            }
        }
    }

    override fun onVpnConnected() {
    }

    override fun onVpnDisconnected() {
    }

    override fun onServerNotResponding() {
    }

    override fun onGetIp() {
    }
}
