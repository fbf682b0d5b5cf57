/*
 * Binds each Features entry into a row, with the title in tv_titleList and the details in
 * tv_subTitleList. The rows come from the list handed to the base adapter. contexts is stored, but
 * convert does not read it.
 */
package com.valtavo.iprovpn.adapters

import android.content.Context
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.beans.Features

class UpgradeFeaturesListAdapter(context: Context, layoutResId: Int, data: java.util.ArrayList<Features>) : BaseQuickAdapter<Features, BaseViewHolder>(layoutResId, data)
{
    var contexts= context
    override fun convert(holder: BaseViewHolder, item: Features)
    {
        val tvTitleList = holder.getView<TextView>(R.id.tv_titleList)
        val tvSubTitleList = holder.getView<TextView>(R.id.tv_subTitleList)
        tvTitleList.setText(item.title)
        tvSubTitleList.setText(item.details)
    }

}
