package su.telmetro.wavcalculator.utils;

/**
 * Amplitude, decibel level and dominant frequency of a buffer of 16-bit little-endian mono PCM.
 */
public class AudioCalculator {
    private int mSampleRate = 22050;
    private byte[] mBytes;

    public void setSampleRate(int sampleRate) {
        this.mSampleRate = sampleRate;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setBytes(byte[] bytes) {
        this.mBytes = bytes;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    /**
     * The largest absolute sample value of the buffer, 0 for silence.
     */
    public int getAmplitude() {
        int amplitude = 0;
        for (int i = 0; i + 1 < mBytes.length; i += 2) {
            amplitude = Math.max(amplitude, Math.abs(sample(i)));
        }
        return amplitude;
    }

    /**
     * The amplitude in decibels above one sample step: 0 for silence, about 90 at full scale.
     */
    public double getDecibel() {
        int amplitude = getAmplitude();
        return amplitude > 0 ? 20.0 * Math.log10(amplitude) : 0.0;
    }

    /**
     * The frequency in Hz of the strongest bin of the buffer's spectrum (Hann window, zero padded
     * to a power of two), refined by parabolic interpolation; 0 for silence.
     */
    public double getFrequency() {
        int count = mBytes.length / 2;
        int size = 1;
        while (size < count) {
            size <<= 1;
        }
        double[] re = new double[size];
        double[] im = new double[size];
        for (int i = 0; i < count; i++) {
            double window = count > 1 ? 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (count - 1)) : 1.0;
            re[i] = sample(2 * i) * window;
        }
        fft(re, im);
        double[] power = new double[size / 2 + 1];
        int peak = 0;
        for (int i = 1; i < power.length; i++) {
            power[i] = re[i] * re[i] + im[i] * im[i];
            if (power[i] > power[peak]) {
                peak = i;
            }
        }
        if (peak == 0) {
            return 0.0;
        }
        double shift = 0.0;
        if (peak + 1 < power.length) {
            double left = Math.sqrt(power[peak - 1]);
            double middle = Math.sqrt(power[peak]);
            double right = Math.sqrt(power[peak + 1]);
            double denominator = left - 2 * middle + right;
            if (denominator != 0) {
                shift = 0.5 * (left - right) / denominator;
            }
        }
        return (peak + shift) * mSampleRate / size;
    }

    private int sample(int index) {
        return (short) ((mBytes[index] & 0xff) | (mBytes[index + 1] << 8));
    }

    /**
     * In-place iterative radix-2 FFT; the length is a power of two.
     */
    private static void fft(double[] re, double[] im) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int length = 2; length <= n; length <<= 1) {
            double angle = -2 * Math.PI / length;
            double wRe = Math.cos(angle);
            double wIm = Math.sin(angle);
            for (int i = 0; i < n; i += length) {
                double curRe = 1.0;
                double curIm = 0.0;
                for (int k = 0; k < length / 2; k++) {
                    int a = i + k;
                    int b = a + length / 2;
                    double vRe = re[b] * curRe - im[b] * curIm;
                    double vIm = re[b] * curIm + im[b] * curRe;
                    re[b] = re[a] - vRe;
                    im[b] = im[a] - vIm;
                    re[a] += vRe;
                    im[a] += vIm;
                    double nextRe = curRe * wRe - curIm * wIm;
                    curIm = curRe * wIm + curIm * wRe;
                    curRe = nextRe;
                }
            }
        }
    }
}
