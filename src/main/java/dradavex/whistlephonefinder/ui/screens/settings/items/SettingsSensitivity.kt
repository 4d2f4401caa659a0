/*
 * A settings row whose seek bar shows a sensitivity stored as a fraction, multiplied by 100 for
 * the bar. While the row is attached, a live-data observer pushes the setting into the bar. User
 * moves go to the hosting context when it implements SensitivityContract. The touch flag stops
 * forwarding while the code itself sets the progress, so neither the observer nor the end-of-drag
 * resync sends a value back. onDetached removes both the listener and the observer.
 */
package dradavex.whistlephonefinder.ui.screens.settings.items

import android.content.Context
import android.view.View
import android.widget.SeekBar

import androidx.lifecycle.Observer

import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.setting.SettingSensitivity
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter

class SettingsSensitivity(private val context: Context, itemView: View, private val setting: SettingSensitivity) : RecyclerViewAdapter.ItemHolder(itemView), SeekBar.OnSeekBarChangeListener {
    companion object { @JvmField val layout = R.layout.item_setting_sensitivity }
    private var sbVolume: SeekBar = itemView.findViewById(R.id.sb_volume)
    /**
     * False only while the progress is being set in code; onProgressChanged checks it before
     * forwarding.
     */
    private var touch = true

    // Sync the seek bar with the setting without reporting the change back
    private val sensitivityObserver = Observer<Float> {
        touch = false
        // A setting of 0.35 becomes progress 35; toInt truncates, so 0.357 also shows 35.
        sbVolume.progress = (100 * it).toInt()
        touch = true
    }

    // Attach data loading listeners
    override fun onAttached(context: Context) {
        setting.observeForever(sensitivityObserver)
        sbVolume.setOnSeekBarChangeListener(this)
    }

    // Remove data loading listeners
    override fun onDetached(context: Context) {
        // Clear the listener first, so no progress change is forwarded after the row detaches.
        sbVolume.setOnSeekBarChangeListener(null)
        setting.removeObserver(sensitivityObserver)
    }

    // Handle onProgressChanged events
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when {
            seekBar == sbVolume && touch -> (context as? SettingSensitivity.SensitivityContract)?.setSensitivity(progress)
            else -> {}
        }
    }

    // Handle onStartTrackingTouch events
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    // Handle onStopTrackingTouch events
    override fun onStopTrackingTouch(seekBar: SeekBar?) = when (seekBar) {
        sbVolume -> {
            touch = false
            // When a drag ends, reset the bar to the stored value so it shows what the context
            // actually saved.
            sbVolume.progress = (100 * setting.get()).toInt()
            touch = true
        }
        else -> {}
    }
}
