/*
 * Binds Server items into list rows, and selectedPosition chooses which of several row styles is
 * drawn. Mode 0 shows the country with a lock or arrow based on enableServers. Modes 1 to 10 show
 * the server name, a streaming badge and a favourite star. Modes 65, 75 and 85 are further
 * variants. On every bind it also attaches a star-click callback to mListener and a focus listener
 * that swaps backgrounds. It attaches a D-pad key listener as well, which forwards events to
 * static callbacks on MainActivity. Callers should set selectedPosition and isFromFav before rows
 * are bound.
 */
package com.valtavo.iprovpn.adapters

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.activities.MainActivity
import com.valtavo.iprovpn.beans.Server
import com.valtavo.iprovpn.constants.AppEnum
import com.valtavo.iprovpn.utils.Util
import java.util.Locale

class ServerAdapter(
        context: Context,
        layoutResId: Int,
        data: MutableList<Server>?
) : BaseQuickAdapter<Server, BaseViewHolder>(layoutResId, data) {
    /**
     * lateinit: a star click before setOnItemClickListener has been called throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mListener: OnItemClickListener

    var contexts = context
    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }


    /**
     * Changes the unfocused row background and how the Up and Left keys are handled.
     */
    var isFromFav = false
    /**
     * Values other than 0, 1 to 10, 65, 75 and 85 skip all text and icon setup but still attach
     * the listeners.
     */
    var selectedPosition = 0

    interface OnItemClickListener {
        fun onItemClick(position: Int, view: ImageView)
    }

    fun dpToPx(dp: Int): Int {
        // Uses the system display density and truncates the result, so 10 dp at density 2.75 gives
        // 27.5, which becomes 27.
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    override fun convert(helper: BaseViewHolder, item: Server) {
        val ivCountry: ImageView = helper.getView(R.id.ivCountry)
        val name: TextView = helper.getView(R.id.vpn_name)
        val star: ImageView = helper.getView(R.id.iv_star)
        val cvStar: CardView = helper.getView(R.id.cv_iv_star)
        val layoutbackground: LinearLayout = helper.getView(R.id.audio_row)
        val ivStreaming: ImageView = helper.getView(R.id.iv_streaming)

        // Lowercased with Locale.ROOT so that the drawable name lookup does not depend on the
        // device locale; a null iso becomes an empty string.
        val countryISO_small = item.iso?.lowercase(Locale.ROOT) ?: ""

        // Rows can take D-pad focus, but a touch does not give them focus first.
        helper.itemView.isFocusable = true
        helper.itemView.isFocusableInTouchMode = false


        // adapter logic for different screens
        if (selectedPosition == 0) {
            // Mode 0 shows the country name instead of a server name.
            name.text = item.country
            // Clears any streaming badge left on a recycled row by another mode.
            ivStreaming.setImageResource(0)
            // The flag is only set when a drawable named after the ISO code exists; otherwise
            // ivCountry keeps what the recycled view last showed.
            if (context.resources.getIdentifier(
                    countryISO_small, "drawable",
                    context.packageName
                ) != 0
            ) {

                // Only enableServers == 1 gives a coloured flag and an arrow; any other value,
                // including null, gives a gray flag and a lock icon.
                if (item.enableServers == 1) {
                    ivCountry.setImageDrawable(Util.getCountryFlag(context, countryISO_small))
                    star.visibility = View.VISIBLE
                    star.setImageResource(R.drawable.right_arrow3x)
                    star.setColorFilter(ContextCompat.getColor(contexts, R.color.white))
                } else {
                    ivCountry.setImageDrawable(
                        Util.getCountryFlagGray(
                            context,
                            countryISO_small
                        )
                    )
                    star.visibility = View.VISIBLE
                    star.setImageResource(R.drawable.server_lock_icon)
                    star.setColorFilter(ContextCompat.getColor(contexts, R.color.white))
                }
            }

        } else if (selectedPosition in 1..10) {
            // Falls back to name when server_name is null.
            name.text = item.server_name ?: item.name
            ivStreaming.setImageResource(0)
            // streaming is compared as the string "1", not as a number.
            if (item.streaming == "1") {
                ivStreaming.setImageResource(R.drawable.ic_streaming)
            }
            if (context.resources.getIdentifier(
                    countryISO_small, "drawable",
                    context.packageName
                ) != 0
            ) {
                // Only enable == 1 gives the full-colour flag; null or any other value gives the
                // gray one.
                ivCountry.setImageDrawable(
                    if (item.enable == 1) {
                        Util.getCountryFlag(context, countryISO_small)
                    } else {
                        Util.getCountryFlagGray(context, countryISO_small)
                    }
                )
            }
            // The comparison with true treats a null isFavourited as not favourited; favourites
            // are tinted purple.
            if (item.isFavourited == true) {
                star.setImageResource(R.drawable.fav_logo_filled)
                star.setColorFilter(ContextCompat.getColor(contexts, R.color.txt_color_purple))
            } else {
                star.setImageResource(R.drawable.fav_logo)
                star.setColorFilter(ContextCompat.getColor(contexts, R.color.white))
            }

        } else if (selectedPosition == 65) {
            // Mode 65 always shows the star and its card and does not change the star icon.
            name.text = item.server_name ?: item.name
            if (context.resources.getIdentifier(
                    countryISO_small, "drawable",
                    context.packageName
                ) != 0
            ) {
                ivCountry.setImageDrawable(
                    if (item.enable == 1) {
                        Util.getCountryFlag(context, countryISO_small)
                    } else {
                        Util.getCountryFlagGray(context, countryISO_small)
                    }
                )
            }
            star.visibility = View.VISIBLE
            cvStar.visibility = View.VISIBLE

        } else if (selectedPosition == 75) {
            name.text = item.server_name ?: item.name
            if (context.resources.getIdentifier(
                    countryISO_small, "drawable",
                    context.packageName
                ) != 0
            ) {
                // Mode 75 shows a map pin instead of a flag, but only when a flag drawable exists
                // for the ISO code.
                ivCountry.setImageResource(R.drawable.map_pin)
            }

            if (item.isFavourited == true) {
                star.setImageResource(R.drawable.fav_logo_filled)
            } else {
                star.setImageResource(R.drawable.fav_logo)
            }

        } else if (selectedPosition == 85) {
            name.text = item.server_name ?: item.name

            if (context.resources.getIdentifier(
                    countryISO_small, "drawable",
                    context.packageName
                ) != 0
            ) {
                ivCountry.setImageDrawable(
                    if (item.enable == 1) {
                        Util.getCountryFlag(context, countryISO_small)
                    } else {
                        Util.getCountryFlagGray(context, countryISO_small)
                    }
                )
            }

            if (item.isFavourited == true) {
                star.setImageResource(R.drawable.fav_logo_filled)
            } else {
                star.setImageResource(R.drawable.fav_logo)
            }
            // Mode 85 sets the bordered background at bind time, which matches the unfocused
            // background used when isFromFav is true.
            layoutbackground.setBackground(context.resources.getDrawable(R.drawable.round_border_tv))
        }

        cvStar.setOnClickListener {
            // adapterPosition is read when the click happens, not at bind time, so it reflects the
            // row's current place and may be RecyclerView.NO_POSITION.
            mListener.onItemClick(helper.adapterPosition, star)
        }

        // The focused row gets the gradient background; the text is set to white in both states,
        // and only on API 23 and later, where Context.getColor exists.
        helper.itemView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                layoutbackground.setBackground(context.resources.getDrawable(R.drawable.rb_background_gradient_tv))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    name.setTextColor(context.getColor(R.color.white))
                }
            } else {
                // The background on focus loss depends on isFromFav at that moment, not at bind
                // time.
                if (isFromFav)
                    layoutbackground.setBackground(context.resources.getDrawable(R.drawable.round_border_tv))
                else
                    layoutbackground.setBackground(context.resources.getDrawable(R.drawable.list_item_bg_tv))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    name.setTextColor(context.getColor(R.color.white))
                }
            }

        }

        // Returning true consumes the key. Only ACTION_DOWN is consumed, so the matching ACTION_UP
        // and all other keys return false and pass on.
        helper.itemView.setOnKeyListener { _, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                // Up on the first row outside favourites passes control to MainActivity, sending
                // the current mode. A callback left null is skipped by ?., but the event is still
                // consumed.
                if ((event.action == KeyEvent.ACTION_DOWN) && (helper.adapterPosition == 0) && !isFromFav) {
                    MainActivity.onItemClickTV?.onItemClickTV()
                    MainActivity.onItemClickTVServer?.onItemClickTVServer(selectedPosition)
                    true
                } else {
                    false
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // Right is always consumed on key down, whichever row has focus.
                    MainActivity.onItemClickTVHome?.onItemClickTV2()
                    true
                } else {
                    false
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // Left reports FAVORITE or ROCKET to the navigation callback, depending on
                    // isFromFav.
                    if (isFromFav) {
                        MainActivity.onItemClickTVNavigation?.onItemClickTVNavigation(AppEnum.FAVORITE.key)
                        true
                    } else {
                        MainActivity.onItemClickTVNavigation?.onItemClickTVNavigation(AppEnum.ROCKET.key)
                        true
                    }
                } else {
                    false
                }
            } else false

        }

    }
}
