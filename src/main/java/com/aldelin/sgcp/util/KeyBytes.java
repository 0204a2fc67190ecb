package com.aldelin.sgcp.util;

import java.util.Arrays;

public class KeyBytes {
	/**
	 * The key padded with zero bytes, or cut, to exactly length bytes.
	 */
	public static byte[] ofLength(byte[] key, int length) {
		return Arrays.copyOf(key, length);
	}
}
