package com.aldelin.messagecenter.api.encrypt;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class TestBase64 {
	public static void main(String[] args) {
		try {
			String encoded = new BASE64Encoder().encode("".getBytes("utf-8"));
			String decoded = new String(new BASE64Decoder().decodeBuffer(encoded),"utf-8");
			System.out.println(encoded);
			System.out.println(decoded);
			System.out.println(new BASE64Encoder().encode("".getBytes("utf-8")));
			System.out.println(new String(new BASE64Decoder().decodeBuffer(""),"utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
