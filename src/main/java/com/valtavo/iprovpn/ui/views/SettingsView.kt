/*
 * A settings row that inflates item_settings into itself, binds a label and an icon, and fills
 * them from the SettingsView styled attributes labelText, icon and textColor. The init block runs
 * for every constructor. It inflates, binds, applies the attributes, and picks the label size from
 * the screen size bucket. The three-argument constructor first runs the two-argument path, so the
 * init block runs before its own body. It then inflates and applies label, colour and icon again,
 * but leaves the size the init block chose.
 */
package com.valtavo.iprovpn.ui.views

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valtavo.iprovpn.R

class SettingsView(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {
    /**
     * Assigned only by init(), so reading it before inflation throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvLabel: TextView
    lateinit var ivIcon: ImageView
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    /**
     * The defStyle argument is not passed on, and the attributes are read without any default
     * style.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : this(context, attrs) {
        init()
        val a = context.obtainStyledAttributes(attrs, R.styleable.SettingsView)
        val labelText = a.getString(R.styleable.SettingsView_labelText)
        val icon: Drawable? = a.getDrawable(R.styleable.SettingsView_icon)
        // If textColor is not set in XML, the label falls back to black.
        val tvTextColor = a.getColor(
            R.styleable.SettingsView_textColor,
            Color.BLACK
        )
        tvLabel.text = labelText
        tvLabel.setTextColor(tvTextColor)
        ivIcon.setImageDrawable(icon)
        a.recycle()
    }

    /**
     * Attaches the inflated children directly to this layout, then looks up the two views, which
     * must carry the ids tvLabel and ivIcon.
     */
    private fun init() {
        inflate(context, R.layout.item_settings, this)
        tvLabel = findViewById(R.id.tvLabel)
        ivIcon = findViewById(R.id.ivIcon)
    }

    init {
        init()
        val a = context.obtainStyledAttributes(attrs, R.styleable.SettingsView)
        val labelText = a.getString(R.styleable.SettingsView_labelText)
        val icon: Drawable? = a.getDrawable(R.styleable.SettingsView_icon)
        val color = a.getColor(R.styleable.SettingsView_textColor, Color.BLACK)
        tvLabel.setTextColor(color)
        tvLabel.text = labelText

        // The mask keeps only the size bits. Large or xlarge screens get a 22sp label, and small
        // or normal screens get 15sp.
        if ((context.resources.configuration.screenLayout
                    and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
            || (context.resources.configuration.screenLayout
                    and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE
        ) {
            tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22F);
        } else {
            tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        }

        ivIcon.setImageDrawable(icon)
        // Recycles the TypedArray only after every value has been read from it.
        a.recycle()
    }
}
