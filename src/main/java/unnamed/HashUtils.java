/*
 * Hashes a string's UTF-8 bytes with one shared MessageDigest and renders the result as hex text,
 * two characters per byte, looked up in HEX_CHARS.
 */
package unnamed;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
    public static final MessageDigest DIGEST;

    static {
        MessageDigest digest = null;

        // If the algorithm is unavailable, DIGEST stays null and hexDigest returns an empty string
        // for every input.
        try {
            digest = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException ignore) {
        }

        DIGEST = digest;
    }

    public static String hexDigest(String string) {
        return !TextUtils.isEmpty(string) && DIGEST != null ? hexString(digest(string.getBytes(Charset.forName("UTF-8")))) : "";
    }

    /**
     * Synchronized because the single shared MessageDigest keeps internal state between calls.
     */
    private static synchronized byte[] digest(byte[] array) {
        return DIGEST.digest(array);
    }

    private static String hexString(byte[] bytes) {
        if (bytes != null && bytes.length != 0) {
            char[] result = new char[bytes.length << 1];

            int i = 0;
            for (byte value : bytes) {
                // Masking before shifting discards sign extension, so a negative byte such as 0xAB
                // still yields index 10 here and 11 from the low nibble.
                result[i++] = HEX_CHARS[(value & 0xF0) >> 4];
                result[i++] = HEX_CHARS[value & 0xF];
            }

            return new String(result);
        } else {
            return null;
        }
    }

    public static final char[] HEX_CHARS = new char[] {
    };
}
