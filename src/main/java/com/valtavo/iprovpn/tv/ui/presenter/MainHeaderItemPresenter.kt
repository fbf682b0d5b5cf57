/*
 * Draws leanback row headers as an icon and a title taken from each row's MainHeaderItem. Each
 * header fades between an unselected alpha and full opacity as its row gains selection.
 */
package com.valtavo.iprovpn.tv.ui.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowHeaderPresenter
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.tv.model.MainHeaderItem

class MainHeaderItemPresenter(context: Context) : RowHeaderPresenter() {

    var context: Context = context
    private var mUnselectedAlpha: Float = 0f

    override fun onCreateViewHolder(parent: ViewGroup): RowHeaderPresenter.ViewHolder {
        // With base 1 and pbase 1, the fraction resource is returned as is. The value is set on
        // every view creation and shared by all headers.
        mUnselectedAlpha = parent.resources.getFraction(
            R.fraction.lb_browse_header_unselect_alpha, 1, 1
        )
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.icon_header_item, null)
        view.isFocusable = true
        return RowHeaderPresenter.ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        // The item must be a ListRow whose header is a MainHeaderItem; anything else throws
        // ClassCastException.
        val headerItem: HeaderItem? = (item as ListRow).headerItem
        val header: MainHeaderItem = headerItem as MainHeaderItem

        val view: View = viewHolder.view
        val iconView = view.findViewById<ImageView>(R.id.ivIcon)
        val titleView = view.findViewById<TextView>(R.id.tvTitle)
        iconView.setImageResource(header.icon)
        titleView.text = header.title
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {}
    override fun onSelectLevelChanged(holder: RowHeaderPresenter.ViewHolder) {
        // A linear blend: selectLevel 0 gives the unselected alpha and 1 gives full opacity. For
        // example, an unselected alpha of 0.5 at level 0.5 gives 0.5 + 0.5 × 0.5 = 0.75. It relies
        // on onCreateViewHolder having run first; otherwise the base is 0.
        holder.view.alpha = mUnselectedAlpha + holder.selectLevel * (1.0f - mUnselectedAlpha)
    }
}
