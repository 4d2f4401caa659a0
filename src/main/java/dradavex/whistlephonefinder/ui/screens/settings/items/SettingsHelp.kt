/*
 * A settings row with a single tap target that sends the main activity back to the splash
 * destination. The bundle marks the visit as a tutorial-steps viewing.
 */
package dradavex.whistlephonefinder.ui.screens.settings.items

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.config.SCREEN_STATUS
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter
import dradavex.whistlephonefinder.ui.activity.main.MainActivity
import dradavex.whistlephonefinder.ui.screens.splash.SPLASH_TYPE_STEPS_NOT_SAVE

/**
 * Help row; a tap opens the tutorial steps, without saving their progress.
 */
class SettingsHelp(itemView: View): RecyclerViewAdapter.ItemHolder(itemView) {

    companion object {
        @JvmField
        val layout = R.layout.item_setting_help
    }

    private var clContent: ConstraintLayout = itemView.findViewById(R.id.cl_content)

    /**
     * The listener is set in onBind and captures the bind-time context. A tap does nothing unless
     * that context is a MainActivity.
     */
    override fun onBind(context: Context) {
        clContent.setOnClickListener {
            (context as? MainActivity)?.navigate(
                destination = R.id.nav_splash,
                bundle = Bundle().apply { putInt(SCREEN_STATUS, SPLASH_TYPE_STEPS_NOT_SAVE) }
            )
        }
    }
}
