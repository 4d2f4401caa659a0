/*
 * A RecyclerView row for the melody setting, with the melody name and a volume slider. Observers
 * registered in onAttached copy the setting's item and volume into the views, and onDetached
 * removes them. A tap on either area opens SelectionActivity for melody choice, and slider moves
 * go to the hosting context's MelodyContract as an integer progress.
 */
package dradavex.whistlephonefinder.ui.screens.settings.items

import android.content.Context
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.setting.SettingMelody
import dradavex.whistlephonefinder.extensions.android.activity.BaseActivity
import dradavex.whistlephonefinder.extensions.android.activity.navigate
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter
import dradavex.whistlephonefinder.ui.activity.selection.SelectionActivity

class SettingsMelody(
    private val context: Context,
    itemView: View,
    private val setting: SettingMelody
): RecyclerViewAdapter.ItemHolder(itemView), View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    companion object {
        @JvmField
        val layout = R.layout.item_setting_melody
    }

    private var clContent: ConstraintLayout = itemView.findViewById(R.id.cl_content)
    private var clContentChoose: ConstraintLayout = itemView.findViewById(R.id.cl_content_choose)
    private var tvInfoChoose: TextView = itemView.findViewById(R.id.tv_info_choose)
    private var sbVolume: SeekBar = itemView.findViewById(R.id.sb_volume)

    /**
     * Splits the name at the first space. The first word is resolved through getString and the
     * rest is appended as is, so "tone 2" becomes the resolved "tone" plus " 2". With no space,
     * substringAfter returns the whole name, which equals it.name, so nothing is appended.
     */
    private val melodyObserver = Observer<SettingMelody.Item> {
        tvInfoChoose.text = getString(it.name.substringBefore(' '), context)
        it.name.substringAfter(' ').let { name ->
            if (name.isNotEmpty() && name != it.name) {
                tvInfoChoose.append(" $name")
            }
        }
    }

    /**
     * Volume is a fraction on a 0 to 100 slider scale. toInt truncates, so 0.5 gives 50 and 0.337
     * gives 33.
     */
    private val volumeObserver = Observer<Float> {
        sbVolume.progress = (it * 100).toInt()
    }

    override fun onAttached(context: Context) {
        setting.observeForever(melodyObserver)
        setting.volume.observeForever(volumeObserver)
        clContent.setOnClickListener(this)
        clContentChoose.setOnClickListener(this)
        sbVolume.setOnSeekBarChangeListener(this)
    }

    override fun onDetached(context: Context) {
        clContent.setOnClickListener(null)
        clContentChoose.setOnClickListener(null)
        sbVolume.setOnSeekBarChangeListener(null)
        setting.removeObserver(melodyObserver)
        setting.volume.removeObserver(volumeObserver)
    }

    override fun onClick(v: View) {
        when (v) {
            clContent, clContentChoose -> {
                (context as? BaseActivity)?.navigate<SelectionActivity>({
                    action = SelectionActivity.ACTION_MELODY
                })
            }
            else -> { }
        }
    }

    /**
     * fromUser is not checked, so progress set by volumeObserver is forwarded to setVolume as well
     * as drags.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (seekBar) {
            sbVolume -> {
                (context as? SettingMelody.MelodyContract)?.setVolume(progress)
            }
            else -> { }
        }
    }

    /**
     * Left empty because the interface requires it. Only progress changes matter here.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) { }

    override fun onStopTrackingTouch(seekBar: SeekBar) { }
}
