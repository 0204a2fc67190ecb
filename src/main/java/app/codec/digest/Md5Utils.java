package app.codec.digest;

import app.codec.bytes.Hex;
import app.codec.bytes.StringBytes;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5
 */
public class Md5Utils {
	/**
     * Converts a String to bytes using the UTF8 character encoding
     * 
     * @param data
     *            input String
     * 
     * @return The converted byte array
     */
    private static byte[] utf8Bytes(String data) {
        return StringBytes.getBytesUtf8(data);
    }
    	
    /**
     * Gets a Message Digest for the requested algorithm.
     *
     * @param name
     *            name of the algorithm, see {@link MessageDigest#getInstance(String)}
     * @return a Message Digest for the specified algorithm
     * @throws RuntimeException
     *             thrown when a {@link NoSuchAlgorithmException} is caught
     */
    static MessageDigest getDigest(String name) {
        try {
            // getInstance returns a new MessageDigest on each call, so concurrent callers share no
            // digest state.
            return MessageDigest.getInstance(name);
        } catch (final NoSuchAlgorithmException e) {
            // Only the message is kept, and the checked exception becomes an unchecked
            // RuntimeException.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Calculates the MD5 digest and returns the value as a 16 element <code>byte[]</code>.
     *
     * @param data
     *            Data to digest
     * @return MD5 digest
     */
    public static byte[] md5Bytes(final String data) {
        // A null string turns into a null array here, and MessageDigest.digest does not accept
        // null.
        return digest2(utf8Bytes(data));
    }
    
    /**
     * Calculates the MD5 digest and returns the value as a hex string.
     *
     * @param data
     *            Data to digest
     * @return MD5 digest as a hex string
     */
    public static String md5Hex(final String data) {
        return Hex.encodeHex(md5Bytes(data));
    }

    /**
     * Gets the MD5 MessageDigest.
     *
     * @return the MD5 MessageDigest
     * @throws RuntimeException
     *             when a {@link java.security.NoSuchAlgorithmException} is caught.
     */
    private static MessageDigest md5Digest() {
        // Every Java platform must provide MD5, so the RuntimeException from getDigest is not
        // expected for this name.
        return getDigest("MD5");
    }

    /**
     * Calculates the MD5 digest and returns the value as a 16 element <code>byte[]</code>.
     *
     * @param data
     *            Data to digest
     * @return MD5 digest
     * @throws RuntimeException
     *             when a {@link java.security.NoSuchAlgorithmException} is caught, i.e if there is no MD5 algorithm available.
     *
     */
    public static byte[] digest2(final byte[] data) {
        // Each call gets its own digest instance, and digest() finishes the hash in a single step.
        return md5Digest().digest(data);
    }
}
