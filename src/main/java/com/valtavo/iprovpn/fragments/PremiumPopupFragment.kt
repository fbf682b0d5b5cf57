/*
 * Shows a premium upsell popup: the close icon pops this screen off the back stack, and the
 * subscribe button opens a purchase web page in whatever app handles web links. newInstance writes
 * its flag into the companion object before it builds the fragment, so the flag is shared by every
 * instance. The views are wired in onViewCreated, after onCreateView has inflated the binding.
 */
package com.valtavo.iprovpn.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valtavo.iprovpn.beans.Server
import com.valtavo.iprovpn.databinding.FragmentPremiumPopupBinding
import com.valtavo.iprovpn.dialogs.DialogsBox
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment

class PremiumPopupFragment : BaseFragment() {

    companion object {

        /**
         * Both server and toConnect live in the companion object, so every instance shares one
         * copy. Reading server before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var server: Server
        var toConnect: Boolean = false

        /**
         * Writing the shared flag here means the most recent newInstance call decides the value
         * for every instance.
         */
        fun newInstance(toConnect: Boolean): PremiumPopupFragment {
            PremiumPopupFragment.toConnect = toConnect
            return PremiumPopupFragment()
        }
    }

    var mDialogBoxes: DialogsBox? = null

    lateinit var binding: FragmentPremiumPopupBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPremiumPopupBinding.inflate(inflater)
        return binding.root
    }

    override fun setTitleBar() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        clickListeners()
    }

    private fun clickListeners() {

        binding.ivCancel.setOnClickListener {
            fragmentNavigator.popBackStack()
        }
        // ACTION_VIEW with an http URI hands off to an external app. startActivity throws
        // ActivityNotFoundException if no installed app can handle it.
        binding.btnSubscribe.setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://provider.example/buy-vpn")
            startActivity(i)
        }
    }

}
