/*
 * Wires recording through Koin. The default AudioRecordSetting is passed through convert to build
 * a StandardRecorder. That recorder is wrapped in a ThreadDetectionRecorder, then in Recorders,
 * which is bound as the library's RecorderContract.Recorder. The application's Recorder singleton
 * combines that library recorder with SettingSensitivity and is bound to the application's own
 * RecorderContract.Recorder.
 */
package dradavex.whistlephonefinder.application.di

import dradavex.whistlephonefinder.application.config.WHISTLING_DEFAULT_SETTING
import dradavex.whistlephonefinder.application.model.AudioRecordSetting
import dradavex.whistlephonefinder.application.recorder.convert.Recorder
import dradavex.whistlephonefinder.application.recorder.convert.convert
import dradavex.whistlephonefinder.application.setting.SettingSensitivity
import org.koin.dsl.bind
import org.koin.dsl.module
import su.telmetro.recorder.RecorderContract
import su.telmetro.recorder.recorders.Recorders
import su.telmetro.recorder.recorders.StandardRecorder
import su.telmetro.recorder_use_wavcalculator.ThreadDetectionRecorder

val recordersModule = module {
    factory { StandardRecorder(convert(AudioRecordSetting())) }
    factory<ThreadDetectionRecorder> { ThreadDetectionRecorder(get<StandardRecorder>()) }
    factory { Recorders(get<ThreadDetectionRecorder>()) } bind RecorderContract.Recorder::class

    single<Recorder> {
        Recorder(get<RecorderContract.Recorder>(), get<SettingSensitivity>())
            .apply {
                // Because WHISTLING_DEFAULT_SETTING is applied while the single is created, every
                // consumer receives the recorder already configured.
                setSetting(WHISTLING_DEFAULT_SETTING)
            }
    } bind dradavex.whistlephonefinder.application.recorder.RecorderContract.Recorder::class
}
