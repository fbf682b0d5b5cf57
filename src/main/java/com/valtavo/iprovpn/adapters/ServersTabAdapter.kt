/*
 * Binds a list of tab-title strings into focusable tab rows and styles each row by the isTV flag
 * and by selectedPosition. convert sets the label, text colour, row width and background, then
 * attaches a focus listener and a key listener. The focus listener passes focus changes to
 * onFocusListener, which swaps the label's background. Callers set isTV and selectedPosition
 * before the rows are bound. tabsListSize is read from the list once, at construction, so later
 * changes to the list do not change the width rule.
 */
package com.valtavo.iprovpn.adapters

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.View.OnFocusChangeListener
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.activities.MainActivity

class ServersTabAdapter(
    context: Context,
    layoutResId: Int,
    data: java.util.ArrayList<String>
) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    var contexts = context
    /**
     * Size of the list taken at construction. More than three tabs makes each tab wrap its content
     * instead of filling the row.
     */
    var tabsListSize = data.size
    var isTV = false
    /**
     * Adapter position drawn as selected. Each bind compares it with holder.adapterPosition.
     */
    var selectedPosition = 0
    override fun convert(holder: BaseViewHolder, item: String) {
        val view = holder.getView<TextView>(R.id.item)
        holder.itemView.isFocusable = true
        holder.itemView.isFocusableInTouchMode = false
        // The item "Servers" is displayed as "Countries". Every other item is shown as given.
        if (item == "Servers") {
            view.setText("Countries")
        } else {
            view.setText(item);
        }
        if (isTV) {
            // Context.getColor(int) needs API 23, so below that the text keeps the colour from the
            // layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.setTextColor(contexts.getColor(R.color.white))
            }
        } else {
            if (selectedPosition == holder.adapterPosition) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.setTextColor(contexts.getColor(R.color.white))
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.setTextColor(contexts.getColor(R.color.txt_color))
                }

            }
        }
        // For example, 4 tabs gives WRAP_CONTENT width and 3 tabs gives MATCH_PARENT. The height
        // is x45dp in both cases.
        if (tabsListSize > 3) {
            holder.itemView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                contexts.resources.getDimension(R.dimen.x45dp).toInt()
            )
        } else {
            holder.itemView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                contexts.resources.getDimension(R.dimen.x45dp).toInt()
            )
        }
        // On TV the background is the same flat colour whatever the selection. The focus highlight
        // is added later by onFocusListener.
        if (isTV) {
            if (selectedPosition == holder.adapterPosition) {
                view.setBackgroundColor(Color.parseColor("#2E2E3D"))
            } else {
                view.setBackgroundColor(Color.parseColor("#2E2E3D"))
            }
        } else {
            if (selectedPosition == holder.adapterPosition) {
                view.background =
                    AppCompatResources.getDrawable(contexts, R.drawable.rb_backgroun_drawable)
            } else {
                view.background =
                    AppCompatResources.getDrawable(contexts, R.drawable.rb_unselected_background)
            }
        }
        // The bound TextView is passed in so that focus changes restyle the label rather than the
        // whole row.
        holder.itemView.onFocusChangeListener =
            OnFocusChangeListener { focusedView, hasFocus ->
                onFocusListener(hasFocus, view, focusedView, holder)

            }
        // D-pad down on a focused tab hands focus handling over to the main screen
        holder.itemView.setOnKeyListener { v, keyCode, event ->
            if (event!!.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Any DPAD_DOWN event is consumed, so the default downward focus search does not
                // run. The callback fires only while this row holds focus. Other keys return false
                // and are handled normally.
                if (holder.itemView.isFocused) {
                    MainActivity.onItemClickTV2?.onItemClickTV2()
                }
                true
            } else
                false
        }

    }

    /**
     * Gaining focus gives the label the round_border_tv drawable. Losing focus sets the flat
     * colour, whether or not the row is the selected one.
     */
    private fun onFocusListener(hasFocus: Boolean, item: TextView, focusedView: View?, holder: BaseViewHolder) {
        if (hasFocus) {
            item.background =
                AppCompatResources.getDrawable(contexts, R.drawable.round_border_tv)

        } else if (selectedPosition == holder.adapterPosition) {
            item.setBackgroundColor(Color.parseColor("#2E2E3D"));
        } else {
            item.setBackgroundColor(Color.parseColor("#2E2E3D"));
        }
    }
}
