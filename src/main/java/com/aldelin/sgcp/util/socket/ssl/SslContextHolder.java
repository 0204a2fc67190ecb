/*
 * Builds one client-side TLS SSLContext when the class is first loaded, with the trust managers
 * from TrustManagerProvider and no key managers, and returns that same instance to every caller.
 */
package com.aldelin.sgcp.util.socket.ssl;

import java.security.Security;

import javax.net.ssl.SSLContext;

public final class SslContextHolder {

	private static final String ALGORITHM = Security.getProperty("ssl.KeyManagerFactory.algorithm");
	private static final SSLContext sslContext;

	static {
		SSLContext sslc;
		try {
			sslc = SSLContext.getInstance("TLS");
			sslc.init(null, TrustManagerProvider.getTrustManagers(), null);
		} catch (Exception e) {
			// Failing here aborts class initialisation, so every later use of the class fails with
			// an error rather than receiving a null context.
			throw new Error("Failed to initialize the client-side SSLContext", e);
		}
		sslContext = sslc;
	}

	public static SSLContext getSslContext() {
		return sslContext;
	}

}
