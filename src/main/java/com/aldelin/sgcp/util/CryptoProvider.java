package com.aldelin.sgcp.util;

import java.security.Provider;

/**
 * Supplies the "SHA1PRNG" SecureRandom that older releases derive the AES key with.
 */
public class CryptoProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public CryptoProvider() {
		super("Crypto", 1.0, "SHA1PRNG key derivation");
		put("SecureRandom.SHA1PRNG", "sun.security.provider.SecureRandom");
		put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
	}
}
