package com.aldelin.sgcp.util.socket.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The trust managers of the push socket's SSLContext. The app ships no certificate or key store for
 * the push server, so any server certificate is accepted.
 */
public final class TrustManagerProvider {

	private static final TrustManager[] TRUST_MANAGERS = { new X509TrustManager() {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	} };

	private TrustManagerProvider() {
	}

	public static TrustManager[] getTrustManagers() {
		return TRUST_MANAGERS;
	}
}
