/*
 * A RecyclerView row for the flashlight setting. Two observers copy the setting's chosen item and
 * its on/off switch into the row's views. User input goes back through the hosting context, either
 * to the selection screen or to the FlashlightContract. Observers and listeners exist only between
 * onAttached and onDetached, and onBind does nothing. After every toggle request the switch is
 * reset to the value read from setting.switch, so it shows the state that was applied rather than
 * the tap.
 */
package dradavex.whistlephonefinder.ui.screens.settings.items

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.setting.SettingFlashlight
import dradavex.whistlephonefinder.extensions.android.activity.BaseActivity
import dradavex.whistlephonefinder.extensions.android.activity.navigate
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter
import dradavex.whistlephonefinder.ui.activity.selection.SelectionActivity

class SettingsFlashlight(
    private val context: Context,
    itemView: View,
    private val setting: SettingFlashlight
): RecyclerViewAdapter.ItemHolder(itemView), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    companion object {
        @JvmField
        val layout = R.layout.item_setting_flashlight
    }

    private var clContent: ConstraintLayout = itemView.findViewById(R.id.cl_content)
    private var clContentChoose: ConstraintLayout = itemView.findViewById(R.id.cl_content_choose)
    private var tvInfoChoose: TextView = itemView.findViewById(R.id.tv_info_choose)
    private var sSwitch: SwitchCompat = itemView.findViewById(R.id.s_switch)
    private var ivBlockAdsChoose: ImageView = itemView.findViewById(R.id.iv_block_ads_choose)

    /**
     * Puts the chosen item's name, resolved through getString, in the label, and shows the ads
     * badge only for non-premium users.
     */
    private val flashlightObserver = Observer<SettingFlashlight.Item> {
        tvInfoChoose.text = getString(it.name, context)
        ivBlockAdsChoose.visibility = if (setting.isPremium()) View.GONE else View.VISIBLE
    }

    /**
     * Treats a null value as off. The choose area is visible only while the switch is on.
     */
    private val switchObserver = Observer<Boolean> {
        sSwitch.isChecked = it == true
        clContentChoose.visibility = if (sSwitch.isChecked) View.VISIBLE else View.GONE
        ivBlockAdsChoose.visibility = if (setting.isPremium()) View.GONE else View.VISIBLE
    }

    /**
     * Observers use observeForever, which has no lifecycle owner, so they must be removed in
     * onDetached or they keep updating this holder after it leaves the list.
     */
    override fun onAttached(context: Context) {
        setting.observeForever(flashlightObserver)
        setting.switch.observeForever(switchObserver)
        clContent.setOnClickListener(this)
        clContentChoose.setOnClickListener(this)
        sSwitch.setOnCheckedChangeListener(this)
    }

    /**
     * Clears the listeners before removing the observers, so no late callback can reach the
     * contract once the row is detached.
     */
    override fun onDetached(context: Context) {
        clContent.setOnClickListener(null)
        clContentChoose.setOnClickListener(null)
        sSwitch.setOnCheckedChangeListener(null)
        setting.removeObserver(flashlightObserver)
        setting.switch.removeObserver(switchObserver)
    }

    override fun onBind(context: Context) { }

    override fun onClick(v: View) {
        when (v) {
            clContent -> {
                // When the switch is on, a tap on the main area opens flashlight selection. When
                // it is off, the tap asks the contract to turn it on.
                when (sSwitch.isChecked) {
                    true -> {
                        (context as? BaseActivity)?.navigate<SelectionActivity>({
                            action = SelectionActivity.ACTION_FLASHLIGHT
                        })
                    }
                    false -> {
                        (context as? SettingFlashlight.FlashlightContract)?.apply {
                            // Here the switch is off, so !false passes true to the contract.
                            switchFlashlight(!sSwitch.isChecked)
                        }
                        // If the contract refused or the context does not implement it,
                        // setting.switch keeps its old value and the switch snaps back to off.
                        sSwitch.isChecked = setting.switch.get() ?: false
                    }
                }
            }
            clContentChoose -> {
                (context as? BaseActivity)?.navigate<SelectionActivity>({
                    action = SelectionActivity.ACTION_FLASHLIGHT
                })
            }
            else -> { }
        }
    }

    /**
     * Handles toggles of the switch itself by forwarding the new state to the contract and then
     * resyncing the switch from setting.switch.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView) {
            sSwitch -> {
                (context as? SettingFlashlight.FlashlightContract)?.apply {
                    switchFlashlight(isChecked)
                }
                sSwitch.isChecked = setting.switch.get() ?: false
            }
            else -> { }
        }
    }
}
