/*
 * Opens SelectionActivity with each list action and checks the RecyclerView rows it shows: melody
 * categories with back navigation, vibration modes locked behind an ad, themes, and an unknown
 * action. launch sets the action on the intent and starts the activity through AppTest.start.
 * row() lays the list out at 360x2000 before looking up a holder, so every position has one.
 */
package dradavex.whistlephonefinder.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import dradavex.whistlephonefinder.AppTest
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.setting.SettingTheme
import dradavex.whistlephonefinder.application.setting.SettingVibration
import dradavex.whistlephonefinder.ui.activity.selection.SelectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The selection lists, tall enough that every row is laid out. */
@Config(qualifiers = "w360dp-h2000dp")
class SelectionActivityTest : AppTest() {
    /**
     * The idle() after start lets the list fill before the first assertion reads its adapter.
     */
    private fun launch(action: String) =
        start(Robolectric.buildActivity(SelectionActivity::class.java, Intent(app, SelectionActivity::class.java).setAction(action)))
            .also { idle() }

    private val SelectionActivity.rows get() = findViewById<RecyclerView>(R.id.rv_content)

    private fun SelectionActivity.row(position: Int): View {
        // Measure and layout run on every call because clicks swap the adapter's contents, and
        // holders exist only after a layout pass. The !! below fails the test if a position still
        // has none.
        rows.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 360, 2000)
        return rows.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Reads tv_title from every row in adapter order, laying the list out once per row.
     */
    private fun SelectionActivity.titles() = (0 until rows.adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.tv_title).text.toString() }

    @Test
    fun melodiesOpenTheirCategoryAndBackReturns() {
        val activity = launch(SelectionActivity.ACTION_MELODY)
        // The top list has 7 categories, and row 0 opens one holding three melodies.
        assertEquals(7, activity.rows.adapter!!.itemCount)
        activity.row(0).performClick()
        idle()
        assertEquals(listOf("Melody 1", "Melody 1 1", "Melody 1 2"), activity.titles())
        activity.onBackPressed()
        idle()
        assertEquals(7, activity.rows.adapter!!.itemCount)

        // Two categories open: back returns to the first, then to the top list.
        activity.setCategory("sound0")
        activity.setCategory("sound1")
        activity.onBackPressed()
        idle()
        assertEquals("Melody 1", activity.titles()[0])
        activity.onBackPressed()
        idle()
        assertEquals(7, activity.rows.adapter!!.itemCount)
    }

    @Test
    fun unlockedModeIsChosenAndLockedOneOffersAnAd() {
        val setting = koin<SettingVibration>()
        val activity = launch(SelectionActivity.ACTION_VIBRATION)
        assertEquals(3, activity.rows.adapter!!.itemCount)
        // Row 1 is items[1]. It is locked, so the selection stays items[0] and the
        // connecting_error toast shows.
        activity.row(1).performClick()
        idle()
        assertEquals(setting.items[0], setting.get())
        assertEquals(activity.getString(R.string.connecting_error), ShadowToast.getTextOfLatestToast())

        // setPremium unlocks only this item; the next click then selects it with no idle needed.
        setting.setPremium(setting.items[1])
        activity.row(1).performClick()
        assertEquals(setting.items[1], setting.get())
    }

    @Test
    fun themeIsAppliedAndKept() {
        val activity = launch(SelectionActivity.ACTION_THEME)
        assertEquals(2, activity.rows.adapter!!.itemCount)
        // Theme rows act through their btn_choose, not the row. Choosing row 1 sets night mode on
        // and stores Theme Black.
        activity.row(1).findViewById<View>(R.id.btn_choose).performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("Theme Black", koin<SettingTheme>().get().name)
    }

    @Test
    fun unknownActionThrows() {
        // An action with no list behind it makes launch throw a NullPointerException.
        assertThrows(NullPointerException::class.java) { launch("unknown") }
    }
}
