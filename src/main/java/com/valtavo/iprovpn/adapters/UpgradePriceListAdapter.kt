/*
 * Binds each UpgradePriceList entry into a price row showing title, description, price and
 * validity, plus an icon for its enabled state. convert shortens the title at the first
 * parenthesis, hides the validity view when its text is empty, and picks a filled check icon or a
 * plain circle from isEnabled.
 */
package com.valtavo.iprovpn.adapters

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.beans.UpgradePriceList

class UpgradePriceListAdapter(
    context: Context, layoutResId: Int, data: java.util.ArrayList<UpgradePriceList>
) : BaseQuickAdapter<UpgradePriceList, BaseViewHolder>(layoutResId, data)
{
    private val contexts = context
    override fun convert(holder: BaseViewHolder, item: UpgradePriceList)
    {
        val title = holder.getView<TextView>(R.id.tvTitle)
        val desc = holder.getView<TextView>(R.id.tvDesc)
        val price = holder.getView<TextView>(R.id.tvPrice)
        val validity = holder.getView<TextView>(R.id.tvValidity)
        val listImg = holder.getView<ImageView>(R.id.iv_price_list)

        // substringBefore returns the whole title when there is no "(". For example, "Yearly
        // (Save)" becomes "Yearly " with the trailing space kept, and "Monthly" stays as it is.
        title.text = item.title.substringBefore("(") ?: item.title
        desc.text = item.description
        price.text = item.price
        validity.text = item.validity
        // An empty validity string sets the view to GONE, which removes it from the layout.
        if (item.validity==""){
            validity.visibility = View.GONE
        }
        if (item.isEnabled){
            listImg.setImageResource(R.drawable.ic_baseline_check_circle_24)
        }else{
            listImg.setImageResource(R.drawable.ic_baseline_circle_24)

        }
    }
}
