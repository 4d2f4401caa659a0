/*
 * Computes the amplitude, decibel and frequency of one byte buffer on a separate thread and hands
 * them to a WavData callback. Loading bytes through either setBytes starts the thread, so an
 * instance serves one buffer: a second setBytes calls start() again, which Thread rejects with
 * IllegalThreadStateException.
 */
package su.telmetro.wavcalculator;

public class ThreadWavCalculator extends Thread {
    private final WavCalculator mWavCalculator;
    private WavData mCallback = null;

    public ThreadWavCalculator(WavCalculator wavCalculator) {
        this.mWavCalculator = wavCalculator;
    }

    public ThreadWavCalculator() {
        this(new WavCalculator());
    }

    public ThreadWavCalculator(WavData callback) {
        this();
        this.mCallback = callback;
    }

    public ThreadWavCalculator(int sampleRate) {
        this(new WavCalculator(sampleRate));
    }

    public ThreadWavCalculator(int sampleRate, WavData callback) {
        this(sampleRate);
        this.mCallback = callback;
    }

    public ThreadWavCalculator(WavCalculator wavCalculator, WavData callback) {
        this(wavCalculator);
        this.mCallback = callback;
    }

    public void setBytes(byte[] bytes) {
        this.mWavCalculator.setBytes(bytes);
        start();
    }

    /**
     * The callback is stored before start(), so run sees it.
     */
    public void setBytes(byte[] bytes, WavData callback) {
        this.mCallback = callback;
        this.mWavCalculator.setBytes(bytes);
        start();
    }

    public byte[] getBytes() {
        return mWavCalculator.getBytes();
    }

    public void setSampleRate(int sampleRate) {
        this.mWavCalculator.setSampleRate(sampleRate);
    }

    public int getSampleRate() {
        return mWavCalculator.getSampleRate();
    }

    @Override
    public void run() {
        // Without a callback the exception is thrown on this worker thread, not to the caller of
        // setBytes.
        if(mCallback == null) {
            throw new UnsupportedOperationException("Not yet callback implemented");
        } else {
            // getDecibel fills both decibel and frequency through WavCalculator.calculate, so
            // getFrequency then reads the cached value; failures arrive as MIN_VALUE sentinels
            // rather than exceptions.
            mCallback.onProgress(mWavCalculator.getAmplitude(), mWavCalculator.getDecibel(), mWavCalculator.getFrequency());
        }
    }

    /**
     * Receives the values calculated on the worker thread.
     */
    interface WavData {
        /**
         * Called with the calculated values of the audio data.
         *
         * @param amplitude calculated amplitude
         * @param decibel calculated decibel level
         * @param frequency calculated frequency
         */
        void onProgress(Integer amplitude, Double decibel, Double frequency);
    }
}
