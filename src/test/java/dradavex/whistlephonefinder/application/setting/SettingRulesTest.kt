package dradavex.whistlephonefinder.application.setting

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import dradavex.whistlephonefinder.AppTest
import dradavex.whistlephonefinder.application.config.VIBRATIONS
import dradavex.whistlephonefinder.application.model.Premium
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.util.zip.CRC32

class SettingRulesTest : AppTest() {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
    private val data = SettingSharedPreferences(prefs)

    /** A new SettingVibration on "data", as after a restart, unpaid, with the config's locked modes. */
    private fun vibration() = SettingVibration(VIBRATIONS.map { it.copy(premium = Premium.STEP1) }, data, SettingPremium(Premium.STEP2), CRC32())

    /** Observes [liveData] while [block] runs, so that its value is saved when the observer leaves. */
    private fun <T> LiveData<T>.observed(block: () -> Unit) {
        val observer = Observer<T> {}
        observeForever(observer)
        block()
        removeObserver(observer)
    }

    private fun storeUnlock(name: String, millis: Long) {
        val crc32 = CRC32()
        crc32.update("${SettingVibration::class.java.name}.Item[$name]".toByteArray())
        data[crc32.value.toString()] = millis.toString()
    }

    @Test
    fun lockedItemIsUnlockedForSevenDays() {
        val first = vibration()
        val item = first.items[0]
        assertFalse(first.isPremium(item))
        assertTrue(first.setPremium(item))
        assertTrue(first.isPremium(item))

        val restarted = vibration()
        assertTrue(restarted.isPremium(restarted.items[0]))
        assertFalse(restarted.isPremium(restarted.items[1]))

        val day = 24 * 60 * 60 * 1000L
        storeUnlock(item.name, System.currentTimeMillis() - 8 * day)
        assertFalse(vibration().let { it.isPremium(it.items[0]) })
        storeUnlock(item.name, System.currentTimeMillis() + day)
        assertFalse(vibration().let { it.isPremium(it.items[0]) })
    }

    @Test
    fun switchesAndChosenItemsComeBackFromData() {
        val first = vibration()
        first.switch.observed { first.switch.value = true }
        first.observed { assertTrue(first.setValue(first.items[2].name)) }
        assertTrue(vibration().switch.get())
        assertEquals(first.items[2].name, vibration().get().name)

        first.switch.observed { first.switch.value = false }
        assertEquals("-1", prefs.getString("vswitch", null))
        assertFalse(vibration().switch.get())
    }

    @Test
    fun outOfRangeValuesAndUnknownItemsAreRefused() {
        val sensitivity = SettingSensitivity(data)
        sensitivity.observed {
            sensitivity.value = 0.3f
            sensitivity.value = 1.5f
            sensitivity.value = -0.1f
        }
        assertEquals(0.3f, SettingSensitivity(data).get())

        val setting = vibration()
        setting.observed {
            assertFalse(setting.setValue("unknown"))
            setting.setValue(SettingVibration.Item("unknown", 0, longArrayOf(0), intArrayOf(0)))
        }
        assertEquals(setting.items[0], setting.get())
    }
}
