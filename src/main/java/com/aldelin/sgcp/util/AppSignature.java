package com.aldelin.sgcp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * The SHA-1 fingerprint of the certificate this package is signed with.
 */
public class AppSignature {

	/**
	 * Upper-case hex bytes joined by ':', or "" when the package has no signature.
	 */
	@SuppressWarnings("deprecation")
	public static String getSignature(Context context) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				if (builder.length() > 0) {
					builder.append(':');
				}
				builder.append(String.format("%02X", b));
			}
			return builder.toString();
		} catch (Exception e) {
			NullConsumer.consume(e);
			return "";
		}
	}

	public static boolean isValid(Context context) {
		return "6A:43:83:13:2F:06:00:01:6C:6D:CC:30:B6:59:3B:FD:0E:1E:85:31".equals(getSignature(context));
	}
}
