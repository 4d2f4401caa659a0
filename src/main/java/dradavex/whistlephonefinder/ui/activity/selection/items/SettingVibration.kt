/*
 * A RecyclerView item holder for one vibration option. Binding fills in the icon, title and
 * "choose" text. While attached, it observes the vibration setting and restyles the row depending
 * on whether the emitted item equals this holder's `item`. It also forwards row taps to a host
 * implementing VibrationContract. Detaching removes both the tap listener and the observer.
 */
package dradavex.whistlephonefinder.ui.activity.selection.items

import android.content.Context
import android.content.res.ColorStateList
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

class SettingVibration(
        private val context: Context, itemView: View,
        private val item: dradavex.whistlephonefinder.application.setting.SettingVibration.Item,
        private val setting: dradavex.whistlephonefinder.application.setting.SettingVibration
) : RecyclerViewAdapter.ItemHolder(itemView) {

    companion object {
        @JvmField
        val layout = R.layout.item_setting_main
    }

    private val clContent: ConstraintLayout = itemView.findViewById(R.id.cl_content)
    private val ivInfo: ImageView = itemView.findViewById(R.id.iv_info)
    private val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
    private val tvInfo: TextView = itemView.findViewById(R.id.tv_info)
    private val ivBlockAdsChoose: ImageView = itemView.findViewById(R.id.iv_block_ads_choose)
    private val ivChoose: ImageView = itemView.findViewById(R.id.iv_choose)
    /**
     * Captured before any tint so the unselected state can restore the original text colors.
     */
    private val oldTvInfoTextColors: ColorStateList = tvInfo.textColors

    /**
     * Uses `==`, so selection follows the item's `equals`. The badge is shown in both branches
     * whenever `isPremium(item)` is false.
     */
    private val vibrationObserver = Observer<dradavex.whistlephonefinder.application.setting.SettingVibration.Item> {
        if (item == it) {
            // SRC_IN replaces the icon's colors with the buttons color and keeps its alpha shape.
            ivInfo.setColorFilter(ContextCompat.getColor(context, R.color.buttons), PorterDuff.Mode.SRC_IN)
            tvInfo.text = getString(R.string.Settings_Selected, context)
            tvInfo.setTextColor(getColorFromAttr(R.attr.colorSecondary))
            ivChoose.visibility = View.VISIBLE
            ivBlockAdsChoose.visibility = if (!setting.isPremium(item)) View.VISIBLE else View.GONE
        } else {
            // Clearing the filter restores the icon's own colors.
            ivInfo.colorFilter = null
            tvInfo.text = getString(R.string.Settings_Choose, context)
            tvInfo.setTextColor(oldTvInfoTextColors)
            ivChoose.visibility = View.GONE
            ivBlockAdsChoose.visibility = if (!setting.isPremium(item)) View.VISIBLE else View.GONE
        }
    }

    override fun onBind(context: Context) {
        ivInfo.setImageResource(item.iconRes)
        tvTitle.setText(getString(item.name, context))
        // Starts with the unselected text; the observer corrects it once attached.
        tvInfo.setText(getString(R.string.Settings_Choose, context))
        tvInfo.visibility = View.VISIBLE
    }

    override fun onAttached(context: Context) {
        // Not bound to a lifecycle, so without the removal in `onDetached` a recycled holder would
        // keep restyling its row.
        setting.observeForever(vibrationObserver)
        clContent.setOnClickListener {
            (context as? dradavex.whistlephonefinder.application.setting.SettingVibration.VibrationContract)?.let {
                it.setVibration(item = item)
            }
        }
    }

    override fun onDetached(context: Context) {
        clContent.setOnClickListener(null)
        setting.removeObserver(vibrationObserver)
    }

    private fun getColorFromAttr(
            attrColor: Int, typedValue: TypedValue = TypedValue(),
            resolveRefs: Boolean = true
    ): Int {
        context.theme.resolveAttribute(attrColor, typedValue, resolveRefs)
        return typedValue.data
    }

}
