/*
 * Declares a byte buffer read and written at explicit indices, with a reader index and a writer
 * index for sequential reads and writes. Views such as subBuffer, slice and duplicate sit beside
 * NIO ByteBuffer conversions and copies. Buffers can be compared with one another through
 * Comparable.
 */
package app.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Byte-Buffer
 * 
 *   index read/write
 */
public interface ByteBuf extends Comparable<ByteBuf> {

	/**
	 * Capacity
	 */
	int capacity();
	
	/**
	 * Max-Capacity
	 */
	int maxCapacity();
	
	/**
	 * Byte order
	 */
	ByteOrder order();
	
	boolean isDirect();
	
    void ensureWritable(int minWritableBytes);
	
	/**
	 * {@link ByteBuffer}
	 */
	ByteBuffer toByteBuffer();
	
	boolean hasArray();
	
	/**
	 * Sub-Buffer
	 */
	ByteBuf subBuffer(int index, int length);
	
	ByteBuf slice();
	
	/**
	 * Duplicate Buffer
	 * 
	 * readerIndex/writerIndex are carried over.
	 */
	ByteBuf duplicate();
	
	/**
	 * {@link ByteBuffer}
	 */
	ByteBuffer nioBuffer(int index, int length);
	
	/**
	 * {@link ByteBuffer} array
	 */
	ByteBuffer[] nioBuffers();
	
	/**
	 * Buffer-content copy
	 */
	ByteBuf copy(int index, int length);
	
	byte getByte(int index);
	int getUnsignedShort(int index);
	int getInt(int index);
	long getUnsignedInt(int index);
	/**
	 * Multi-byte getters read bytes in the order the buffer reports. For example,
	 * BigEndianHeapBuffer.getInt turns the bytes 01 02 03 04 into 0x01020304, most significant
	 * byte first.
	 */
	long getLong(int index);
	short getShort(int index);
	
	/**
	 * Bytes
	 */
	void getBytes(int index, byte[] dst, int dstIndex, int length);
	/**
	 * Buffer
	 */
	void getBuffer(int index, ByteBuf dst, int dstIndex, int length);
	/**
	 * NIO.{@link ByteBuffer}
	 */
	void getByteBuffer(int index, ByteBuffer dst);
	
	/**
	 * Buffer
	 */
	void setBuffer(int index, ByteBuf src, int srcIndex, int length);
	/**
	 * NIO.{@link ByteBuffer}
	 */
	void setByteBuffer(int index, ByteBuffer src);
	/**
	 * Bytes
	 */
	void setBytes(int index, byte[] src, int srcIndex, int length);
	
	int readerIndex();
	void setReaderIndex(int readerIndex);
	int writerIndex();
	
	void setIndex(int readerIndex, int writerIndex);
	
	void skipBytes(int length);
	
	/**
	 * Write
	 */
	void writeBuffer(ByteBuf src);
	void writeBufferRange(ByteBuf src, int srcIndex, int length);
	void writeByteBuffer(ByteBuffer src);
	void writeBytes(byte[] src);
	
	/**
	 * @param charset
	 * @return String
	 */
	String toString(Charset charset);
	
}
