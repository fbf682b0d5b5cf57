/*
 * Binds the cards of a TV home screen. Each card is either a BlockItem action tile or a Server
 * tile, and both kinds share one layout and one ViewHolder. onBindViewHolder first hides the
 * connected marker. It then chooses which views to show from the BlockItem id or, for a Server,
 * from its country code and the global App.connection_status as read at bind time. A server card
 * shows the connected marker only when the status is 2 or 3 and the saved server matches that
 * card's name and id, so cards must be rebound to show a later status change.
 */
package com.valtavo.iprovpn.tv.ui.presenter

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.beans.Server
import com.valtavo.iprovpn.helpers.BasePreferenceHelper
import com.valtavo.iprovpn.tv.model.BlockItem
import com.valtavo.iprovpn.utils.Util
import de.blinkt.openvpn.core.App

class HomeItemPresenter(activity: Activity) : Presenter() {

    private val tag = "ttt " + this.javaClass.simpleName

    var activity: Activity = activity
    /**
     * Starts at zero and changes only through the setter; binding never reads it.
     */
    private var selectedPosition: Int = 0
    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }
    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    /**
     * Built once in init and kept for the presenter's lifetime.
     */
    var myList: ColorStateList

    init {
        // Android matches state rows from top to bottom and uses the first hit. A view that is
        // selected but not focused therefore takes row one (search_opaque), and a view that is
        // neither focused nor selected falls to row three (white).
        val states = arrayOf(
            intArrayOf(android.R.attr.state_selected),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(-android.R.attr.state_focused),
            intArrayOf(-android.R.attr.state_selected)
        )
        // Colors pair with the state rows by index. From API 23 on, the color is read with the
        // two-argument getColor and a null theme; before that, the one-argument form is used.
        val colors = intArrayOf(
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) activity.resources.getColor(
                R.color.search_opaque,
                null
            ) else activity.resources.getColor(R.color.search_opaque),
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) activity.resources.getColor(
                R.color.search_opaque,
                null
            ) else activity.resources.getColor(R.color.search_opaque),
            Color.WHITE,
            Color.WHITE
        )
        myList = ColorStateList(states, colors)
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_presenter, parent, false)
        // Setting both flags lets the D-pad and touch mode move focus onto the card.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        return ViewHolder(view)
    }

    /**
     * Views are reused across items, so any visibility a branch leaves unset keeps whatever value
     * the previously bound item gave it.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {

        if (item is BlockItem) {
            val iconViewHolder = viewHolder as ViewHolder

            iconViewHolder.tvTitle.text = item.title
            iconViewHolder.ivThumbnail.setImageResource(item.icon)
            // A card reused from a connected server loses its marker.
            iconViewHolder.ivDot.visibility = View.GONE
            iconViewHolder.llConnectStatus.visibility = View.GONE

            // Smart connect replaces the item's own title and icon with fixed resources.
            if (item.id == R.string.smart_connectid) {
                iconViewHolder.tvTitle.visibility = View.VISIBLE
                iconViewHolder.ivConnect.visibility = View.GONE
                iconViewHolder.pbConnectingStatus.visibility = View.GONE

                iconViewHolder.tvTitle.text = activity.resources.getString(R.string.smart_connect)
                iconViewHolder.ivThumbnail.setImageResource(R.drawable.ic_tv_server)
            }

            // The connect tile hides its title and shows only a state icon. Status 1 adds the
            // spinner, 2 or 3 shows the connected icon, and 0 shows the plain icon. Any other
            // status leaves the icon and spinner as they were last set.
            if (item.id == R.string.connect) {
                iconViewHolder.tvTitle.visibility = View.GONE
                iconViewHolder.ivConnect.visibility = View.VISIBLE

                if (App.connection_status == 1) {
                    //connecting
                    iconViewHolder.tvTitle.text = ""
                    iconViewHolder.ivConnect.setImageResource(R.drawable.ic_tv_connect_n)

                    // The spinner is tinted with the accent color, and the tint is rebuilt on
                    // every bind.
                    val xColor = activity.resources.getColor(R.color.colorAccent)
                    iconViewHolder.pbConnectingStatus.indeterminateTintList =
                        ColorStateList.valueOf(xColor)
                    iconViewHolder.pbConnectingStatus.visibility = View.VISIBLE
                } else if (App.connection_status == 2 ||
                    App.connection_status == 3
                ) {
                    //connected
                    iconViewHolder.tvTitle.text = ""
                    iconViewHolder.ivConnect.setImageResource(R.drawable.ic_tv_connect_y)
                    iconViewHolder.pbConnectingStatus.visibility = View.GONE

                } else if (App.connection_status == 0) {
                    //not connect

                    iconViewHolder.tvTitle.text = ""
                    iconViewHolder.ivConnect.setImageResource(R.drawable.ic_tv_connect_n)
                    iconViewHolder.pbConnectingStatus.visibility = View.GONE
                }
            }

            // Recently connected keeps the title and icon that were set from the item above.
            if (item.id == R.string.recently_connected) {
                iconViewHolder.tvTitle.visibility = View.VISIBLE
                iconViewHolder.ivConnect.visibility = View.GONE
            }
        } else if (item is Server) {
            val iconViewHolder = viewHolder as ViewHolder
            // Prefers server_name and falls back to name only when server_name is null.
            iconViewHolder.tvTitle.text =
                if (item.server_name == null) item.name else item.server_name
            iconViewHolder.tvTitle.visibility = View.VISIBLE
            iconViewHolder.ivConnect.visibility = View.GONE
            iconViewHolder.pbConnectingStatus.visibility = View.GONE

            // only set a flag when a drawable exists for the country code; otherwise the card
            // shows none, not the one a reused card last had
            iconViewHolder.ivThumbnail.setImageResource(0)
            // getIdentifier returns 0 when no drawable has that name. A null iso turns into the
            // string "null" through toString, so the lookup is made under that name.
            if (activity.resources.getIdentifier(item.iso?.lowercase().toString(), "drawable", activity.packageName) != 0) {
                // An enable value of exactly 1 gets the colored flag; any other value gets the
                // gray one.
                if (item.enable == 1) {
                    iconViewHolder.ivThumbnail.setImageDrawable(Util.getCountryFlag(activity,item.iso?.lowercase().toString()))
                } else {
                    iconViewHolder.ivThumbnail.setImageDrawable(Util.getCountryFlagGray(activity,item.iso?.lowercase().toString()))
                }
            }
            // The saved server is read from preferences again on every Server bind.
            val preferenceHelper = BasePreferenceHelper(activity)
            val serverObj = preferenceHelper.getServerObject()
            if (App.connection_status == 2 ||
                App.connection_status == 3
            ) {
                // Both name and id must match, so two servers that share a name but have different
                // ids do not both show the marker.
                if (serverObj != null && serverObj.name == item.name && serverObj.id == item.id) {
                    iconViewHolder.ivDot.visibility = View.VISIBLE
                    iconViewHolder.llConnectStatus.visibility = View.VISIBLE
                } else {
                    iconViewHolder.ivDot.visibility = View.GONE
                    iconViewHolder.llConnectStatus.visibility = View.GONE
                }
            } else {
                iconViewHolder.ivDot.visibility = View.GONE
                iconViewHolder.llConnectStatus.visibility = View.GONE
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {}

    inner class ViewHolder(view: View) : Presenter.ViewHolder(view) {

        var tvTitle: TextView = view.findViewById(R.id.tvTitle)
        var ivThumbnail: ImageView = view.findViewById(R.id.ivThumbnail)
        var ivConnect: ImageView = view.findViewById(R.id.ivConnect)
        var ivDot: ImageView = view.findViewById(R.id.ivDot)
        var llConnectStatus: LinearLayout = view.findViewById(R.id.llConnectStatus)
        var pbConnectingStatus: ProgressBar = view.findViewById(R.id.connectingProgress)

    }
}
