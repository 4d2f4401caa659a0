package dradavex.whistlephonefinder.application

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import dradavex.whistlephonefinder.AppTest
import dradavex.whistlephonefinder.application.model.DetectionSetting
import dradavex.whistlephonefinder.application.model.DoubleSetting
import dradavex.whistlephonefinder.application.recorder.RecorderContract
import dradavex.whistlephonefinder.application.recorder.convert.Recorder
import dradavex.whistlephonefinder.application.setting.SettingPremium
import dradavex.whistlephonefinder.application.setting.SettingSensitivity
import dradavex.whistlephonefinder.application.setting.SettingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin

class AppStartTest : AppTest() {
    private val koin get() = GlobalContext.get()

    private fun detection(recorder: Recorder): Pair<Double?, Int> {
        val settings = recorder.getSetting()!!
        return Pair(
            settings.filterIsInstance<DoubleSetting>().single { it.key == "DetectionAPI.WavCalculator.minDecibel" }.data,
            settings.filterIsInstance<DetectionSetting>().single().timeIntervalMillis
        )
    }

    @Test
    fun appStartsKoinWithTheRecorderChainAndTheSettings() {
        assertTrue(app is App)
        val recorder = koin.get<RecorderContract.Recorder>()
        assertTrue(recorder is Recorder)
        // WHISTLING_DEFAULT_SETTING reached the detection chain.
        assertEquals(Pair(10.0, 400), detection(recorder as Recorder))
        assertFalse(koin.get<SettingService>().get())
        assertFalse(koin.get<SettingPremium>().isPremium())
    }

    @Test
    fun sensitivityChangesTheDetectionWhilePrepared() {
        val recorder = koin.get<Recorder>()
        val sensitivity = koin.get<SettingSensitivity>()
        recorder.prepare()
        sensitivity.value = 0.25f
        assertEquals(Pair(47.5, 500), detection(recorder))

        recorder.stopRecording()
        sensitivity.value = 0.75f
        assertEquals(Pair(47.5, 500), detection(recorder))
    }

    @Test
    fun storedThemeIsAppliedAtStart() {
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("theme", "Theme Black").commit()
        stopKoin()
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
