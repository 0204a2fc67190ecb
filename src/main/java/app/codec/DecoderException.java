package app.codec;

/**
 * A checked exception, so every method that throws it must declare it.
 */
public class DecoderException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
     * Creates a new instance with the given detail message.
     * 
     * @param message
     *                  The detail message
     */
    public DecoderException(String message) {
    	super(message);
    }
}
