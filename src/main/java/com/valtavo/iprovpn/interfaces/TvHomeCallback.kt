/*
 * Host contract that lets callers swap in a guided-step or split-tunnel fragment and trigger
 * logout or smart connect.
 */
package com.valtavo.iprovpn.interfaces

import androidx.leanback.app.GuidedStepSupportFragment
import com.valtavo.iprovpn.tv.fragments.ProtocolGuidedStep

interface TvHomeCallback {
    fun setNavFragment(fragment : GuidedStepSupportFragment)
    fun setSplitTunnelFragment(fragment: ProtocolGuidedStep.SplitTunneling1)
    fun logoutTv()
    fun smartConnect()
}
