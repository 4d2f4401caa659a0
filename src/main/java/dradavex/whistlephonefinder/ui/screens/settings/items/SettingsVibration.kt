/*
 * Settings list row for vibration. A switch turns vibration on or off; when it is on, a second row
 * shows the chosen item and opens the vibration selection screen. While attached, the holder
 * observes the setting and its switch, and listens for clicks and checks. Changes go to the
 * context as a VibrationContract, and the switch is then reset from the stored value.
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
import dradavex.whistlephonefinder.application.setting.SettingVibration
import dradavex.whistlephonefinder.extensions.android.activity.BaseActivity
import dradavex.whistlephonefinder.extensions.android.activity.navigate
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter
import dradavex.whistlephonefinder.ui.activity.selection.SelectionActivity

class SettingsVibration(
    private val context: Context,
    itemView: View,
    private val setting: SettingVibration
) : RecyclerViewAdapter.ItemHolder(itemView), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    companion object {
        @JvmField
        val layout: Int = R.layout.item_setting_vibration
    }

    private var clContent: ConstraintLayout = itemView.findViewById(R.id.cl_content)

    private var clContentChoose: ConstraintLayout = itemView.findViewById(R.id.cl_content_choose)
    private var tvInfoChoose: TextView = itemView.findViewById(R.id.tv_info_choose)
    private var sSwitch: SwitchCompat = itemView.findViewById(R.id.s_switch)
    private var ivBlockAdsChoose: ImageView = itemView.findViewById(R.id.iv_block_ads_choose)

    /**
     * observeForever has no lifecycle owner, so onDetached must remove both observers. Otherwise a
     * holder that has left the list still receives updates.
     */
    override fun onAttached(context: Context) {
        setting.observeForever(vibrationObserver)
        setting.switch.observeForever(switchObserver)

        clContent.setOnClickListener(this)

        clContentChoose.setOnClickListener(this)

        sSwitch.setOnCheckedChangeListener(this)
    }

    override fun onDetached(context: Context) {
        clContent.setOnClickListener(null)

        clContentChoose.setOnClickListener(null)

        sSwitch.setOnCheckedChangeListener(null)

        setting.removeObserver(vibrationObserver)
        setting.switch.removeObserver(switchObserver)
    }

    override fun onClick(v: View?) {
        when (v) {
            clContent -> {
                // When vibration is on, a tap on the main row opens the selection screen. When it
                // is off, the tap asks the contract to turn vibration on.
                when (sSwitch.isChecked) {
                    true -> (context as? BaseActivity)?.let { activity -> activity.navigate<SelectionActivity>(SelectionActivity.ACTION_VIBRATION) }
                    else -> {
                        (context as? SettingVibration.VibrationContract)?.switchVibration(!sSwitch.isChecked)
                        // Reading the stored value back makes the switch show what was actually
                        // saved. If the context is not a VibrationContract, nothing is saved and
                        // the old value returns. A write that changes the state also fires
                        // onCheckedChanged.
                        sSwitch.isChecked = setting.switch.get()
                    }
                }
            }
            clContentChoose -> (context as? BaseActivity)?.let { activity -> activity.navigate<SelectionActivity>(SelectionActivity.ACTION_VIBRATION) }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView) {
            // This also runs on programmatic isChecked writes from onClick and switchObserver, so
            // the contract can receive a value that is already stored.
            sSwitch -> {
                (context as? SettingVibration.VibrationContract)?.switchVibration(isChecked)
                // Keep the switch in sync with the stored setting
                sSwitch.isChecked = setting.switch.get()
            }
        }
    }

    override fun onBind(context: Context) = Unit

    private val vibrationObserver: Observer<SettingVibration.Item> =
        Observer<SettingVibration.Item> {
            tvInfoChoose.text = getString(it.name, context)
            // The image is hidden when isPremium() is true. Both observers recompute it, so either
            // update keeps it current.
            ivBlockAdsChoose.visibility = if (setting.isPremium()) View.GONE else View.VISIBLE
        }

    private val switchObserver: Observer<Boolean?> =
        Observer<Boolean?> {
            // A null switch value counts as off. For example, null leaves the switch unchecked and
            // hides the choose row.
            sSwitch.isChecked = it ?: false
            clContentChoose.visibility = if (sSwitch.isChecked) View.VISIBLE else View.GONE
            ivBlockAdsChoose.visibility = if (setting.isPremium())  View.GONE else View.VISIBLE
        }

}
