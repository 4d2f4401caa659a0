/*
 * Draws one list row for a flashlight option. onBind fills in the icon, title and the "choose"
 * text. onAttached subscribes to the flashlight setting and sends clicks to the host context's
 * FlashlightContract, and onDetached undoes both, so the observeForever subscription lasts only
 * while the row is attached. The observer receives the selected item and restyles the row as
 * selected or unselected.
 */
package dradavex.whistlephonefinder.ui.activity.selection.items

import android.content.Context
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter
import dradavex.whistlephonefinder.application.setting.SettingFlashlight as FlashlightSetting

class SettingFlashlight(
    private val context: Context,
    itemView: View,
    private val item: FlashlightSetting.Item,
    private val setting: FlashlightSetting
) : RecyclerViewAdapter.ItemHolder(itemView) {
    /**
     * The layout resource the adapter should inflate for this holder.
     */
    companion object {
        @JvmField
        val layout: Int = R.layout.item_setting_main
    }

    private val clContent by lazy { itemView.findViewById<ConstraintLayout>(R.id.cl_content) }
    private val ivInfo by lazy { itemView.findViewById<ImageView>(R.id.iv_info) }
    private val tvTitle by lazy { itemView.findViewById<TextView>(R.id.tv_title) }
    private val tvInfo by lazy { itemView.findViewById<TextView>(R.id.tv_info) }
    private val ivBlockAdsChoose by lazy { itemView.findViewById<ImageView>(R.id.iv_block_ads_choose) }
    private val ivChoose by lazy { itemView.findViewById<ImageView>(R.id.iv_choose) }

    /**
     * This is read when the holder is constructed, which triggers the lazy tvInfo lookup. The
     * colours are saved so the row can restore them when it is deselected.
     */
    private val oldTvInfoTextColors = tvInfo.textColors

    /**
     * Items are compared with ==. The selected row gets a tinted icon, "selected" text in the
     * theme's colorSecondary, and a visible check mark.
     */
    private val flashlightObserver = Observer<FlashlightSetting.Item> { item ->
        if (this.item == item) {
            ivInfo.setColorFilter(ContextCompat.getColor(context, R.color.buttons), PorterDuff.Mode.SRC_IN)
            tvInfo.text = getString(R.string.Settings_Selected, context)
            tvInfo.setTextColor(getColorFromAttr(R.attr.colorSecondary))
            ivChoose.visibility = View.VISIBLE
            // The lock icon depends only on setting.isPremium for this row's item. It is the same
            // in both branches, whatever the selection.
            ivBlockAdsChoose.visibility = if (setting.isPremium(this.item)) View.GONE else View.VISIBLE
        } else {
            ivInfo.colorFilter = null
            tvInfo.text = getString(R.string.Settings_Choose, context)
            tvInfo.setTextColor(oldTvInfoTextColors)
            ivChoose.visibility = View.GONE
            ivBlockAdsChoose.visibility = if (setting.isPremium(this.item)) View.GONE else View.VISIBLE
        }
    }

    /**
     * Selection styling is left to the observer, which LiveData calls with the current value once
     * it is registered in onAttached, if a value is set.
     */
    override fun onBind(context: Context) {
        ivInfo.setImageResource(item.iconRes)
        tvTitle.text = getString(item.name, context)
        tvInfo.text = getString(R.string.Settings_Choose, context)
        tvInfo.visibility = View.VISIBLE
    }

    override fun onAttached(context: Context) {
        setting.observeForever(flashlightObserver)

        // The as? cast means a host that does not implement FlashlightContract turns the click
        // into a no-op.
        clContent.setOnClickListener {
            (context as? FlashlightSetting.FlashlightContract)?.setFlashlight(item)
        }
    }

    override fun onDetached(context: Context) {
        clContent.setOnClickListener(null)
        setting.removeObserver(flashlightObserver)
    }

    /**
     * Resolves a theme attribute and returns TypedValue.data, which is the colour int when the
     * attribute resolves to a colour. A new TypedValue is created on each call unless one is
     * passed in.
     */
    private fun getColorFromAttr(attrColor: Int, typedValue: TypedValue = TypedValue(), resolveRefs: Boolean = true): Int {
        context.theme.resolveAttribute(attrColor, typedValue, resolveRefs)
        return typedValue.data
    }
}
