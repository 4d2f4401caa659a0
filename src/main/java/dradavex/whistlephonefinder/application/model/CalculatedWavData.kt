package dradavex.whistlephonefinder.application.model

import dradavex.whistlephonefinder.application.recorder.RecorderContract

/**
 * Result of analysing one chunk of recorded audio; amplitude, decibel and frequency stay null when
 * not computed, and detect defaults to true.
 */
data class CalculatedWavData(
    //записанные данные
    val waveData: WavData,
    //амплитуда
    val amplitude: Int? = null,
    //громкость в децибелах
    val decibel: Double? = null,
    //частота
    val frequency: Double? = null,
    //распознан ли сигнал
    val detect: Boolean = true
) : RecorderContract.LogData
