/*
 * Converts between Unix milliseconds and NTP's 64-bit timestamp, which is 32 bits of seconds since
 * 1900 plus a 32-bit binary fraction. It also derives a corrected time from a set of exchange
 * times. readTimestamp inverts writeTimestamp except for the lowest fraction byte.
 */
package app.capture;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class NtpPacket {
    public final AtomicLong localTimestamp = new AtomicLong();
    public final AtomicLong correctedTime = new AtomicLong();
    public final AtomicBoolean synced = new AtomicBoolean(false);

    /**
     * Fills bytes 40–47, so arr needs at least 48 bytes. Example: time=1500 gives seconds 1 and
     * fraction 500·2^32/1000 = 0x80000000, so bytes 44–46 become 0x80, 0x00, 0x00.
     */
    public static void writeTimestamp(byte[] arr, long time) {
        long seconds = time / 1000;
        long milliseconds = time - (seconds * 1000);
        // 2208988800 seconds lie between the NTP epoch (1900) and the Unix epoch (1970).
        final long ntpSeconds = seconds + 2208988800L;
        arr[40] = (byte) (ntpSeconds >> 24);
        arr[41] = (byte) (ntpSeconds >> 16);
        arr[42] = (byte) (ntpSeconds >> 8);
        arr[43] = (byte) (ntpSeconds >> 0);
        long fraction = milliseconds * 4294967296L / 1000L;
        arr[44] = (byte) (fraction >> 24);
        arr[45] = (byte) (fraction >> 16);
        arr[46] = (byte) (fraction >> 8);
        arr[47] = (byte) (Math.random() * 255.0);
    }

    /**
     * Reads eight bytes at offset i. Example: seconds 2208988801 and fraction 0x80000000 give
     * 1·1000 + 500 = 1500 ms.
     */
    public static long readTimestamp(int i, byte[] bytes) {
        long seconds = readUInt32(bytes, i);
        long fraction = readUInt32(bytes, i + 4);
        long time = (seconds - 2208988800L) * 1000L;
        return time + ((fraction * 1000L) / 4294967296L);
    }

    public static long readUInt32(byte[] bytes, int i) {
        // Masking with 0xFF stops negative bytes from sign-extending.
        int b0 = bytes[i] & 0xFF;
        int b1 = bytes[i + 1] & 0xFF;
        int b2 = bytes[i + 2] & 0xFF;
        int b3 = bytes[i + 3] & 0xFF;
        return ((long) b0 << 24) + ((long) b1 << 16) + ((long) b2 << 8) + ((long) b3);
    }

    /**
     * Needs at least eight elements. Example: arr 100, 160, 200, 180 gives (20 + 60)/2 + 180 =
     * 220. synced is not touched here.
     */
    public final void computeOffset(long[] arr) {
        AtomicLong timeDiff = this.correctedTime;
        long currentTime = arr[1] - arr[0];
        long remoteTime = arr[2];
        long currentRemoteTime = arr[3];
        timeDiff.set(((remoteTime - currentRemoteTime) + currentTime) / 2L + currentRemoteTime);
        this.localTimestamp.set(arr[7]);
    }
}
