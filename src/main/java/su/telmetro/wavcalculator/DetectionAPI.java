/*
 * Checks whether a block of audio, analysed by the inherited WavCalculator, falls within
 * configurable amplitude, decibel and frequency ranges. Bytes are loaded with isDetect(byte[]) or
 * setBytes, and isDetect() then compares the inherited getters against the six bounds, each range
 * open below and closed above.
 */
package su.telmetro.wavcalculator;

import su.telmetro.wavcalculator.utils.AudioCalculator;

public class DetectionAPI extends WavCalculator {
    private int mMinAmplitude = Integer.MIN_VALUE;
    private int mMaxAmplitude = Integer.MAX_VALUE;
    private Double mMinDecibel = Double.MIN_VALUE;
    private Double mMaxDecibel = Double.MAX_VALUE;
    private Double mMinFrequency = Double.MIN_VALUE;
    private Double mMaxFrequency = Double.MAX_VALUE;

    public DetectionAPI() {
        super();
    }

    public DetectionAPI(int sampleRate) {
        super(sampleRate);
    }

    public DetectionAPI(AudioCalculator audioCalculator) {
        super(audioCalculator);
    }

    public boolean isDetect() {
        // A failed calculation returns Integer.MIN_VALUE or Double.MIN_VALUE, which equal the
        // default lower bounds, so the strict lower test rejects it; Double.MIN_VALUE is the
        // smallest positive double, so with default bounds a decibel or frequency must be above
        // zero, e.g. 0.0 fails.
        return mMinAmplitude < getAmplitude() && getAmplitude() <= mMaxAmplitude
                && mMinDecibel < getDecibel() && getDecibel() <= mMaxDecibel
                && mMinFrequency < getFrequency() && getFrequency() <= mMaxFrequency;
    }

    public boolean isDetect(byte[] bytes) {
        setBytes(bytes);
        return isDetect();
    }

    public int getMinAmplitude() {
        return mMinAmplitude;
    }

    public void setMinAmplitude(int mMinAmplitude) {
        this.mMinAmplitude = mMinAmplitude;
    }

    public int getMaxAmplitude() {
        return mMaxAmplitude;
    }

    public void setMaxAmplitude(int mMaxAmplitude) {
        this.mMaxAmplitude = mMaxAmplitude;
    }

    public Double getMinDecibel() {
        return mMinDecibel;
    }

    public void setMinDecibel(Double mMinDecibel) {
        this.mMinDecibel = mMinDecibel;
    }

    public Double getMaxDecibel() {
        return mMaxDecibel;
    }

    public void setMaxDecibel(Double mMaxDecibel) {
        this.mMaxDecibel = mMaxDecibel;
    }

    public Double getMinFrequency() {
        return mMinFrequency;
    }

    public void setMinFrequency(Double mMinFrequency) {
        this.mMinFrequency = mMinFrequency;
    }

    public Double getMaxFrequency() {
        return mMaxFrequency;
    }

    public void setMaxFrequency(Double mMaxFrequency) {
        this.mMaxFrequency = mMaxFrequency;
    }
}
