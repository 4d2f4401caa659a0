/*
 * A settings row whose switch mirrors a power-saving setting and sends user changes to the hosting
 * context. While the row is attached, the switch follows the setting's live data through an
 * observer registered with observeForever, so onDetached must remove it or the holder stays
 * registered. A tap on the row asks the context to toggle the setting, and a switch change asks it
 * to set a value. The holder itself only reads the setting and never writes it.
 */
package dradavex.whistlephonefinder.ui.screens.settings.items

import android.content.Context
import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.setting.SettingSafePower
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter

class SettingsSafePower(private val context: Context, itemView: View, private val setting: SettingSafePower) : RecyclerViewAdapter.ItemHolder(itemView), View.OnClickListener, CompoundButton.OnCheckedChangeListener, Observer<Boolean> {
    companion object { @JvmField val layout = R.layout.item_setting_safe_power }
    private var clContent: ConstraintLayout = itemView.findViewById(R.id.cl_content)
    private var sSwitch: SwitchCompat = itemView.findViewById(R.id.s_switch)

    // Bind data
    override fun onBind(context: Context) {
        clContent.setOnClickListener(this)
        sSwitch.setOnCheckedChangeListener(this)
    }

    // Attach live data
    override fun onAttached(context: Context) {
        // Set the switch from the stored value before observing.
        sSwitch.isChecked = setting.get()
        setting.observeForever(this)
    }

    // Detach live data
    override fun onDetached(context: Context) {
        setting.removeObserver(this)
    }

    // Handle onClick events
    override fun onClick(v: View?) {
        when (v) {
            // Nothing happens if the context does not implement SafePowerContract.
            clContent -> (context as? SettingSafePower.SafePowerContract)?.toggleSafePower()
            else -> {}
        }
    }

    // Handle onCheckedChanged events
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) = when (buttonView) {
        sSwitch -> {
            (context as? SettingSafePower.SafePowerContract)?.switchSafePower(isChecked)
            // Snap the switch back to the stored value, so it never shows a state that the context
            // did not apply.
            sSwitch.isChecked = setting.get()
        }
        else -> {}
    }

    // Handle live data updates
    override fun onChanged(t: Boolean?) {
        // A null update is shown as off.
        sSwitch.isChecked = t == true
    }
}
