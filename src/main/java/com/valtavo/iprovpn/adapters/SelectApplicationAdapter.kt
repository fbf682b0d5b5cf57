/*
 * RecyclerView adapter for the app selection list. Each bound row shows the entry's icon and the
 * text from its toString(), and its checked state mirrors item.isSelected.
 */
package com.valtavo.iprovpn.adapters

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.beans.SelectApplicationEntry
import com.valtavo.iprovpn.ui.views.CheckableLayout

class SelectApplicationAdapter(layoutResId: Int, data: MutableList<SelectApplicationEntry>) :
        BaseQuickAdapter<SelectApplicationEntry, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: SelectApplicationEntry) {
        val icon = helper.getView<ImageView>(R.id.app_icon)
        val text = helper.getView<TextView>(R.id.app_name)
        icon.setImageDrawable(item.icon)
        text.text = item.toString()
        (helper.itemView as CheckableLayout).setChecked(item.isSelected)
    }
}
