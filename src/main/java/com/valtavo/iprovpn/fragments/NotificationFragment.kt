/*
 * Shows a vertical list of notifications. The adapter is first filled from the cached
 * prefHelper.getNotification() list, or an empty list if that is null. notifications() is called
 * to fetch fresh data, and the observer replaces the adapter contents whenever a non-null list
 * arrives. The fetch starts before the observer is registered. A value posted earlier is still
 * delivered, because LiveData hands new observers its latest value once the view lifecycle is
 * started.
 */
package com.valtavo.iprovpn.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.adapters.NotificationListAdapter
import com.valtavo.iprovpn.databinding.FragmentNotificationBinding
import com.valtavo.iprovpn.dialogs.DialogsBox
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment
import com.valtavo.iprovpn.ui.views.BottomBar
import com.valtavo.iprovpn.ui.views.TitleBar
import com.valtavo.iprovpn.viewmodels.NotificationViewModel

class NotificationFragment : BaseFragment() {


    lateinit var binding: FragmentNotificationBinding
    lateinit var notificationViewModel: NotificationViewModel
    lateinit var notificationListAdapter: NotificationListAdapter
    lateinit var mDialogBoxes: DialogsBox

    companion object {
        fun newInstance(): NotificationFragment {
            return NotificationFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentNotificationBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // region initialize instances
        mDialogBoxes = DialogsBox()
        notificationViewModel = NotificationViewModel(getMainActivity())
        // endregion

        // region Calling Methods
        notificationViewModel.notifications()
        setAdapters()
        setObserver()
        // endregion
    }

    private fun setObserver() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. Null emissions
        // leave the current list untouched.
        notificationViewModel.mutableLiveDataNotification.observe(viewLifecycleOwner) {
            if (it != null) {
                // Clears the existing rows, passes the new list to setNewInstance, then redraws
                // every row with notifyDataSetChanged.
                notificationListAdapter.data.clear()
                notificationListAdapter.setNewInstance(it)
                notificationListAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun setAdapters() {
        notificationListAdapter = NotificationListAdapter(
            getMainActivity(),
            R.layout.item_notification,
            prefHelper.getNotification() ?: arrayListOf()
        )
        binding.rvList.layoutManager = LinearLayoutManager(getMainActivity(), RecyclerView.VERTICAL, false)
        binding.rvList.adapter = notificationListAdapter
    }

    /**
     * Hides the title bar but keeps the bottom bar visible on this screen.
     */
    private fun setupUI(titleBar: TitleBar, bottomBar: BottomBar) {
        titleBar.hideTitleBar()
        bottomBar.showBottomBar()
    }

    /**
     * Empty override: no title bar content is set here.
     */
    override fun setTitleBar() {

    }
}
