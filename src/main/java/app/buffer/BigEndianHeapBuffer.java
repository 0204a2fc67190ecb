package app.buffer;

import java.nio.ByteOrder;

/**
 * {@link ByteOrder#BIG_ENDIAN}-Based {@link HeapBuffer}
 */
public class BigEndianHeapBuffer extends HeapBuffer {

	/**
	 * Creates a new big endian heap buffer with the specified {@code capacity}.
	 */
	public BigEndianHeapBuffer(int capacity) {
		super(capacity);
	}

	/**
	 * Creates a new big endian heap buffer with the specified {@code array}.
	 */
	public BigEndianHeapBuffer(byte[] array) {
		super(array);
	}

	/**
	 * Creates a new big endian heap buffer with the specified {@code array},
	 * {@code readerIndex} and {@code writerIndex}.
	 */
	private BigEndianHeapBuffer(byte[] array, int readerIndex, int writerIndex) {
		super(array, readerIndex, writerIndex);
	}

	@Override
	public ByteBuf copy(int index, int length) {
		// The check is against the whole backing array, not the reader or writer index.
		if (index < 0 || length < 0 || (index + length) > array.length) {
			throw new IndexOutOfBoundsException("Too many bytes to copy - Need "
					+ (index + length) + ", maximum is " + array.length);
		}

		byte[] copiedArray = new byte[length];
		System.arraycopy(array, index, copiedArray, 0, length);
		// The copy owns a new array, so later writes to either buffer are not seen by the other.
		return new BigEndianHeapBuffer(copiedArray);
	}

	@Override
	public ByteBuf duplicate() {
		// Shares the same array, so writes through either buffer are seen by both. Only the
		// indices are copied.
		return new BigEndianHeapBuffer(array, readerIndex(), writerIndex());
	}

	@Override
	public int getInt(int index) {
		// The first byte is the most significant, so bytes 12 34 56 78 read as 0x12345678. Each &
		// 0xff stops negative bytes from sign-extending.
		return (array[index] & 0xff) << 24 | (array[index + 1] & 0xff) << 16
				| (array[index + 2] & 0xff) << 8 | array[index + 3] & 0xff;
	}

	@Override
	public long getLong(int index) {
		// Each byte is widened to long before the shift, because an int shift by 32 or more uses
		// only the low 5 bits of the count.
		return ((long) array[index] & 0xff) << 56
				| ((long) array[index + 1] & 0xff) << 48
				| ((long) array[index + 2] & 0xff) << 40
				| ((long) array[index + 3] & 0xff) << 32
				| ((long) array[index + 4] & 0xff) << 24
				| ((long) array[index + 5] & 0xff) << 16
				| ((long) array[index + 6] & 0xff) << 8 | (long) array[index + 7] & 0xff;
	}

	@Override
	public short getShort(int index) {
		// The cast drops the sign-extended high bits, so bytes FF 01 give 0xFF01, which is -255.
		return (short) (array[index] << 8 | array[index + 1] & 0xFF);
	}

	@Override
	public ByteOrder order() {
		return ByteOrder.BIG_ENDIAN;
	}

}
