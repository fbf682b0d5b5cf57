/*
 * RecyclerView adapter for Notifications items. BaseQuickAdapter calls convert for each bound row,
 * and it copies the item's title and desc into the tvTitle and tvDesc views of the row layout
 * passed in as layoutResId.
 */
package com.valtavo.iprovpn.adapters

import android.content.Context
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.beans.Notifications

class NotificationListAdapter(
    context: Context,
    layoutResId: Int,
    data: ArrayList<Notifications>,
) : BaseQuickAdapter<Notifications, BaseViewHolder>(layoutResId, data) {
    var contexts = context
    override fun convert(helper: BaseViewHolder, item: Notifications) {
        val title = helper.getView<TextView>(R.id.tvTitle)
        val desc = helper.getView<TextView>(R.id.tvDesc)
        // The text is overwritten on every bind, so a recycled row never keeps an earlier item's
        // values.
        title.text = item.title
        desc.text = item.desc

    }
}
