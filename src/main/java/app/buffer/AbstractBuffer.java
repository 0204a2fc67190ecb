/*
 * Keeps a default byte order, which must not be null, and sends the one-argument newBuffer to the
 * two-argument form with that order.
 */
package app.buffer;

import java.nio.ByteOrder;

/**
 * Abstract-ByteBuf
 * {@link BufferFactory}
 */
public abstract class AbstractBuffer implements BufferFactory {

	/**
	 * Byte-Order
	 */
	private final ByteOrder defaultOrder;

	protected AbstractBuffer(ByteOrder defaultOrder) {
		if (defaultOrder == null) {
			throw new NullPointerException("defaultOrder");
		}
		this.defaultOrder = defaultOrder;
	}
	
	@Override
	public ByteBuf newBuffer(int capacity) {
		return newBuffer(order(), capacity);
	}

	@Override
	public ByteOrder order() {
		return defaultOrder;
	}
}
