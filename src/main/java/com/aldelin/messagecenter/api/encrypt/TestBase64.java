/*
 * Demo that round-trips a string through MIME Base64 with UTF-8 in both directions and prints the
 * encoded and decoded forms, printing the stack trace of any exception.
 */
package com.aldelin.messagecenter.api.encrypt;

import java.util.Base64;

public class TestBase64 {
	public static void main(String[] args) {
		try {
			String encoded = Base64.getMimeEncoder().encodeToString("".getBytes("utf-8"));
			String decoded = new String(Base64.getMimeDecoder().decode(encoded),"utf-8");
			System.out.println(encoded);
			System.out.println(decoded);
			// These two lines print an encoding and a decoding directly, without reusing the
			// values above.
			System.out.println(Base64.getMimeEncoder().encodeToString("".getBytes("utf-8")));
			System.out.println(new String(Base64.getMimeDecoder().decode(""),"utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
