package app.codec.bytes;

import java.io.UnsupportedEncodingException;

/**
 * String/byte conversions by charset name. A null input gives a null result instead of throwing.
 */
public class StringBytes {
	/**
     * <p>
     * Converts the String to a byte array using UTF-8.
     * </p>
     *
     * @param string
     *                  the String to convert, may be null
     * @return the byte[] representation of the String or null
     * @throws IllegalStateException
     *                               if UTF-8 is not supported
     */
    public static byte[] getBytesUtf8(String string) {
        // Every Java platform must support UTF-8, so the IllegalStateException path is not
        // expected here.
        return getBytes(string, "UTF-8");
    }
    
    /**
     * <p>
     * Converts the String to a byte array using the specified character encoding.
     * </p>
     *
     * @param string
     *                  the String to convert, may be null
     * @param charset
     *                  the encoding string, not null
     * @return the byte[] representation of the String or null
     * @throws IllegalStateException
     *                               if the named charset is not supported
     */
    public static byte[] getBytes(String string, String charset) {
        // This check keeps a null string from reaching String.getBytes, which would throw.
        if (string == null) {
            return null;
        }
        try {
            return string.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            // The checked exception is rethrown as an unchecked IllegalStateException, so callers
            // need no throws clause.
            throw encodingError(charset, e);
        }
    }

    private static IllegalStateException encodingError(String charset,
    		UnsupportedEncodingException e) {
		// Only the text of e goes into the message, and e is not set as the cause.
		return new IllegalStateException(charset + ": " + e);
	}

	/**
     * Construct a new string from the supplied array of byte using the specified character encoding. This method directly simply create a new
     * string from source, but returns null if source is null.
     *
     * @param bytes
     *          the source array from which the string is to be instantiated
     * @param charset
     *          the character encoding to be used, cannot be null
     * 
     * @return The resulting string
     * 
     * @throws java.lang.IllegalStateException
     *           when charset is not supported
     */
    public static String newString(byte[] bytes, String charset) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            throw encodingError(charset, e);
        }
    }

    /**
     * Construct a new string from the supplied array of byte using UTF-8 character encoding. This method directly simply create a new
     * string from source, but returns null if source is null.
     * 
     * @param bytes
     *            the source array from which the string is to be instantiated
     *            
     * @return The resulting string
     * 
     * @throws java.lang.IllegalStateException
     *             if UTF-8 charset is not supported
     */
    public static String newStringUtf8(byte[] bytes) {
        // Every Java platform must support UTF-8, so in practice this only returns null for null
        // input.
        return newString(bytes, "UTF-8");
    }

}
