/*
 * Wraps an AudioCalculator and caches its amplitude, decibel and frequency for the current byte
 * buffer, computing each lazily on first request. setBytes and setSampleRate clear the caches they
 * invalidate, and the getters return MIN_VALUE sentinels instead of null when a calculation
 * failed.
 */
package su.telmetro.wavcalculator;

import su.telmetro.wavcalculator.utils.AudioCalculator;

public class WavCalculator {
    private final AudioCalculator mAudioCalculator;
    private Double mFrequency = null;
    private Integer mAmplitude = null;
    private Double mDecibel = null;

    public WavCalculator(AudioCalculator audioCalculator) {
        this.mAudioCalculator = audioCalculator;
    }

    public WavCalculator() {
        this(22050);
    }

    public WavCalculator(int sampleRate) {
        this(new AudioCalculator());
        this.mAudioCalculator.setSampleRate(sampleRate);
    }

    public void setSampleRate(int sampleRate) {
        this.mAudioCalculator.setSampleRate(sampleRate);
        // The frequency depends on the sample rate, so its cached value no longer holds.
        mFrequency = null;
    }

    public int getSampleRate() {
        return this.mAudioCalculator.getSampleRate();
    }

    public void setBytes(byte[] bytes) {
        try {
            mAudioCalculator.setBytes(bytes);
            // Caches are cleared only after AudioCalculator accepts the bytes; if its setBytes
            // throws, the old values stay in place.
            mFrequency = null;
            mAmplitude = null;
            mDecibel = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] getBytes() {
        return mAudioCalculator.getBytes();
    }

    public Integer getAmplitude() {
        try {
            if(mAmplitude == null) {
                mAmplitude = mAudioCalculator.getAmplitude();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Integer.MIN_VALUE marks a failed calculation; since the cache stays null, the next call
        // retries.
        return mAmplitude == null ? Integer.MIN_VALUE : mAmplitude;
    }

    public Double getDecibel() {
        if(mDecibel == null) {
            calculate();
        }
        return mDecibel == null ? Double.MIN_VALUE : mDecibel;
    }

    public Double getFrequency() {
        if(mFrequency == null) {
            calculate();
        }
        return mFrequency == null ? Double.MIN_VALUE : mFrequency;
    }

    /**
     * Computes frequency and decibel together; if getDecibel throws after getFrequency succeeded,
     * only mFrequency is cached and the next getDecibel call repeats both.
     */
    protected void calculate() {
        try {
            mFrequency = mAudioCalculator.getFrequency();
            mDecibel = mAudioCalculator.getDecibel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
