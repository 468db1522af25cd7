/*
 * Plain holder for an offset and a delay in milliseconds plus a timestamp, which stays 0 unless
 * the three-argument constructor or a caller sets it.
 */
package app.capture;

public final class NtpSample {
    public long timestamp;
    public int offsetMs;
    public int delayMs;

    public NtpSample(int offsetMs, int delayMs) {
        this.offsetMs = offsetMs;
        this.delayMs = delayMs;
    }

    public NtpSample(int offsetMs, long timestamp, int delayMs) {
        this.offsetMs = offsetMs;
        this.delayMs = delayMs;
        this.timestamp = timestamp;
    }

    public NtpSample() {
    }
}
