package app.codec;

/**
 * A checked exception, so every method that throws it must declare it.
 */
public class EncoderException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
     * Creates a new instance with the given detail message.
     * 
     * @param message
     *                  The detail message
     */
    public EncoderException(String message) {
    	super(message);
    }
}
