/*
 * Converts byte arrays to standard Base64 text with '=' padding and back again. The static block
 * fills ENCODE_TABLE with the 64 output characters and DECODE_TABLE with the inverse mapping over
 * ASCII, where -1 marks a character outside the alphabet. encode emits four characters per three
 * input bytes and pads the last group. decode removes whitespace, requires a multiple of four
 * characters, decodes every quartet but the last strictly, then resolves the last quartet's
 * padding. Malformed input to decode yields null rather than an exception.
 */
package com.aldelin.sgcp.util;

public final class Base64Codec {

	/**
	 * Mask for the high bit of a byte, used to tell whether a right shift will copy in the sign
	 * bit.
	 */
	private static final int SIGN = -128;
	private static char PAD_CHAR = '=';
	private static byte[] DECODE_TABLE = new byte[128];
    private static char[] ENCODE_TABLE = new char[64];

	

	static {
		for (int i = 0; i < DECODE_TABLE.length; i++) {
			DECODE_TABLE[i] = (byte) -1;
		}
		for (int i = 'Z'; i >= 'A'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'A');
		}
		for (int i = 'z'; i >= 'a'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		}
		for (int i = '9'; i >= '0'; i--) {
			DECODE_TABLE[i] = (byte) (i - '0' + 52);
		}
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;
		for (int i = 0; i <= 25; i++)
			ENCODE_TABLE[i] = (char) ('A' + i);
		for (int i = 26, j = 0; i <= 51; i++, j++)
			ENCODE_TABLE[i] = (char) ('a' + j);
		for (int i = 52, j = 0; i <= 61; i++, j++)
			ENCODE_TABLE[i] = (char) ('0' + j);
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	private static boolean isBase64Char(char c) {
		// The c < 128 test keeps the table index in range. '=' maps to -1, so padding does not
		// count as a Base64 character.
		return (c < 128) && (DECODE_TABLE[c] != -1);
	}

	private static boolean isPadChar(char c) {
		return (c == PAD_CHAR);
	}

	public static String encode(byte[] binaryData) {
		if (binaryData == null) {
			return null;
		}
		int lengthDataBits = binaryData.length * 8;
		if (lengthDataBits == 0) {
			return "";
		}
		// The bit count modulo 24 can only be 0, 8 or 16, and any remainder adds one more padded
		// four-character group. For example, 5 bytes are 40 bits: one triplet, remainder 16, and 8
		// output characters.
		int fewerThan24bits = lengthDataBits % 24;
		int numberTriplets = lengthDataBits / 24;
		char encodedData[] = null;
		if (fewerThan24bits != 0) {
			encodedData = new char[(numberTriplets + 1) * 4];
		} else {
			encodedData = new char[numberTriplets * 4];
		}
		byte k, l, b1, b2, b3;
		int encodedIndex = 0;
		int dataIndex = 0;
		int i = 0;

		for (i = 0; i < numberTriplets; i++) {
			b1 = binaryData[dataIndex++];
			b2 = binaryData[dataIndex++];
			b3 = binaryData[dataIndex++];
			l = (byte) (b2 & 0x0f);
			k = (byte) (b1 & 0x03);
			// For a negative byte the shift copies the sign bit in, and the XOR (applied after the
			// shift) clears those copied bits. For 0xA7 (-89), -89 >> 2 is -23, and XOR 0xc0
			// leaves low byte 0x29 = 41, which is the top six bits 101001.
			byte val1 = ((b1 & SIGN) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
			byte val2 = ((b2 & SIGN) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);
			byte val3 = ((b3 & SIGN) == 0) ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ 0xfc);
			encodedData[encodedIndex++] = ENCODE_TABLE[val1];
			// The second character joins the two low bits of b1 (k) with the high four bits of b2.
			// The third joins the low four bits of b2 (l) with the top two bits of b3.
			encodedData[encodedIndex++] = ENCODE_TABLE[(k << 4) | val2];
			encodedData[encodedIndex++] = ENCODE_TABLE[(l << 2) | val3];
			encodedData[encodedIndex++] = ENCODE_TABLE[b3 & 0x3f];
		}
		// form integral number of 6-bit groups
		if (fewerThan24bits == 8) {
			// One leftover byte gives two characters and two pads. For 0x4D the top six bits are
			// 19 ('T') and k is 1, so k << 4 = 16 ('Q'), giving "TQ==".
			b1 = binaryData[dataIndex];
			k = (byte) (b1 & 0x03);
			byte val1 = ((b1 & SIGN) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
			encodedData[encodedIndex++] = ENCODE_TABLE[val1];
			encodedData[encodedIndex++] = ENCODE_TABLE[k << 4];
			encodedData[encodedIndex++] = PAD_CHAR;
			encodedData[encodedIndex++] = PAD_CHAR;
		} else if (fewerThan24bits == 16) {
			// Two leftover bytes give three characters and one pad; the third character carries
			// only l shifted left by two.
			b1 = binaryData[dataIndex];
			b2 = binaryData[dataIndex + 1];
			l = (byte) (b2 & 0x0f);
			k = (byte) (b1 & 0x03);
			byte val1 = ((b1 & SIGN) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
			byte val2 = ((b2 & SIGN) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);
			encodedData[encodedIndex++] = ENCODE_TABLE[val1];
			encodedData[encodedIndex++] = ENCODE_TABLE[(k << 4) | val2];
			encodedData[encodedIndex++] = ENCODE_TABLE[l << 2];
			encodedData[encodedIndex++] = PAD_CHAR;
		}
		return new String(encodedData);
	}

	public static byte[] decode(String encoded) {
		if (encoded == null) {
			return null;
		}
		char[] base64Data = encoded.toCharArray();
		// Whitespace is compacted out of the array in place, and only the first len entries are
		// read afterwards.
		int len = stripWhitespace(base64Data);
		if (len % 4 != 0) {
			return null;
		}
		int numberQuadruple = (len / 4);
		if (numberQuadruple == 0) {
			return new byte[0];
		}

		byte decodedData[] = null;

		// produce output
		int encodedIndex = 0;
		int dataIndex = 0;
		{
			// Sized for full quartets; the padded cases below copy into a shorter array.
			decodedData = new byte[(numberQuadruple) * 3];
		}
		for (int i = 0; i < numberQuadruple - 1; i++) {
			// '=' is rejected here, so padding is accepted only in the final quartet.
			if (!isBase64Char(base64Data[dataIndex])
					|| !isBase64Char(base64Data[dataIndex + 1])
					|| !isBase64Char(base64Data[dataIndex + 2])
					|| !isBase64Char(base64Data[dataIndex + 3])) {
				return null;
			}
			char b1 = base64Data[dataIndex++];
			char b2 = base64Data[dataIndex++];
			char b3 = base64Data[dataIndex++];
			char b4 = base64Data[dataIndex++];

			byte b = DECODE_TABLE[b1];
			byte b22 = DECODE_TABLE[b2];
			byte b33 = DECODE_TABLE[b3];
			byte b44 = DECODE_TABLE[b4];

			decodedData[encodedIndex++] = (byte) ((b << 2) | (b22 >> 4));
			decodedData[encodedIndex++] = (byte) (((b22 & 0xf) << 4) | ((b33 >> 2) & 0xf));
			// The byte cast drops the bits of b33 that are shifted above bit 7, keeping its low
			// two bits as the top of the third byte.
			decodedData[encodedIndex++] = (byte) ((b33 << 6) | b44);
		}

		// Only the first two characters of the last quartet must be alphabet characters; the last
		// two decide the padding case.
		int b1 = base64Data[dataIndex++], b2 = base64Data[dataIndex++], b3 = base64Data[dataIndex++], b4 = base64Data[dataIndex];

		boolean result = true;
		if (!isBase64Char((char) b1) || !isBase64Char((char) b2)) {
			result = false;
		}

		if (result == true) {
			byte b = DECODE_TABLE[b1];
			byte bb2 = DECODE_TABLE[b2];
			byte bb3 = 0, bb4 = 0;

			if (isBase64Char((char) b3) && isBase64Char((char) b4)) { // char
																		// xxxx
				bb3 = DECODE_TABLE[b3];
				bb4 = DECODE_TABLE[b4];
				decodedData[encodedIndex++] = (byte) ((b << 2) | (bb2 >> 4));
				decodedData[encodedIndex++] = (byte) (((bb2 & 0xf) << 4) | ((bb3 >> 2) & 0xf));
				decodedData[encodedIndex++] = (byte) ((bb3 << 6) | bb4);

				return decodedData;
			} else if (isPadChar((char) b3) && isPadChar((char) b4)) {
				// we have two characters and two padding xx==
				if ((bb2 & 0xf) != 0) {
					// With two pads only 8 bits are carried, so the low four bits of the second
					// character must be zero. "TQ==" passes because Q is 16, and it decodes to (19
					// << 2) | (16 >> 4) = 77.
					return null;
				}

				byte tmp[] = new byte[encodedIndex + 1];

				System.arraycopy(decodedData, 0, tmp, 0, encodedIndex);
				tmp[encodedIndex++] = (byte) ((b << 2) | (bb2 >> 4));

				return tmp;
			} else if (!isPadChar((char) b3) && isPadChar((char) b4)) {
                // three characters and one padding xxx=
                bb3 = DECODE_TABLE[b3];
				// With one pad 16 bits are carried, so the low two bits of the third character
				// must be zero.
				if ((bb3 & 3) != 0) {
                    return null;
                }
				byte tmp[] = new byte[encodedIndex + 2];
                System.arraycopy(decodedData, 0, tmp, 0, encodedIndex);
                tmp[encodedIndex++] = (byte) ((b << 2) | (bb2 >> 4));
				tmp[encodedIndex++] = (byte) (((bb2 & 0xf) << 4) | ((bb3 >> 2) & 0xf));
                return tmp;
            }
		}
		// Reached when either of the first two characters is invalid or when the last two form any
		// other pattern, such as a pad followed by a data character.
		return null;
	}

	private static int stripWhitespace(char[] data) {
		if (data == null) {
			return 0;
		}
		int newSize = 0;
		int len = data.length;
		for (int i = 0; i < len; i++) {
			if (!isWhitespace(data[i])) {
				// Non-whitespace characters are shifted left over the gaps, and newSize counts
				// them.
				data[newSize++] = data[i];
			}
		}
		return newSize;
	}

	private static boolean isWhitespace(char c) {
		return c == ' ' || c == '\r' || c == '\n' || c == '\t';
	}
}
