/*
 * Runs each detection request on its own ThreadWavCalculator worker and reports the computed
 * values, plus whether they fall within the configured ranges, to a WavData callback. isDetect
 * creates a worker at the current sample rate, records it in mWavCalculators and starts it. The
 * worker delivers its result on its own thread, where the wrapper callback removes it from the
 * list, applies the range test and forwards everything to the caller's callback. The list lock is
 * this object, shared by isDetect, setSampleRate, interrupt and the removal in the wrapper.
 */
package su.telmetro.wavcalculator;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

public class ThreadDetectionAPI {
    private int mSampleRate = 22050;
    private WavData mCallback = null;
    private int mMinAmplitude = Integer.MIN_VALUE;
    private int mMaxAmplitude = Integer.MAX_VALUE;
    private Double mMinDecibel = Double.MIN_VALUE;
    private Double mMaxDecibel = Double.MAX_VALUE;
    private Double mMinFrequency = Double.MIN_VALUE;
    private Double mMaxFrequency = Double.MAX_VALUE;
    /**
     * Cap on tracked workers before the oldest are dropped; pruning runs only when the size
     * exceeds it, so after the add the list holds at most this value plus one.
     */
    private int mMaxCountSizeListWavCalculators = 1000;
    /**
     * Workers remove themselves on their own threads, so every use of the list holds this object's
     * lock.
     */
    private final List<ThreadWavCalculator> mWavCalculators = new ArrayList<>();

    public ThreadDetectionAPI() {

    }

    public ThreadDetectionAPI(int sampleRate) {
        this.mSampleRate = sampleRate;
    }

    public ThreadDetectionAPI(WavData callback) {
        this.mCallback = callback;
    }

    public ThreadDetectionAPI(int sampleRate, WavData callback) {
        this(sampleRate);
        this.mCallback = callback;
    }

    /**
     * Propagates to every worker still tracked, and each one clears its cached frequency.
     */
    public synchronized void setSampleRate(int sampleRate) {
        this.mSampleRate = sampleRate;
        for(ThreadWavCalculator threadWavCalculator: this.mWavCalculators) {
            threadWavCalculator.setSampleRate(sampleRate);
        }
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * Uses the callback given at construction; if none was given, the call is refused with
     * UnsupportedOperationException.
     */
    public void isDetect(byte[] bytes) {
        isDetect(bytes, mCallback);
    }

    public synchronized void isDetect(final byte[] bytes, final WavData callback) {
        if(callback == null) {
            // Refused on the caller's thread: thrown on a worker it would end the process.
            throw new UnsupportedOperationException("Not yet callback implemented");
        }
        if(mWavCalculators.size() > mMaxCountSizeListWavCalculators) {
            DriverManager.println("size audioCalculators = " + mWavCalculators.size());
            // Keeps the newest workers: e.g. with 1003 tracked and a cap of 1000, subList(0, 3)
            // selects the three oldest, which are interrupted and then removed.
            List<ThreadWavCalculator> subList = mWavCalculators.subList(0, mWavCalculators.size()-mMaxCountSizeListWavCalculators);
            for(ThreadWavCalculator threadWavCalculator: subList) {
                threadWavCalculator.interrupt();
            }
            mWavCalculators.removeAll(subList);
        }
        // The worker takes the sample rate current at this call; later setSampleRate calls reach
        // it only while it is still in the list.
        final ThreadWavCalculator threadWavCalculator = new ThreadWavCalculator(mSampleRate);
        mWavCalculators.add(threadWavCalculator);
        // setBytes loads the data and starts the thread, so the callback has to be passed here
        // rather than set afterwards.
        threadWavCalculator.setBytes(bytes, new ThreadWavCalculator.WavData() {
            @Override
            public void onProgress(Integer amplitude, Double decibel, Double frequency) {
                if(callback == null) {
                    // Not reached: isDetect refuses a null callback before the worker starts.
                    throw new UnsupportedOperationException("Not yet callback implemented");
                } else {
                    threadWavCalculator.interrupt();
                    // Runs on the worker thread, so it takes the list's lock.
                    synchronized (ThreadDetectionAPI.this) {
                        mWavCalculators.remove(threadWavCalculator);
                    }
                    // Bounds are read when the worker finishes, not when the request was made, so
                    // a setter called in between affects this result.
                    boolean isDetect = mMinAmplitude < amplitude && amplitude <= mMaxAmplitude
                            && mMinDecibel < decibel && decibel <= mMaxDecibel
                            && mMinFrequency < frequency && frequency <= mMaxFrequency;
                    callback.onProgress(amplitude, decibel, frequency, isDetect);
                }
            }
        });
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

    public int getMaxCountSizeListWavCalculators() {
        return mMaxCountSizeListWavCalculators;
    }

    public void setMaxCountSizeListWavCalculators(int mMaxCountSizeListWavCalculators) {
        this.mMaxCountSizeListWavCalculators = mMaxCountSizeListWavCalculators;
    }

    /**
     * Receives the results of a detection run.
     */
    public interface WavData {
        /**
         * Called with the calculated values of the audio data.
         *
         * @param amplitude calculated amplitude
         * @param decibel calculated decibel level
         * @param frequency calculated frequency
         * @param isDetect whether all values lie within the configured ranges
         */
        void onProgress(Integer amplitude, Double decibel, Double frequency, Boolean isDetect);
    }

    /**
     * Interrupts every tracked worker and forgets them; the wrapper's onProgress checks no
     * interrupt flag, so a worker that still reaches it reports to its callback as usual.
     */
    public synchronized void interrupt() {
        for(ThreadWavCalculator threadWavCalculator: mWavCalculators) {
            try {
                threadWavCalculator.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mWavCalculators.clear();
    }
}
