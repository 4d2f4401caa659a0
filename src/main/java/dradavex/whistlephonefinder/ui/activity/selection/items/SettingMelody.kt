/*
 * Draws one list row for a melody. It works in two modes chosen by parent. When parent is null the
 * row stands for a category: clicking shows the premium ad through SettingActivityContract and
 * opens the category with SelectionActivity.setCategory. When parent is set, clicking selects the
 * melody through MelodyContract. The click listener is set in onBind, and the observer is added on
 * attach and removed on detach. The observer marks the row as selected, and the lock icon comes
 * from isPremium, which checks the whole group for category rows.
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
import dradavex.whistlephonefinder.application.model.Premium
import dradavex.whistlephonefinder.extensions.android.activity.SettingActivityContract
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter
import dradavex.whistlephonefinder.ui.activity.selection.SelectionActivity
import dradavex.whistlephonefinder.application.setting.SettingMelody as MelodySetting

class SettingMelody(
    private val context: Context,
    itemView: View,
    internal val item: MelodySetting.Item,
    internal val setting: MelodySetting,
    private val parent: String? = null
) : RecyclerViewAdapter.ItemHolder(itemView) {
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

    private val oldTvInfoTextColors = tvInfo.textColors

    private val melodyObserver = Observer<MelodySetting.Item> { item ->
        if (this.item == item || parent == null && this.item.name == item.basicUniqueName) {
            ivInfo.setColorFilter(ContextCompat.getColor(context, R.color.buttons), PorterDuff.Mode.SRC_IN)
            tvInfo.text = getString(R.string.Settings_Selected, context)
            tvInfo.setTextColor(getColorFromAttr(R.attr.colorSecondary))
            ivChoose.visibility = View.VISIBLE
            ivBlockAdsChoose.visibility = if (isPremium()) View.GONE else View.VISIBLE
        } else {
            ivInfo.colorFilter = null
            tvInfo.text = getString(R.string.Settings_Choose, context)
            tvInfo.setTextColor(oldTvInfoTextColors)
            ivChoose.visibility = View.GONE
            ivBlockAdsChoose.visibility = if (isPremium()) View.GONE else View.VISIBLE
        }
    }

    override fun onBind(context: Context) {
        ivInfo.setImageResource(item.iconRes)

        // The name is split at the first space. Only the first word goes through getString, and
        // the rest is appended unchanged. For example, "a b c" shows getString("a") followed by "
        // b c".
        tvTitle.text = getString(item.name.substringBefore(' '), context)
        // With no space, substringAfter returns the whole name, and a trailing space leaves an
        // empty string. takeIf filters out both cases, so nothing is appended.
        item.name.substringAfter(' ').takeIf { it.isNotEmpty() && it != item.name }?.let { tvTitle.append(" $it") }

        tvInfo.text = getString(R.string.Settings_Choose, context)
        tvInfo.visibility = View.VISIBLE

        clContent.setOnClickListener {
            if (parent == null) {
                (context as? SettingActivityContract)?.showPremiumAd { showNotInstalledError ->
                    if (showNotInstalledError) {
                        item.premium = Premium.NOT
                    }

                    setting.isPremium(item)
                }
                (context as? SelectionActivity)?.setCategory(item.name)
            } else {
                (context as? MelodySetting.MelodyContract)?.setMelody(item)
            }
        }
    }

    override fun onAttached(context: Context) {
        setting.observeForever(melodyObserver)
    }

    override fun onDetached(context: Context) {
        setting.removeObserver(melodyObserver)
    }

    /**
     * For a category row, the key is basicUniqueName, or name when that is null or empty. The
     * method returns true if any entry in setting.items whose basicUniqueName or name is that same
     * String instance (===) is premium. An empty match list gives false.
     */
    private fun isPremium(item: MelodySetting.Item = this.item): Boolean {
        if (parent == null) {
            (if (item.basicUniqueName.isNullOrEmpty()) item.name else item.basicUniqueName).let { parent->
                return setting.items.filter { it.basicUniqueName === parent || it.name === parent }.any { setting.isPremium(it) }
            }
        }

        // Melody rows ask the setting about their own item only.
        return setting.isPremium(item)
    }

    private fun getColorFromAttr(attrColor: Int, typedValue: TypedValue = TypedValue(), resolveRefs: Boolean = true): Int {
        context.theme.resolveAttribute(attrColor, typedValue, resolveRefs)
        return typedValue.data
    }
}
