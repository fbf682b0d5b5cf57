/*
 * Lets the user choose whether the server list is ordered alphabetically or by popularity. The
 * choice is stored as the checked radio button's view id and reported to the callback as true for
 * alphabetical and false for popularity. onViewCreated creates the preference helper, restores the
 * stored choice, then attaches the listener. onStart fixes the sheet at a quarter of the screen
 * height, fully expanded.
 */
package com.valtavo.iprovpn.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.databinding.FragmentSortServersBottomSheetBinding
import com.valtavo.iprovpn.helpers.BasePreferenceHelper

// The callback defaults to none, so the system can rebuild the sheet after recreation; the choice
// is then only stored, and the list reads it when it is next created.
class SortServersBottomSheet(private val onSortServerByAlphabetically: (Boolean) -> Unit = {}) : BottomSheetDialogFragment() {
    lateinit var binding: FragmentSortServersBottomSheetBinding
    lateinit var basePreferenceHelper: BasePreferenceHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSortServersBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must exist before updateUI, which reads the stored choice through it.
        basePreferenceHelper = BasePreferenceHelper(requireContext())

        // The saved choice is restored before the listener is attached, so restoring it does not
        // save, call back or dismiss.
        updateUI()
        onClickListeners()
    }

    private fun updateUI() {
        // The stored value is a view id. Anything other than the two buttons, such as nothing
        // saved yet, falls back to alphabetical.
        val checkedId = basePreferenceHelper.getSortServerType()
        when (checkedId) {
            R.id.rbAlphabetically -> {
                binding.rbAlphabetically.isChecked = true
            }

            R.id.rbPopularity -> {
                binding.rbPopularity.isChecked = true
            }
            else -> {
                binding.rbAlphabetically.isChecked = true
            }
        }
    }

    private fun onClickListeners() {
        // This fires only when the checked id changes, so tapping the already selected option does
        // nothing and leaves the sheet open.
        binding.rgSortBy.setOnCheckedChangeListener { _, checkId ->
            Log.d("sort_servers", "position:" + checkId)
            when(checkId) {
                R.id.rbAlphabetically -> {
                    Log.w("sort_servers", "Alphabetically")
                    basePreferenceHelper.saveSortServerType(checkId)

                    onSortServerByAlphabetically.invoke(true)
                }
                R.id.rbPopularity -> {
                    Log.w("sort_servers", "Popularity")
                    basePreferenceHelper.saveSortServerType(checkId)

                    onSortServerByAlphabetically.invoke(false)
                }
            }
            // The sheet closes after any change, including an id matching neither branch.
            dismiss()
        }
    }


    override fun onStart() {
        super.onStart()
        // Nothing is adjusted when there is no dialog or the sheet view is not found.
        dialog?.let { dialog ->
            dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                ?.let { bottomSheet ->
                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    // For example, a 2000 px tall screen gives a 500 px sheet.
                    val minCollapsedHeight = (resources.displayMetrics.heightPixels * 0.25).toInt()
                    bottomSheet.layoutParams.height = minCollapsedHeight
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    // With dragging off and the collapsed state skipped, the sheet stays at this
                    // fixed height.
                    behavior.isDraggable = false
                    behavior.skipCollapsed = true
                }
        }
    }
}
