/*
 * Runs the split-tunnelling screen: a three-way radio choice and two app lists, each backed by its
 * own set of package names read from preferences. onViewCreated() loads both sets, fills each
 * RecyclerView through setList(), restores the saved choice and only then installs the change
 * listener. Each tap in a list changes that list's set in place and writes the whole set back as
 * JSON.
 */
package com.valtavo.iprovpn.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.adapters.SelectApplicationAdapter
import com.valtavo.iprovpn.beans.SelectApplicationEntry
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment
import java.util.SortedSet
import java.util.TreeSet

/**
 * Split tunnelling: 0 all apps use the VPN, 1 only the chosen apps (splitTunneledApps),
 * 2 the apps of the second list (splitTunneledAppsNotAllow). Each list is saved as a JSON set of
 * package names, which VPNConnectionUtils reads at the next connect.
 */
class SplitTunnelingFragment : BaseFragment() {

    companion object {
        fun newInstance(): SplitTunnelingFragment {
            return SplitTunnelingFragment()
        }
    }

    /**
     * Keeps the generic SortedSet<String> type, which erasure would drop from a class literal, so
     * Gson can rebuild a sorted set.
     */
    private val setType = object : TypeToken<SortedSet<String>>() {}.type

    /**
     * Left empty: this screen changes nothing in the title bar when BaseFragment.onResume() calls
     * it.
     */
    override fun setTitleBar() {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_split_tunneling, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.back)?.setOnClickListener { fragmentNavigator.popBackStack() }

        // Both sets live as long as this view, and setList() keeps changing these same instances.
        val vpnApps: SortedSet<String> = readSet(prefHelper.getSplitTunneledApps())
        val notVpnApps: SortedSet<String> = readSet(prefHelper.getSplitTunneledAppsNotAllow())
        val rvVpn = view.findViewById<RecyclerView>(R.id.rvList_selectApps)
        val rvNotVpn = view.findViewById<RecyclerView>(R.id.rvList_selectApps_no_vpn)
        val tvCount = view.findViewById<TextView>(R.id.tvAppsCount)
        val tvCountNotVpn = view.findViewById<TextView>(R.id.tvAppsCountNoVpn)

        setList(rvVpn, tvCount, vpnApps) { prefHelper.setSplitTunneledApps(it) }
        setList(rvNotVpn, tvCountNotVpn, notVpnApps) { prefHelper.setSplitTunneledAppsNotAllow(it) }

        val radioGroup = view.findViewById<RadioGroup>(R.id.rgsplittunnel)
        // Position 1 shows only the first list and its count, 2 shows only the second, and 0 or
        // any other value hides both.
        val showLists = { position: Int ->
            rvVpn.visibility = if (position == 1) View.VISIBLE else View.GONE
            tvCount.visibility = rvVpn.visibility
            rvNotVpn.visibility = if (position == 2) View.VISIBLE else View.GONE
            tvCountNotVpn.visibility = rvNotVpn.visibility
        }
        val position = prefHelper.getRadioBtnSplitPos()
        // check() runs before the listener is set, so restoring the saved choice does not save it
        // again.
        radioGroup.check(
            when (position) {
                1 -> R.id.rb_selected_apps_vpn
                2 -> R.id.rb_selected_apps_not_vpn
                else -> R.id.rb_all_apps
            }
        )
        showLists(position)
        // Maps the checked id back to the stored codes. An unknown id counts as 0, so both lists
        // hide.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            val pos = when (checkedId) {
                R.id.rb_selected_apps_vpn -> 1
                R.id.rb_selected_apps_not_vpn -> 2
                else -> 0
            }
            prefHelper.saveRadioBtnSplitPos(pos)
            showLists(pos)
        }
    }

    /**
     * Gson returns null for null input, so with nothing stored this yields an empty TreeSet.
     */
    private fun readSet(json: String?): SortedSet<String> =
        Gson().fromJson<SortedSet<String>>(json, setType) ?: TreeSet()

    /** The installed apps but this one, by label; tapping one adds it to or drops it from [apps]. */
    private fun setList(
        recyclerView: RecyclerView, count: TextView, apps: SortedSet<String>, save: (String) -> Unit
    ) {
        val pm = requireContext().packageManager
        // This app's own package is left out, so it can never be picked. Entries sort
        // case-insensitively by their toString(), and each starts selected when apps already holds
        // its package.
        val entries = pm.getInstalledApplications(0)
            .filter { it.packageName != requireContext().packageName }
            .map { SelectApplicationEntry(pm, it).apply { isSelected = apps.contains(it.packageName) } }
            .sortedBy { it.toString().lowercase() }
            .toMutableList()
        val adapter = SelectApplicationAdapter(R.layout.item_selectapplication, entries)
        // Counts the saved set, not the selected rows, so a stored package that is not installed
        // still counts. For example, two stored names with one of them uninstalled shows 2.
        count.text = apps.size.toString()
        adapter.setOnItemClickListener { _, _, position ->
            val entry = adapter.getItem(position)
            entry.isSelected = !entry.isSelected
            // add and remove keep the set free of duplicates, so repeated taps switch one package
            // between present and absent.
            if (entry.isSelected) apps.add(entry.info.packageName) else apps.remove(entry.info.packageName)
            save(Gson().toJson(apps))
            count.text = apps.size.toString()
            adapter.notifyItemChanged(position)
        }
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
    }
}
