/*
 * Adapts the wavcalculator DetectionAPI to the recorder's Detection contract. The setting property
 * maps keyed IntSetting and DoubleSetting values onto the wrapped calculator's thresholds and
 * sample rate, and reads the six thresholds back. isDetect passes each WavData chunk's bytes to
 * the calculator. It then reads amplitude, decibel and frequency straight away, so the callback
 * gets the values for that same chunk.
 */
package su.telmetro.recorder_use_wavcalculator.api

import su.telmetro.recorder.DetectionContract
import su.telmetro.recorder.RecorderContract
import su.telmetro.recorder.model.AudioRecordSetting
import su.telmetro.recorder.model.CalculatedWavData
import su.telmetro.recorder.model.DoubleSetting
import su.telmetro.recorder.model.IntSetting
import su.telmetro.recorder.model.WavData
import su.telmetro.recorder_use_wavcalculator.MAX_AMPLITUDE
import su.telmetro.recorder_use_wavcalculator.MAX_DECIBEL
import su.telmetro.recorder_use_wavcalculator.MAX_FREQUENCY
import su.telmetro.recorder_use_wavcalculator.MIN_AMPLITUDE
import su.telmetro.recorder_use_wavcalculator.MIN_DECIBEL
import su.telmetro.recorder_use_wavcalculator.MIN_FREQUENCY
import su.telmetro.recorder_use_wavcalculator.SAMPLE_RATE
import su.telmetro.recorder_use_wavcalculator.TAG

open class DetectionAPI(override var detectionCallback: DetectionContract.DetectionCallback? = null) : DetectionContract.Detection{
    /**
     * This holds every threshold and the last chunk's measurements. The subclass uses it too, so
     * its state carries over between calls.
     */
    protected val detectionAPI = su.telmetro.wavcalculator.DetectionAPI()

    override var setting: List<RecorderContract.RecorderSetting>?
        get() {
            val settings = ArrayList<RecorderContract.RecorderSetting>()
            settings.add(IntSetting(MIN_AMPLITUDE, detectionAPI.minAmplitude))
            settings.add(IntSetting(MAX_AMPLITUDE, detectionAPI.maxAmplitude))

            settings.add(DoubleSetting(MIN_DECIBEL, detectionAPI.minDecibel))
            settings.add(DoubleSetting(MAX_DECIBEL, detectionAPI.maxDecibel))

            settings.add(DoubleSetting(MIN_FREQUENCY, detectionAPI.minFrequency))
            settings.add(DoubleSetting(MAX_FREQUENCY, detectionAPI.maxFrequency))
            return if (settings.size>0) settings.toList() else null
        }
        set(settings) {
            // Only the last AudioRecordSetting is used; a SAMPLE_RATE IntSetting applied below
            // overrides it.
            settings?.filterIsInstance<AudioRecordSetting>()?.lastOrNull()?.let { setting ->
                detectionAPI.sampleRate = setting.sampleRate
            }
            // Keys without the TAG prefix are dropped here. TAG keys that no when branch names
            // have no effect.
            settings?.filterIsInstance<IntSetting>()?.filter { it.key.startsWith(TAG) }?.forEach { setting ->
                when (setting.key) {
                    // A null value widens the bound to its extreme: Int.MIN_VALUE for a minimum
                    // and Int.MAX_VALUE for a maximum.
                    MIN_AMPLITUDE -> detectionAPI.minAmplitude = setting.data?:Int.MIN_VALUE
                    MAX_AMPLITUDE -> detectionAPI.maxAmplitude = setting.data?:Int.MAX_VALUE

                    // A null sample rate leaves the current rate unchanged, including one just
                    // taken from an AudioRecordSetting.
                    SAMPLE_RATE -> setting.data?.let { detectionAPI.sampleRate = it }
                }
            }
            settings?.filterIsInstance<DoubleSetting>()?.filter { it.key.startsWith(TAG) }?.forEach { setting ->
                when (setting.key) {
                    MAX_FREQUENCY -> detectionAPI.maxFrequency = setting.data?:Double.MAX_VALUE
                    MIN_FREQUENCY -> detectionAPI.minFrequency = setting.data?:Double.MIN_VALUE

                    MIN_DECIBEL -> detectionAPI.minDecibel = setting.data?:Double.MIN_VALUE
                    MAX_DECIBEL -> detectionAPI.maxDecibel = setting.data?:Double.MAX_VALUE
                }
            }
        }

    /**
     * Nothing is computed when there is no callback or when log is not WavData.
     */
    override fun isDetect(log: RecorderContract.LogData) {
        if (detectionCallback != null && log is WavData) {
            val detect = detectionAPI.isDetect(log.bytes)
            detectionCallback?.onProgress(CalculatedWavData(log, detectionAPI.amplitude, detectionAPI.decibel, detectionAPI.frequency, detect))
        }
    }

    /**
     * Detection runs synchronously inside isDetect, so there is no pending work to stop.
     */
    override fun interrupt() {}
}
