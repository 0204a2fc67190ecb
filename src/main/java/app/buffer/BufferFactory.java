package app.buffer;

import java.nio.ByteOrder;

/**
 * ByteBuf Factory
 */
public interface BufferFactory {

	/**
	 * Default ByteOrder Buffer
	 * @return ByteBuf
	 */
	ByteBuf newBuffer(int capacity);
	
	/**
	 * Custom ByteOrder Buffer
	 * @return ByteBuf
	 */
	ByteBuf newBuffer(ByteOrder order, int capacity);
	
	/**
	 * @return the default ByteOrder
	 */
	ByteOrder order();
	
}
